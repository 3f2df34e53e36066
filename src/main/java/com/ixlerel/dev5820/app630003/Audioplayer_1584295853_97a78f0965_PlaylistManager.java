/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome to in-process receivers through LocalBroadcastManager. Every
 * step writes its PlaylistStatus both to a volatile field and to private SharedPreferences, so the
 * static helpers can read progress from any ContextWrapper without a service instance. A loaded or
 * expanded playlist is kept in a static field shared with the getters and handed to AudioService.
 * Cancellation arrives through onStartCommand on the main thread, ahead of the queue, and reaches
 * the running job through the volatile cancelled flag, loader and expander.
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

public class Audioplayer_1584295853_97a78f0965_PlaylistManager extends IntentService {

    /**
     * Name of the private SharedPreferences file; saveStatus stores the status in it under the key
     * "STATUS", and readStatus reads it back.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager";

    /* Intent actions handled by this service */
    private static final class Actions {
        /**
         * All four actions begin with getActionPrefix(); CANCEL is acted on in onStartCommand and
         * does nothing once it reaches onHandleIntent.
         */
        static final String LOAD = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.LOAD";
        static final String EXPAND = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.EXPAND";
        static final String SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.SAVE";
        static final String CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.CANCEL";
    }

    /* Intent extras */
    private static final class Extras {
        /**
         * Extra keys use a different prefix from the actions and broadcasts, so they do not start
         * with getActionPrefix().
         */
        static final String FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
        /**
         * Read as a long; 0 or less turns off the staleness check in loadPlaylist, and a missing
         * value defaults to 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
         */
        static final String MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
        static final String STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
        static final String PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
        static final String FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
        static final String TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
        static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        /**
         * Honoured only with a FILENAME that is not the empty string; the expanded playlist is
         * then saved under that name.
         */
        static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    }

    /* Local broadcast actions sent by this service */
    private static final class Broadcasts {
        /**
         * Sent only through LocalBroadcastManager, so only receivers in this process get them;
         * each carries CATEGORY_DEFAULT.
         */
        static final String PLAYLIST_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_LOADED";
        static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        static final String PLAYLIST_EXPANDED = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        static final String PLAYLIST_SAVED = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_SAVED";
        static final String ERROR = "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.ERROR";
    }

    /**
     * Builds an explicit LOAD intent for this service with MAX_AGE_MILLISECS set to 0, so a
     * playlist loaded through it is never rejected as stale, whatever its timestamp.
     */
    static Intent createLoadIntent(final Context context, final String playlistName) {
        final Intent intent = new Intent(Actions.LOAD, null, context, Audioplayer_1584295853_97a78f0965_PlaylistManager.class);
        intent.putExtra(Extras.FILENAME, playlistName);
        intent.putExtra(Extras.MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Shared by every instance and by the static getters; it is set after a successful load or
     * expand, or through setCurrentPlaylist, and is read by SAVE and EXPAND.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate; every broadcast goes through it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * The volatile fields are written on the main thread by onStartCommand and onDestroy and read
     * on the worker thread in onHandleIntent, which is how a cancel becomes visible in the middle
     * of a job.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcasts report it under STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the current LOAD, or, after a save, the loader that wrapped the saved
     * playlist.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1584295853_97a78f0965_PlaylistManager() {
        // The name given to IntentService is used for its worker thread.
        super(Audioplayer_1584295853_97a78f0965_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader created by savePlaylist is left alone while the status is SAVING, so destroying
        // the service does not flag a save in progress; any other running or pending loader is
        // marked CANCELLED.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /* Getters / statics */

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Returns UNKNOWN when no status has been stored yet; otherwise the stored name goes
        // through valueOf, which accepts only PlaylistStatus constant names, the form saveStatus
        // writes.
        PlaylistStatus outStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            outStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return outStatus;
    }

    /**
     * Every Actions and Broadcasts string starts with this prefix and the Extras keys do not, so
     * callers can match this service's actions and broadcasts by prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that a later SAVE writes and a later EXPAND starts from.
     */
    static void setCurrentPlaylist(final Playlist playlist) { currentPlaylist = playlist; }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status rather than the field, so no service instance is needed; on each
     * path that returns normally, the expand branch replaces EXPANDING with EXPANDED,
     * CANCELLED_EXPANDING or ERROR_EXPANDING.
     */
    static boolean isExpanding(ContextWrapper appContext) {
        final PlaylistStatus playlistStatus = readStatus(appContext);
        boolean expanding = playlistStatus == PlaylistStatus.EXPANDING;
        return expanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper appContext) {
        final PlaylistStatus playlistStatus = readStatus(appContext);
        // EXPANDING counts as loading here, so callers also wait while an expand replaces the
        // playlist.
        boolean loading = playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
        return loading;
    }

    static boolean isSavingOrExpanding(final ContextWrapper appContext) {
        final PlaylistStatus playlistStatus = readStatus(appContext);
        // EXPANDING counts here too, because an expand ends in savePlaylist when
        // SAVE_AFTER_EXPANDING is set.
        boolean saving = playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
        return saving;
    }

    /* Automatic service methods */

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands queued intents to this method one at a time on its worker thread, so
        // at most one load, expand or save runs in an instance at once.
        if (intent != null) {
            final String action = intent.getAction();
            if (Actions.LOAD.equals(action)) {
                // LOADING is persisted before any work, so isLoadingOrExpanding reports it at
                // once.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(Extras.FILENAME);
                final long maxAge = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name skips loading and ends in ERROR_LOADING with an ERROR
                // broadcast.
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Cancellation takes precedence over the result: even a fully loaded playlist
                    // is dropped when the flag, the loader or the expander reports a cancel.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(Broadcasts.PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before AudioService and the
                                // receivers are told about it.
                                currentPlaylist = loadedPlaylist;
                                AudioService.onPlaylistLoaded(loadedPlaylist);
                                broadcastIntent.putExtra(Extras.FILENAME, fileName);
                                broadcastIntent.putExtra(Extras.PLAYLIST_ID, loadedPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A null playlist without a cancel leaves the reason in status, for
                            // example STALE or NOT_FOUND as set by loadPlaylist, and receivers get
                            // it under STATUS.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Broadcasts.PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(Extras.STATUS, status.name());
                            broadcastIntent.putExtra(Extras.FILENAME, fileName);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else
                if (Actions.EXPAND.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist playlist = null;
                    // The expand works on a snapshot of the shared playlist, and its id is kept
                    // separately so that error broadcasts can name it.
                    final Playlist oldPlaylist = currentPlaylist;
                    String oldPlaylistStoreId = null;
                    Playlist expandedPlaylist = null;
                    if (oldPlaylist != null) {
                        oldPlaylistStoreId = oldPlaylist.id;
                        // Each of the four ids must name a string array resource; a missing extra
                        // reads as 0.
                        final int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
                        final String targetFileName = intent.getStringExtra(Extras.FILENAME);
                        // A null FILENAME passes this test, because only the empty string is
                        // excluded; savePlaylist then rejects the null name with ERROR_SAVING.
                        final boolean hasSaveAfterExpanding = !"".equals(targetFileName) && intent.getBooleanExtra
                        (Extras.SAVE_AFTER_EXPANDING, false);
                        // A CANCEL that arrived before this point ends the expand before any
                        // expander is built.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldPlaylist.id);
                            return;
                        } else if (oldPlaylist != null) {
                            final Resources resourcesOrNull = getResources();
                            if (resourcesOrNull != null) {
                                // The expander takes the old playlist's id and title and gets its
                                // description, artwork, author and genre below; expand then adds
                                // the tracks from the four resource arrays.
                                expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                                if (expander != null) {
                                    final String[] files = resourcesOrNull.getStringArray(filesResId);
                                    final String[] titles = resourcesOrNull.getStringArray(titlesResId);
                                    final String[] descriptions = resourcesOrNull.getStringArray(descriptionsResId);
                                    final String[] types = resourcesOrNull.getStringArray(trackTypesResId);
                                    expander.description = oldPlaylist.description;
                                    expander.artwork = oldPlaylist.artwork;
                                    expander.author = oldPlaylist.author;
                                    expander.genre = oldPlaylist.genre;
                                    expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
                                }
                            }
                        }
                        // A cancel from onStartCommand or onDestroy during expand is checked
                        // first, so a playlist that was already built is still discarded.
                        if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldPlaylistStoreId);
                        } else if (expandedPlaylist != null) {
                            // EXPANDED is stored before the broadcast and before any save, which
                            // then moves the status on to SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            playlist = expandedPlaylist;

                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(Broadcasts.PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only here, after AudioService
                                // has received the expanded one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            if (hasSaveAfterExpanding) {
                                savePlaylist(playlist, targetFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistStoreId);
                        }
                    } else {
                        // With no current playlist there is nothing to expand, so the error
                        // broadcast carries neither a file name nor an id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else
                    if (Actions.SAVE.equals(action)) {
                        // Saves whatever playlist is shared at this moment; a null playlist or a
                        // null or empty name makes savePlaylist report ERROR_SAVING.
                        setStatus(PlaylistStatus.SAVING);
                        final String targetFileName = intent.getStringExtra(Extras.FILENAME);
                        savePlaylist(currentPlaylist, targetFileName);
                    } else if (Actions.CANCEL.equals(action)) {
                        // Cancellation is handled in onStartCommand.
                    }
        }
    }

    /**
     * Runs on the main thread for each start request before IntentService queues the intent, so
     * CANCEL takes effect during a running job instead of waiting behind it; the CANCEL intent is
     * still queued afterwards and ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Actions.CANCEL.equals(intent.getAction())) {
                // LOAD checks the flag after loading and EXPAND checks it before building the
                // expander; the loader and expander are also flagged directly so that their own
                // isCancelled checks see the cancel.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, which runs onDestroy and its cancel steps again.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /* Private */

    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        // The loader is stored in the field before loading starts, so a CANCEL or onDestroy can
        // flag it while load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist loadedPlaylist = null;
        if (null != loader) {
            try {
                // Time is taken before load, so age is measured from when loading began; with
                // start 10000, timestamp 4000 and maxAge 5000, age is 6000, above maxAge, so the
                // status becomes STALE and null is returned.
                final long start = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = start - loader.timestamp;
                    // A timestamp later than start gives a negative age, which is treated as stale
                    // too; a maxAge of 0 or less skips the check entirely.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass of IOException; a missing file gets NOT_FOUND, apart from other read
                // errors.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(final Playlist theCurrentPlaylist, final String targetFileName) {
        // A null playlist and a null or empty name all end in ERROR_SAVING; the ERROR broadcast
        // carries FILENAME only when the name is not null.
        if (theCurrentPlaylist == null || targetFileName == null || "".equals(targetFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(targetFileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save goes through a loader that wraps the playlist and replaces the loader
            // field, so CANCEL sets this loader's state while onDestroy leaves it alone during
            // SAVING.
            loader = new Playlist.PlaylistLoader(theCurrentPlaylist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, targetFileName);
                // SAVED is written before PLAYLIST_SAVED is sent.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(targetFileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(targetFileName, null);
            }
        }
    }

    private void setStatus(final PlaylistStatus newStatus) {
        // The field feeds the STATUS extra of broadcasts, and the persisted copy serves the static
        // status readers.
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void saveStatus(final String id, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(id, status.name());
                // commit writes synchronously, so the stored status is already updated when
                // setStatus returns and the next step runs.
                editor.commit();
            }
        }
    }

    // Broadcasters

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Broadcasts.PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Extras.FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String fileName, final String storeId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Broadcasts.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS always holds the current status name; FILENAME and PLAYLIST_ID are added only
        // when given, so receivers must allow either one to be missing.
        broadcastIntent.putExtra(Extras.STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(Extras.FILENAME, fileName);
        }
        if (storeId != null) {
            broadcastIntent.putExtra(Extras.PLAYLIST_ID, storeId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
