/*
 * Runs playlist work on the service's background thread: loading a playlist from a file, expanding
 * the current playlist with string arrays from resources, and saving it. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll it
 * through the static read helpers, and reports its outcome as a local broadcast. A loaded or
 * expanded playlist is kept in the static currentPlaylist and passed to AudioService. Expanding
 * and saving work on that shared playlist, so they need an earlier load or a setCurrentPlaylist
 * call.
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

public class Audioplayer_1584294667_8eb16a0ce4_PlaylistManager extends IntentService {

	public Audioplayer_1584294667_8eb16a0ce4_PlaylistManager() {
		super("Audioplayer_1584294667_8eb16a0ce4_PlaylistManager");
	}

	/**
	 * Sets the max age to NO_MAX_AGE, so loads started this way skip the staleness check. An
	 * intent that lacks the extra falls back to EXPIRATION_TIME in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String path) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584294667_8eb16a0ce4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, path);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, NO_MAX_AGE);
		return intent;
	}

	/**
	 * Returns the playlist, or null after recording the reason in status. The loader is stored in
	 * the field so onStartCommand and onDestroy can mark it cancelled while it runs.
	 */
	private Playlist loadPlaylist(String path, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the attempt
				// started.
				long loadAttemptTime = System.currentTimeMillis();
				loader.load(this, path);
				if (loader.isCancelled() || loader.isFailed()) {
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
					return null;
				}
				// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before the
				// attempt, the age exceeds the limit and the result is STALE. A timestamp later
				// than the attempt gives a negative age, which also counts as stale.
				long loadTimeMillis = loadAttemptTime - loader.timestamp;
				boolean staleData = maxAgeMillis > NO_MAX_AGE && (loadTimeMillis < 0 || loadTimeMillis > maxAgeMillis);
				if (staleData) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Stored values are always written by putStatus as enum names, so valueOf maps them back. It
	 * returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the current playlist from outside the service implementation.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Success returns early. A null or empty path, or an IOException, falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist currentPlaylist, String path) {
		if (currentPlaylist != null && path != null && !"".equals(path)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, path);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(path);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null);
	}

	/**
	 * Updates the field first, because broadcastError reads it for the status extra.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREFS_STATUS, status);
	}

	private void broadcastPlaylistSaved(String path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, path);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the status is stored before the next step of the handler
	 * runs.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers must call setStatus before this. A null path or
	 * id leaves that extra out.
	 */
	private void broadcastError(String path, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (path != null) {
			intent.putExtra(EXTRA_FILENAME, path);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set here, because every handler path broadcasts through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not marked cancelled, so a save in progress can finish.
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null &&
				(expander.isRunning() || expander.isPending())) {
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
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a loaded playlist older than one day is rejected as stale.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, EXPIRATION_TIME);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// A cancel takes priority even when a playlist came back. The cancelled flag stays
				// set for the life of this service instance.
				boolean cancel = cancelled || loader != null && loader.isCancelled() ||
				                 expander != null && expander.isCancelled();
				if (cancel) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				
				} else if (playlist == null) {
					
					// Notify the UI that nothing is loaded
					Intent intent1 = new Intent();
					intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent1.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason loadPlaylist recorded: STALE, NOT_FOUND, ERROR_LOADING or
					// CANCELLED_LOADING.
					intent1.putExtra(EXTRA_STATUS, status.name());
					intent1.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(intent1);
					
				} else {
					
					Intent intent1 = new Intent();
					intent1.setAction(BROADCAST_PLAYLIST_LOADED);
					intent1.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced before AudioService is told, so
					// getCurrentPlaylist already returns the new one during that callback.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					intent1.putExtra(EXTRA_FILENAME, filename);
					intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(intent1);
					
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist src = currentPlaylist;
				Playlist playlist = null;
				if (src != null) {
					String playlistId = src.id;
					// The ids default to 0 when missing. The caller must supply all four, because
					// each one is passed to getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both a non-empty filename and the flag.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.id);
						return;
					} else if (src != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(src.id, src.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] desc = resources.getStringArray(descResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander starts with the current playlist's arrays and is
								// then given the four resource arrays.
								expander.files = src.files;
								expander.descriptions = src.descriptions;
								expander.titles = src.titles;
								expander.trackTypes = src.trackTypes;
								playlist = expander.expand(files, titles, desc, trackTypes).build();
							}
						}
					}
					
					// The expander is checked after the build, because onStartCommand can cancel
					// it while expand runs.
					boolean cancel = expander != null && expander.isCancelled();
					if (cancel) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					
					} else if (playlist == null) {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					} else {
						
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						
						Intent intent1 = new Intent();
						intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(intent1);
						
						// The save runs only after the expanded broadcast has been sent.
						if (save) {
							savePlaylist(playlist, filename);
						}
						
					}
					
				} else {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, (String)null);
					
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread, because onHandleIntent processes one
			// intent at a time and would only see it after the running work ends. The intent is
			// still queued, and onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager";
	private static final String PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.";
	private static final String PREFS_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev5820.app630003.Audioplayer_1584294667_8eb16a0ce4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// A maximum age of 0 disables the age check when loading
	private static final long NO_MAX_AGE = 0L;
	// Default maximum age of a loaded playlist: one day
	private static final long EXPIRATION_TIME = 86400000L;

	private static Playlist currentPlaylist;
	/**
	 * The volatile fields are written from the main thread (onStartCommand, onDestroy) and read on
	 * the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

}
