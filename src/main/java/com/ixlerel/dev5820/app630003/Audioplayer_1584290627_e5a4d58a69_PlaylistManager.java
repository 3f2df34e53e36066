/*
 * Runs playlist work on an IntentService worker thread: load, expand and save requests arrive as
 * intents, are handled one at a time in onHandleIntent, and report their outcome through local
 * broadcasts. Each step records a PlaylistStatus both in a field and in private SharedPreferences,
 * so the static readStatus helpers can query progress from other components without holding a
 * service instance. A loaded or expanded playlist is published in the static loadedPlaylist, which
 * expansion and saving then read as their input. Cancellation arrives through onStartCommand on
 * the main thread and reaches the worker through volatile fields.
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

public class Audioplayer_1584290627_e5a4d58a69_PlaylistManager extends IntentService {
    // intent actions
    private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584290627_e5a4d58a69.PlaylistManager.";
    /**
     * Actions are matched with equals in onHandleIntent and onStartCommand, so senders must use
     * these exact strings; only ACTION_LOAD has a factory method in this class.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX +"action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX +"action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX +"action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX +"action.CANCEL";

    // local broadcast intent actions
    private static final String BROADCAST_ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584290627_e5a4d58a69.PlaylistManager.";
    /**
     * Receivers registered with LocalBroadcastManager filter on these actions; every broadcast
     * sent here also carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX +"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX +"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX +"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX +"broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX +"broadcast.ERROR";

    // intent extras
    private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.";
    /**
     * EXTRA_FILENAME is read from requests and echoed back in broadcasts, while EXTRA_STATUS
     * carries a PlaylistStatus name in outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /**
     * Resource IDs of the string arrays read during expansion; a missing extra is read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * When absent, onHandleIntent falls back to 24 hours; createLoadIntent always sets it to 0,
     * which turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    // preferences
    private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584290627_e5a4d58a69.PlaylistManager";
    /**
     * The status is stored as the enum name under this key, so renaming a PlaylistStatus constant
     * would make valueOf throw on a value already stored.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent uses them on the worker thread; each load and each save
     * replaces the loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty; other classes read and replace it through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * In-memory copy of the last status; setStatus keeps it in step with the stored preference,
     * and broadcastError reports this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcaster;
    /**
     * Set by a cancel action and never cleared in this class, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;

    public Audioplayer_1584290627_e5a4d58a69_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1584290627_e5a4d58a69_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that makes this service load a playlist file. A max age of 0 never treats the file as stale.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584290627_e5a4d58a69_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Stored as a long so getLongExtra finds it; an int extra would be ignored and the 24-hour
        // default used instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Broadcast actions are built from the same text as this prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader reports
     * cancelled or failed. A failed loader sets ERROR_LOADING; when cancelled the status stays as
     * the caller set it, LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus failure;

        // Kept in the field rather than a local so a cancel arriving during the load can mark this
        // loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the load and compared with loader.timestamp to get the file's age.
                long fileLastModifiedTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = fileLastModifiedTime - loader.timestamp;
                    // With maxAge 86,400,000 and a timestamp 90,000,000 ms earlier, age exceeds
                    // maxAge and the result is STALE with no playlist; a timestamp later than the
                    // current time gives a negative age, which is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // load playlist from file
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                return playlist;

            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file maps to NOT_FOUND rather than ERROR_LOADING.
                failure = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only from the catch blocks, where playlist is still null.
            setStatus(failure);
        }

        return playlist;
    }

    /**
     * Uses the same preference file name as saveStatus, so any context can read the last step;
     * UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * These helpers read the stored status rather than the field, so they answer without a service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every broadcast path below uses it.
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // abort any loading tasks
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // cancel any playlist expanding
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            PlaylistStatus failure;

            // load playlist
            if (ACTION_LOAD.equals(action)) {
                // Stored first so isLoadingOrExpanding reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                // extract filename
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Used only when the extra is absent: 24 * 60 * 60 * 1000 = 86,400,000 ms, which
                // fits in an int before widening to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename == null || "".equals(filename)) {
                    failure = PlaylistStatus.ERROR_LOADING;
                    setStatus(failure);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // don't broadcast the playlist if a task has been cancelled
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        failure = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(failure);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // broadcast playlist
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();

                            loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published and handed to AudioService before the broadcast, so
                            // receivers calling getCurrentPlaylist already see the new playlist.
                            loadedPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            localBroadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // broadcast status and error
                        Intent notLoadedIntent = new Intent();

                        notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                        localBroadcaster.sendBroadcast(notLoadedIntent);
                    }
                }
            // expand playlist
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // get playlist
                final Playlist original = loadedPlaylist;
                if (original != null) {
                    final String playlist_id = original.id;

                    int fileNamesResId = 0;
                    int trackTypesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    boolean saveAfterExpanding = false;
                    String filename = "";

                    Playlist playlist = null;
                    // extract instructions/resource IDs and filename
                    fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so with the flag set savePlaylist still
                    // runs and then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips expansion entirely.
                    if (cancelled) {
                        failure = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(failure);
                        broadcastError(null, playlist_id);
                        return;
                    } else if (original != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // The expander starts from the original's id and title and is then
                            // given its artist, artwork, album and genre.
                            expander = new Playlist.PlaylistExpander(original.id, original.title);
                            if (expander != null) {
                                // Arrays are looked up by the resource IDs from the request and
                                // handed to expand in file, title, description, track type order.
                                final String[] fileNames = res.getStringArray(fileNamesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // pass playlist attributes to the expander
                                expander.artist = original.artist;
                                expander.artwork = original.artwork;
                                expander.album = original.album;
                                expander.genre = original.genre;

                                playlist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // don't broadcast the playlist if the expansion task has been cancelled
                    if (expander != null && expander.isCancelled()) {
                        failure = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(failure);
                        broadcastError(null, playlist_id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which is also
                        // published through loadedPlaylist.
                        AudioService.onPlaylistExpanded(playlist);

                        // broadcast playlist
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced only after AudioService has been notified, and before the
                            // broadcast goes out, so a following save writes the expanded
                            // playlist.
                            loadedPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            localBroadcaster.sendBroadcast(expandedIntent);
                        }

                        // Runs within the same request, moving the status from EXPANDED to SAVING
                        // and then to SAVED or ERROR_SAVING, with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        // Reached when expand produced no playlist or getResources returned null.
                        failure = PlaylistStatus.ERROR_EXPANDING;

                        setStatus(failure);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    failure = PlaylistStatus.ERROR_EXPANDING;

                    setStatus(failure);
                    broadcastError(null, null);
                }

            // save playlist
            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist; the save writes whatever loadedPlaylist
                // holds, and with none set the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // extract filename
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // save playlist
                savePlaylist(loadedPlaylist, filename);
            // cancelling is handled in onStartCommand
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Handled here because onStartCommand runs on the main thread as soon as the intent
            // arrives, while onHandleIntent would wait behind the task being cancelled.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }

        // The cancel intent still goes to super, which queues it for onHandleIntent, where the
        // cancel branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips writing and reports ERROR_SAVING with
        // the filename as given.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so onDestroy, seeing status SAVING, leaves this loader running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    // Stored before the broadcast so receivers calling readStatus see SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settingsEdit = settings.edit();
            if (settingsEdit != null) {
                settingsEdit.putString(key, status.name());
                // commit writes synchronously, so the stored status is updated before the caller
                // goes on to broadcast.
                settingsEdit.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();

        savedIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);

        localBroadcaster.sendBroadcast(savedIntent);
    }

    /**
     * Reports the current status field, so callers set the failure status first; filename and id
     * are added only when not null, telling receivers which request failed.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent errorIntent = new Intent();

        errorIntent.setAction(BROADCAST_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        localBroadcaster.sendBroadcast(errorIntent);
    }
}
