/*
 * Handles playlist work on the IntentService worker thread: LOAD reads a playlist file, EXPAND
 * builds a fuller playlist from string-array resources named in the intent, and SAVE writes the
 * shared playlist to a file. Each status change goes through setStatus, which also persists it to
 * private SharedPreferences so other components can poll it through readStatus and the
 * is...Expanding helpers. A loaded or expanded playlist replaces the static currentPlaylist, goes
 * to AudioService and is announced by a local broadcast, while failures broadcast the status name.
 * CANCEL is caught in onStartCommand on the main thread, so it reaches the running loader or
 * expander without waiting in the queue.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584297865_c0359c2c67_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; it is the playlist that EXPAND and SAVE start
     * from, and other classes reach it through setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because it is written on the worker thread and read on the main thread in
     * onDestroy; the copy persisted by saveStatus is what readStatus sees.
     */
    private volatile PlaylistStatus status =
            PlaylistStatus.UNKNOWN;
    /**
     * Set by loadPlaylist and savePlaylist on the worker thread and read on the main thread by
     * onStartCommand and onDestroy to cancel a running load.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by EXPAND before expanding so CANCEL and onDestroy can cancel it; it keeps the last
     * expander, which a later LOAD in the same instance also checks for cancellation.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never cleared here, so once true every later LOAD or EXPAND handled
     * by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Created in onCreate; both broadcast helpers and the inline broadcasts rely on it.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1584297865_c0359c2c67_PlaylistManager() {
        super(Audioplayer_1584297865_c0359c2c67_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit LOAD intent for this service. MAX_AGE is 0, and loadPlaylist checks age
     * only when it is above 0, so loads started here accept a file of any age; an intent without
     * the extra gets the one-day default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.LOAD", null,
                context, Audioplayer_1584297865_c0359c2c67_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    /**
     * Returns null when the file is stale, not found or unreadable, and also when the loader ends
     * cancelled or failed. A cancelled loader leaves the status at the caller's LOADING; a failed
     * one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // The loader goes into the field before load runs, so a CANCEL arriving on the main thread
        // during the load can mark it cancelled.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before loading, so the time spent inside load is not added to the computed
                // age.
                final long timestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = timestamp - loader.timestamp;
                    // Age counts only when maxAgeMillis > 0. With the one-day default of
                    // 86,400,000 ms, a loader timestamp 90,000,000 ms in the past gives an age
                    // over the limit and STALE; a timestamp ahead of now gives a negative age and
                    // is STALE too, and getPlaylist is not called.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any component even when the
     * service is not running. It returns UNKNOWN when nothing is stored; a stored name that is not
     * a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            String name = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        return result;
    }

    /**
     * Returns the common start of this class's action and broadcast strings, ending in a dot, so
     * receivers can match on it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager" + ".";
    }

    /**
     * Replaces the shared playlist directly, without changing status, notifying AudioService or
     * broadcasting.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584297865_c0359c2c67_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast that may carry no filename; otherwise the playlist is wrapped in a new loader and
     * written, ending in SAVED with a PLAYLIST_SAVED broadcast or in ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the new loader replaces the field, so onDestroy, which skips
            // cancelling while SAVING, leaves this write running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // Status is stored before the broadcast, so a receiver that calls readStatus
                    // already sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException exc) {
                    exc.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change passes through here, keeping the field and the persisted copy equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", this.status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String name, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the caller goes on to broadcast.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the failure status first, as each
     * caller here does; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, not the field, so they report the last status
     * written by any instance.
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
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; a pending or running load is cancelled by setting its
        // state directly, and a pending or running expander through cancel.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE never
        // overlap within an instance.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see a load in
                // progress even for an intent that then fails.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // A missing extra defaults to one day; createLoadIntent passes 0, which turns the
                // age check off.
                final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = null;

                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins over a result: a playlist from a load that finished before
                    // CANCEL is dropped here, and the expander check also catches one cancelled
                    // during an earlier EXPAND in this instance.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // The shared playlist is replaced before AudioService and receivers are
                        // told, so getCurrentPlaylist already returns it during those calls.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // STATUS tells why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND starts from the shared playlist; with none loaded it ends in
                // ERROR_EXPANDING and an error broadcast with neither filename nor id.
                final Playlist libPlaylist = currentPlaylist;
                if (libPlaylist != null) {
                    String libPlaylistTitle = libPlaylist.id;
                    Playlist playlist = libPlaylist;
                    // The four ids must name string-array resources; getStringArray throws
                    // Resources.NotFoundException for an id that does not, such as the default 0.
                    final int titlesId = intent.getIntExtra(
                            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra(
                            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra(
                            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final int filesId = intent.getIntExtra(
                            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                    // Saving needs SAVE_AFTER_EXPANDING true and a filename that is not empty; a
                    // null filename still passes this test, and savePlaylist then ends with
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL received before expansion started ends here with
                    // CANCELLED_EXPANDING and an error broadcast carrying the base playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, libPlaylist.id);
                        playlist = null;
                        return;
                    } else if (libPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander goes into the field before expand runs, so CANCEL
                            // or onDestroy can stop it midway.
                            expander = new Playlist.PlaylistExpander(libPlaylist.id,
                                                                   libPlaylist.title);
                            if (expander != null) {
                                final String[] files =
                                        res.getStringArray(filesId);
                                final String[] titles =
                                        res.getStringArray(titlesId);
                                final String[] descriptions =
                                        res.getStringArray(descriptionsId);
                                final String[] trackTypes =
                                        res.getStringArray(trackTypesId);
                                // The expanded playlist keeps the base playlist's author, album,
                                // genre and artwork; id and title go through the constructor.
                                expander.author = libPlaylist.author;
                                expander.album = libPlaylist.album;
                                expander.genre = libPlaylist.genre;
                                expander.artwork = libPlaylist.artwork;
                                playlist = expander
                                                   .expand(files, titles,
                                                             descriptions, trackTypes)
                                                   .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Checked after expand returns, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build produced a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, libPlaylistTitle);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // currentPlaylist is replaced first, and AudioService then receives the
                        // expanded playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast and moves the persisted
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, libPlaylistTitle);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the shared playlist; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so CANCEL takes effect
     * while an earlier intent is still being handled; the CANCEL intent is still passed to super
     * and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584297865_c0359c2c67.PlaylistManager.action.CANCEL".equals(action)) {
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
