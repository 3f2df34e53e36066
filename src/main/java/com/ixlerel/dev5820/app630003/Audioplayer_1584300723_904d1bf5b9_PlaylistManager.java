/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The current playlist lives in a static field, so
 * it outlives each service instance: a successful load or expansion replaces it and passes it to
 * AudioService, and a save writes whatever it holds. Every step records a PlaylistStatus both in a
 * volatile field and in shared preferences, so other components can check progress through the
 * static status helpers without binding to the service. A CANCEL intent is caught in
 * onStartCommand on the main thread, where it flags the running loader or expander so work already
 * under way can see it.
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

public class Audioplayer_1584300723_904d1bf5b9_PlaylistManager extends IntentService {

	/**
	 * Static, so it survives service restarts; SAVE and EXPAND both work on this playlist.
	 */
	private static Playlist playlist;
	/**
	 * Loader of the latest load or save; volatile because onStartCommand and onDestroy read it on
	 * the main thread to cancel it.
	 */
	private volatile Playlist.PlaylistLoader serializer;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared within one service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the value persisted under "STATUS"; broadcastError sends its name as the reason an
	 * operation ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1584300723_904d1bf5b9_PlaylistManager() {
		super("Audioplayer_1584300723_904d1bf5b9_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so the stored playlist is used
	 * however old it is; an intent without this extra falls back to 86400000 ms in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1584300723_904d1bf5b9_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns the stored playlist or null and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING to
	 * match; a cancelled loader that has not failed sets nothing, so LOADING stays in place.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		serializer = new Playlist.PlaylistLoader();
		Playlist.PlaylistLoader current = serializer;
		Playlist result = null;
		if (current != null) {
			PlaylistStatus errorStatus;
			try {
				// The time is taken before the load, so time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
				serializer.load(this, fileName);
				if (!serializer.isCancelled() && !serializer.isFailed()) {
					// Example: a timestamp 2000 ms before now with maxAgeMillis 1000 gives age
					// 2000 > 1000, so STALE; a timestamp in the future gives a negative age and is
					// also stale.
					long age = now - serializer.timestamp;
					// A stored playlist older than the allowed age is not used
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					result = serializer.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (serializer.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return result;
			} catch (FileNotFoundException e) {
				// This handler runs before the IOException one because FileNotFoundException is a
				// subclass of it, so a missing file reports NOT_FOUND, not ERROR_LOADING.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return result;
	}

	/**
	 * Reads the persisted status, so any Context wrapper can query progress; a missing key gives
	 * UNKNOWN, and a stored string that names no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager",
				0);
		return sharedPreferences != null && sharedPreferences.contains("STATUS")
				? PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : defaultStatus;
	}

	/**
	 * Common prefix of the action and broadcast names used below.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1584300723_904d1bf5b9_PlaylistManager.playlist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty name; success sets SAVED and broadcasts
	 * PLAYLIST_SAVED, while a rejected argument or an IOException sets ERROR_SAVING and sends an
	 * error broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			serializer = new Playlist.PlaylistLoader(playlist);
			if (serializer == null) {
				return;
			}
			try {
				if (false) {
					throw (IOException) null;
				}
				serializer.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, (String) null);
	}

	/**
	 * All status changes go through here, so the field and the stored value stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after sees the new value; mode
	 * 0 is MODE_PRIVATE.
	 */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager",
				0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the current status, so callers set the error status before
	 * calling; fileName and playlistId are attached only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) {
			intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return playlist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both helpers read the persisted value, so they reflect the last status written, even from an
	 * earlier service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers use this manager, so they depend on onCreate having run first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here; only a loader that is still pending or running
		// is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
			serializer.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Dispatches on the action; a null intent or an unknown action does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				// A missing or empty file name skips loading and reports ERROR_LOADING.
				if (fileName != null && !"".equals(fileName)) {
					Playlist loaded = loadPlaylist(fileName, maxAgeMillis);
					// Any cancellation, whether from the CANCEL flag, the loader or an earlier
					// expander, reports CANCELLED_LOADING even if a playlist was loaded.
					if (!cancelled && (serializer == null || !serializer.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (loaded != null) {
							if (loaded != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory("android.intent.category.DEFAULT");
								// The static field is set before the broadcast goes out, so a
								// receiver calling getCurrentPlaylist sees the new playlist.
								Audioplayer_1584300723_904d1bf5b9_PlaylistManager.playlist = loaded;
								AudioService.onPlaylistLoaded(loaded);
								loadedIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
										fileName);
								loadedIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID",
										loaded.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
							return;
						}
						// The load gave null without a cancel; the STATUS extra carries whichever
						// reason loadPlaylist left, such as NOT_FOUND or STALE.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory("android.intent.category.DEFAULT");
						notLoadedIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
						notLoadedIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
						broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, (String) null);
					return;
				}
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, (String) null);
				return;
			}
			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the current playlist; with none, it reports
				// ERROR_EXPANDING with no ids.
				Playlist source = Audioplayer_1584300723_904d1bf5b9_PlaylistManager.playlist;
				if (source != null) {
					String sourceId = source.id;
					int saveAfterExpanding = 0;
					// All four resource ids default to 0, so the caller must supply each one for
					// getStringArray to find an array.
					int filesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptionsResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String fileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
					// A null file name passes this test; savePlaylist then rejects it and sets
					// ERROR_SAVING.
					if (!"".equals(fileName)
							&& intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false)) {
						saveAfterExpanding = 1;
					}
					Playlist expanded;
					// A cancel that arrived before expansion starts is reported at once, without
					// building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, source.id);
						return;
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes the source's id and title and its description,
							// album, artist and artwork, and adds tracks from the four parallel
							// string arrays.
							this.expander = new Playlist.PlaylistExpander(source.id, source.title);
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander current = this.expander;
								current.description = source.description;
								current.album = source.album;
								current.artist = source.artist;
								current.artworkUri = source.artworkUri;
								expanded = current.expand(files, titles, descriptions, trackTypes).build();
							} else {
								expanded = null;
							}
						} else {
							expanded = null;
						}
					} else {
						expanded = null;
					}
					// A cancel during expansion takes priority over any result.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, sourceId);
						return;
					}
					// Order: EXPANDED, AudioService notified, current playlist replaced, broadcast
					// sent; an optional save follows, and its SAVED or ERROR_SAVING status
					// replaces EXPANDED.
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory("android.intent.category.DEFAULT");
							Audioplayer_1584300723_904d1bf5b9_PlaylistManager.playlist = expanded;
							expandedIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID",
									expanded.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						if (saveAfterExpanding != 0) {
							savePlaylist(expanded, fileName);
							return;
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, sourceId);
					}
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError((String) null, (String) null);
				return;
			}
			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.SAVE"
					.equals(action)) {
				// savePlaylist sets SAVING again itself once its arguments pass its checks.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audioplayer_1584300723_904d1bf5b9_PlaylistManager.playlist,
						intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME"));
				return;
			}
			"com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.CANCEL"
					.equals(action);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent would only reach it
		// after the current request ends; the intent still goes to super, is queued, and does
		// nothing in onHandleIntent.
		if (intent != null
				&& "com.ixlerel.dev5820.app630003.Audioplayer_1584300723_904d1bf5b9.PlaylistManager.action.CANCEL"
				.equals(intent.getAction())) {
			cancelled = true;
			if (serializer != null) {
				serializer.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
