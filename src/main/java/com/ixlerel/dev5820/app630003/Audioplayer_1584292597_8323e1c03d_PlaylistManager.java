/*
 * Loads, expands and saves playlists one request at a time on an IntentService worker thread, in
 * response to the ACTION_* intents built on the shared prefix. Each step records a PlaylistStatus
 * both in the status field and in shared preferences, so the static readStatus helpers can report
 * progress to other components, and each outcome goes out as a local broadcast that carries that
 * status name. A successful load or expand also stores the playlist in the static currentPlaylist,
 * which later expand and save requests read. An expand or save therefore needs an earlier load,
 * expand or setCurrentPlaylist call. Cancel requests skip the queue in onStartCommand and flag
 * whatever loader or expander is running.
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

public class Audioplayer_1584292597_8323e1c03d_PlaylistManager extends IntentService {
	public Audioplayer_1584292597_8323e1c03d_PlaylistManager() {
		// The name given to IntentService names the worker thread that runs onHandleIntent.
		super("Audioplayer_1584292597_8323e1c03d_PlaylistManager");
	}

    // Intent actions
    private static final String INTENT_ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.";
    private static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "action.CANCEL";
    /**
     * The broadcast actions below are sent through LocalBroadcastManager, so only receivers
     * registered in this process get them.
     */
    private static final String PLAYLIST_LOADED = INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = INTENT_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR = INTENT_ACTION_PREFIX + "broadcast.ERROR";

    // Shared preferences file holding the last status
    private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager";

    // Intent extras
    private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    /**
     * These four extras hold resource ids of string arrays, read in onHandleIntent and passed
     * together to the expander as files, titles, descriptions and track types.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of 0 or less turns off the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the last status written by setStatus; the broadcast methods read it, so setStatus must
     * run before each broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Points at the loader of the latest load or save, so that onStartCommand and onDestroy can
     * mark it cancelled while it runs.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist;

    /**
     * Works without a running service because it reads only the persisted "STATUS" key, giving
     * UNKNOWN when the key is absent; the stored name must match a PlaylistStatus constant or
     * valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return INTENT_ACTION_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1584292597_8323e1c03d_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so the broadcast methods can count on this
        // being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running loader is marked cancelled unless a save is in progress, so shutting down does
        // not flag a save; a running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning()))
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeInMilliseconds = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);

                    // Cancellation is checked after loadPlaylist returns because onStartCommand
                    // may set these flags while the load runs on this thread.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // AudioService gets the playlist before the broadcast, and
                            // broadcastPlaylistLoaded also stores it as currentPlaylist.
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // The status sent here is whatever loadPlaylist set: NOT_FOUND, STALE
                            // or ERROR_LOADING.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;

                    // Missing extras default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that names no array, so callers must
                    // supply all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag is set and the filename is not empty;
                    // savePlaylist itself rejects a null filename with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;
                    // A cancel that arrived before expansion started ends the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the source playlist's artist,
                                // artwork, album and genre.
                                expander.artist = playlist.artist;
                                expander.artwork = playlist.artwork;
                                expander.album = playlist.album;
                                expander.genre = playlist.genre;
                                expanded = expander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel during expand() takes precedence over any result the expander
                    // built.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        // EXPANDED is recorded before AudioService and the broadcast see the
                        // playlist, and broadcastPlaylistExpanded replaces currentPlaylist with
                        // the expanded one.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastPlaylistExpanded(expanded);

                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets the final SAVED or ERROR_SAVING status and sends the matching
                // broadcast.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // IntentService queues each intent for its worker thread, so a cancel handled only in
        // onHandleIntent would wait behind the work it should stop; here it acts at once on the
        // main thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still queued by super, where onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent service = new Intent(ACTION_LOAD, null, context, Audioplayer_1584292597_8323e1c03d_PlaylistManager.class);
        service.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age.
        service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return service;
    }

    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist result = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before loading, so the age is measured against when the
                // request started.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (storage.isCancelled() || storage.isFailed())
                    return null;

                // Example with the one-day default of 86,400,000 ms: a playlist stored two days
                // ago has an age of 172,800,000 ms and is STALE; a timestamp in the future gives a
                // negative age and is also STALE.
                final long ageInMilliseconds = now - storage.timestamp;
                if ((maxAgeInMilliseconds > 0L) && (ageInMilliseconds < 0L || ageInMilliseconds > maxAgeInMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                result = storage.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename falls through to ERROR_SAVING
        // without touching storage.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing storage lets a cancel or onDestroy reach this loader; onDestroy leaves it
            // alone while the status is SAVING.
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage != null) {
				try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the error report below, which is reached only by
                    // rejected input or an IOException.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
        }
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final String statusKey = "STATUS";
        // Keeping the field and the preference in step lets readStatus in other components match
        // what this service broadcasts.
        saveStatus(statusKey, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call right after setStatus already
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers use the status name to tell a missing file from a stale or failed load.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when known, so receivers must allow for either
        // to be absent.
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Storing the playlist here is what lets later expand and save requests find it through
        // currentPlaylist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the loaded one, so a later save writes the expanded
            // tracks.
            currentPlaylist = playlist;
            intent.putExtra(Audioplayer_1584292597_8323e1c03d_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
