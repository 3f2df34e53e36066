/*
 * Runs playlist load, expand and save jobs as an IntentService. Callers send intents with an
 * action string and extras, onHandleIntent handles them one at a time on its worker thread, and
 * results go out as local broadcasts. Every state change passes through setStatus, which keeps the
 * status both in a volatile field and in private SharedPreferences, so the static readStatus and
 * is... helpers can report progress from outside the service. The current playlist lives in the
 * static loadedPlaylist, which a successful load or expand replaces and which SAVE writes out. A
 * CANCEL intent is caught in onStartCommand before it is queued, and it flags or cancels the
 * running loader and expander.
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

public class Audioplayer_1584296191_eb6975be5d_PlaylistManager extends IntentService {
	
	/**
	 * SharedPreferences file holding the single "STATUS" key, which saveStatus writes and
	 * readStatus reads.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584296191_eb6975be5d.PlaylistManager";
	
	// actions
	private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584296191_eb6975be5d.PlaylistManager.";
	/**
	 * Exposes the prefix shared by every action and broadcast string here, so other code can build
	 * or match them.
	 */
	public static String getActionPrefix() { return ACTION_PREFIX; }
	private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
	
	// extras
	private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.extra";
	/**
	 * Extra keys are read from incoming intents, and FILENAME, STATUS and PLAYLIST_ID are also
	 * written into outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX+".FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+".TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX+".STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+".MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+".PLAYLIST_ID";
	
	// result broadcasts
	private static final String BROADCAST_PREFIX = ACTION_PREFIX+"broadcast.";
	/**
	 * These are sent through LocalBroadcastManager, so only receivers in this process get them,
	 * and each one carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";	
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	/**
	 * Static, so it outlives any one service instance and is shared with the package through
	 * setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * Volatile because onHandleIntent runs on the IntentService worker thread, while
	 * onStartCommand and onDestroy run on the main thread and touch the same fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set in onCreate, which runs before any intent is handled, so every broadcast helper can use
	 * it.
	 */
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1584296191_eb6975be5d_PlaylistManager() {
		super("Audioplayer_1584296191_eb6975be5d_PlaylistManager");		
	}

	static void setCurrentPlaylist(Playlist playlist) { loadedPlaylist = playlist; }
	static Playlist getCurrentPlaylist() { return loadedPlaylist; }
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING) ;
	}
		
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) ;
	}
	
	/**
	 * Reads the persisted status rather than the instance field, so it works without a service
	 * instance, and it returns UNKNOWN when the key is absent. The stored text comes only from
	 * name() in saveStatus, which valueOf maps back; any other text would make valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if(prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1584296191_eb6975be5d_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1584296191_eb6975be5d_PlaylistManager.class);
		intent.putExtra(Audioplayer_1584296191_eb6975be5d_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1584296191_eb6975be5d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns null whenever nothing usable was loaded and leaves the reason in status: STALE,
	 * ERROR_LOADING or NOT_FOUND. A cancelled loader leaves the status at LOADING, and
	 * onHandleIntent then reports the cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before loading starts, so the time spent loading does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.isFailed()) {
					long age = (now - loader.timestamp);
					// Example: with a max age of 3,600,000 and a timestamp 7,200,000 ms before
					// now, the age of 7,200,000 exceeds the max, so the result is STALE and null.
					// A timestamp after now gives a negative age, which also counts as stale.
					if (maxAgeInMilliSecs > 0) {
						if ((age < 0l) || (age > maxAgeInMilliSecs)) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						} 
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {			
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
	 * Otherwise the playlist is saved through a PlaylistLoader that wraps it, and SAVED is
	 * broadcast on success.
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		if (playlist == null || filename == null || filename.equals("") ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);	
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);	
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a save in progress is not interrupted; in any
		// other status a running or pending loader is marked CANCELLED. The expander is cancelled
		// whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default max age is 24 hours (1000*60*60*24 = 86,400,000 ms);
				// createLoadIntent overrides it with 0.
				final long maxPlaylistAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l);
				if (filename == null || filename.equals("")) {				
					setStatus(PlaylistStatus.ERROR_LOADING);	
					broadcastError(filename, null);
				} else {					
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeInMilliSecs);
					// Cancellation wins over any result, so even a loaded playlist is dropped and
					// reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						AudioService.onPlaylistLoaded(playlist);
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// With no playlist and no cancel, the broadcast's STATUS extra carries the
						// reason loadPlaylist left, such as STALE or NOT_FOUND.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist already in loadedPlaylist; if none is loaded,
				// control falls through to ERROR_EXPANDING.
				Playlist rootPlaylist = loadedPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int typesResId = 0;
				String filename = null;
				boolean savePlaylist = false;
				if (rootPlaylist != null) {
					playlistId = rootPlaylist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the save flag and a filename that is not empty. A missing
					// filename still passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					savePlaylist = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before expansion began stops here without building
					// anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
						broadcastError(null, rootPlaylist.id);
						return;
					} else if (rootPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(rootPlaylist.id, rootPlaylist.title);
							if (expander != null) {
								// The four array resource IDs are preconditions: they go to
								// getStringArray unchecked, and it throws
								// Resources.NotFoundException for an ID it can't find.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								Playlist.PlaylistExpander listCreator = expander;
								// The expanded list keeps the root's author, image, description
								// and creation time, while expand builds its contents from the
								// four arrays.
								listCreator.author = rootPlaylist.author;
								listCreator.imageUrl = rootPlaylist.imageUrl;
								listCreator.description = rootPlaylist.description;
								listCreator.creationTime = rootPlaylist.creationTime;
								expandedPlaylist = listCreator.expand(files, titles, descriptions, types).build();
							}
						}
					}
				}
				// A cancel during expansion wins over a built list. Otherwise a null result,
				// including the case where no root was loaded, becomes ERROR_EXPANDING.
				if (rootPlaylist != null && (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist. The broadcast carries it too, and it
					// also replaces loadedPlaylist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					// Saving runs only after the expanded list is published, so receivers get the
					// expanded broadcast before the status moves to SAVING and SAVED.
					if (savePlaylist) {						
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever loadedPlaylist holds now; savePlaylist reports an error if it is
				// null.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);	
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}				
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Runs on the main thread before the intent reaches the worker queue, so a CANCEL can
		// reach a job that onHandleIntent is still running. super.onStartCommand still queues the
		// CANCEL intent, and onHandleIntent ignores it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
			if (expander != null) { expander.cancel(); }
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);		
	}
	
	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Every status change goes through here. The field serves this instance and the broadcasts,
	 * and the preference serves readStatus callers; commit writes synchronously, so the value is
	 * stored before the next step runs.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only a non-null playlist is stored in loadedPlaylist and announced; a null one sends
		// nothing.
		if (playlist != null) {
			loadedPlaylist = playlist;			
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// As with the expand broadcast, a null playlist neither replaces loadedPlaylist nor sends
		// anything.
		if (playlist != null) {
			loadedPlaylist = playlist;
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS carries the status name at send time, so receivers learn why nothing was loaded.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());		
		// The filename and playlist ID are added only when non-null. Load and save paths pass the
		// filename, and expand paths pass the playlist ID.
		if (filename != null) { localIntent.putExtra(EXTRA_FILENAME, filename); }
		if (playlistId != null) { localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
		broadcaster.sendBroadcast(localIntent);
	}
}
