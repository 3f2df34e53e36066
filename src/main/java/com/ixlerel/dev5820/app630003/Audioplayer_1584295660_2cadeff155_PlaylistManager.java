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

/**
 * Handles LOAD, SAVE and EXPAND one at a time on a worker thread. Each step's status is also
 * written to shared preferences, so other components can read it with readStatus while the service
 * runs or after it has stopped.
 */
public class Audioplayer_1584295660_2cadeff155_PlaylistManager extends IntentService {

	/**
	 * Receivers must match these exact strings, so the prefix and suffixes must not change
	 * independently of them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	/**
	 * Extras keys; senders and receivers must use the same strings.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * readStatus and saveStatus must use this same file name, or they read and write different
	 * stores.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584295660_2cadeff155.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static so it outlives each service instance. It is set by a successful LOAD or EXPAND, or by
	 * setLoadedPlaylist, and it is read by EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

    public Audioplayer_1584295660_2cadeff155_PlaylistManager() {
		super("Audioplayer_1584295660_2cadeff155_PlaylistManager");
	}

    static Intent createLoadIntent(final Context context, final String playlist_id) {
		Intent loadIntent = new Intent(	Audioplayer_1584295660_2cadeff155_PlaylistManager.ACTION_LOAD, null,
				context, Audioplayer_1584295660_2cadeff155_PlaylistManager.class);

		loadIntent.putExtra(Audioplayer_1584295660_2cadeff155_PlaylistManager.EXTRA_FILENAME, playlist_id);
		
		// A max age of 0 disables the staleness check.
		loadIntent.putExtra(Audioplayer_1584295660_2cadeff155_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
	}
	
	/**
	 * Loads the given playlist unless max age checking is enabled and the
	 * playlist is older than maxAgeMillisecs.
	 * 
	 * @param filename
	 * 		  Filename of the playlist to load
	 * @param maxAgeMillisecs
	 * 	 	  Maximum age in milliseconds
	 * @return loaded playlist.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		
		// Checks if the argument 'maxAgeMillisecs' is greater than zero.
		final boolean checkMaxAge = maxAgeMillisecs > 0L;
		
		// No playlist is loaded by default.
		Playlist result = null;
		
		// Creates a playlist loader that is responsible for loading the playlist.
		loader = new Playlist.PlaylistLoader();
		
		if (null != loader) {
			try {
				// Time is taken before opening, so the age is measured from the request and not
				// from when the file was read.
				final long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// If loading was cancelled or failed
				if (loader.isCancelled() || loader.isFailed()) {
					// Playlist is not loaded; a failed loader is reported as ERROR_LOADING.
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: timestamp 1000, now 5000 gives age 4000; with max age 3600 the
					// playlist is STALE. A timestamp in the future gives a negative age, which
					// also counts as stale.
					final long age = currentTimeMillis - loader.timestamp;
					if (!(checkMaxAge && (age < 0L || age > maxAgeMillisecs))) {
						// The playlist is loaded unless max age checking is enabled
						// and the max age of the playlist is exceeded.
						
						result = loader.getPlaylist(this);
						// Playlist successfully loaded and fresh.
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException notFoundException) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exc) {
				exc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}
	
	/**
	 * Reads and returns the persisted status of the playlist currently being processed
	 * by a playlist manager.
	 * 
	 * @param ctx
	 * 		  Context used to access shared preferences.
	 * 
	 * @return current status of the playlist in persisted storage.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctx) {
		// UNKNOWN until any status has been stored.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs && prefs.contains(PREF_STATUS)) {
			// valueOf throws if the stored name no longer matches a PlaylistStatus constant.
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * Returns the prefix shared by the actions and broadcasts of this service.
	 * 
	 * @return the prefix, ending with a dot.
	 */
	public static String getActionPrefix() {
		// The prefix ends with a dot, so "broadcast.X" and "action.X" can be appended directly.
		final String PACKAGE_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584295660_2cadeff155.PlaylistManager.";
		return PACKAGE_PREFIX;
	}
	
	/**
	 * Sends a local broadcast for a 'PLAYLIST_SAVED' action.
	 * 
	 * @param currentFilename
	 * 		  Name of the file that is saved.
	 */
	private void broadcastSaved(final String currentFilename) {
		final Intent saved = new Intent();
		saved.setAction(ACTION_PLAYLIST_SAVED);
		// A local receiver's filter must list CATEGORY_DEFAULT too, because every category on the
		// intent has to match.
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, currentFilename);
		broadcaster.sendBroadcast(saved);
	}
	
	/**
	 * Sends a local broadcast for an 'ERROR' action.
	 * 
	 * @param currentFilename
	 * 		  Name of the file that is in error state.
	 * @param playlistId
	 * 		  Id of the playlist that is in error state.
	 */
	private void broadcastError(final String currentFilename, final String playlistId) {
		final Intent error = new Intent();
		error.setAction(ACTION_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports the last setStatus, so callers set the error status before calling this.
		error.putExtra(EXTRA_STATUS, status.name());
		if (null != currentFilename) {
			error.putExtra(EXTRA_FILENAME, currentFilename);
		}
		if (null != playlistId) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(error);
	}
	
	/**
	 * Sets the given playlist as the loaded playlist.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Returns the loaded playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast method relies on this being set before onHandleIntent runs.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// A running save is left to finish, so its file write is not interrupted. Loading and
		// expanding are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (null != loader) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (null != expander) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Checks if the playlist is being expanded at the moment.
	 * 
	 * @return <code>true</code> if the playlist is being expanded, <code>false</code> otherwise.
	 * @param ctx
	 * 		  Context used to access the status of the playlist in persistent storage.
	 */
	static boolean isExpanding(final ContextWrapper ctx) {
		// Reads the persisted status, which stays until the next setStatus and so can still read
		// EXPANDING after the service has stopped.
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @param ctx
	 * 		  Context to use to load the status of the playlist from persisted storage.
	 * @return
	 * 		   <code>true</code> if the playlist is being saved, or being expanded.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /**
     * Handles a playlist action posted to the manager and posts an internal
     * notification about the status of the playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	
            	// Set before any file access, so isLoadingOrExpanding is already true while the
            	// load runs.
            	setStatus(PlaylistStatus.LOADING);
            	
            	final String currentFilename = intent.getStringExtra(EXTRA_FILENAME);
            	// 86400000 = 24 * 60 * 60 * 1000.
            	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L /* 24 h */);
            	Playlist result = null;

            	// A null or empty filename ends the request with ERROR_LOADING and leaves
            	// loadedPlaylist untouched.
            	if (null != currentFilename && !"".equals(currentFilename)) {
            		result = loadPlaylist(currentFilename, maxAgeMillisecs);
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(currentFilename, null);
            		return;
            	}
        		
            	// If playlist loading was forced to stop
            	if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(currentFilename, null);
            	} else {
            		if (null != result) {
            			
                		// If playlist is loaded
                		if (null != result) {
    						
							// Broadcast an intent onto the internal Broadcast bus.
							// Registered receivers can process this intent.
							Intent loaded = new Intent();
							
							loaded.setAction(ACTION_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// loadedPlaylist is replaced only by a load that succeeded and was not
							// cancelled.
							loadedPlaylist = result;
							// Hand the loaded playlist to the audio service.
							AudioService.onPlaylistLoaded(result);
							loaded.putExtra(EXTRA_FILENAME, currentFilename);
							loaded.putExtra(EXTRA_PLAYLIST_ID, result.id);
							// Broadcast event containing the loaded playlist.
							// The event contains the playlist id of the loaded playlist.
							broadcaster.sendBroadcast(loaded);
                		}
                		
        			} else {
        				Intent notLoaded = new Intent();
        				notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
        				notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        				// The status is STALE, NOT_FOUND or ERROR_LOADING.
        				notLoaded.putExtra(EXTRA_STATUS, status.name());
        				notLoaded.putExtra(EXTRA_FILENAME, currentFilename);
        				broadcaster.sendBroadcast(notLoaded);
        			}
    			}
        	} else if (ACTION_EXPAND.equals(action)) {
        		
        		// EXPAND works on loadedPlaylist, so a LOAD or setLoadedPlaylist must come first.
        		// Without one, it ends with ERROR_EXPANDING and no ids.
        		setStatus(PlaylistStatus.EXPANDING);

        		// Extract parameters from the intent
        		
        		Playlist input = loadedPlaylist;
        		int filesResId, titlesResId, descriptionsResId, trackTypesResId;
        		boolean saveAfterExpanding = false;
        		String filename = "";
        		
        		String loadedId = null;
        		if (null != input) {
        			loadedId = input.id; 
        			
        			// Callers must supply all four array resource ids. Zero is never a valid
        			// resource id, and getStringArray throws for it.
        			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        			filename = intent.getStringExtra(EXTRA_FILENAME);
        			// A null filename passes this check, and savePlaylist then rejects it with
        			// ERROR_SAVING.
        			saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            		Playlist result = null;

            		if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, input.id);
        				return;
            		} else {
            			if (null != input) {
                			// Load the resources for files, titles, descriptions and tracktypes into regular Strings.
                			Resources resources = getResources();
                			if (null != resources) {
                				// Kept in a field so onStartCommand and onDestroy can cancel it.
                				this.expander = new Playlist.PlaylistExpander(input.id, input.title);
                				if (null != expander) {
                					String[] files = resources.getStringArray(filesResId);
                        			String[] titles = resources.getStringArray(titlesResId);
                        			String[] descriptions = resources.getStringArray(descriptionsResId);
                        			String[] trackTypes = resources.getStringArray(trackTypesResId);
                					
	                				// Copies the metadata from input so the expanded playlist
	                				// keeps it.
	                				expander.description = input.description;
	                				expander.artwork = input.artwork;
	                				expander.author = input.author;
	                				expander.copyright = input.copyright;
	                				
	                				result = expander.expand(files, titles, descriptions, trackTypes).build();
	                				
                				}
                			}
                			
                		}
            		}
            		
            		// True only when an expander exists and reports cancelled. Without an
            		// expander, the outcome depends on the result alone.
            		if (!(null != expander ? !expander.isCancelled() : true)) {
            			// If we were cancelled
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, input.id);
            		} else {
            			if (null != result) {
            				// Expanded
                			setStatus(PlaylistStatus.EXPANDED);
            				
            				AudioService.onPlaylistExpanded(result);
            				
                    		// If playlist is expanded
                    		if (null != result) {
        						
        						// Broadcast an intent onto the internal Broadcast bus.
        						// Registered receivers can process this intent.
        						Intent loaded = new Intent();
        						
        						loaded.setAction(ACTION_PLAYLIST_EXPANDED);
        						loaded.addCategory(Intent.CATEGORY_DEFAULT);
        						// A later SAVE writes this expanded version.
        						loadedPlaylist = result;
        						loaded.putExtra(EXTRA_PLAYLIST_ID, result.id);
        						broadcaster.sendBroadcast(loaded);
                    		}
                    		
                    		if (saveAfterExpanding) {
                    			// savePlaylist overwrites EXPANDED with SAVING and then SAVED or
                    			// ERROR_SAVING.
                    			savePlaylist(result, filename);
                    		}
            			} else {
            				setStatus(PlaylistStatus.ERROR_EXPANDING);
            				broadcastError(null, loadedId);
            			}
            		}	
        		} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
        		}
        		
        	} else if (ACTION_SAVE.equals(action)) {
            	// Extract parameters from the intent
            	setStatus(PlaylistStatus.SAVING);
            	// Saves whatever loadedPlaylist holds when this intent is handled.
            	Playlist playlist = loadedPlaylist;
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(playlist, filename);
            	
        	} else if (ACTION_CANCEL.equals(action)) {
        		// Cancelling is handled in onStartCommand
            }
        }
    }

	private void savePlaylist(Playlist playlist, String filename) {
		
		// Nothing is written in these cases; an ERROR broadcast without a playlist id is sent.
		if (null == playlist || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
        // onDestroy checks for SAVING and then leaves the loader alone, so this must be set before
        // the write.
        setStatus(PlaylistStatus.SAVING);
        
        // Create a playlist loader to write the playlist to a file.
        loader = new Playlist.PlaylistLoader(playlist);
        if (null == loader) {
        	return;
        }
        
		try {
			loader.save(this, filename);
	        setStatus(PlaylistStatus.SAVED);
	        broadcastSaved(filename);
		} catch (IOException exc) {
			exc.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * @param status
	 * 		  The current status of the playlist currently processed.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first so broadcastError reads the same value that is persisted.
		this.status = status;
		
		// Store the status of the playlist in the persistent storage.
		saveStatus(PREF_STATUS, status);
	}
	
	/**
	 * Stores given status persistently in the shared preferences in private
	 * mode.
	 * 
	 * @param preferenceName
	 * 		  The key under which the status is stored.
	 * @param status
	 * 		  The status of the playlist to be saved.
	 */
	private void saveStatus(String preferenceName, PlaylistStatus status) {
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(preferenceName, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status once setStatus returns.
				editor.commit();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				// Lasts for this service instance only; a new instance starts uncancelled.
				cancelled = true;
				if (null != loader) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which cancels the loader and expander again.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
