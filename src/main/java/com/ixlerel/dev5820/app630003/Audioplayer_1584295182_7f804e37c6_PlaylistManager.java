/*
 * Runs playlist loading, expanding and saving as queued background work. Each incoming intent's
 * action picks a branch in onHandleIntent. The branch records a status both in a volatile field
 * and in private shared preferences, then reports the outcome through local broadcasts. A loaded
 * or expanded playlist goes into a process-wide static field and is also handed to AudioService.
 * Cancel intents reach onStartCommand on the main thread before they are queued, so they can set
 * the cancelled flag and cancel the current loader or expander while a worker step is still
 * running. The static status readers let other code poll progress from the saved preference.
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

public class Audioplayer_1584295182_7f804e37c6_PlaylistManager extends IntentService {
	/**
	 * Both the action names and the broadcast names are built on this prefix, and getActionPrefix
	 * hands it out so receivers can match them; extras use the separate prefix below.
	 */
	private static final String BROADCAST_INTENT_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.";

	private static final String ACTION_LOAD = BROADCAST_INTENT_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = BROADCAST_INTENT_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = BROADCAST_INTENT_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = BROADCAST_INTENT_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_INTENT_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * These name the private preferences file and the key that setStatus writes and readStatus
	 * reads.
	 */
	private static final String sPreferencesName = "com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager";
	private static final String sStatusPrefKey = "STATUS";
	/**
	 * Shared by every instance in the process; the load and expand branches replace it, and so
	 * does setCurrentPlaylist.
	 */
	private static Playlist cachedPlaylist = null;

	/* Instance members */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate, before any intent is handled, because every broadcast path goes through it.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Volatile because onStartCommand sets it on the main thread and onHandleIntent reads it on
	 * the worker thread; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the most recent loader, which may come from either loadPlaylist or savePlaylist; the
	 * main-thread callbacks read it to cancel a load in progress.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistBuilder;

	public Audioplayer_1584295182_7f804e37c6_PlaylistManager() {
		super(Audioplayer_1584295182_7f804e37c6_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Max age 0 turns off the stale check, because loadPlaylist only compares ages when maxAge >
	 * 0.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584295182_7f804e37c6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return BROADCAST_INTENT_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return cachedPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		cachedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when the key is absent; a stored string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(sPreferencesName, MODE_PRIVATE);
		if (prefs != null && prefs.contains(sStatusPrefKey)) {
			status = PlaylistStatus.valueOf(prefs.getString(sStatusPrefKey, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is under way the loader is left alone; otherwise a pending or running load
		// is marked CANCELLED by writing its state directly.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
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
				// Without the extra the limit is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				// A null or empty name is reported as ERROR_LOADING without touching storage.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, so any of the flag, the
					// loader or the expander being cancelled reports CANCELLED_LOADING, even if a
					// playlist came back.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent msg = new Intent();
						msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						msg.putExtra(EXTRA_STATUS, this.status.name());
						msg.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(msg);
					} else if (playlist != null) {
						Intent msg = new Intent();
						msg.setAction(BROADCAST_PLAYLIST_LOADED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// The cache and AudioService are updated before the broadcast goes out, so
						// receivers calling getCurrentPlaylist already see the new playlist.
						cachedPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						msg.putExtra(EXTRA_FILENAME, filename);
						msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(msg);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the cached playlist, so a load must have succeeded first;
				// otherwise the result is ERROR_EXPANDING.
				Playlist originalPlaylist = cachedPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = originalPlaylist.id;
					Playlist expandedPlaylist = null;
					// All four array ids must be supplied: with the default 0, getStringArray
					// throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty name turns saving off. A null name still enables it, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrives before any work starts ends the intent here, with no
					// expansion attempted.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						expandedPlaylist = null;
						return;
					} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources == null) {
							expandedPlaylist = null;
						} else {
							// The expander starts from the original id and title and copies the
							// author, year and description, so the expanded playlist keeps the
							// original metadata.
							playlistBuilder =
									new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (playlistBuilder == null) {
								expandedPlaylist = null;
							} else {
								final String[] availableFiles = resources.getStringArray(filesResId);
								final String[] availableTitles = resources.getStringArray(titlesResId);
								final String[] availableDescriptions = resources.getStringArray(descriptionsResId);
								final String[] availableTrackTypes = resources.getStringArray(trackTypesResId);
								playlistBuilder.title = originalPlaylist.title;
								playlistBuilder.author = originalPlaylist.author;
								playlistBuilder.year = originalPlaylist.year;
								playlistBuilder.description = originalPlaylist.description;
								expandedPlaylist = playlistBuilder
										.expand(availableFiles, availableTitles, availableDescriptions, availableTrackTypes)
										.build();
							}
						}
					}

					// The cancel check comes before the result check, so a cancel during expand
					// wins over any playlist that was built.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, before the cache is replaced
						// with it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent msg = new Intent();
							msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							cachedPlaylist = expandedPlaylist;
							msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(msg);
						}
						// Saving runs on the same worker thread after the broadcast, so the status
						// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever is cached; if nothing has been loaded yet, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(cachedPlaylist,filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The cancel flag and the cancel calls take effect immediately; the intent is still queued
		// by super, where onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistBuilder != null) {
				playlistBuilder.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null when the playlist is cancelled, failed, stale, missing or unreadable, and sets
	 * a status for every case except cancel during open.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// The new loader is stored in the field right away, so a concurrent cancel reaches this
		// load.
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// call. For example, with maxAge 86,400,000 and a timestamp two days old, age is
				// 172,800,000, which is more than maxAge, so the result is STALE and null. A
				// timestamp in the future gives a negative age, which is also stale.
				final long now = System.currentTimeMillis();
				playlistStore.load(Audioplayer_1584295182_7f804e37c6_PlaylistManager.this, filename);
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					playlist = null;
					if (!playlistStore.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long age = now - playlistStore.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(Audioplayer_1584295182_7f804e37c6_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * The field feeds the broadcasts of this instance, and the preference lets readStatus report
	 * progress to other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(sStatusPrefKey, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(sPreferencesName, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after this one sees the
				// new value.
				editor.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a fresh loader that replaces the field; onDestroy leaves
			// it alone while the status is SAVING.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) return;
			try {
				playlistStore.save(Audioplayer_1584295182_7f804e37c6_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The extras carry the current status so receivers can tell which failure happened; the
	 * filename and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
}
