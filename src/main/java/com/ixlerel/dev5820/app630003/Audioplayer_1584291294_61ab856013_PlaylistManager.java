/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in SharedPreferences, so the static readStatus helpers can query progress
 * without reaching the service. The current playlist lives in a static field shared by all
 * instances and static callers. Cancel requests are caught in onStartCommand on the main thread,
 * before they are queued, and set flags that the worker checks after each long step.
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

public class Audioplayer_1584291294_61ab856013_PlaylistManager extends IntentService {

	private static final String AUTHORITY = "com.ixlerel.dev5820.app630003";
	private static final String RES_AUTHORITY_PATH = AUTHORITY + ".";
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584291294_61ab856013.PlaylistManager";
	/**
	 * SharedPreferences key under which putStatus stores the status name and from which readStatus
	 * reads it back.
	 */
	private static final String STATUS_PREF = "STATUS";
	private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584291294_61ab856013.PlaylistManager.action.";
	/**
	 * Extras use the shorter package-based prefix, not the class-qualified prefix used for actions
	 * and broadcasts, so senders and receivers must use these constants rather than build the keys
	 * themselves.
	 */
	private static final String EXTRA_PREFIX = RES_AUTHORITY_PATH
			+ "PlaylistManager.extra.";
	private static final String BROADCAST_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584291294_61ab856013.PlaylistManager.broadcast.";
	private static final String ERROR_BROADCAST = BROADCAST_PREFIX + "ERROR";
	private static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
	 * reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	/**
	 * Assigned in onCreate; every broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance for as long as the process lives, and
	 * callers outside the service share it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1584291294_61ab856013_PlaylistManager() {
		super("Audioplayer_1584291294_61ab856013_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check (maxAgeMillisecs <= 0), so any saved
	 * file is returned as FRESH. Without this extra, the default is one day (86,400,000 ms).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1584291294_61ab856013_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) (0 * 60 * 60 * 1000));
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		Playlist.PlaylistLoader loadingTask = this.loader;

		// A running save also uses the loader field, so the loader is only flagged cancelled when
		// the status is not SAVING. This lets a save in progress finish writing. The expander is
		// cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loadingTask != null) {
				if (loadingTask.isPending() || loadingTask.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the worker thread, one queued intent at a time. Every branch persists a status
		// before broadcasting, because broadcastError reads the status field.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before the work starts so that isLoadingOrExpanding reports true while
				// the file is read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillisecs);
					// A cancel from any of three sources wins over a successful load: the service
					// flag, the loader's state or the expander's state. The result is then
					// reported as CANCELLED_LOADING.
					if (!cancelled
							&& (loader == null || !loader
									.isCancelled())
							&& (expander == null || !expander
									.isCancelled())) {
						if (loadedPlaylist != null) {
							// AudioService is told first. broadcastStatus then makes the playlist
							// current and sends PLAYLIST_LOADED.
							AudioService.onPlaylistLoaded(loadedPlaylist);
							broadcastStatus(loadedPlaylist, filename);
							return;
						} else {
							// Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							final Intent intent1 = new Intent();
							intent1.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							intent1.putExtra(
									EXTRA_STATUS,
									status.name());
							intent1.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(intent1);
							return;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					// A null or empty filename gives ERROR_LOADING; the filename extra is attached
					// only if it is non-null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expanding only works on the current playlist. If there is none, the result is
				// ERROR_EXPANDING with neither a filename nor an id in the broadcast.
				Playlist emptyPlaylist = getCurrentPlaylist();

				String emptyPlaylistId = null;

				if (emptyPlaylist != null) {
					emptyPlaylistId = emptyPlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, emptyPlaylistId);

					return;
				}

				// Every resource id defaults to 0 when its extra is absent.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
						0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// True only when the flag is set and the filename is not "". A null filename
				// passes this test, and savePlaylist then reports ERROR_SAVING after the EXPANDED
				// broadcast.
				final boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					broadcastError(null, emptyPlaylistId);

					return;
				} else if (emptyPlaylist != null) {
					Resources resources = getResources();

					if (resources != null) {
						// Kept in a field so that onStartCommand and onDestroy can cancel it while
						// expand runs.
						expander = new Playlist.PlaylistExpander(emptyPlaylist.id, emptyPlaylist.title);

						if (expander != null) {
							final String[] files = resources
									.getStringArray(filesResId);
							final String[] titles = resources
									.getStringArray(titlesResId);
							final String[] descriptions = resources
									.getStringArray(descsResId);
							final String[] trackTypes = resources
									.getStringArray(typesResId);

							// Carry the playlist's own properties over to the expanded copy
							expander.description = emptyPlaylist.description;
							expander.artwork = emptyPlaylist.artwork;
							expander.creator = emptyPlaylist.creator;
							expander.settings = emptyPlaylist.settings;
							expandedPlaylist = expander
									.expand(files, titles,
											descriptions,
											trackTypes).build();
						}
					}
				}

				// Checked after expand returns, so an expansion cancelled midway is reported as
				// CANCELLED_EXPANDING even if build produced a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					broadcastError(null, emptyPlaylistId);

					return;
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService receives the expanded playlist, which becomes current in
					// broadcastStatus.
					AudioService.onPlaylistExpanded(expandedPlaylist);
	
					broadcastStatus(expandedPlaylist, null);

					// The save comes after the EXPANDED broadcast, so receivers see the status
					// move EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
					return;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, emptyPlaylistId);

					return;
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current. If there is none, or the filename is
				// missing, savePlaylist broadcasts ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlistToSave = getCurrentPlaylist();
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlistToSave, filename);

				return;
			}
		}
	}

	/**
	 * Sends PLAYLIST_LOADED when a filename is given, PLAYLIST_EXPANDED otherwise.
	 */
	private void broadcastStatus(Playlist playlistToBroadcast, String filename) {
		// A null playlist sends nothing and leaves the current playlist unchanged.
		if (playlistToBroadcast != null) {
			final Intent intent1 = new Intent();
			intent1.setAction(filename != null ? PLAYLIST_LOADED_BROADCAST
					: PLAYLIST_EXPANDED_BROADCAST);
			intent1.addCategory(Intent.CATEGORY_DEFAULT);

			// Replaced before the broadcast, so receivers that call getCurrentPlaylist see the new
			// playlist.
			setCurrentPlaylist(playlistToBroadcast);
	
			if (filename != null) {
				intent1.putExtra(EXTRA_FILENAME, filename);
			}
	
			intent1.putExtra(EXTRA_PLAYLIST_ID, playlistToBroadcast.id);
			broadcastManager.sendBroadcast(intent1);
		}
	}

	static void setCurrentPlaylist(Playlist playlistToSet) {
		currentPlaylist = playlistToSet;
	}

	/**
	 * Writes through a PlaylistLoader that wraps the playlist. The loader is stored in the field
	 * while status is SAVING, which keeps onDestroy from flagging it cancelled. An IOException
	 * turns into ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);

			return;
		}

		// Set again because the expand path arrives here with the status EXPANDED.
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlistToSave);

		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			broadcastSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}

	private void broadcastSaved(String filename) {
		final Intent intent1 = new Intent();
		intent1.setAction(PLAYLIST_SAVED_BROADCAST);
		intent1.addCategory(Intent.CATEGORY_DEFAULT);
		intent1.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent1);
	}

	/**
	 * The field feeds the broadcast extras, and the persisted copy serves the static readers.
	 */
	private void setStatus(final PlaylistStatus statusToSet) {
		status = statusToSet;
		putStatus(STATUS_PREF, statusToSet);
	}

	/**
	 * Returns a playlist only when the load succeeds and is recent enough. It leaves one of FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING as the status, or leaves LOADING when the load was
	 * cancelled.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist loadedPlaylist = null;

		try {
			// Despite its name, this is the current time taken before loading; the age is measured
			// against the loader's timestamp.
			final long lastModified = System.currentTimeMillis();

			loader.load(this
					,
					filename);

			// A cancelled load returns null with the status still LOADING; the caller decides what
			// to broadcast.
			if (loader.isCancelled()) { return null; }

			if (loader.isFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return null; }

			final long age = lastModified - loader.timestamp;

			// && binds tighter than ||, so the test reads maxAge <= 0 || (0 <= age <= maxAge).
			// Example: with maxAge 86,400,000 and a timestamp two hours old, age is 7,200,000,
			// giving FRESH. A timestamp in the future gives a negative age, which is STALE.
			if (maxAgeMillisecs <= 0 || age >= 0
					&& age <= maxAgeMillisecs) {
				loadedPlaylist = loader.getPlaylist(this
						);

				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (final FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			loadedPlaylist = null;
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			loadedPlaylist = null;
		}

		return loadedPlaylist;
	}

	private void broadcastError(String filenameInvolved,
			String emptyPlaylistId) {
		final Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Always carries the current status name. The filename and playlist id are added only when
		// non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filenameInvolved != null) {
			intent.putExtra(EXTRA_FILENAME, filenameInvolved);
		}
		if (emptyPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, emptyPlaylistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The parameter named status is the preference key; statusType is the value stored under it by
	 * name. commit writes synchronously.
	 */
	private void putStatus(String status, PlaylistStatus statusType) {
		final SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		editor.putString(status, statusType.name());
		editor.commit();
	}

	/**
	 * These static checks read only the persisted status, so they work from any component whether
	 * or not the service is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when there are no prefs or no key. Enum valueOf throws
	 * IllegalArgumentException for a stored name that matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs == null) {
			return status;
		}

		if (prefs.contains(STATUS_PREF)) {
			String statusString = prefs.getString(STATUS_PREF,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	/**
	 * PREFS_NAME plus "." is the common start of ACTION_PREFIX and BROADCAST_PREFIX, but not of
	 * EXTRA_PREFIX.
	 */
	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy. The intent is still passed to super and queued, and onHandleIntent
	 * does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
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
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
