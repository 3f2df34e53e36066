/*
 * Handles load, expand and save requests as an IntentService, processing one queued intent at a
 * time on its worker thread and reporting each outcome through local broadcasts. Every step
 * records a PlaylistStatus both in memory and in shared preferences, so other components can poll
 * progress through the static readStatus helpers without binding to the service. The playlist
 * being worked on lives in the static currentPlaylist: a successful load or expansion replaces it,
 * and save writes whatever it holds. Expansion combines four resource string arrays with the
 * current playlist's metadata and can save the result straight away. Cancel requests are caught in
 * onStartCommand on the main thread, which flags the loader and expander so that a running job
 * broadcasts an error instead of a result.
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

/**
 * Service that runs in the background to load/save playlist data from/to storage
 * and expand playlists by adding tracks from a resource array.
 */
public class Audioplayer_1584296031_1ebdbac405_PlaylistManager extends IntentService {

	//
	// Constants
	//
	
	private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584296031_1ebdbac405.PlaylistManager.";
	
	/**
	 * Actions accepted by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Broadcast actions sent through LocalBroadcastManager; ERROR broadcasts carry EXTRA_STATUS
	 * with the status name and, when known, the file name or playlist ID.
	 */
	public static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	private static final String PREFS_BASE_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584296031_1ebdbac405.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Evaluates to 86,400,000 ms, which fits in an int before being widened to long; it is used
	 * only when a LOAD intent lacks EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1000 * 60 * 60 * 24;	// 24 hrs
	
	
	//
	// Attributes
	//

	private LocalBroadcastManager localBroadcast;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent reads and writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/*
	 * The "current playlist" is kept in a static variable instead of being passed in intents.
	 */
	private static Playlist currentPlaylist;
	
	
	//
	// Constructor
	//

	public Audioplayer_1584296031_1ebdbac405_PlaylistManager() {
		super("Audioplayer_1584296031_1ebdbac405_PlaylistManager");
	}
	
	
	/**
	 * A max age of 0 disables the staleness check in loadPlaylist, so a load built here accepts a
	 * file of any age rather than the 24-hour default.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(	ACTION_LOAD, null, context,
									Audioplayer_1584296031_1ebdbac405_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	
	/**
	 * Returns null when the file is missing, reading fails, the header read is cancelled or fails,
	 * or the playlist is stale. In the cancelled case the status stays LOADING; a failed header
	 * read gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist newPlaylist = null;

		this.storage = new Playlist.PlaylistLoader();
		if (this.storage != null) {
			try {
				// The time is taken before loading, so a slow read does not inflate the age; for
				// example, with the 86,400,000 ms default and a file stamped 7,200,000 ms earlier,
				// age is 7,200,000 and the playlist is FRESH.
				long now = System.currentTimeMillis();
				this.storage.load(this, fileName);
				if (!this.storage.isCancelled() && !this.storage.isFailed()) {
					long age = now - this.storage.timestamp;
					// A negative age (timestamp later than now) counts as stale unless the limit
					// is 0 or below.
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						newPlaylist = this.storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}
	
	/**
	 * Mode 0 is MODE_PRIVATE; the stored string is the enum name written by saveStatus, and a
	 * missing key yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
			context.getSharedPreferences(PREFS_BASE_NAME, 0);
		if ((prefs != null) && (prefs.contains(PREF_STATUS))) {
			value = PlaylistStatus.valueOf(
				prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return value;
	}

	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	private void savePlaylist(Playlist playlistToSave, String fileName) {
		// A missing playlist or blank file name ends as ERROR_SAVING; broadcastError leaves out
		// the file name extra when it is null.
		if ((playlistToSave == null) || (fileName == null) || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing storage lets onDestroy see that the current job is a save, which it leaves
			// running.
			this.storage = new Playlist.PlaylistLoader(playlistToSave);
			if (null == this.storage) {
				return;
			}
			
			// Only an IOException is caught; success stays false in that case and the error status
			// and broadcast follow.
			boolean success = false;
			try {
				this.storage.save(this, fileName);
				success = true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (success) {
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				
			} else {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	
	
	/**
	 * Set status field and save it to the shared preferences.
	 */
	private void setStatus(PlaylistStatus value) {
		// The in-memory copy is what broadcastError and the PLAYLIST_NOT_LOADED broadcast report,
		// so status must be set before those are sent.
		status = value;
		saveStatus(PREF_STATUS, value);
	}
	
	
	private void broadcastPlaylistSaved(String fileName) {
    	// Broadcast playlist saved
    	Intent i = new Intent();
		i.setAction(PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Store filename
		i.putExtra(EXTRA_FILENAME, fileName);
		
		localBroadcast.sendBroadcast(i);		
	}
	
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_BASE_NAME, 0);
		if (null != prefs) {
			SharedPreferences.Editor ed = prefs.edit();
			if (null != ed) {
				ed.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns sees the new value.
				ed.commit();	
			}
		}
	}
	
	
	private void broadcastError(String fileName, String playlistId) {
		// Broadcast error
		Intent i = new Intent();
		i.setAction(ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (null != fileName) {
			i.putExtra(EXTRA_FILENAME, fileName);
		}
		if (null != playlistId) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcast.sendBroadcast(i);		
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * These helpers read the persisted status, so they work from any component holding a Context,
	 * even when the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus value = readStatus(context);
		return ((value == PlaylistStatus.LOADING) || 
				(value == PlaylistStatus.EXPANDING));
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus value = readStatus(context);
		return ((value == PlaylistStatus.SAVING) || 
				(value == PlaylistStatus.EXPANDING));
	}
	

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast goes through localBroadcast, which works because onCreate runs before
		// any intent is delivered to onHandleIntent.
		localBroadcast = LocalBroadcastManager.getInstance(this);
		
	}


	@Override
	public void onDestroy() {
		// Unless saving, terminate any ongoing loading/expanding operation.
		if ((status != PlaylistStatus.SAVING) && (storage != null) &&
			(storage.isPending() || storage.isRunning())
		) {
			// The loader is stopped by setting its state field directly, while the expander
			// exposes a cancel method.
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(android.content.Intent intent) {
		// A null intent is ignored and leaves the status unchanged.
		if (null != intent) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				//
				// LOAD PLAYLIST
				//
				
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a playlist older than 24 hours is treated as STALE and not
				// returned.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
				// A missing or empty name skips loading entirely and reports ERROR_LOADING.
				if ((null != fileName) && (!"".equals(fileName))) {
					// Load playlist
					Playlist newPlaylist = loadPlaylist(fileName, maxAgeMillis);

					// if service was cancelled,
					//	then don't broadcast results.
					if (cancelled ||
						((storage != null) && storage.isCancelled()) ||
						((expander != null) && expander.isCancelled())
					) {
						// Any of the three cancel flags suppresses the load result; the expander
						// checked here may remain from an earlier expand.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						return;
					}
					
					if (newPlaylist != null) {
						// Broadcast load result so anybody is listening can pick it up
						if (null != newPlaylist) {
					    	Intent i = new Intent();
							i.setAction(PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The playlist itself is not passed through the intent.
							currentPlaylist = newPlaylist;
							// currentPlaylist is assigned before the broadcast, so receivers
							// calling getCurrentPlaylist already get the new playlist.
							AudioService.onPlaylistLoaded(newPlaylist);
	
							// Store filename and playlist ID
							i.putExtra(EXTRA_FILENAME, fileName);
							i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							
							localBroadcast.sendBroadcast(i);
						}
					} else {
						// Broadcast load result so anybody is listening can pick it up
						Intent i = new Intent();
						i.setAction(PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, fileName);
						localBroadcast.sendBroadcast(i);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				//
				// PLAYLIST EXPANSION
				//
				
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works only on a playlist set by an earlier load, expansion or
				// setCurrentPlaylist; without one it ends as ERROR_EXPANDING.
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				
				Playlist expandedPlaylist = null;
				if (null != playlist) {
					playlistId = playlist.id;
					
					// Get extras from intent: resource IDs
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// A missing resource ID extra becomes 0, which is passed as is to
					// getStringArray below.
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int tracksResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// To save as a file, get filename from intent extras
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name disables saving; a null name still passes here, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveResult = "".equals(fileName)
										 ? false
										 : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Checked before any resources are read, so a cancel that arrived earlier
					// skips the expansion work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (null != playlist) {
						Resources res = getResources();
						if (null != res) {
							// Create the expander for this playlist
							this.expander = new Playlist.PlaylistExpander(
								playlist.id, playlist.title
							);
							// Create expanded playlist using the expander object
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrResId);
								String[] tracks = res.getStringArray(tracksResId);
								// Copying these fields makes the expanded playlist keep the source
								// playlist's description, author, category and cover image.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.coverImage = playlist.coverImage;
								expandedPlaylist = expander.expand(
										files, titles, descriptions, tracks
								).build();
							}
						}
					}

					// A cancel during expand discards any result, and the error broadcast carries
					// the source playlist's ID.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					// Publish result, if one was achieved
					if (null != expandedPlaylist) {
						// EXPANDED is recorded and broadcast first; when saving follows, the
						// status then moves on through SAVING to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (null != expandedPlaylist) {
					    	// Broadcast expanded playlist ready for saving
					    	Intent i = new Intent();
							i.setAction(PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The playlist itself is not passed through the intent.
							currentPlaylist = expandedPlaylist;
	
							// Store playlist ID
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							localBroadcast.sendBroadcast(i);
						}
						if (saveResult) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					
					
				} else {
					// Reached only when there is no current playlist, so playlistId is still null
					// and the error broadcast has no ID extra.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
					
			} else if (ACTION_SAVE.equals(action)) {
				//
				// SAVE PLAYLIST
				//
				
				setStatus(PlaylistStatus.SAVING);
				
				// Get extras from intent: filename
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save
				savePlaylist(getCurrentPlaylist(), fileName);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// (currently handled in onStartCommand)
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel can interrupt a
		// job that onHandleIntent is still running; super still queues the CANCEL intent, where it
		// does nothing.
		if (null != intent) {
			String action = intent.getAction();
			// If action is CANCEL then cancel loader and expander, and stop the service.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

}
