/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once in onStartCommand through volatile fields. Each step
 * records a PlaylistStatus both in the status field and in private SharedPreferences, so the
 * static is… helpers can read progress without a service instance. Results go out as local
 * broadcasts carrying a filename, a playlist id or a status name. A loaded or expanded playlist is
 * kept in the static currentPlaylist and handed to AudioService. Expand reads that stored playlist
 * and fails with ERROR_EXPANDING when none is set.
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

public class Audioplayer_1584300561_1ae3c27a32_PlaylistManager extends IntentService {

    /**
     * Broadcast names extend ACTION_BASE as well, so every action and broadcast name starts with
     * the text getActionPrefix returns; the extra keys use the separate EXTRA_BASE.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev5820.app630003." + "Audioplayer_1584300561_1ae3c27a32" + ".PlaylistManager";
    private static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";
    private static final String EXTRA_BASE = "com.ixlerel.dev5820.app630003.PlaylistManager";
    private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";
    private static final String BROADCAST_BASE = ACTION_BASE + ".broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It is used only when a load intent has no
     * max-age extra; createLoadIntent always puts 0, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
    private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev5820.app630003." + "Audioplayer_1584300561_1ae3c27a32" + ".PlaylistManager";
    /**
     * Key under which saveStatus stores the status name and from which readStatus reads it back.
     */
    private static final String STATUS__ = "STATUS";
    /**
     * Written by a cancel request on the main thread and read by the worker thread, hence
     * volatile; no code here resets it to false.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on each load and save, so onStartCommand and onDestroy mark the loader of the
     * current request as cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this service instance and is shared by every caller of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return ACTION_BASE + ".";
    }

    public Audioplayer_1584300561_1ae3c27a32_PlaylistManager() {
        super("Audioplayer_1584300561_1ae3c27a32_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip the staleness check, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1584300561_1ae3c27a32_PlaylistManager.class);
        load.putExtra(EXTRA_FILENAME, filename);
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return load;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader ends
     * cancelled or failed. In the cancelled case the status is left as it was; a failed loader
     * gives ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        storage = new Playlist.PlaylistLoader();

        if (storage != null) {
            try {
                // now is read before load, so the time spent reading the file does not count
                // toward the age.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed()) {
                    final long age = now - storage.timestamp;

                    // Example: with a max age of 86,400,000, a timestamp 90,000,000 ms before now
                    // gives that age and STALE; a timestamp later than now gives a negative age,
                    // also STALE.
                    if (maxAgeMillisecs > 0) {
                        if (age < 0 || age > maxAgeMillisecs) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }

                    // The STALE return above skips this, so the caller gets null with status STALE
                    // and sends the not-loaded broadcast.
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static, so other components can query progress with any ContextWrapper. It reads what
     * saveStatus wrote and falls back to UNKNOWN when no status was ever stored. A stored name
     * that matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences playlistManagerPrefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (playlistManagerPrefs != null) {
            if (playlistManagerPrefs.contains(STATUS__)) {
                status = PlaylistStatus.valueOf(playlistManagerPrefs.getString(STATUS__, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise status goes to SAVING, then either SAVED with a saved broadcast or
     * ERROR_SAVING on IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing the saving loader in storage lets onDestroy see it; because status is
            // SAVING, onDestroy leaves it running.
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage == null) {
                return;
            }

            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set first, and broadcastError reads it, so setStatus must come before
     * broadcastError for the error broadcast to carry the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS__, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences playlistManagerPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (playlistManagerPrefs != null) {
            SharedPreferences.Editor playlistManagerPrefsEditor = playlistManagerPrefs.edit();
            if (playlistManagerPrefsEditor != null) {
                playlistManagerPrefsEditor.putString(key, status.name());
                // commit writes synchronously, so a readStatus on another thread right after this
                // sees the new value.
                playlistManagerPrefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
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

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone. A running or pending load is marked CANCELLED, and a
        // running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING && storage != null &&
                (storage.isRunning() || storage.isPending())) {
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the worker at
        // once instead of waiting behind the current request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued here and later reaches onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding is true
            // from the start of the request.
            setStatus(PlaylistStatus.LOADING);
            final String pathFilename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (pathFilename == null || "".equals(pathFilename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(pathFilename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(pathFilename, maxAgeMillisecs);
            // Checked after loadPlaylist returns because a cancel can arrive while load runs. A
            // cancel overrides any result, including a playlist that did load.
            if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(pathFilename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The static playlist is set and AudioService is told before the broadcast is
                    // sent, so a receiver can read it through getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    AudioService.onPlaylistLoaded(playlist);

                    broadcastIntent.putExtra(EXTRA_FILENAME, pathFilename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, pathFilename);

                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = playlist.id;

            // Each resource id comes from the intent; a missing extra gives 0.
            final int intentFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int intentTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int intentDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int intentTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String intentFilename = intent.getStringExtra(EXTRA_FILENAME);

            // Saving after expansion needs the flag and a filename other than "". A null filename
            // with the flag set still reaches savePlaylist, which reports ERROR_SAVING.
            boolean savePlaylistAdded = "".equals(intentFilename) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;

            if (cancelled) {
                // return: the cancel is reported once and the checks below are skipped
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                final Resources r = getResources();
                if (r != null) {
                    // The expander copies id, title, author, artwork, description and category
                    // from the current playlist and takes its tracks from the four resource
                    // arrays.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        final String[] files = r.getStringArray(intentFilesResId);
                        final String[] titles = r.getStringArray(intentTitlesResId);
                        final String[] descriptions = r.getStringArray(intentDescriptionsResId);
                        final String[] trackTypes = r.getStringArray(intentTrackTypesResId);
                        expander.author = playlist.author;
                        expander.artwork = playlist.artwork;
                        expander.description = playlist.description;
                        expander.category = playlist.category;
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel during expansion overrides a built playlist and gives CANCELLED_EXPANDING.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService, receivers and getCurrentPlaylist all get the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    setCurrentPlaylist(expandedPlaylist);

                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                if (savePlaylistAdded) {
                    // Runs in the same worker call, so status moves from EXPANDED to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    savePlaylist(expandedPlaylist, intentFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist. With no current playlist,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            final String intentFilename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, intentFilename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
}
