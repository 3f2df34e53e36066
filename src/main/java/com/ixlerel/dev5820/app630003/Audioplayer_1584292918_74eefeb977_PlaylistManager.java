/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to the app through local broadcasts. onHandleIntent picks the branch
 * from the intent action: LOAD goes through loadPlaylist, EXPAND builds a new playlist from the
 * static loadedPlaylist plus string-array resources, and SAVE writes loadedPlaylist through
 * savePlaylist. Each handled action records a PlaylistStatus through setStatus, which also writes
 * it to shared preferences, so the static readStatus helpers can report progress from other
 * components. CANCEL is acted on in onStartCommand on the main thread, which sets volatile flags
 * that the worker checks after loading or expanding. broadcastManager is assigned in onCreate,
 * which runs before any intent is handled.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584292918_74eefeb977_PlaylistManager extends IntentService {
    	/**
    	 * Prefix for action and broadcast names, also returned by getActionPrefix; extra keys use
    	 * the different EXTRA_PREFIX.
    	 */
    	private static final String PACKAGE_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.";
    	private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.";
    	/**
    	 * Preference file holding the last status under the key "STATUS"; setStatus writes it and
    	 * readStatus reads it.
    	 */
    	private static final String PREFERENCES_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager";
    	/**
    	 * Declares actions implemented by the service.
    	 */
    	public interface Action
    	{
    		/**
    		 * Starts loading a new playlist.
    		 */
    		public static final String LOAD = PACKAGE_PREFIX + "action.LOAD";
    		/**
    		 * Saves a playlist to a file.
    		 */
    		public static final String SAVE = PACKAGE_PREFIX + "action.SAVE";
    		/**
    		 * Expands the loaded playlist with the tracks from resource arrays.
    		 */
    		public static final String EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    		/**
    		 * Takes effect in onStartCommand rather than on the worker thread, so it can reach a
    		 * load or expand that is already running.
    		 */
    		public static final String CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    	}
    	/**
    	 * Declares broadcasts sent by the service.
    	 */
    	public interface Broadcast
    	{
    		/**
    		 * Carries FILENAME and PLAYLIST_ID.
    		 */
    		public static final String PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    		/**
    		 * Carries STATUS and FILENAME.
    		 */
    		public static final String PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    		/**
    		 * Carries only PLAYLIST_ID.
    		 */
    		public static final String PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    		/**
    		 * Carries FILENAME.
    		 */
    		public static final String PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    		/**
    		 * Carries STATUS, plus FILENAME or PLAYLIST_ID when the failing step knows them.
    		 */
    		public static final String ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
    	}
    	/**
    	 * Declares Intent extras implemented by the service.
    	 */
    	public interface Extra
    	{
    		///Path to the playlist file
    		public static final String FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    		/**
    		 * IDs of string-array resources read by EXPAND; a missing extra gives ID 0.
    		 */
    		public static final String FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    		public static final String TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    		public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    		public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    		/**
    		 * Boolean, false when absent; when true, EXPAND saves the expanded playlist to
    		 * FILENAME.
    		 */
    		public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    		public static final String STATUS = EXTRA_PREFIX + "extra.STATUS";
    		public static final String PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    		/**
    		 * Long value; zero or less turns off the age check in loadPlaylist, and when absent
    		 * onHandleIntent uses one day.
    		 */
    		public static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    	}
    	/**
    	 * Builds an explicit LOAD intent for this service whose max age of zero disables the
    	 * staleness check in loadPlaylist.
    	 */
    	static Intent createLoadIntent(Context context, String filename)
    	{
    		Intent loadIntent = new Intent(Action.LOAD, null, context, Audioplayer_1584292918_74eefeb977_PlaylistManager.class);
    		loadIntent.putExtra(Extra.FILENAME, filename);
    		///Load even an old copy
    		loadIntent.putExtra(Extra.MAX_AGE_MILLISECS, 0L);
    		return loadIntent;
    	}
    	/**
    	 * Volatile because the worker thread replaces it on each load and save, while
    	 * onStartCommand and onDestroy read and cancel it on the main thread.
    	 */
    	private volatile Playlist.PlaylistLoader playlistStore;
    	/**
    	 * Replaced on each EXPAND and cancelled from the main thread in the same way as
    	 * playlistStore.
    	 */
    	private volatile Playlist.PlaylistExpander playlistExpander;
    	/**
    	 * Set by CANCEL and never reset in this class, so later loads in the same instance report
    	 * CANCELLED_LOADING and later expands CANCELLED_EXPANDING.
    	 */
    	private volatile boolean cancelled;

    	private LocalBroadcastManager broadcastManager;

        /**
         * The string names the IntentService worker thread.
         */
        public Audioplayer_1584292918_74eefeb977_PlaylistManager() {
            super("Audioplayer_1584292918_74eefeb977_PlaylistManager");
        }
        /**
         * Returns null when the load is cancelled, fails, is stale, the file is missing or reading
         * throws. A cancelled load leaves the status the caller set; the other cases set their
         * own status, ERROR_LOADING for a failed load.
         */
        private Playlist loadPlaylist(String filename, long maxAgeMS)
        {
    		// A new loader per call keeps no state from an earlier load or save, and publishing it
    		// in the field lets onStartCommand cancel it.
    		playlistStore = new Playlist.PlaylistLoader();
    		Playlist playlist = null;
            if ( playlistStore != null )
            {
            	try
            	{
            		// Captured before loading, so the age is measured from the start of this call.
            		long now = System.currentTimeMillis();
    				playlistStore.load(this, filename);
    				//stop if loading was cancelled or has failed
    				if ( playlistStore.isCancelled() || playlistStore.isFailed() )
    				{
    					if ( playlistStore.isFailed() )
    					{
    						setStatus(PlaylistStatus.ERROR_LOADING);
    					}
    					return playlist;
    				}
    				// Example: timestamp 1,000 ms before now with maxAgeMS 86,400,000 gives age
    				// 1,000, which passes; a timestamp later than now gives a negative age, which
    				// counts as stale.
    				long playlistAge = now - playlistStore.timestamp;
    				if ( maxAgeMS > 0
    					&& (playlistAge < 0 || playlistAge > maxAgeMS) )
    				{
    		    		setStatus(PlaylistStatus.STALE);
    					return playlist;
    				}
    				// Reached only after the cancel, failure and age checks have passed.
    				playlist = playlistStore.getPlaylist(this);
        			setStatus(PlaylistStatus.FRESH);
    			}
    			catch ( FileNotFoundException fileNotFound )
    			{
        			// This catch must stay ahead of the IOException one because
        			// FileNotFoundException is its subclass; it gives a missing file its own
        			// status.
        			setStatus(PlaylistStatus.NOT_FOUND);
    			}
    			catch ( IOException ex )
    			{
    				ex.printStackTrace();
        			setStatus(PlaylistStatus.ERROR_LOADING);
    			}
            }
    		return playlist;
        }
    	/**
    	 * Reads status from the preference store.
    	 * @param context context used to open the preferences.
    	 * @return the stored status, or UNKNOWN if none is stored.
    	 */
    	static PlaylistStatus readStatus(ContextWrapper context)
    	{
    		// Stays UNKNOWN when nothing has been stored yet.
    		PlaylistStatus res = PlaylistStatus.UNKNOWN;
    		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    		if ( preferences != null )
    		{
    			// Must match the key used in setStatus.
    			String STATUS_KEY = "STATUS";
    			if ( preferences.contains(STATUS_KEY) )
    			{
    				//playlist status stored previously by this class
    				res = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    			}
    		}
    		return res;
    	}
    	/**
    	 * Lets other components build or match action and broadcast names with the same prefix.
    	 */
    	public static String getActionPrefix()
    	{
    		return PACKAGE_PREFIX;
    	}
    	/**
    	 * In-memory copy of the last status, read by broadcastError, the PLAYLIST_NOT_LOADED
    	 * broadcast and onDestroy; other components read the persisted copy instead.
    	 */
    	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		/**
		 * Manages one playlist at a time. Use this property where applicable.
		 */
    	private static Playlist loadedPlaylist;
    	static Playlist getCurrentPlaylist()
    	{
    		return loadedPlaylist;
    	}
    	static void setCurrentPlaylist(Playlist playlist)
    	{
    		loadedPlaylist = playlist;
    	}
    	/**
    	 * These checks read the persisted status, so they report the last status written by any
    	 * instance, even after the service has stopped.
    	 */
    	static boolean isExpanding(ContextWrapper context)
    	{
    		return readStatus(context) == PlaylistStatus.EXPANDING;
    	}
    	static boolean isLoadingOrExpanding(ContextWrapper context)
    	{
    		PlaylistStatus currentStatus = readStatus(context);
    		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    	}
    	static boolean isSavingOrExpanding(ContextWrapper context)
    	{
    		PlaylistStatus currentStatus = readStatus(context);
    		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    	}

    	private void savePlaylist(Playlist playlist, String filename)
    	{
    		// Starts true, so a null playlist, a null or empty filename or an IOException all end
    		// in ERROR_SAVING below.
    		boolean error = true;
    		if ( playlist != null )
    		{
    			if ( filename != null
    				&& !"".equals(filename) )
    			{
    				// Written before saving so that onDestroy leaves the loader running while a
    				// save is in progress.
    				setStatus(PlaylistStatus.SAVING);
        			// Wraps the playlist in a loader whose save writes it to the file.
        			playlistStore = new Playlist.PlaylistLoader(playlist);
        			if ( playlistStore == null )
        			{
        				return;
        			}
            		try
            		{
            			playlistStore.save(this, filename);
            			// Status becomes SAVED before the broadcast goes out.
            			setStatus(PlaylistStatus.SAVED);
                    	broadcastPlaylistSaved(filename);
            			error = false;
            		}
            		catch ( IOException ex )
            		{
            			ex.printStackTrace();
            		}
    			}
    		}
    		if ( error )
    		{
    			setStatus(PlaylistStatus.ERROR_SAVING);
    			// The filename may be null or empty here, and no playlist ID is sent.
    			broadcastError(filename, null);
    		}
    	}
    	/**
    	 * Updates the field first, then the persisted copy that the static status checks read.
    	 */
    	private void setStatus(PlaylistStatus newStatus)
    	{
    		status = newStatus;
    		///Store serialized status as it survives the scope of a process.
    		final String STATUS_KEY = "STATUS";
    		saveStatus(STATUS_KEY, newStatus);
    	}
    	private void broadcastPlaylistSaved(String filePath)
    	{
        	Intent intent = new Intent();
        	intent.setAction(Broadcast.PLAYLIST_SAVED);
        	// Every broadcast carries CATEGORY_DEFAULT, so a receiver's IntentFilter has to list
        	// that category to match.
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
    		intent.putExtra(Extra.FILENAME, filePath);
    		broadcastManager.sendBroadcast(intent);
    	}
    	private void saveStatus(String key, PlaylistStatus value)
    	{
    		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    		if ( preferences != null )
    		{
    			SharedPreferences.Editor prefEditor = preferences.edit();
    			if ( prefEditor != null )
    			{
    				prefEditor.putString(key, value.name());
    				// commit writes synchronously, so the status is stored before the caller goes
    				// on to broadcast.
    				prefEditor.commit();
    			}
    		}
    	}
    	private void broadcastError(String filePath, String playlistId)
    	{
        	Intent intent = new Intent();
        	intent.setAction(Broadcast.ERROR);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	// Sends the in-memory status, so callers set the error status before calling this.
        	intent.putExtra(Extra.STATUS, status.name());
    		if ( filePath != null )
    		{
    			intent.putExtra(Extra.FILENAME, filePath);
    		}
    		if ( playlistId != null )
    		{
    			intent.putExtra(Extra.PLAYLIST_ID, playlistId);
    		}
    		broadcastManager.sendBroadcast(intent);
    	}
    	@Override
    	public void onCreate()
    	{
    		super.onCreate();
    		// Ready before the first onHandleIntent call, which sends every broadcast through it.
    		broadcastManager = LocalBroadcastManager.getInstance(this);
    	}
    	@Override
    	public void onDestroy()
    	{
    		//cancel on-going loading operation unless a playlist is being saved
    		if ( status != PlaylistStatus.SAVING )
    		{
        		if ( playlistStore != null
        			&& (playlistStore.isPending() || playlistStore.isRunning()) )
        		{
        			// onHandleIntent checks isCancelled after loadPlaylist returns and then
        			// reports CANCELLED_LOADING.
        			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
    		}
    		if ( playlistExpander != null
    			&& (playlistExpander.isRunning() || playlistExpander.isPending()) )
    		{
    			// Cancels only an expander that is still pending or running.
    			playlistExpander.cancel();
    		}
    		super.onDestroy();
    	}
		/**
         * The IntentService calls this method from the default worker thread with
         * the intent that started the service. When this method returns, IntentService
         * stops the service, as appropriate.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            // A null intent does nothing.
            if (intent != null)
            {
                final String action = intent.getAction();

                if (Action.LOAD.equals(action))
                {
            		// Written first, so isLoadingOrExpanding reports true for the whole load.
            		setStatus(PlaylistStatus.LOADING);
            		String playlistFilePath = intent.getStringExtra(Extra.FILENAME);
            		// 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
            		final long DEFAULT_MAX_AGE_MS = 1000 * 60 * 60 * 24;
            		long maxAgeMS = intent.getLongExtra(Extra.MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MS);
            		if ( playlistFilePath != null
            			&& !"".equals(playlistFilePath) )
            		{
            			Playlist playlist = loadPlaylist(playlistFilePath, maxAgeMS);
            			//check if the load operation has been cancelled
                		if ( cancelled
                			|| (playlistStore != null
                				&& playlistStore.isCancelled())
                			|| (playlistExpander != null
                				&& playlistExpander.isCancelled()) )
                		{
            				// Cancellation takes priority even when loadPlaylist returned a
            				// playlist, and it overwrites the status that loadPlaylist set.
            				setStatus(PlaylistStatus.CANCELLED_LOADING);
            				broadcastError(playlistFilePath, null);
                		}
            			else
            			{
            				if ( playlist != null )
            				{
            					if ( playlist != null )
            					{
                	        		Intent broadcastIntent = new Intent();
                	        		broadcastIntent.setAction(Broadcast.PLAYLIST_LOADED);
                					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                					// Stored before AudioService and receivers are notified, so
                					// getCurrentPlaylist already returns it when they run.
                					loadedPlaylist = playlist;
                					AudioService.onPlaylistLoaded(playlist);
                					broadcastIntent.putExtra(Extra.FILENAME, playlistFilePath);
                					broadcastIntent.putExtra(Extra.PLAYLIST_ID, playlist.id);
                					broadcastManager.sendBroadcast(broadcastIntent);
            					}
            					return;
            				}
            				else
            				{
            	        		Intent broadcastIntent = new Intent();
            	        		broadcastIntent.setAction(Broadcast.PLAYLIST_NOT_LOADED);
            					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            					// STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
            					// apart.
            					broadcastIntent.putExtra(Extra.STATUS, status.name());
            					broadcastIntent.putExtra(Extra.FILENAME, playlistFilePath);
            					broadcastManager.sendBroadcast(broadcastIntent);
            				}
            			}
            		}
            		else
            		{
            			// A null or empty path counts as a loading error.
            			setStatus(PlaylistStatus.ERROR_LOADING);
            			broadcastError(playlistFilePath, null);
            		}
                }
                else
                {
                	if (Action.EXPAND.equals(action))
                	{
                		// Written first, so isExpanding and isLoadingOrExpanding report true for
                		// the whole expand.
                		setStatus(PlaylistStatus.EXPANDING);
                		// A local copy keeps the base playlist fixed even if setCurrentPlaylist
                		// runs during the expand.
                		Playlist playlistStoreRef = loadedPlaylist;
                		if ( playlistStoreRef != null )
                		{
                			String playlistId = playlistStoreRef.id;
                			Playlist newPlaylist = null;
                        	// Checked before any resources are read, so a cancelled instance does
                        	// no expand work.
                        	if ( cancelled )
                        	{
                    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    			broadcastError(null, playlistStoreRef.id);
                    			return;
                        	}
                    		else
                    		{
                        		Resources resources = getResources();
                    			if ( resources != null )
                    			{
                        			// Seeded with the loaded playlist's ID and title.
                        			playlistExpander = new Playlist.PlaylistExpander(playlistStoreRef.id, playlistStoreRef.title);

                					if ( playlistExpander != null )
                					{
                    					// All four arrays are passed to expand together;
                    					// getStringArray throws Resources.NotFoundException for an
                    					// ID such as 0 that names no resource.
                    					String uriStrings[] = resources
                								.getStringArray(intent.getIntExtra(Extra.FILES_RES_ID, 0));
                						String titles[] = resources
                								.getStringArray(intent.getIntExtra(Extra.TITLES_RES_ID, 0));
                						String descriptions[] = resources
                								.getStringArray(intent.getIntExtra(Extra.DESCRIPTIONS_RES_ID, 0));
                						String audioTypesArray[] = resources
                								.getStringArray(intent.getIntExtra(Extra.TRACK_TYPES_RES_ID, 0));
                    					
                    					// Copies shuffle, repeat and resume settings from the
                    					// loaded playlist so the expanded one keeps them.
                    					playlistExpander.shuffle = playlistStoreRef.shuffle;
        								playlistExpander.resumeIndex = playlistStoreRef.resumeIndex;
    				    				playlistExpander.repeat = playlistStoreRef.repeat;
    				    				playlistExpander.resumePosition = playlistStoreRef.resumePosition;
    				    				
    				    				newPlaylist = playlistExpander
                								.expand(uriStrings, titles, descriptions, audioTypesArray)
    				    				.build();
                					}
                    			}
                    		}
                		    //check if the expand operation has been cancelled
                            if ( playlistExpander != null
                            	&& playlistExpander.isCancelled() )
                            {
                        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        		broadcastError(null, playlistId);
                            }
                            else
                            {
                            	if ( newPlaylist != null )
                            	{
                            		// Only a non-null result that was not cancelled gets EXPANDED.
                            		setStatus(PlaylistStatus.EXPANDED);
                               		// Called with the expanded playlist;
                               		// loadedPlaylist is still the old one at this point.
                               		AudioService.onPlaylistExpanded(newPlaylist);
                        			if ( newPlaylist != null )
                        			{
                            	        Intent broadcastIntent = new Intent();
                            	        broadcastIntent.setAction(Broadcast.PLAYLIST_EXPANDED);
                            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            			// The expanded playlist replaces the static one only after
                            			// AudioService has been called.
                            			loadedPlaylist = newPlaylist;
                            			broadcastIntent.putExtra(Extra.PLAYLIST_ID, newPlaylist.id);
                            			broadcastManager.sendBroadcast(broadcastIntent);
                        			}
                                	// A null path still reaches savePlaylist when the flag is set,
                                	// and savePlaylist then reports ERROR_SAVING.
                                	String playlistFilePath = intent.getStringExtra(Extra.FILENAME);
                                	if ( !"".equals(playlistFilePath)
                                		&& intent.getBooleanExtra(Extra.SAVE_AFTER_EXPANDING, false) )
                                	{
                                    	savePlaylist(newPlaylist, playlistFilePath);
                                	}
                            	}
                            	else
                            	{
                            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                            		broadcastError(null, playlistId);
                            	}
                            }
                		}
                		else
                		{
                			// There is no loaded playlist to expand, so the error carries neither
                			// a filename nor an ID.
                			setStatus(PlaylistStatus.ERROR_EXPANDING);
                			broadcastError(null, null);
                		}
                	}
                	else if (Action.SAVE.equals(action))
                	{
            			// savePlaylist sets SAVING again when the path is valid.
            			setStatus(PlaylistStatus.SAVING);
            			String playlistFilePath = intent.getStringExtra(Extra.FILENAME);
            			// Saves the static playlist; if none is loaded, savePlaylist reports
            			// ERROR_SAVING.
            			savePlaylist(loadedPlaylist, playlistFilePath);
                	}
                	else if (Action.CANCEL.equals(action))
                	{
                		//cancellation is handled in onStartCommand()
                	}
                }
            }
        }
		/**
		 * Runs on the main thread before the intent is queued, so a CANCEL reaches a busy worker
		 * at once; the CANCEL intent is still queued afterwards and does nothing in
		 * onHandleIntent.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			if ( intent != null
				&& Action.CANCEL.equals(intent.getAction()) )
			{
				cancelled = true;
				if ( playlistStore != null )
				{
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if ( playlistExpander != null )
				{
					playlistExpander.cancel();
				}
				// stopSelf with no start ID stops the service no matter which intents are queued,
				// which leads to onDestroy.
				stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}
}
