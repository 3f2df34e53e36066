/*
 * Runs playlist loading, expanding and saving as an IntentService, choosing the work by intent
 * action and reporting each outcome as a local broadcast. Every step records a PlaylistStatus both
 * in a field and in private shared preferences, which is how the static readStatus and is...()
 * helpers let other components poll progress without binding. A successful load or expand is
 * published through the static currentPlaylist, which the expand and save actions then read. So a
 * playlist must be loaded, expanded or set through setCurrentPlaylist before those actions can
 * succeed. Cancellation arrives on the main thread in onStartCommand, and the worker sees it
 * through the volatile flag and the loader and expander states.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands each intent to onHandleIntent one at a time on a single worker thread, so
 * load, expand and save never overlap within one instance; onStartCommand and onDestroy run on the
 * main thread.
 */
public class Audioplayer_1584294804_cfbd8264ab_PlaylistManager
        extends IntentService {
    /**
     * Shared prefix of the action and broadcast action strings, exposed by getActionPrefix(); the
     * EXTRA_ keys use a different prefix, so they do not start with it.
     */
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584294804_cfbd8264ab.PlaylistManager.";
    private static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "action.SAVE";
    /**
     * Acted on in onStartCommand rather than onHandleIntent, because the worker may still be busy
     * with an earlier intent when the cancel arrives.
     */
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "action.CANCEL";
    /**
     * Receivers tell outcomes apart by these actions; ERROR and PLAYLIST_NOT_LOADED also carry
     * EXTRA_STATUS with the status name at the time of sending.
     */
    private static final String BROADCAST_ACTION_PREFIX = PLAYLIST_MANAGER_ACTION_PREFIX
            + "broadcast.";
    private static final String BROADCAST_ACTION_ERROR =
            BROADCAST_ACTION_PREFIX + "ERROR";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    /**
     * Only an empty filename switches this off; with a null filename the save still runs and
     * savePlaylist ends in ERROR_SAVING.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Resource ids of the four string arrays that ACTION_EXPAND reads; each defaults to 0 when the
     * extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    /**
     * Limit on the loaded file's age; values below 1 skip the check, and an intent without this
     * extra gets 86400000 ms, that is 24 hours.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String SHARED_PREFERENCES = "com.ixlerel.dev5820.app630003.Audioplayer_1584294804_cfbd8264ab.PlaylistManager";
    /**
     * Preference key under which setStatus stores the status as its enum name, read back by
     * readStatus().
     */
    private static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives this service instance and any code in the process can reach
     * it through getCurrentPlaylist(); it is written on the worker thread without synchronisation.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a cancel intent and read by the worker, hence volatile; nothing
     * here resets it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save, so that a cancel and onDestroy can mark it
     * CANCELLED from the main thread while the worker is using it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Latest expander, kept for the same cross-thread cancellation.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Notifications of work that has been completed are broadcast locally.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Mirror of the last status passed to setStatus; the error and not-loaded broadcasts send its
     * name, and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1584294804_cfbd8264ab_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audioplayer_1584294804_cfbd8264ab_PlaylistManager");
    }

    /**
     * Constructs the load intent for the given playlist file. The maximum age is
     * set to 0, so no expiry check is done.
     *
     * @param context  context
     * @param filename name of the playlist file.
     * @return the intent for the load action.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service, with no data URI.
        Intent loadIntent = new Intent(ACTION_LOAD,
                null,
                context,
                Audioplayer_1584294804_cfbd8264ab_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the expiry check.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Loads the given playlist file and returns it (if successful).
     *
     * @param filename        name of the playlist file
     * @param maxAgeMillisecs the desired maximum age for the playlist in millisecs. (If
     *                        less than 1, no expiry check is done.)
     * @return the loaded playlist, or null.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        Playlist loaded = null;
        // A fresh loader per call, published in the field before load() starts, so that a cancel
        // arriving meanwhile reaches it.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Actual loading starts here
                final long start = System.currentTimeMillis();
                // Blocks until the file is read, cancelled or failed. A cancelled load returns null
                // and leaves the status unchanged; a failed one returns null with ERROR_LOADING.
                playlistFile.load(this,
                        filename);
                // Only continue if loading was neither cancelled nor failed.
                if (!playlistFile.isCancelled() &&
                        !playlistFile.isFailed()) {
                    // Age runs from the file's timestamp to the start of this call: start
                    // 1,000,000 and timestamp 400,000 give 600,000 ms, which passes a one-day
                    // limit but is STALE under a 500,000 limit; a timestamp later than start gives
                    // a negative age, also STALE.
                    final long age = start - playlistFile.timestamp;
                    /*
                     * We want to check if the file is too old and, if so, give up.
                     */
                    if (maxAgeMillisecs > 0 &&
                            (age < 0 ||
                                    age > maxAgeMillisecs)) {
                        // Returns null without reading the playlist; onHandleIntent then sends
                        // PLAYLIST_NOT_LOADED carrying STALE.
                        setStatus(PlaylistStatus.STALE);
                        return loaded;
                    }

                    // Reached only for a completed load that is fresh enough, and FRESH is
                    // recorded even if getPlaylist returns null.
                    loaded = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any component holding a context,
     * even when no service instance exists; an absent key gives UNKNOWN, and a stored string that
     * names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = cw.getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final String save = SHARED_PREF_STATUS;
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(save)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(save,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_ACTION_PREFIX;
    }

    /**
     * Lets callers supply the playlist that ACTION_EXPAND and ACTION_SAVE will work on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        // A null playlist or a null or empty filename skips saving and falls through to the error
        // path below.
        if (playlist != null &&
                filename != null &&
                !"".equals(filename)) {
            // Set here as well as by ACTION_SAVE, since the expand path calls this method
            // directly.
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a cancel from onStartCommand during the save marks
            // this save loader rather than an earlier load.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(
                        this,
                        filename);
                // The status is set before the broadcast so receivers calling readStatus() already
                // see SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // Reached both for invalid arguments and for an IOException from save(); the error
        // broadcast carries the status just set and the filename.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every change updates the field and then does a synchronous preference write, so each call
     * costs a disk write on the calling thread.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        putStatus(SHARED_PREF_STATUS,
                status);
    }

    //
    // Broadcasts
    //

    /**
     * Broadcasts that the current playlist has been saved to the given file.
     *
     * @param filename name of the playlist file the current playlist has been saved to
     */
    private void broadcastPlaylistSaved(final String filename) {
        // In both calling paths the saved playlist is already the current playlist, so only the
        // filename is sent.
        final Intent playlistSavedIntent = new Intent();
        playlistSavedIntent
                .setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME,
                filename);
        broadcaster.sendBroadcast(playlistSavedIntent);
    }

    private void putStatus(final String key,
                           final PlaylistStatus value) {
        // A new Editor is taken for each write; if the preferences or the editor is null,
        // persisting is skipped while the field has already changed.
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key,
                        value.name());
                // commit() writes synchronously, so readStatus() from another component sees the
                // new value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename,
                                final String currentPlaylistId) {
        // EXTRA_STATUS reads the status field, so callers must call setStatus first to send the
        // right reason, as every caller here does.
        final Intent broadcastErrorIntent = new Intent();
        broadcastErrorIntent
                .setAction(BROADCAST_ACTION_ERROR);
        broadcastErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastErrorIntent.putExtra(EXTRA_STATUS,
                status.name());
        // Optional extras are left out when null, so receivers must cope with their absence; load
        // and save errors give the filename, expand errors the playlist id.
        if (filename != null) {
            broadcastErrorIntent.putExtra(EXTRA_FILENAME,
                    filename);
        }
        if (currentPlaylistId != null) {
            broadcastErrorIntent.putExtra(EXTRA_PLAYLIST_ID,
                    currentPlaylistId);
        }
        broadcaster.sendBroadcast(broadcastErrorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read persisted state, not the live field; if the process stops mid-operation,
     * the in-progress value stays stored and is still reported.
     */
    static boolean isExpanding(android.content.ContextWrapper cw) {
        return
                readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return
                status == PlaylistStatus.LOADING ||
                        status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return
                status == PlaylistStatus.SAVING ||
                        status == PlaylistStatus.EXPANDING;
    }

    //
    // Lifecycle
    //

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method relies on it being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load or expand is marked cancelled so the worker's checks discard
        // its result, but while the status is SAVING the save loader is left alone so the file
        // write can finish.
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null &&
                (playlistFile.isPending() ||
                        playlistFile.isRunning())) {
            playlistFile.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null &&
                (playlistExpander.isPending() ||
                        playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    //
    // Starting operations
    //

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread; the action picks the branch, and unknown actions do nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation, so readStatus() shows the load even if it
                // fails at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);

                // A null or empty filename reports ERROR_LOADING without any load attempt.
                if (filename == null ||
                        "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loaded =
                        loadPlaylist(filename,
                                maxAgeMillisecs);

                // After the blocking load, cancellation is checked from three sources: the flag,
                // the loader state and the expander state. Any of them discards the result, even a
                // loaded playlist, and reports CANCELLED_LOADING.
                if (cancelled ||
                        (playlistFile != null &&
                                playlistFile.isCancelled()) ||
                        (playlistExpander != null &&
                                playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename,
                            null);
                    return;
                }

                // AudioService is told first, and broadcastPlaylistLoaded then makes the playlist
                // current before receivers hear of it. A null result sends PLAYLIST_NOT_LOADED
                // with whatever status loadPlaylist left, such as STALE or NOT_FOUND.
                if (loaded != null) {
                    AudioService.onPlaylistLoaded(loaded);
                    broadcastPlaylistLoaded(filename,
                            loaded);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Works on the current playlist, so it needs an earlier successful load, expand or
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);

                // Expand
                Playlist expanded = null;
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String currentPlaylistId = playlist.id;
                    final int files = intent.getIntExtra(EXTRA_FILES_RES_ID,
                            0);
                    final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                            0);
                    final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypeIds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false) &&
                            (!"".equals(filename));

                    // Checked before any resources are read, so a cancel received during an
                    // earlier intent also stops this one.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                currentPlaylistId);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander copies the playlist's id and title, then its source,
                            // artwork, author and category, and expand() followed by build() makes
                            // the new playlist from the four string arrays read from resources.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(
                                            playlist.id,
                                            playlist.title);
                            if (playlistExpander != null) {
                                final String[] trackUrls = resources.getStringArray(files);

                                final String[] titlesArray = resources.getStringArray(titles);

                                final String[] descriptionsArray = resources.getStringArray(descriptions);

                                final String[] trackTypeIdsArray = resources.getStringArray(trackTypeIds);

                                playlistExpander.source = playlist.source;
                                playlistExpander.artwork = playlist.artwork;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;

                                expanded = playlistExpander.expand(trackUrls,
                                        titlesArray,
                                        descriptionsArray,
                                        trackTypeIdsArray)
                                        .build();

                            }
                        }
                    }

                    // A cancel that reached the expander during expand() throws away the built
                    // playlist.
                    if (playlistExpander != null &&
                            playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                currentPlaylistId);
                        return;
                    }

                    // EXPANDED is stored before AudioService and receivers are told. The broadcast
                    // makes the expanded playlist current, so a requested save writes that
                    // playlist and moves the status on to SAVED or ERROR_SAVING.
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(
                                expanded);
                        if (expanded != null) {
                            broadcastPlaylistExpanded(expanded);
                        }
                        // Save the expanded playlist if requested.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect at once
        // instead of waiting behind the job on the worker.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Sets the flag, marks any live loader and expander, then stops the service; the
                // cancel intent is still passed to super and queued, and onHandleIntent does
                // nothing with it.
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //
    // Broadcasts
    //

    private void broadcastPlaylistLoaded(final String filename,
                                         final Playlist loaded) {
        // The intent carries only the filename and id, so the playlist object is made current
        // first and receivers fetch it with getCurrentPlaylist().
        if (loaded != null) {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent
                    .setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            /*
             * Store the playlist in this class before broadcasting.
             */
            setCurrentPlaylist(loaded);
            playlistLoadedIntent.putExtra(EXTRA_FILENAME,
                    filename);
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                    loaded.id);
            broadcaster.sendBroadcast(playlistLoadedIntent);
        }
    }

    /**
     * As with loading, receivers get only the id and read the expanded playlist through
     * getCurrentPlaylist().
     */
    private void broadcastPlaylistExpanded(final Playlist expanded) {
        final Intent playlistExpandedIntent = new Intent();
        playlistExpandedIntent
                .setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        /*
         * Store the playlist in this class before broadcasting.
         */
        setCurrentPlaylist(expanded);
        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                expanded.id);
        broadcaster.sendBroadcast(playlistExpandedIntent);
    }

    /**
     * Broadcasts that a playlist could not be loaded.
     *
     * @param filename name of the playlist file the playlist could not be loaded from.
     */
    private void broadcastPlaylistNotLoaded(final String filename) {
        // Sends the stored status name so receivers can tell outcomes such as STALE, NOT_FOUND or
        // ERROR_LOADING apart.
        final Intent playlistNotLoadedIntent = new Intent();
        playlistNotLoadedIntent
                .setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistNotLoadedIntent.putExtra(EXTRA_STATUS,
                status.name());
        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME,
                filename);
        broadcaster.sendBroadcast(playlistNotLoadedIntent);
    }
}
