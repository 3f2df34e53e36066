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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Each step's status
 * is kept in a field for the broadcasts and in shared preferences for the static
 * isLoading/isExpanding/isSavingOrExpanding checks.
 */
public class Audioplayer_1584293053_ed815a9cd8_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.EXPAND";

	private static final String PREF_FILENAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";

	public static final String BCAST_PLAYLIST_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_SAVED = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BCAST_ERROR = "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.ERROR";

	private LocalBroadcastManager broadcastManager;

	// Playlist load, expand and save classes
	private volatile Playlist.PlaylistLoader loader = null;
	/**
	 * Volatile because these are written on the worker thread and read on the main thread in
	 * onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistExpander expander = null;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Never reset, so once set, every LOAD or EXPAND still queued for this service instance ends
	 * as cancelled.
	 */
	private volatile boolean cancelled = false;

	// Temporary storage of current loaded or being loaded playlist
	private	static Playlist currentPlaylist = null;

	/**
	 * Use this factory method to create a LOAD intent
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1584293053_ed815a9cd8_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// 0: the loaded playlist is never treated as stale
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	public Audioplayer_1584293053_ed815a9cd8_PlaylistManager() {
		super(Audioplayer_1584293053_ed815a9cd8_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is checked here on the main thread because onHandleIntent runs intents one
			// after another. A queued CANCEL would only be seen after the running load or expand
			// finished.
			if (ACTION_CANCEL.equals(action)) {
				
				// Set flag for onHandleIntent thread
				cancelled = true;
				// Immediately stop a running load or expand
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After this let onHandleIntent finish its work.
				stopSelf();
			}
		}
		// The super call still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The IntentService calls this method from the default worker thread with the intent that started. 
	 * When this method returns, IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age: one day
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename ends in ERROR_LOADING without touching the loader.
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
					// Check for cancelled by user. If cancelled do not continue with load broadcast or error broadcast 
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// Null means cancelled, failed, stale or not found. loadPlaylist has
						// already set the status that the not-loaded broadcast reports.
						if (loadedPlaylist != null) {
							// AudioService is told only about fresh playlists, never stale ones.
							AudioService.onPlaylistLoaded(loadedPlaylist);
							// Send broadcast that the playlist is loaded
							sendLoadedBroadcast(filename, loadedPlaylist);
						} else {
							// Send broadcast that the playlist is not loaded and return status: ERROR or out of DATE
							sendNotLoadedBroadcast(filename);
						}
					} else {
						// Send error broadcast: cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// The status must be set first because sendErrorBroadcast reads the status
						// field.
						sendErrorBroadcast(filename, null);
					}
				} else {
					// Send error broadcast: no file to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get the parameters from the intent.
				Playlist intentPlaylist = currentPlaylist;
				// EXPAND works on the static currentPlaylist, not on a playlist carried in the
				// intent, so a load or setCurrentPlaylist must come first.
				if (intentPlaylist == null) {
					// Send error broadcast: no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}
				final String playlistId = intentPlaylist.id;
				// All four resource ids are expected in the intent; the default 0 is not a valid
				// resource id.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename does not, and savePlaylist
				// then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				final String[] files;
				final String[] titles;
				final String[] descriptions;
				final String[] trackTypes;
				final Playlist expandedPlaylist;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// Send error broadcast: cancelled
					sendErrorBroadcast(null, intentPlaylist.id);
					expandedPlaylist = null;
					return;
				} else if (intentPlaylist == null) {
					// Get the resources
					expandedPlaylist = null;
				} else {
					Resources resources = getResources();
					if (resources == null) {
						expandedPlaylist = null;
					} else {
						// Expand the playlist from the resources
						// Create the expander
						expander = new Playlist.PlaylistExpander(intentPlaylist.id, intentPlaylist.title);
						if (expander == null) {
							expandedPlaylist = null;
						} else {
							// Read the resources
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							
							// Expand the playlist
							// Set all needed parameters
							expander.packageName = intentPlaylist.packageName;
							expander.communicator = intentPlaylist.communicator;
							expander.nextUrl = intentPlaylist.nextUrl;
							expander.source = intentPlaylist.source;
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// Cancellation during expand wins over any result, even a non-null expanded
				// playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// Send error broadcast: cancelled
					sendErrorBroadcast(null, playlistId);
				} else {
					if (expandedPlaylist != null) {
						// sendExpandedBroadcast replaces currentPlaylist with the expanded
						// playlist, so a later SAVE stores the expanded one.
						setStatus(PlaylistStatus.EXPANDED);
						// Hand the playlist over to the audio service
						AudioService.onPlaylistExpanded(expandedPlaylist);
	
						// Send broadcast that the playlist is expanded
						sendExpandedBroadcast(expandedPlaylist);
						
						// The status then moves on from EXPANDED to SAVING and then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save the expanded playlist to file
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Send error broadcast: unable to expand
						sendErrorBroadcast(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// SAVE always writes the static currentPlaylist. A null playlist or a missing
				// filename gives ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Handle action Load in the provided background thread with the provided
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    	Playlist returnPlaylist = null;
    	// Kept in the field so onStartCommand and onDestroy can cancel it from the main thread.
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {
    			final long startMilliSecs = System.currentTimeMillis();
    			
    			// Load the playlist
    			loader.load(this, filename);
    			
    			// Check for cancelled by user. If cancelled do not continue with load broadcast or error broadcast 
        		if (loader.isCancelled() || loader.isFailed()) {
        			if (loader.isFailed()) {
        				setStatus(PlaylistStatus.ERROR_LOADING);
        			}
        			return returnPlaylist;
        		}
        		
    			// The start time is taken before load(), so load time does not count toward the
    			// age. Example: start 1,000,000 and timestamp 900,000 give an age of 100,000 ms,
    			// which is fresh under the one-day default of 86,400,000.
    			final long diffMilliSecs = startMilliSecs - loader.timestamp;
	    			// Check whether the playlist is too old
	    			if (maxAgeMillisecs > 0 && (diffMilliSecs < 0 || diffMilliSecs > maxAgeMillisecs)) {
	    				setStatus(PlaylistStatus.STALE);
	    			} else {
	    				// All is still OK
	        			returnPlaylist = loader.getPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	    			}
    		} catch (FileNotFoundException e) {
				// This catch must stay ahead of IOException, since FileNotFoundException is a
				// subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
		return returnPlaylist;
    }

    // Access to the cached playlist

    static void setCurrentPlaylist(Playlist newPlaylist) {
    	currentPlaylist = newPlaylist;
    }

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
	/**
	 * Returns the last status written by any service instance, even one that has stopped. A
	 * process killed mid-load leaves LOADING stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences userPrefs = ctx.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		if (userPrefs != null && userPrefs.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			readStatus = PlaylistStatus.valueOf(userPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return readStatus;
	}

	/**
	 * Always set the status before sending a broadcast, because the broadcasts copy the status
	 * field.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		storeStatus(PREF_STATUS, s);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		// We need an Editor object to make preference changes.
		SharedPreferences userPrefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		if (userPrefs != null) {
			// Get the SharedPreferences.Editor and apply the modifications
			SharedPreferences.Editor userPrefsEditor = userPrefs.edit();
			if (userPrefsEditor != null) {
				userPrefsEditor.putString(key, status.name());
				// commit writes synchronously. All setStatus callers run on the worker thread, so
				// the main thread is not blocked.
				userPrefsEditor.commit();
			}
		}
	}
	
	private void sendLoadedBroadcast(String filename, Playlist pl) {
		// After a succeeded load write intent broadcast the UI components which can react on this
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers can call getCurrentPlaylist for the playlist named in
		// the broadcast.
		setCurrentPlaylist(pl);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void sendNotLoadedBroadcast(String filename) {
		// Send intent to alert clients the playlist can't be loaded
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void sendSavedBroadcast(String filename) {
		// After a succeeded save write intent broadcast the UI components
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void sendExpandedBroadcast(Playlist pl) {
		// After a succeeded expand write intent broadcast the UI components which can react on this
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(pl);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void sendErrorBroadcast(String filename, String playlistId) {
		// After an error write intent broadcast the UI components which can react on this
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	/**
	 * Also true while EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus readStatus = readStatus(ctx);
		return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus readStatus = readStatus(ctx);
		return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * This is the prefix shared by the ACTION_ and BCAST_ constants. The EXTRA_ constants use a
	 * different prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.";
	}

	@Override
	public void onDestroy() {
		// A loader used for saving is not cancelled here, so a save in progress can finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private void savePlaylist(Playlist saveplaylist, String filename) {
		final Playlist playlist = saveplaylist;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
        	// Replaces the load loader in the field, so a later CANCEL or onDestroy acts on this
        	// save loader.
        	loader = new Playlist.PlaylistLoader(playlist);
        	if (loader != null) {
        		try {
        			loader.save(this, filename);
        			setStatus(PlaylistStatus.SAVED);
        			sendSavedBroadcast(filename);
        		} catch (IOException e) {
        			e.printStackTrace();
        			setStatus(PlaylistStatus.ERROR_SAVING);
        			sendErrorBroadcast(filename, null);
        		}
        	}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
}
