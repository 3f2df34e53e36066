/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each request records its progress as a
 * PlaylistStatus, both in the volatile field and in private SharedPreferences, so other components
 * can poll it through readStatus and the isExpanding-style helpers. Loaded or expanded playlists
 * replace the static currentPlaylist, which expansion reads as its source and a save request
 * writes out. Cancellation does not wait in the queue: onStartCommand flags the running loader and
 * expander directly on the main thread, and onDestroy does the same, except for a loader during a
 * save.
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

public class Audioplayer_1584296547_3454aca83e_PlaylistManager extends IntentService {

	// IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.CANCEL";

    // Defines intent keys
    public static final String PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.";
    /**
     * Extras use this shorter prefix while broadcast actions use PREFIX, so senders and receivers
     * must use the constants below rather than building keys themselves.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.";
    /**
     * Name of the private preferences file holding a single "STATUS" key whose value is a
     * PlaylistStatus name, written by saveStatus and read by readStatus.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A value of zero or less turns the age check off; when the extra is missing, onHandleIntent
     * uses one day (86,400,000 ms).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries the PlaylistStatus name on ERROR and PLAYLIST_NOT_LOADED broadcasts, telling
     * receivers why the request failed.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the broadcast helpers can
     * rely on it; LocalBroadcastManager keeps these broadcasts inside the app's process.
     */
    private LocalBroadcastManager broadcastManager;
    public static final String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ERROR = PREFIX + "broadcast.ERROR";

    /**
     * These four fields are written on the worker thread during onHandleIntent and on the main
     * thread by onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    // the current main playlist
	private static Playlist currentPlaylist;

    /**
     * Returns the last status persisted by setStatus, or UNKNOWN when none has been stored yet, so
     * it answers even while the service is not running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retrievedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not a
            // PlaylistStatus name.
            retrievedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return retrievedStatus;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * These checks read the persisted status rather than the field, so they see the state left by
     * the latest run of the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The name passed to super names the worker thread; UNKNOWN here is only in memory and leaves
     * the stored status untouched until the first setStatus.
     */
    public Audioplayer_1584296547_3454aca83e_PlaylistManager() {
		super("Audioplayer_1584296547_3454aca83e_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
	}

    /**
     * A max age of 0 makes loadPlaylist skip the age test, so a stored playlist of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
            ACTION_LOAD,
            null,
            context,
            Audioplayer_1584296547_3454aca83e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return intent;
    }

    /**
     * Returns null on a stale, missing or unreadable file, or when the loader reports cancellation
     * or an error. On cancellation the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        // A new loader per request, kept in the field so onStartCommand and onDestroy can mark it
        // CANCELLED while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent in load does not count toward
                // the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // For example, with maxAgeMilliSecs 86,400,000 and a timestamp 90,000,000 ms
                    // before now, age exceeds the limit and the method returns null with status
                    // STALE.
                    long age = now - loader.timestamp;
                    // if we have to consider the age of the stored playlist
                    if (maxAgeMilliSecs > 0) {
                        // a negative age also counts as stale
                        if (age < 0 || age > maxAgeMilliSecs) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    // read the playlist with the help of the loader
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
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
     * Writes playlist to filename through a loader wrapping it; a null playlist, or a null or
     * empty filename, skips the write and reports ERROR_SAVING with an ERROR broadcast, as does an
     * IOException. Success sets SAVED and sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null
            && filename != null
            && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // This replaces any load-time loader in the field; onDestroy leaves the loader alone
            // while status is SAVING, so a running save is not marked cancelled.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // make sure broadcastError() is not run after
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change goes to both the field, used for broadcast extras, and the preferences,
     * used by readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows setStatus, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reads the status field, so callers must call setStatus first; the filename and playlist
        // id extras are added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While a save is in progress the loader is not marked CANCELLED; in every other status a
        // pending or running loader is. The expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending()
            || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending()
            || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent
                    .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null
                && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(
                        filename,
                        maxAgeMilliSecs);

                    // Cancellation from any source, the flag set by onStartCommand or a cancelled
                    // loader or expander, wins over a result: the playlist is then dropped and
                    // CANCELLED_LOADING reported.
                    if (!(cancelled
                        || loader != null && loader.isCancelled()
                        || expander != null && expander.isCancelled())) {

                        if (playlist != null) {
                            if (playlist != null) {
                                Intent curIntent = new Intent();
                                curIntent.setAction(PLAYLIST_LOADED);
                                curIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist and AudioService are updated before the
                                // broadcast is sent, so a receiver of PLAYLIST_LOADED can read the
                                // new playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);

                                curIntent.putExtra(EXTRA_FILENAME, filename);
                                curIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(curIntent);
                            }
                        } else {
                            Intent curIntent = new Intent();
                            curIntent.setAction(PLAYLIST_NOT_LOADED);
                            curIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status left by loadPlaylist tells receivers why, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            curIntent
                                .putExtra(EXTRA_STATUS, status.name());
                            curIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(curIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } // if ACTION_LOAD
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist main = currentPlaylist;
                // expand only if current playlist is not null
                if (main != null) {
                    final String sourcePlaylistId = main.id;

                    Playlist expandedPlaylist = null;
                    final int filesResId
                        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId
                        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrResId
                        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId
                        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding
                        = !"".equals(filename) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point skips expansion; expander is cleared
                    // so a previous request's expander cannot trigger a second report below.
                    if (cancelled) {
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, main.id);
                    } else if (main != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(
                                main.id,
                                main.title);

                            if (expander != null) {
                                String[] files
                                    = res.getStringArray(filesResId);
                                String[] titles
                                    = res.getStringArray(titlesResId);
                                String[] descriptions
                                    = res.getStringArray(descrResId);
                                String[] trackTypes
                                    = res.getStringArray(trackTypesResId);

                                // These copies carry four settings of the source playlist over to
                                // the expander, and so to the playlist it builds.
                                expander.baseUrl = main.baseUrl;
                                expander.showPDescription = main.showPDescription;
                                expander.resizeCImages = main.resizeCImages;
                                expander.useProxyForPClips = main.useProxyForPClips;
                                expandedPlaylist = expander
                                    .expand(
                                        files,
                                        titles,
                                        descriptions,
                                        trackTypes)
                                    .build();
                            }
                        }
                    }

                    // Outcome checks run in order: a cancelled expander, then a built playlist,
                    // then a plain failure.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, then currentPlaylist is replaced and
                        // PLAYLIST_EXPANDED is sent with the new id; saving, if asked for, happens
                        // only after that broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent curIntent = new Intent();
                            curIntent.setAction(PLAYLIST_EXPANDED);
                            curIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;

                            curIntent.putExtra(
                                EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                            broadcastManager.sendBroadcast(curIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } // if ACTION_EXPAND
            else if (ACTION_SAVE.equals(action)) {

                // The current playlist is saved as it stands; with none set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist main = currentPlaylist;
                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(main, filename);
            } // if ACTION_SAVE
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is already handled in onStartCommand
            } // ACTION_CANCEL
        } // if intent != null
	}

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // cancel asynchronous background loader
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // also cancel the expander in case it is running
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still handed to super and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
