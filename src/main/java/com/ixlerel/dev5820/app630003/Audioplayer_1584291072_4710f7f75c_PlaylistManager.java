/*
 * Runs playlist loading, expanding and saving as queued jobs on an IntentService worker thread,
 * chosen by the intent's action, and reports each outcome as a local broadcast. Every status
 * change goes through setStatus, which keeps it in a field and also persists it in
 * SharedPreferences, so the static readStatus-based helpers can check it from any ContextWrapper
 * without a service instance. A successful load or expand replaces the static currentPlaylist,
 * which a later expand or save takes as its input, so those two need an earlier load or
 * setCurrentPlaylist. Cancellation arrives through onStartCommand on the main thread and reaches a
 * running job through volatile fields.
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

public class Audioplayer_1584291072_4710f7f75c_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX
            = "com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String BROADCAST_PREFIX
            = "com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_LOADED
            = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED
            = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR
            = BROADCAST_PREFIX + ".broadcast.ERROR";
    private static final String PREFS_KEY_PREFIX
            = "com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * Status of the latest step in this instance; the persisted copy under PREFS_KEY_STATUS is
     * what the static readers see.
     */
    private volatile PlaylistStatus status;
    /**
     * The loader and expander of the job in progress are kept in fields so onStartCommand and
     * onDestroy, which run on the main thread, can cancel them; volatile makes those writes
     * visible to the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by an ACTION_CANCEL intent and never cleared, so every later load or expand handled by
     * this same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance; other code reads and replaces it through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1584291072_4710f7f75c_PlaylistManager() {
        super(Audioplayer_1584291072_4710f7f75c_PlaylistManager.class.getSimpleName());
        // UNKNOWN is held in memory only; nothing reaches preferences until the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit intent for this service; an intent without the age extra gets a one-day
     * limit in onHandleIntent, so this one accepts the file however old it is.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584291072_4710f7f75c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // 0 disables the age check
        return intent;
    }

    private static final String EXTRA_PREFIX
            = "com.ixlerel.dev5820.app630003.PlaylistManager";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * Returns the loaded playlist, or null after setting a status that says why: ERROR_LOADING for
     * a failed loader or an IO error, STALE for a file that is too old, NOT_FOUND for a missing
     * file. A cancelled loader returns null without a status change, and the caller's cancellation
     * check handles it.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
        Playlist result = null;
        // Stored in the field before load runs, so a cancel from onStartCommand can mark this
        // loader as cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent in load does not count toward
                // the file's age.
                long nowMilliSecs = System.currentTimeMillis();
                loader.load(this, playlistFileName);
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }
                long lastModifiedMilliSecs = loader.timestamp;
                long ageMilliSecs = nowMilliSecs - lastModifiedMilliSecs;
                // With maxAgeMilliSecs 86400000 and a file stamped two days earlier, ageMilliSecs
                // is 172800000, over the limit, giving STALE and null; a timestamp in the future
                // gives a negative age and is also stale, while a limit of 0 or less skips the
                // check.
                if (maxAgeMilliSecs > 0l && (ageMilliSecs < 0l || ageMilliSecs > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }
                result = loader.getPlaylist(this);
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

    /**
     * Returns the status last written by setStatus in any instance, or UNKNOWN when the
     * preferences or the key are missing.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs
                = contextWrapper.getSharedPreferences(PREFS_KEY_PREFIX, 0);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Prefix, with trailing dot, shared by every action string of this service.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader that wraps it. A null playlist or a null or
     * empty file name ends at ERROR_SAVING with an error broadcast and no write; success ends at
     * SAVED with a saved broadcast, and an IO failure at ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, String playlistFileName) {
        if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
            return;
        }
        // SAVING is set before writing so onDestroy leaves this loader alone and
        // isSavingOrExpanding reports true while the write runs.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, playlistFileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(playlistFileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    /**
     * Single path for status changes; commit writes synchronously, so readStatus callers see the
     * new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREFS_KEY_STATUS, this.status);
    }

    private void broadcastSaved(String playlistFilename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Stores the enum name under key, which readStatus parses back with valueOf; a missing
     * preferences object or editor skips the write without error.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs;
        prefs = getSharedPreferences(PREFS_KEY_PREFIX, 0);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        if (edit == null) {
            return;
        }
        edit.putString(key, status.name());
        edit.commit();
    }

    /**
     * All failures share one action and are told apart by the current status name in EXTRA_STATUS,
     * so setStatus must run before this, as each caller here does; file name and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These probes read the persisted status rather than a service field, so they work without a
     * running instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts sent through this manager are delivered only inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels work still pending or running at teardown: the loader only when no save is in
     * progress, so a save's write is not marked cancelled, and the expander always.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L); // one day
            // A null or empty file name fails before any loader is created.
            if (playlistFileName == null || "".equals(playlistFileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }
            final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
            // Cancellation is checked first, so a playlist that did load is still discarded as
            // CANCELLED_LOADING if a cancel came in; the expander is checked too, since one left
            // over from an earlier cancelled expand in this instance also counts.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null
                    && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFileName, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The new playlist becomes the input for later expand and save requests and
                    // AudioService is told before the broadcast goes out; the status stays FRESH
                    // as loadPlaylist set it.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                // Reached with no cancellation and a null playlist, so the status name from
                // loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING) tells receivers why.
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Without a current playlist the expand ends at ERROR_EXPANDING, and the error
            // broadcast carries only the status.
            Playlist sourcePlaylist = currentPlaylist;
            String playlistId = null;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = sourcePlaylist.id;
            // Each of the four resource ids defaults to 0 when its extra is absent; the arrays
            // read from them are passed together to the expander.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // The flag alone decides unless the file name is empty; a null file name with the flag
            // set still reaches savePlaylist, which reports ERROR_SAVING.
            final boolean saveAfterExpanding
                    = !"".equals(playlistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else if (sourcePlaylist == null) {
                expandedPlaylist = null;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander is built with the source playlist's id and title and copies its
                    // description, artwork, subtitle and category before expanding with the four
                    // resource arrays.
                    expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                    if (expander != null) {
                        final String[] filenames = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] types = resources.getStringArray(trackTypesResId);
                        expander.description = sourcePlaylist.description;
                        expander.artwork = sourcePlaylist.artwork;
                        expander.subtitle = sourcePlaylist.subtitle;
                        expander.category = sourcePlaylist.category;
                        expandedPlaylist = expander.expand(filenames, titles, descriptions, types).build();
                    }
                }
            }
            // As in the load branch, a cancel during expand wins over any result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (expandedPlaylist != null) {
                // On success the status becomes EXPANDED, AudioService is told, and the expanded
                // playlist replaces currentPlaylist before the broadcast; an optional save then
                // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, playlistFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds when this intent is handled, to the file name
            // the intent carries.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, playlistFileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // ignore
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
        } else {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Sets the flag, marks the current loader and expander cancelled and asks the
                // service to stop; every intent, a cancel included, is still passed to super for
                // queueing.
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
