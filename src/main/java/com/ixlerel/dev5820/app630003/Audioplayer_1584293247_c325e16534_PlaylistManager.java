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
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. Each status change
 * is also written to shared preferences so that other components can read it through readStatus
 * without receiving the broadcasts.
 */
public class Audioplayer_1584293247_c325e16534_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcaster;
    /**
     * Status indicates how the loading or expanding of the playlist went
     * or whether saving was successful
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used to cancel the loading
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set on the main thread in onStartCommand and read on the worker thread, so it must stay
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * The playlist most recently loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Default maximum playlist age: one day.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 24L * 60L * 60L * 1000L;

    /**
     * Name of the preferences the status is stored in
     */
    private static final String PREFS_NAME =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager";

    /**
     * Used to send the filename string to the IntentService
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    /**
     * Used to send the id string of the playlist to the IntentService
     */
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Send the status of the manager (loading, saving, ...)
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    /**
     * Used to keep track of the status on the IntentService
     */
    private static final String STATUS = "STATUS";
    /**
     * Defines how long the current playlist can be reused when loaded from local storage.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The following flags must be set and handed over to the IntentService
     * in order to tell the IntentService what it should do.
     */
    private static final String ACTION_LOAD =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.action.SAVE";

    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String ACTION_EXPAND =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.action.EXPAND";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_CANCEL =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.action.CANCEL";

    /**
     * The following flags are used to send status messages back to the Activity
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_PLAYLIST_SAVED =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_ERROR =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.broadcast.ERROR";

    public Audioplayer_1584293247_c325e16534_PlaylistManager() {
        super("Audioplayer_1584293247_c325e16534_PlaylistManager");
    }
    
    /**
     * This method creates the load intent the IntentService understands.
     * 
     * @param context The calling context.
     * @param filename The playlist filename
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584293247_c325e16534_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist. If the extra is missing,
        // onHandleIntent uses one day instead.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }
    
    /**
     * Load and return the playlist
     * @param filename Filename of the playlist.
     * @param maxPlaylistAgeMillisecs Defines how long the current playlist can be reused when loaded from local storage.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long beginTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Only use the playlist if loading was neither
                    // cancelled nor failed.
                    final long loadTime = beginTime - loader.timestamp;
                    if (maxPlaylistAgeMillisecs > 0L && (loadTime < 0L || loadTime > maxPlaylistAgeMillisecs)) {
                        // Playlist too old
                        setStatus(PlaylistStatus.STALE);
                        // Returning null makes onHandleIntent send PLAYLIST_NOT_LOADED with status
                        // STALE.
                        return pl;
                    }
                    // Get the playlist
                    pl = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                // If no playlist is there or it's not accessible
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored text is not an enum constant name; setStatus only ever stores name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            final String value = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }
    
    /**
     * Matches the start of the ACTION_ constants, but not the EXTRA_ keys, which use a shorter
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584293247_c325e16534.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584293247_c325e16534_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING with an error broadcast. An
     * IOException falls through to the same ending.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // onDestroy reads SAVING as a signal to leave the loader running, so it must be set before
        // the loader is replaced.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The field and the stored value must change together. broadcastError and the not-loaded
     * broadcast send the field, while readStatus reads the stored value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS, newStatus);
    }
    
    private void broadcastSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction(ACTION_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(saved);
    }
    
    private void saveStatus(String key, PlaylistStatus newStatus) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, newStatus.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                ed.commit();
            }
        }
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, so callers must call setStatus before this.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(error);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * This method allows us to get the current status independed of the updates
     * sent to the Activity.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * This method allows us to get the current status independed of the updates
     * sent to the Activity.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * This method returns true if an important transaction is happening right now.
     * @param context
     * @return True if saving or expanding is still taking place.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone; only a running or pending load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Set before the filename is checked, so readers see LOADING for the whole time this
            // intent is handled.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day if the extra is missing; zero or less turns the age check off.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist pl = loadPlaylist(filename, maxAge);
            // Checked after loadPlaylist returns, because a cancel from onStartCommand can arrive
            // while the load is running.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (pl != null) {
                // Broadcast playlist loaded
                if (pl != null) {
                    Intent loaded = new Intent();
                    loaded.setAction(ACTION_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set the new playlist after is has been loaded!
                    Audioplayer_1584293247_c325e16534_PlaylistManager.currentPlaylist = pl;
                    // Hand the playlist to the audio service
                    AudioService.onPlaylistLoaded(pl);
                    loaded.putExtra(EXTRA_FILENAME, filename);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcaster.sendBroadcast(loaded);
                }
            } else {
                Intent notLoaded = new Intent();
                notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra(EXTRA_STATUS, status.name());
                notLoaded.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notLoaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist pl = currentPlaylist;
            if (pl != null) {
                String id = pl.id;
                // 1 means save after expanding. A null filename also passes the empty-string
                // check, and savePlaylist then reports ERROR_SAVING.
                int expanding = 0;
                // Get resource ids, or 0 if these resource aren't available
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (!"".equals(expandedFilename)) {
                    expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? 1 : 0;
                }

                Playlist p = null;

                // If cancel arrived before this point, expansion is skipped and p stays null.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pl.id);
                    return;
                } else {
                    p = expandPlaylist(pl,
                            filesResId, titlesResId, descriptionsResId, trackTypesResId
                    );
                }

                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Hand the expanded playlist to the audio service
                    AudioService.onPlaylistExpanded(p);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                // Broadcast playlist expanded
                if (p != null) {
                    Intent expanded = new Intent();
                    expanded.setAction(ACTION_PLAYLIST_EXPANDED);
                    expanded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set the new playlist after is has been expanded!
                    Audioplayer_1584293247_c325e16534_PlaylistManager.currentPlaylist = p;
                    expanded.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcaster.sendBroadcast(expanded);
                }
                if (expanding == 1) {
                    // Saves the expanded playlist p, not the original one.
                    savePlaylist(p, expandedFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist was last loaded, expanded or set. If there is none,
            // savePlaylist reports ERROR_SAVING.
            Playlist p = Audioplayer_1584293247_c325e16534_PlaylistManager.currentPlaylist;
            savePlaylist(p, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand()
        }
    }

    private Playlist expandPlaylist(Playlist pl, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist p = null;
        Resources res = getResources();
        if (pl != null && res != null) {
            expander = new Playlist.PlaylistExpander(pl.id, pl.title);
            if (expander != null) {
                // Each id must name a string-array resource; otherwise getStringArray throws
                // Resources.NotFoundException. This includes the default of 0 used when the extra
                // is missing.
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                final String[] types = res.getStringArray(trackTypesResId);
                // Copy the playlist's settings over to the expander.
                expander.basePath = pl.basePath;
                expander.album = pl.album;
                expander.author = pl.author;
                expander.coverImage = pl.coverImage;
                // Build the expanded playlist from the resource arrays.
                p = expander.expand(files, titles, descriptions, types).build();
            }
        }
        return p;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here on the main thread because onHandleIntent would see a queued
        // CANCEL only after the current load or expand had finished.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
