/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one intent at a
 * time. It reports each outcome by local broadcast. Every status change goes both into a volatile
 * field and into private SharedPreferences, so the static readStatus helpers can report progress
 * from any context. The static loadedPlaylist is shared state: a successful load or expansion
 * replaces it, and the expand and save actions read it, so one of those (or setCurrentPlaylist)
 * must happen first. Cancel intents are caught in onStartCommand on the main thread, which marks
 * the running loader or expander as cancelled while onHandleIntent is still busy.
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

public class Audioplayer_1584297049_0a8d849d63_PlaylistManager extends IntentService {


    /**
     * Static, so it outlives any one service instance; the loaded and expanded broadcast helpers
     * and setCurrentPlaylist write it, and the expand and save actions read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Shared by every action and broadcast name, and returned by getActionPrefix; extras use
     * EXTRA_PREFIX instead, which lacks the class part.
     */
    private static final String PACKAGE_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager.";

    /**
     * Name of the private preferences file; the status is stored in it under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584297049_0a8d849d63.PlaylistManager";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.";

    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * createLoadIntent puts 0 here, which turns off the staleness check; when the extra is absent,
     * a load uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Resource ids of the string arrays that an expansion reads; a missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Has effect only when the expand intent's file name is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader ioTask;
    private volatile Playlist.PlaylistExpander expandTask;

    /**
     * Set by a cancel intent; checked after a load and before an expansion.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrored into preferences by setStatus; the broadcast helpers copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audioplayer_1584297049_0a8d849d63_PlaylistManager() {

        super("Audioplayer_1584297049_0a8d849d63_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file
     * without checking its age.
     *
     * @see android.app.IntentService
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // Explicit intent aimed at this service; a max age of 0 means the file is accepted however
        // old it is.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1584297049_0a8d849d63_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    static void setCurrentPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1584297049_0a8d849d63_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, so it works while the service is not running; a missing key
     * gives UNKNOWN, and a stored string that is not an enum name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Each helper reads preferences once, so both comparisons use the same snapshot.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or finds no file, and sets the
     * matching status. For example, with maxAgeInMillis 86,400,000 and a file timestamp 90,000,000
     * ms before the start, duration exceeds the limit and the result is STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {

        Playlist result = null;

        // Kept in the field so that onStartCommand and onDestroy can mark this loader cancelled
        // while it runs.
        ioTask = new Playlist.PlaylistLoader();

        if (ioTask == null) {
            return result;
        }

        try {
            // Taken before the load, so the age is measured from the moment the load started.
            long currentTimeMillis = System.currentTimeMillis();
            ioTask.load(this, fileName);

            // A cancelled load returns null and leaves the status as the caller set it, normally
            // LOADING. A failed load returns null with ERROR_LOADING.
            if (ioTask.isCancelled() || ioTask.isFailed()) {
                if (ioTask.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return result;
            }

            // A negative duration means the file's timestamp is later than the start time, and the
            // check below also treats that as stale.
            long duration = currentTimeMillis - ioTask.timestamp;

            // a maximum age of zero or less disables the staleness check
            if (maxAgeInMillis > 0 && (duration < 0 || duration > maxAgeInMillis)) {
                setStatus(PlaylistStatus.STALE);
                return result;
            }

            // The playlist is built only after the cancel, failure and age checks have passed.
            result = ioTask.getPlaylist(this);

            setStatus(PlaylistStatus.FRESH);

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * A null playlist or a null or empty file name ends with ERROR_SAVING and an error broadcast;
     * otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist result, String fileName) {

        if (result == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces ioTask with a loader that wraps the playlist to write it; while the status is
        // SAVING, onDestroy does not cancel it.
        ioTask = new Playlist.PlaylistLoader(result);

        if (ioTask == null) {
            return;
        }

        try {
            ioTask.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is set before the write, so a broadcast sent straight after reads the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * commit writes synchronously on the worker thread, so readStatus sees the new value before
     * the next broadcast is sent.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, so no work that broadcasts can run before onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader is marked cancelled only when no save is in progress; an expander is cancelled
        // whenever it is pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (ioTask != null && (ioTask.isPending() || ioTask.isRunning())) {
                ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }

        super.onDestroy();
    }

    // this method is called on one thread at a time in the order that the Intents are received
    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist result;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set first, so the validation failure below overwrites it with
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                result = loadPlaylist(fileName, maxAgeInMillis);
                // expandTask may be left from an earlier expand intent handled by this instance,
                // so a cancelled expansion also makes this load end as CANCELLED_LOADING.
                if (cancelled || (ioTask != null && ioTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // AudioService is told before the broadcast, and broadCastPlaylistLoaded also
                // stores the result as loadedPlaylist.
                if (result != null) {
                    AudioService.onPlaylistLoaded(result);
                    broadCastPlaylistLoaded(fileName, result);
                } else {
                    broadcastNotLoaded(fileName);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist already in loadedPlaylist; without one it ends
                // in ERROR_EXPANDING with no file name or id.
                setStatus(PlaylistStatus.EXPANDING);
                result = loadedPlaylist;
                if (result == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is kept so that the error broadcasts after expansion can name the
                // playlist.
                String result_id = result.id;
                // All four array ids must be supplied, because getStringArray throws
                // Resources.NotFoundException for an id it cannot find, including 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off; a null name passes this test, and
                // savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, result.id);
                    return;
                } else if (result != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the source id and title, and the other metadata
                        // is copied across before expand and build produce the new playlist.
                        expandTask = new Playlist.PlaylistExpander(result.id, result.title);
                        if (expandTask != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descr = res.getStringArray(descrResId);
                            String[] types = res.getStringArray(typesResId);
                            expandTask.author = result.author;
                            expandTask.artwork = result.artwork;
                            expandTask.description = result.description;
                            expandTask.category = result.category;
                            expanded = expandTask.expand(files, titles, descr, types).build();
                        }
                    }
                }
                // Checked after expansion, because a cancel sent from the main thread during
                // expand is only seen here.
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, result_id);
                    return;
                }
                // broadCastPlaylistExpanded makes the expanded playlist the current one; an
                // optional save then moves the status on to SAVED or ERROR_SAVING.
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    broadCastPlaylistExpanded(expanded);
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, result_id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current in loadedPlaylist under the given file name.
                setStatus(PlaylistStatus.SAVING);
                result = loadedPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(result, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it is queued, so a cancel takes
     * effect while an earlier intent is still being handled; super then queues it, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (ioTask != null) {
                    ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Besides broadcasting, stores the result as loadedPlaylist, so receivers can get it from
     * getCurrentPlaylist.
     */
    private void broadCastPlaylistLoaded(String fileName, Playlist result) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedPlaylist = result;
        localIntent.putExtra(EXTRA_FILENAME, fileName);
        localIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastNotLoaded(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers the reason: STALE, NOT_FOUND or ERROR_LOADING.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        localIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void broadCastPlaylistExpanded(Playlist result) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedPlaylist = result;
        localIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The status is read at send time, so callers set it before broadcasting; the file name and id
     * extras are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            localIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }
}
