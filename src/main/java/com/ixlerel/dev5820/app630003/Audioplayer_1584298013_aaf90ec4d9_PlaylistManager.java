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
 * An {@link IntentService} subclass for loading, expanding, and saving playlists asynchronously.<br>
 * <br>
 * The work is started through {@link #onHandleIntent} with one of the actions below. Results are
 * reported as local broadcasts and the current state is kept in the shared preferences of this
 * service.
 *
 * @see Playlist
 */
public class Audioplayer_1584298013_aaf90ec4d9_PlaylistManager extends IntentService {

    private static final String PACKAGE_PREFIX = "com.ixlerel.dev5820.app630003" + "."
        + "Audioplayer_1584298013_aaf90ec4d9" + "." + "PlaylistManager" + ".";

    private static final String PACKAGE_ACTION = PACKAGE_PREFIX + "action.";

    /**
     * Extras use a shorter prefix than actions and broadcasts, without the middle segment, so
     * extra keys are not the action prefix plus "extra.".
     */
    private static final String PACKAGE_EXTRA = "com.ixlerel.dev5820.app630003" + "."
        + "PlaylistManager" + ".extra.";

    /**
     * Action name for service intent to load a playlist. For the intent to be properly handled it
     * also requires the extra {@link #EXTRA_FILENAME}, which is the file name of the playlist to
     * load.
     */
    public static final String ACTION_LOAD = PACKAGE_ACTION + "LOAD";

    /** Action name for service intent for expanding the current playlist, which is stored in
     * {@link #currentPlaylist}.<br>
     * When expanding succeeds a {@link #BROADCAST_ACTION_PLAYLIST_EXPANDED} broadcast is sent.
     */
    public static final String ACTION_EXPAND = PACKAGE_ACTION + "EXPAND";

    /**
     * Action name for service intent to save the current playlist. For the intent to be properly
     * handled it also requires the extra {@link #EXTRA_FILENAME}, which is the file name of the
     * playlist to save to.
     */
    public static final String ACTION_SAVE = PACKAGE_ACTION + "SAVE";

    /**
     * This action is handled in onStartCommand on the main thread, not in onHandleIntent, so it
     * can reach work that is already running.
     */
    public static final String ACTION_CANCEL = PACKAGE_ACTION + "CANCEL";

    private static final String PACKAGE_BROADCAST_ACTION = PACKAGE_PREFIX + "broadcast" + ".";

    /**
     * Carries EXTRA_STATUS, and also EXTRA_FILENAME or EXTRA_PLAYLIST_ID when these are known.
     */
    public static final String BROADCAST_ACTION_ERROR = PACKAGE_BROADCAST_ACTION + "ERROR";

    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = PACKAGE_BROADCAST_ACTION
        + "PLAYLIST_LOADED";

    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = PACKAGE_BROADCAST_ACTION
        + "PLAYLIST_EXPANDED";

    /**
     * Carries EXTRA_STATUS, such as STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why
     * no playlist was loaded.
     */
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = PACKAGE_BROADCAST_ACTION
        + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = PACKAGE_BROADCAST_ACTION
        + "PLAYLIST_SAVED";

    public static final String EXTRA_STATUS = PACKAGE_EXTRA + "STATUS";

    /** This extra is used for actions load and save. It specifies the file name of the playlist.
     */
    public static final String EXTRA_FILENAME = PACKAGE_EXTRA + "FILENAME";

    /** This extra is used for action load. It specifies the max age in milliseconds of a playlist
     * to be loaded. A playlist that is older is reported as stale and not loaded. A value of 0
     * turns the check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_EXTRA + "MAX_AGE_MILLISECS";

    /** This extra is used for action expand. It specifies an array res id that holds titles for
     * the tracks of the current playlist.
     */
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_EXTRA + "TITLES_RES_ID";

    /** This extra is used for action expand. It specifies an array res id that holds descriptions
     * for the tracks of the current playlist.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_EXTRA + "DESCRIPTIONS_RES_ID";

    /** This extra is used for action expand. It specifies an array res id that holds track types
     * for the tracks of the current playlist.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_EXTRA + "TRACK_TYPES_RES_ID";

    /** This extra is used for action expand. It specifies whether the expanded playlist should be
     * saved to {@link #EXTRA_FILENAME}.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_EXTRA
        + "SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID = PACKAGE_EXTRA + "PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID = PACKAGE_EXTRA + "FILES_RES_ID";

    /**
     * These are volatile because the worker thread assigns them while onStartCommand and onDestroy
     * read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Nothing here resets this flag, so once it is set it stays set for this service instance.
     */
    private volatile boolean cancelled;

    /**
     * This is static, so it outlives the service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * This mirrors the "STATUS" preference, and broadcasts read it through status.name().
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String NAME = "Audioplayer_1584298013_aaf90ec4d9_PlaylistManager";
    /**
     * readStatus and putStatus must use this same file name, or readers would always see UNKNOWN.
     */
    private static final String PREFERENCES_NAME =
        "com.ixlerel.dev5820.app630003.Audioplayer_1584298013_aaf90ec4d9.PlaylistManager";

    public Audioplayer_1584298013_aaf90ec4d9_PlaylistManager() {
        super(NAME);
    }

    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an intent that makes this service load the playlist with the given file name.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584298013_aaf90ec4d9_PlaylistManager.class);

        // file name of the playlist to be loaded
        intent.putExtra(EXTRA_FILENAME, fileName);

        // a max age of 0 turns the staleness check off
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns UNKNOWN if no status was ever written. valueOf throws IllegalArgumentException if
     * the stored string is not a current constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status =
                PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING counts as loading, and isSaving counts it as saving too, because expanding may end
     * with a save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return ((PlaylistStatus.LOADING == stat) || (PlaylistStatus.EXPANDING == stat));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (PlaylistStatus.EXPANDING == stat);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return ((PlaylistStatus.SAVING == stat) || (PlaylistStatus.EXPANDING == stat));
    }

    /** Saves a playlist to the given file.<br>
     * Afterwards a saved broadcast or an error broadcast is sent.
     */
    private void savePlaylist(final Playlist pl, String fileName) {

        // A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast,
        // and nothing is written.
        if ((null == pl) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, (String) null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader is kept in a field so onStartCommand and onDestroy can see it while the save
        // runs.
        loader = new Playlist.PlaylistLoader(pl);
        if (null == loader) {
            return;
        }

        try {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, (String) null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set before the preference so the next broadcast reports the new status.
        this.status = status;

        putStatus("STATUS", status);
    }

    private void putStatus(String name, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit() writes synchronously, so readStatus on another thread sees the value
                // once this returns.
                editor.commit();
            }
        }
    }

    private void loadPlaylist(Intent intent) {
        setStatus(PlaylistStatus.LOADING);

        String url = intent.getStringExtra(EXTRA_FILENAME);
        // The one-day default of 86,400,000 ms applies only when the extra is absent.
        // createLoadIntent always passes 0.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L /* one day */);

        if (url == null || "".equals(url)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(url, (String) null);
            return;
        }// else

        Playlist pl = loadPlaylist(url, maxAgeMillis);

        // A cancel that arrived during the load overrides the result. The playlist is dropped and
        // CANCELLED_LOADING is reported.
        if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(url, (String) null);
            return;
        }

        // A null result means the inner loadPlaylist has already set the status that the
        // not-loaded broadcast carries.
        if (pl != null) {
            // AudioService is told before the loaded broadcast.
            AudioService.onPlaylistLoaded(pl);
            broadcastPlaylistLoaded(pl, url);
        } else {
            broadcastPlaylistNotLoaded(pl, url);
        }
    }

    /**
     * Loads the playlist from the given file. Returns null if the playlist is stale, was not
     * found or could not be read; the status tells which.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {

        Playlist pl = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return pl;
        }

        try {
            long timeStart = System.currentTimeMillis();
            loader.load(this, fileName);

            if (loader.isCancelled() || loader.isFailed()) {
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return pl;
            }// else

            // Example: a timestamp of 1,000 and a start of 86,500,000 give an age of 86,499,000,
            // which is over one day, so the playlist is STALE. A negative age, meaning a timestamp
            // after the start, is also stale.
            long timePlaylistDuration = timeStart - loader.timestamp;
            if (maxAgeMillis > 0
                && (timePlaylistDuration < 0 || timePlaylistDuration > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return pl;
            }// else

            pl = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    private void expandPlaylist(Intent intent) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist currPl = getCurrentPlaylist();
        if (currPl == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, (String) null);
            return;
        }
        // The id is taken before expansion so that every later broadcast carries the id of the
        // playlist that was expanded.
        String playlistID = currPl.id;
        // A missing extra gives id 0, which names no resource, so getStringArray would throw
        // Resources.NotFoundException.
        int res_id_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int res_id_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int res_id_descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int res_id_track_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // A null file name passes this check, and savePlaylist then reports ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(fileName)) &&
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        String[] arrFiles = null;
        String[] arrTitles = null;
        String[] arrDescriptions = null;
        String[] arrTrackTypes = null;

        Playlist pl = null;

        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, currPl.id);
            return;
        } else if (currPl != null) {

            Resources resources = getResources();
            if (resources != null) {
                expander = new Playlist.PlaylistExpander(currPl.id, currPl.title);
                if (null != expander) {
                    arrFiles = resources.getStringArray(res_id_files);
                    arrTitles = resources.getStringArray(res_id_titles);
                    arrDescriptions = resources.getStringArray(res_id_descriptions);
                    arrTrackTypes = resources.getStringArray(res_id_track_types);

                    // expand playlist
                    expander.basePath = currPl.basePath;
                    expander.recursive = currPl.recursive;
                    expander.readTags = currPl.readTags;
                    expander.timeout = currPl.timeout;

                    pl = expander.expand(arrFiles, arrTitles, arrDescriptions, arrTrackTypes).build();

                } else {
                    pl = null;
                }
            } else {
                pl = null;
            }
        }
        // A cancel during expand discards the result. The status becomes CANCELLED_EXPANDING
        // instead of EXPANDED.
        if (((expander != null)) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistID);
            return;
        }

        if (pl != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService, the broadcast and the current playlist all use the expanded playlist.
            AudioService.onPlaylistExpanded(pl);

            broadcastPlaylistExpanded(pl, playlistID);

            // The save runs after the expanded broadcast, so the status goes EXPANDED, then
            // SAVING, then SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
                savePlaylist(pl, fileName);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, playlistID);
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The current playlist is set before sending, so receivers that call getCurrentPlaylist
        // get the new one.
        setCurrentPlaylist(playlist);

        broadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(Playlist playlist, String fileName) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());

        broadcast.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String fileName) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist, String playlistID) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The current playlist is set before sending, so receivers see the expanded playlist.
        setCurrentPlaylist(playlist);

        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String fileName, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses this, so no broadcast can be sent before onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled, so a save in progress can finish writing its
        // file.
        if (status != PlaylistStatus.SAVING && loader != null &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent != null ? intent.getAction() : null;

        // onHandleIntent handles intents one at a time, so a cancel there would only run after the
        // work it should stop. super.onStartCommand still queues it, and onHandleIntent ignores
        // it.
        if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which cancels any loader or expander that is still
            // pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     **/
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            loadPlaylist(intent);
        } else if (ACTION_EXPAND.equals(action)) {
            expandPlaylist(intent);
        } else if (ACTION_SAVE.equals(action)) {
            // Setting SAVING here makes isSaving report true before savePlaylist validates its
            // arguments.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }
}
