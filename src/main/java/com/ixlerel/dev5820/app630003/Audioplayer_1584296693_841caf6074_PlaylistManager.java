/*
 * Loads, expands and saves playlists on the IntentService worker thread, driven by LOAD, EXPAND,
 * SAVE and CANCEL actions built from ACTION_PREFIX. Each step records a PlaylistStatus in the
 * volatile status field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is* helpers; outcomes go out as local broadcasts. A playlist that loads or
 * expands successfully is kept in the static currentPlaylist and passed to AudioService. EXPAND
 * and SAVE work on that static playlist, so they need an earlier LOAD or setCurrentPlaylist.
 * CANCEL is acted on in onStartCommand on the main thread, which sets flags that the worker checks
 * after a load or expansion returns.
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

public class Audioplayer_1584296693_841caf6074_PlaylistManager extends IntentService {
    /**
     * Action strings are this prefix plus "action.LOAD", "action.EXPAND", "action.SAVE" or
     * "action.CANCEL"; broadcast actions add "broadcast." before their name.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.";
    /**
     * Name of the private preferences file where setStatus stores the status name under the key
     * "STATUS".
     */
    private static final String PREF_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager";
    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Extra keys use a different prefix from ACTION_PREFIX, so senders and receivers must use
     * these exact constants.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_PLAYLIST_AGE = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANSION = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

    // UNKNOWN is the default value of the status field. NOT_FOUND occurs when we try to load an
    // existing playlist but it's not found. ERROR_LOADING is used for other types of loading problems.
    // CANCELLED_* only occurs upon a cancel request to break in the middle of an expand or
    // load. FRESH is returned when loading data from a playlist file that's not too old. STALE
    // is returned when the file is older than the allowable age.
    private static Playlist currentPlaylist = null;
    /**
     * Loader for the current LOAD or SAVE. It is volatile so that onStartCommand and onDestroy,
     * running on the main thread, see the instance the worker created and can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander for the current EXPAND, volatile for the same cross-thread cancel as playlistFile.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Set by CANCEL and never reset to false in this class, so it stays set for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled = false;
    /**
     * Last value passed to setStatus; the error and NOT_LOADED broadcasts send its name so
     * receivers learn why.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate, which the framework runs before any intent is handled.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1584296693_841caf6074_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1584296693_841caf6074_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a max age of 0. Because loadPlaylist checks staleness only when
     * the max age is above 0, loads started from this intent never come back STALE.
     */
    static Intent createLoadIntent(
            Context context,
            String playlistFilename) {
        Intent intent = new Intent(
                ACTION_PREFIX + "action.LOAD",
                null,
                context,
                Audioplayer_1584296693_841caf6074_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_PLAYLIST_AGE, (long) 0);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while status is SAVING, so a save in progress is not
        // interrupted. The expander is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistBuilder != null &&
                (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unrecognised action changes nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day (24 × 60 × 60 × 1000 = 86400000 ms);
                // createLoadIntent always supplies 0 instead.
                final long maxPlaylistAge =
                        intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, 86400000L);
                // A missing or empty filename never reaches the loader; the error broadcast
                // carries the filename only if it is non-null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    // This local shadows the static currentPlaylist, which is only replaced after
                    // the cancellation check below passes.
                    final Playlist currentPlaylist = loadPlaylist(filename, maxPlaylistAge);
                    // Cancellation is checked before the result is used, so a playlist loaded
                    // during a cancel is dropped.
                    if (cancelled ||
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (currentPlaylist != null) {
                        if (currentPlaylist != null) {
                            // Send local LocalBroadcast of PLAYLIST_LOADED.
                            final Intent localBroadcastIntent = new Intent();
                            localBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before AudioService is told and before the
                            // broadcast goes out, so a receiver calling getCurrentPlaylist sees
                            // the new playlist.
                            Audioplayer_1584296693_841caf6074_PlaylistManager.currentPlaylist = currentPlaylist;
                            AudioService.onPlaylistLoaded(currentPlaylist);
                            localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    currentPlaylist.id);
                            broadcastManager.sendBroadcast(localBroadcastIntent);
                        }
                    } else {
                        // Send local LocalBroadcast of PLAYLIST_NOT_LOADED.
                        final Intent localBroadcastIntent = new Intent();
                        localBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        localBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localBroadcastIntent);
                    }
                }
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static playlist; if there is none, the outer else
                // reports ERROR_EXPANDING with neither filename nor id.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String savedPlaylistId = currentPlaylist.id;
                    // Each resource ID defaults to 0 when its extra is absent, and
                    // Resources.getStringArray throws NotFoundException for an ID with no
                    // resource, so senders must supply all four.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because !"".equals(null) is true;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);
                    final Playlist expandedPlaylist;
                    // A cancel that arrived before expansion returns at once, without creating an
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before expand() runs, so a
                            // CANCEL arriving during expansion can reach it through
                            // playlistBuilder.cancel().
                            playlistBuilder = new Playlist.PlaylistExpander(
                                    currentPlaylist.id, currentPlaylist.title);
                            if (playlistBuilder != null) {
                                final String[] filesRes = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander builder = playlistBuilder;
                                // The playlist-level artist, genre, album and artwork are copied
                                // so the expanded playlist keeps them; id and title go in through
                                // the constructor.
                                builder.artist = currentPlaylist.artist;
                                builder.genre = currentPlaylist.genre;
                                builder.album = currentPlaylist.album;
                                builder.artwork = currentPlaylist.artwork;
                                expandedPlaylist = builder
                                        .expand(filesRes, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // A cancel during expand() takes precedence even if build() returned a
                    // playlist. The error carries the id captured before expansion.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, savedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Pass the expanded playlist to the audio service.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Send local broadcast of PLAYLIST_EXPANDED.
                        if (expandedPlaylist != null) {
                            final Intent localBroadcastIntent = new Intent();
                            localBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Unlike the load path, AudioService receives the playlist before the
                            // static field is replaced.
                            Audioplayer_1584296693_841caf6074_PlaylistManager.currentPlaylist = expandedPlaylist;
                            localBroadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(localBroadcastIntent);
                        }

                        // Saving runs after the EXPANDED broadcast and moves status on to SAVING,
                        // then SAVED or ERROR_SAVING, so pollers see EXPANDED only briefly.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, savedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                // SAVE writes the static playlist; a null playlist or filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // Nothing to do here; the cancel code is in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches work already
        // running on the worker. The CANCEL intent is still passed to super and later reaches
        // onHandleIntent, where it does nothing.
        if (intent != null){
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // The loader is cancelled by setting its state directly; loadPlaylist and
                    // onHandleIntent detect this through isCancelled().
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, final long playlistMaxAge) {
        Playlist playlist = null;
        // The new loader is put in the field before load() so that a cancel can reach it.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Age is measured from the start of the load. With a max age of 86400000, a file
                // stamped 90000000 ms earlier is STALE; a timestamp in the future gives a negative
                // age and is also STALE.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load that did not fail returns null with status still LOADING;
                // onHandleIntent then sees isCancelled() and sets CANCEL_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // The above call didn't throw IOException, but the load was
                    // cancelled or failed, so we return null; a failure is ERROR_LOADING.
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    final long age = currentTime - playlistFile.timestamp;
                    if (playlistMaxAge > 0 && (age < 0 || age > playlistMaxAge))  {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after getPlaylist returns, so status never claims
                        // FRESH for a playlist not yet built.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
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
     * The loader is replaced with one wrapping the playlist; while status is SAVING, onDestroy
     * leaves that loader alone.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The SAVED broadcast is sent only after save() returns without an
                    // IOException.
                    sendSavedBroadcast(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * The field is updated first so broadcasts built later on this thread read the new status. The
     * preferences copy lets other components read it through readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        putStatus("STATUS", playlistStatus.name());
    }

    private void sendSavedBroadcast(String filename) {
        final Intent localBroadcastIntent = new Intent();
        localBroadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localBroadcastIntent);
    }

    private void putStatus(String key, String pref) {
        // commit() writes synchronously, so the status is stored before the worker continues.
        SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, pref);
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name; filename and playlist id are added only when
     * non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent localBroadcastIntent = new Intent();
        localBroadcastIntent.setAction(BROADCAST_ERROR);
        localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localBroadcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when no status has been written. valueOf would throw
     * IllegalArgumentException for a stored string that is not a constant name, but setStatus only
     * writes name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read the persisted status rather than the field, so they reflect the last
     * status written even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static, so the playlist outlives service instances; EXPAND and SAVE read it through
     * getCurrentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
