/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through local broadcasts. Every step records a PlaylistStatus both in the instance field
 * and in a private SharedPreferences file, so the static helpers such as readStatus and
 * isExpanding can query progress from any ContextWrapper. The loaded or expanded playlist is held
 * in a static field, and expand and save both work on that playlist, so a successful load or a
 * setCurrentPlaylist call must come before them. Cancel intents are caught in onStartCommand on
 * the main thread, which sets volatile state that the worker checks after loading or expanding.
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

public class Audioplayer_1584300219_68408ac6af_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names share this prefix, while the extra keys below use a different
	 * one.
	 */
	public static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584300219_68408ac6af.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers registered in
	 * this app's process get them.
	 */
	public static final String LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	public static final String STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	public static final String FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	public static final String MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it outlives each service instance, which is destroyed once its queue drains.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; each new service instance starts with false.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrored into SharedPreferences by setStatus so that static callers see the same value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String STATUS_KEY = "STATUS";
	private static final String PREF_FILE = "com.ixlerel.dev5820.app630003.Audioplayer_1584300219_68408ac6af.PlaylistManager";

	static Intent createLoadIntent(Context context, String playlistFilename) {
		// A max age of 0 loads the playlist regardless of its age
		return new Intent(ACTION_LOAD, null, context, Audioplayer_1584300219_68408ac6af_PlaylistManager.class)
						.putExtra(FILENAME, playlistFilename)
						.putExtra(MAX_AGE_MILLISECS, 0L);
	}

	/**
	 * Returns null when cancelled, failed, stale, missing or unreadable; status records which,
	 * except a cancel, which leaves it unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before load, so the time spent reading the file is not counted
				// in the age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					//Return null if cancelled or failed
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// For example, a timestamp 1,000 ms before now with a max age of 86,400,000 gives
				// an age of 1,000, which is FRESH; the same age with a max age of 500 is STALE.
				final long ageInMillis = now - loader.timestamp;
				if (maxAgeInMillis <= 0 || (ageInMillis >= 0 && ageInMillis <= maxAgeInMillis)) {
					//Load unless a positive max age is exceeded or the derived age is negative
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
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

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// The stored value is always an enum name written by saveStatus; valueOf throws
			// IllegalArgumentException for any other string.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends as ERROR_SAVING; when the filename is
		// null the error broadcast carries no FILENAME extra.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			// SAVED is recorded before the broadcast, so a receiver that calls readStatus already
			// sees it.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the status is on disk before the next step runs or a
		// broadcast goes out.
		saveStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		broadcastManager.sendBroadcast(new Intent()
						.setAction(SAVED)
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtra(FILENAME, filename)
		);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		// STATUS carries the status at the time of sending, which tells receivers which step
		// failed or was cancelled.
		Intent error = new Intent()
						.setAction(ERROR)
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtra(STATUS, status.name());
		if (filename != null) {
			error.putExtra(FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(error);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1584300219_68408ac6af_PlaylistManager() {
		super("Audioplayer_1584300219_68408ac6af_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast; onHandleIntent only runs after onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel a loader that is still busy unless a save is in progress
		if (status != PlaylistStatus.SAVING && loader != null &&
						(loader.isPending() || loader.isRunning())) {
			// The state is set directly, so a loader still reading stops unless it is saving.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles load, expand and save requests on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(FILENAME);
			// With no extra the limit is 24 h (86,400,000 ms); createLoadIntent always passes 0,
			// which disables the check.
			long maxAgeInMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAgeInMillis);
			// A cancel can arrive on the main thread while loading runs, so it is checked
			// afterwards; CANCELLED_LOADING then replaces whatever status loadPlaylist set.
			if (cancelled || (loader != null && loader.isCancelled() ||
							(expander != null && expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				if (playlist != null) {
					// The static playlist is replaced before AudioService and the receivers are
					// told, so any of them calling getCurrentPlaylist gets the new one.
					setCurrentPlaylist(playlist);
					AudioService.onPlaylistLoaded(playlist);
					broadcastManager.sendBroadcast(new Intent()
									.setAction(LOADED)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.putExtra(FILENAME, filename)
									.putExtra(PLAYLIST_ID, playlist.id)
					);
				}

				return;
			}

			// STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
			broadcastManager.sendBroadcast(new Intent()
							.setAction(NOT_LOADED)
							.addCategory(Intent.CATEGORY_DEFAULT)
							.putExtra(STATUS, status.name())
							.putExtra(FILENAME, filename)
			);
			return;
		}

		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion builds on the playlist from the last load or expand, so it fails when none
			// is held.
			Playlist currentPlaylist = getCurrentPlaylist();
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// Captured now because the error broadcasts below still need the parent's id after the
			// current playlist may be replaced.
			final String parentId = currentPlaylist.id;
			// Each resource id extra must be present; a missing one reads 0, which getStringArray
			// rejects with Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
			final int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(FILENAME);
			// An empty filename turns saving off; a null filename with the flag set reaches
			// savePlaylist and ends as ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(filename) ?
							false : intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
			playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				return;
			} else {
				if (currentPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] types = resources.getStringArray(typesResId);
							//Copy previous playlist details
							expander.title = currentPlaylist.title;
							expander.author = currentPlaylist.author;
							expander.description = currentPlaylist.description;
							expander.category = currentPlaylist.category;
							playlist = expander.expand(files, titles, descriptions, types).build();
						}
					}
				}
			}

			// Checked after expand returns, because onStartCommand may have cancelled the expander
			// while it ran.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, parentId);
				return;
			}

			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// Receives the expanded playlist, before it replaces the current playlist below.
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					setCurrentPlaylist(playlist);
					broadcastManager.sendBroadcast(new Intent()
									.setAction(EXPANDED)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.putExtra(PLAYLIST_ID, playlist.id)
					);
				}
				// Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING, after
				// the EXPANDED broadcast has gone out.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, parentId);
			}

			return;
		}

		if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(FILENAME);
			// Saves the static current playlist, so without an earlier load or expand this reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);

			return;
		}

		// Cancelling is handled in onStartCommand
		if (ACTION_CANCEL.equals(action)) {
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches work already in
		// progress instead of waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service runs onDestroy, which cancels again any loader or expander
				// still pending or running.
				stopSelf();
			}
		}

		// The cancel intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
