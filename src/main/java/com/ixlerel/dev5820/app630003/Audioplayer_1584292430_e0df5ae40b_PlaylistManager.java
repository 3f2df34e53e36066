/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread, and
 * reports each outcome through in-process local broadcasts. onHandleIntent dispatches on the
 * action. Load reads a file through loadPlaylist, expand builds a new playlist from the static
 * current playlist plus four string-array resources, and save writes the current playlist through
 * savePlaylist. Every step goes through setStatus, which keeps the status both in a volatile field
 * and in shared preferences, so other components can poll it with readStatus and the is… helpers.
 * A cancel request arrives in onStartCommand on the main thread and flags the shared loader and
 * expander, which the worker checks once loading or expanding returns.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1584292430_e0df5ae40b_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread. Its
	 * name() is the EXTRA_STATUS of every error and not-loaded broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a cancel request and never cleared in this class, so once it is true, later load
	 * and expand requests handled by the same instance end as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Replaced by each load or save. It is kept in a field so that onStartCommand and onDestroy
	 * can mark it CANCELLED from the main thread while the worker uses it.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	
	/**
	 * Created once per expand request. It stays set afterwards, so a cancelled expander also makes
	 * a later load report CANCELLED_LOADING.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Currently loaded playlist
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Created in onCreate, so it exists before any intent reaches onHandleIntent.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/* ACTIONS */
	public static final String ACTION_LOAD = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.action.LOAD";
	
	public static final String ACTION_EXPAND = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.action.EXPAND";
	
	public static final String ACTION_SAVE = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.action.SAVE";

	/**
	 * Intercepted in onStartCommand; onHandleIntent ignores it.
	 */
	public static final String ACTION_CANCEL = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.action.CANCEL";
	
	/* PARAMETERS */	
	public static final String EXTRA_FILENAME = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.FILENAME";
	
	/**
	 * Defaults to 86400000 ms (24 hours) when absent. Zero or a negative value turns the age check
	 * in loadPlaylist off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_STATUS = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.STATUS";
	
	/**
	 * These four resource IDs default to 0 when absent. getStringArray(0) then throws
	 * Resources.NotFoundException, which the expand branch does not catch.
	 */
	public static final String EXTRA_FILES_RESID = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RESID = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RESID = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACKTYPES_RESID = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Only honoured together with a non-empty EXTRA_FILENAME. A missing filename passes that test,
	 * and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820." +
		"app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/* BROADCASTS */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * Carries EXTRA_STATUS so receivers can tell a stale file from a missing or unreadable one.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Carries EXTRA_STATUS plus the filename or the playlist id, whichever the failing step had.
	 */
	public static final String BROADCAST_ERROR = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager.broadcast.ERROR";

	/* PREFERENCES */
	public static final String PREFS_NAME = "com.ixlerel.dev5820." +
		"app630003.Audioplayer_1584292430_e0df5ae40b.PlaylistManager";

	/**
	 * Holds PlaylistStatus.name(), which readStatus turns back into the enum with valueOf.
	 */
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Prefix shared by the names of this service.
	 */
	public static String getActionPrefix() {
		// The action and broadcast constants all begin with this string. For example, ACTION_LOAD
		// is this prefix followed by "action.LOAD". The EXTRA_ constants do not begin with it,
		// because they lack the class segment.
		return PREFS_NAME + ".";
	}

	/**
	 * constructor
	 */
	public Audioplayer_1584292430_e0df5ae40b_PlaylistManager() {
		// The name given to the worker thread.
		super("Audioplayer_1584292430_e0df5ae40b_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader is left unmarked, so a write in progress is not flagged as
		// cancelled. The expander is cancelled in every state.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Load first sets LOADING, then ends in FRESH, STALE, NOT_FOUND, ERROR_LOADING or
			// CANCELLED_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(
					EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECONDS, 86400000L);
				// A null or empty filename skips the read and reports ERROR_LOADING;
				// broadcastError leaves a null filename out.
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					
					/* clean up */
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						// Any cancel flag wins over the result: even a playlist that loaded is
						// discarded and never becomes current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String) null);
						return;
					}
					
					/* publish the loaded playlist */
					if (playlist != null) {
						// currentPlaylist is assigned before AudioService is notified and before
						// the broadcast, so receivers calling getCurrentPlaylist see the new
						// playlist.
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
					else {
						// Reached with the status loadPlaylist left behind, for example STALE when
						// the file was older than the allowed age.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers learn why: STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
				}
				else {
					// An empty or missing filename is reported as a loading error, without going
					// through loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String) null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Snapshot of the static field, so the whole request works on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;

				if (playlist != null) {
					playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RESID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RESID, 0);
					// !"".equals(null) is true, so a null filename does not block the save flag
					// here.
					final boolean saveAfterwards = !"".equals(intent.getStringExtra(
						EXTRA_FILENAME)) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

					/* expand */
					if (cancelled) {
						// A cancel that arrived before expansion starts stops the request with no
						// work done.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.id);
						return;
					}
					else if (playlist != null) {
						/* get string resources */
						final Resources resources = getResources();
	
						if (resources != null) {
							// The expander starts from the current playlist's id and title, takes
							// description, author, artwork and genre from it, then builds the
							// result from the four resource arrays.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(
										descriptionsResId);
								final String[] trackTypes = resources.getStringArray(
										trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.author = playlist.author;
								playlistExpander.artwork = playlist.artwork;
								playlistExpander.genre = playlist.genre;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
	
					/* clean up */
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// A cancel during expand discards the result even if build returned a
						// playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
						return;
					}
					else if (expandedPlaylist == null) {
						// A build that returned null counts as an error rather than as cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
						return;
					}
					
					// AudioService receives the expanded playlist before currentPlaylist is
					// replaced and before the broadcast goes out.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					/* publish the expanded playlist */
					if (expandedPlaylist != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);								
						broadcastManager.sendBroadcast(expandedIntent);
					}
					
					// The save uses the freshly expanded playlist, so the status moves on from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterwards) {
						final String filename = intent.getStringExtra(EXTRA_FILENAME);
						savePlaylist(expandedPlaylist, filename);					
					}
				}
				else {
					// With no current playlist, playlistId is still null, so the error broadcast
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current at this moment, whether it came from a load,
				// an expand or setCurrentPlaylist.
				setStatus(PlaylistStatus.SAVING);

				/* save current playlist */
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				/* cancelling is handled in onStartCommand */
			}
		}
	}

	/**
	 * Writes the playlist to the given file and reports the result.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING. Setting
		// SAVING again matters on the expand path, where the status is EXPANDED on entry.
		if (playlist != null && filename != null && !"".equals(filename)) {
			/* save playlist */
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, so a cancel request can mark this loader while the write
			// runs.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				// On success the method returns before the error path. An IOException prints its
				// trace and falls through to ERROR_SAVING.
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String) null);
	}
	
	/**
	 * Reads a playlist from the given file. Returns null if it is missing,
	 * unreadable, cancelled or older than maxAgeMilliseconds (when positive).
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
		// Each load gets a new loader, replacing any earlier one in the shared field.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return null;
		}
		try {
			// The time is taken before the read, so the time spent reading does not count toward
			// the file's age.
			final long currentTime = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			// A cancelled read returns null without changing the status; a failed one sets
			// ERROR_LOADING.
			if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
				if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			// With the default limit of 86400000, a file stamped two days ago gives a delta of
			// 172800000, which exceeds the limit and yields STALE. A timestamp in the future gives
			// a negative delta and is also STALE. A limit of 0 from createLoadIntent skips the
			// check.
			final long timeDelta = currentTime - playlistLoader.timestamp;
			if (maxAgeMilliseconds > 0 &&
					(timeDelta < 0 || timeDelta > maxAgeMilliseconds)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			// The playlist is built only after the freshness check passes.
			final Playlist playlist = playlistLoader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			return playlist;
		}
		catch (FileNotFoundException e) {
			// This clause must come before IOException because FileNotFoundException is a subclass
			// of it. Swapped, a missing file would report ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

	/**
	 * Keeps the status in memory and in the shared preferences.
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field is updated first, so broadcastError, which reads it, reports this status even
		// while the preference write is in progress.
		this.status = status;
		writeStatusPref(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Sends the current status as an error; null arguments are left out.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// Uses the status field rather than a parameter, so callers set the status before calling
		// this.
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * Cancel requests are handled here, before they reach the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, ahead of the worker queue, so a cancel reaches the loader and
		// expander while a request is still running. The intent is still passed to super, which
		// queues it for onHandleIntent, where cancel does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				stopSelf();				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Creates an intent that loads the given file without an age limit.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// A max age of 0 disables the staleness check, so any readable file is accepted.
		final Intent intent = new Intent(ACTION_LOAD, null, context,
			Audioplayer_1584292430_e0df5ae40b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
		return intent;
	}
	
	/**
	 * Reads the last stored status from the shared preferences.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		// Returns UNKNOWN when no status was ever written. A stored value persists after the
		// service ends, until the next setStatus overwrites it.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = contextWrapper
				.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Lets other components replace the playlist that a later save or expand works on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() { 
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the stored preference, not the volatile field, so they work without a
	 * reference to the running service.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) ==
			PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.LOADING ||
			readStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.SAVING ||
			readStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously on the calling thread, here the worker, and returns once the
	 * value is stored.
	 */
	private void writeStatusPref(final String key, final PlaylistStatus value) {
		final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
}
