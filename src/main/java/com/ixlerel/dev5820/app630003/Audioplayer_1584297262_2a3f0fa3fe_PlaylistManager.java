/*
 * Background service that loads, expands and saves a playlist on its worker thread, handling
 * queued intents one at a time. Each step records a status in a field and in shared preferences,
 * so the static helpers can read progress from any component that has a context. Results go out as
 * local broadcasts that carry the filename, the playlist id or the status name. The loaded or
 * expanded playlist lives in a static field that the expand and save requests read later. A cancel
 * request is acted on in onStartCommand, which sets flags that the worker checks after a load or
 * an expand finishes.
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

public class Audioplayer_1584297262_2a3f0fa3fe_PlaylistManager extends IntentService {

	private static final String PUKG = "com.ixlerel.dev5820.app630003.";
	/**
	 * Every action and broadcast name starts with this prefix, and getActionPrefix returns it to
	 * callers; the extras use PUKG with a different middle part instead.
	 */
	private static final String PACKAGE_PREFIX = PUKG
		+ "Audioplayer_1584297262_2a3f0fa3fe.PlaylistManager.";
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX
		+ "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX
		+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX
		+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX
		+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX
		+ "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_PREFIX
		+ "broadcast.ERROR";

	/**
	 * Resource ids of string arrays that an expand request reads; when one is absent it defaults
	 * to 0.
	 */
	public static final String EXTRA_FILES_RES_ID = PUKG
		+ "PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PUKG
		+ "PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PUKG
		+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PUKG
		+ "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = PUKG
		+ "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PUKG
		+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * A value of zero or less turns off the age check; when the extra is absent, onHandleIntent
	 * uses 86400000 ms, which is 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = PUKG
		+ "PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = PUKG
		+ "PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = PUKG
		+ "PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Static, so the playlist outlives any single service instance; load and expand write it, and
	 * expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The fields marked volatile are written by onStartCommand or read by onDestroy on the main
	 * thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1584297262_2a3f0fa3fe_PlaylistManager() {
		super("Audioplayer_1584297262_2a3f0fa3fe_PlaylistManager");
	}

	/**
	 * Passes a max age of 0, so loadPlaylist accepts the stored playlist however old it is.
	 */
	static Intent createLoadIntent(
			final Context ctx,
			final String filename) {
		Intent i = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1584297262_2a3f0fa3fe_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns null when the file is missing, unreadable, too old, cancelled or failed. In the
	 * cancelled case the status is left as it was; a failed load gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(
			final String filename,
			final long maxAge) {
		// A fresh loader for each load, held in the field so that onStartCommand and onDestroy can
		// mark this load as cancelled.
		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {
			try {
				// The time is taken before the load. For example, with maxAge 86400000 and a
				// timestamp 2 hours earlier, age is 7200000, so the result is FRESH.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if (!(playlistStore.isCancelled() || playlistStore
						.isFailed())) {
					long age = now - playlistStore.timestamp;

					// A timestamp later than now makes age negative, which counts as STALE
					// whenever maxAge is positive.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						Playlist pl = playlistStore
							.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return pl;
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Reads the same preferences file that storeStatus writes. valueOf throws if the stored text
	 * names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(
			final ContextWrapper ctx) {
		final String name = PUKG
			+ "Audioplayer_1584297262_2a3f0fa3fe.PlaylistManager";
		SharedPreferences settings = ctx.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			PlaylistStatus status = PlaylistStatus.valueOf(settings
				.getString("STATUS", PlaylistStatus.UNKNOWN
					.name()));
			return status;
		} else {
			return PlaylistStatus.UNKNOWN;
		}
	}

	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}

	static void setCurrentPlaylist(
			final Playlist currentPlaylist) {
		Audioplayer_1584297262_2a3f0fa3fe_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException during the save all end with
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(
			final Playlist playlist,
			final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(
					playlist);

			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this,
						filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the persisted copy in step; commit writes synchronously, so readStatus
	 * sees the new value right away.
	 */
	private void setStatus(
			final PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(
			final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(
			final String key,
			final PlaylistStatus status) {
		// This name must match the one in readStatus, or the static helpers will read a different
		// file.
		final String name = PUKG
			+ "Audioplayer_1584297262_2a3f0fa3fe.PlaylistManager";
		SharedPreferences settings = getSharedPreferences(name,
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Takes the status from the field, so callers set the status first and broadcast after it.
	 */
	private void broadcastError(
			final String filename,
			final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The helpers below read the persisted status rather than the instance field, so they work
	 * without a running service.
	 */
	static boolean isExpanding(
			final ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(
			final ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(
			final ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because every broadcast in onHandleIntent depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left alone; only a load that is pending or running is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING
			&& playlistStore != null
			&& (playlistStore.isPending() || playlistStore
				.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
			&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(
			final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the caller gives no max age.
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(
							filename, maxAge);

					// Cancellation is checked after loadPlaylist returns, so a cancelled request
					// reports CANCELLED_LOADING even if a playlist was read.
					if (cancelled
						|| playlistStore != null
						&& playlistStore.isCancelled()
						|| expander != null
						&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before AudioService is told and before the broadcast, so any
							// code that calls getCurrentPlaylist in response sees the new
							// playlist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					// Reached when the filename is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist curPlaylist = currentPlaylist;
				Playlist playlist = null;
				String oldPlaylistId = null, filename = null;

				if (curPlaylist != null) {
					// Kept apart from curPlaylist so the error broadcasts after the expand still
					// name the playlist that was being expanded.
					oldPlaylistId = curPlaylist.id;
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
						.getIntExtra(EXTRA_TITLES_RES_ID,
								0);
					int descrResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int tracktypesResId = intent
						.getIntExtra(
								EXTRA_TRACK_TYPES_RES_ID,
								0);
					filename = intent
						.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test; if the save extra is true, savePlaylist
					// then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
							.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING,
									false);
					}

					// A cancel that arrived before the expand started skips all resource work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, curPlaylist.id);
						return;
					} else if (curPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									curPlaylist.id,
									curPlaylist.title);

							if (expander != null) {
								String[] files = res
									.getStringArray(filesResId), titles = res
									.getStringArray(titlesResId), descr = res
									.getStringArray(descrResId), tracktypes = res
									.getStringArray(tracktypesResId);
								expander.author = curPlaylist.author;
								expander.album = curPlaylist.album;
								expander.imageUrl = curPlaylist.imageUrl;
								expander.baseUrl = curPlaylist.baseUrl;
								playlist = expander
									.expand(files, titles,
											descr,
											tracktypes)
									.build();
							}
						}
					}

					// A cancel during the expand wins over a built playlist, so the result is
					// thrown away.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the new playlist before currentPlaylist is replaced
						// two lines down.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(i);
						}

						// The save runs in the same request after the broadcast, so the status
						// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist,
									filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds; a null playlist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while an earlier request is still on the worker thread.
	 */
	@Override
	public int onStartCommand(
			final Intent intent,
			final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service runs onDestroy, which cancels the loader and the expander a
				// second time if they are still active.
				stopSelf();
			}
		}
		// The super call queues every intent, including the cancel, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}

}
