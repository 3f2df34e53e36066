/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: loading a
 * playlist file, expanding the current playlist with tracks from string-array resources, and
 * saving it. Each step records a PlaylistStatus in a field and in shared preferences, so other
 * components can poll it through readStatus and its helpers. Each outcome goes out as a local
 * broadcast carrying the file name, playlist id or status. The loaded or expanded playlist lives
 * in the static currentPlaylist, which expand and save read, so a load or setCurrentPlaylist must
 * come first. Cancel intents are caught in onStartCommand on the main thread and set flags that
 * the worker checks after each long step.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists in the background.<br/>
 * Results are reported through local broadcasts, and the current status is kept in the shared preferences.
 */

public class Audioplayer_1584294105_42e3dc6e49_PlaylistManager extends IntentService {
    /**
     * Action and broadcast strings share the prefix returned by getActionPrefix, while the extra
     * keys use a shorter prefix. PREFS_HISTORY_FILE names the preferences file that holds the
     * single PREFS_KEY_STATUS entry.
     */
    private static final String
            ACTION_LOAD =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.action.LOAD",
            ACTION_EXPAND =
                    "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.action.SAVE",
            ACTION_CANCEL =
                    "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.action.CANCEL",

            BROADCAST_PREFIX =
                    "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.broadcast.",
            BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
            BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR",

            EXTRA_FILENAME =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
            EXTRA_FILES_RES_ID =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_MAX_AGE_MILLISECS =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_PLAYLIST_ID =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_STATUS =
                    "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS",

            PREFS_HISTORY_FILE = "com.ixlerel.dev5820.app630003." +
                    "Audioplayer_1584294105_42e3dc6e49.PlaylistManager",
            PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist. Load and expand replace it; save only reads it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker. broadcastError reads this field for its status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in fields so that a cancel on the main thread can reach the loader or expander the
     * worker is running. savePlaylist reuses loader for writing.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent and never cleared, so every later load or expand handled by this
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Audioplayer_1584294105_42e3dc6e49_PlaylistManager() {
        super("Audioplayer_1584294105_42e3dc6e49_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load the playlist stored in the given file.
     *
     * @param context the app context
     * @param filename the name of the playlist file to load
     * @return the {@link Intent} to start the service with
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent for this class, so only this service receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1584294105_42e3dc6e49_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0: no age limit
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or hits an I/O error.
     * All but the cancel change the status here.
     */
    private Playlist loadPlaylist(String fileName, long maxPlaylistAgeMillisecs) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancelled loader falls through with p still null. onHandleIntent detects the
                // cancel itself afterwards.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with the one-day default of 86,400,000 ms and a timestamp 25 hours
                    // old, the age is 90,000,000, so the status becomes STALE and null is
                    // returned. A negative age, from a timestamp ahead of the clock, is also
                    // stale. A limit of 0 skips the check.
                    long playlistAge = now - loader.timestamp;
                    if (maxPlaylistAgeMillisecs > 0 &&
                            (playlistAge < 0 || playlistAge > maxPlaylistAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Returns UNKNOWN when no status has been saved yet. The stored string comes from saveStatus
     * via name(), so valueOf turns it back into the enum, and mode 0 is MODE_PRIVATE. Because the
     * value is persisted, it reflects the last setStatus from any service instance.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_HISTORY_FILE, 0);
        if (prefs != null
                && prefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(
                    PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Each of these helpers does one preferences read, so its answer is only as current as the
     * last committed setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584294105_42e3dc6e49.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist that a later expand or save intent works on, without
     * loading it from a file.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    private void savePlaylist(Playlist p, String fileName) {
        // A missing playlist or a null or empty name fails at once with ERROR_SAVING.
        // broadcastError then leaves out a null file name.
        if (p == null || fileName == null
                || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused to wrap p for writing. Because the status is SAVING,
            // onDestroy leaves this loader's state alone.
            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    // SAVED is committed before the broadcast, so receivers that call readStatus
                    // see it.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent reaches onHandleIntent, and every
        // broadcast path uses this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled. The state of a loader used for saving is
        // left untouched.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each action except cancel sends exactly one broadcast. The exception is an expand with
        // saving, which sends a second one from savePlaylist.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is set before the file name is checked, so isLoadingOrExpanding() reports true
                // at once. An empty name then overwrites it with ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day (60*60*24*1000 = 86,400,000 ms) when the extra is absent.
                // createLoadIntent always sets it.
                final long playlistMaxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60*60*24*1000L);
                Playlist p = null;
                if (fileName != null && !"".equals(fileName)) {
                    p = loadPlaylist(fileName, playlistMaxAgeMillisecs);
                    // test if the request has been cancelled meanwhile
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (p != null) {
                        if (p != null) {
                            // broadcast LOADED status
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_LOADED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before AudioService.onPlaylistLoaded and
                            // the broadcast, so anything calling getCurrentPlaylist during or
                            // after them gets p.
                            currentPlaylist = p;
                            AudioService.onPlaylistLoaded(p);
                            bi.putExtra(EXTRA_FILENAME, fileName);
                            bi.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(bi);
                        }
                    } else {
                        // broadcast NOT LOADED status
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        bi.putExtra(EXTRA_STATUS, status.name());
                        bi.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(bi);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before currentPlaylist is checked, so isExpanding reports true at once even
                // when expansion then fails.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;
                if (p != null) {
                    final String playlistId = p.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both the flag and a file name that is not
                    // empty.
                    final boolean saveExpanded = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // An early cancel sets CANCELLED_EXPANDING here. The status checks further
                    // down then skip both later branches, so only one error broadcast goes out.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expand runs, so a cancel intent can call
                            // expander.cancel() while it is running.
                            expander = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // copy the properties of the current playlist to the expanded one
                                expander.location = p.location;
                                expander.creator = p.creator;
                                expander.annotation = p.annotation;
                                expander.info = p.info;

                                // start expanding
                                expandedPlaylist = expander.expand(
                                        files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Catches a cancel that arrived while expand was running.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING
                            && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist is passed here. currentPlaylist is replaced with
                        // the expanded one only afterwards.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            // broadcast EXPANDED status
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bi);
                        }
                        // Runs after the EXPANDED broadcast. savePlaylist then moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING, and sends its own broadcast.
                        if (saveExpanded)
                            savePlaylist(expandedPlaylist, fileName);
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again in savePlaylist, so the status is SAVING from the start of
                // the intent. An invalid playlist or name replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before IntentService queues the intent, so a cancel takes effect
        // while an earlier intent is still being handled on the worker.
        if (intent != null
                && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which cancels again. super still hands this intent on,
            // and onHandleIntent does nothing for the cancel action.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field serves this instance. The preference serves other components through readStatus().
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, so broadcastError, which reads it, uses the new status even if
        // the preferences cannot be opened.
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(i);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_HISTORY_FILE, 0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                // Stored as the enum name so that readStatus can restore it with valueOf.
                ed.putString(key, value.name());
                // commit() writes synchronously on the worker thread, so readStatus() sees the new
                // value as soon as setStatus returns.
                ed.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        // Read from the status field, so every caller sets the status first. A null file name or
        // playlist id is left out of the broadcast.
        bi.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            bi.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(bi);
    }
}
