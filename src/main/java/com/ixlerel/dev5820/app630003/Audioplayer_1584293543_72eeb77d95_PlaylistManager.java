/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts whose extras carry the filename, the playlist
 * id or the status. Every step records a PlaylistStatus twice: in a volatile field and in private
 * SharedPreferences, so static helpers such as readStatus can answer other components without a
 * reference to the service. A static playlist is the hand-off point: a successful load sets it,
 * expanding reads it and replaces it with the expanded copy, and saving writes it out. Cancel
 * intents skip the queue in onStartCommand and mark the current loader and expander cancelled, and
 * the worker checks for this after each long step.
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

public class Audioplayer_1584293543_72eeb77d95_PlaylistManager
        extends IntentService {
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast read it, and onDestroy uses it to tell whether a save is running. It is volatile
     * because onDestroy and onStartCommand run on the main thread while onHandleIntent writes it
     * on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and never cleared, so it stays true for the life of this service
     * instance and makes load and expand requests end as cancelled when they reach their checks.
     */
    private volatile boolean cancelled;
    /**
     * The loader of the current load or save and the expander of the current expansion are kept in
     * fields so that onStartCommand and onDestroy, on the main thread, can cancel them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Preferences file that holds only the PREF_STATUS entry; storeStatus writes it and readStatus
     * reads it.
     */
    private static final String PREFERENCES_NAME =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager";
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Extra keys use their own prefix, not ACTION_PREFIX, so senders and receivers must use these
     * exact constants.
     */
    private static final String EXTRA_PREFIX =
            "com.ixlerel.dev5820.app630003.PlaylistManager.extra.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_ERROR      = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_SAVED      = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String PREF_STATUS = "STATUS";


    /**
     * Shared by all instances of the service and by callers of getCurrentPlaylist. A successful
     * load sets it, a successful expansion replaces it, and ACTION_SAVE writes it out. It is also
     * the only playlist ACTION_EXPAND works on.
     */
    private static Playlist lastPlaylist;

    public Audioplayer_1584293543_72eeb77d95_PlaylistManager() {
        super("Audioplayer_1584293543_72eeb77d95_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    
    
    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // The non-short-circuit | evaluates both comparisons, and the result is the same as with
        // ||.
        return status == PlaylistStatus.LOADING | status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) | (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the status last stored by setStatus, or UNKNOWN if none has been stored yet. The
     * stored string is turned back into an enum by name, so it must match a PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained in onCreate because the service has no Context to pass while its constructor
        // runs.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also runs through loader (see savePlaylist). The loader is therefore cancelled
        // only when the last status is not SAVING, so a save in progress is not marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // cancel a loading operation if not saving
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            // cancel an expanding operation
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) { // load playlist data from disk
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Used only when the intent carries no max-age extra. createLoadIntent always sets
                // 0, which turns off the age check in loadPlaylist.
                final long defaultMaxAge = 86400000L; // 24h
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultMaxAge);

                // A null or empty filename skips loading and ends with ERROR_LOADING and an error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // loadPlaylist returns null on a cancel without setting a status. Cancellation
                    // is detected here from the flag, the loader or an expander, and it is
                    // reported as CANCELLED_LOADING instead of a not-loaded broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // Broadcast playlist loaded
                    if (playlist != null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is set before AudioService is told, so
                        // getCurrentPlaylist already returns the new playlist during that
                        // callback.
                        lastPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist last set: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                
            } else if (ACTION_EXPAND.equals(action)) { // expand tracks for last playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static playlist once into a local, so the whole expansion works on one
                // playlist even if setCurrentPlaylist replaces it meanwhile.
                final Playlist lastPlaylist = Audioplayer_1584293543_72eeb77d95_PlaylistManager.lastPlaylist;
                String playlistId;
                Playlist expandedPlaylist = null;

                if (lastPlaylist != null) {
                    playlistId = lastPlaylist.id;
                } else {
                    // expanding with non-loaded playlist was requested
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                // All four string-array resource IDs have to be supplied. The default of 0 names
                // no resource, so getStringArray cannot resolve it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A missing filename extra gives null, which passes the empty-string test. With
                // the save flag set, savePlaylist then reports ERROR_SAVING. An empty filename
                // turns saving off whatever the flag says.
                final boolean saveAfterExpanding =
                        !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel that arrived before the expansion began ends the request here, and the
                // error broadcast carries the playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, lastPlaylist.id);
                    return;
                } else if (lastPlaylist != null) {
                    // expand playlist
                    final Resources res = getResources();

                    if (res != null) {
                        // The expander takes the id and title, then has the other metadata copied
                        // from the loaded playlist. The expanded playlist keeps that metadata,
                        // while its tracks come from the four resource arrays.
                        expander = new Playlist.PlaylistExpander(lastPlaylist.id, lastPlaylist.title);

                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.description = lastPlaylist.description;
                            expander.coverArt = lastPlaylist.coverArt;
                            expander.author = lastPlaylist.author;
                            expander.category = lastPlaylist.category;
                            expandedPlaylist =
                                    expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }

                }

                // A cancel from onStartCommand or onDestroy during expand is reported as
                // CANCELLED_EXPANDING before the result is looked at.
                if (expander != null && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Gets the expanded playlist. The static field is replaced with the expanded
                    // playlist only afterwards.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // broadcast playlist expanded
                    if (expandedPlaylist != null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1584293543_72eeb77d95_PlaylistManager.lastPlaylist = expandedPlaylist;
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                    
                    // Saving runs after the expanded broadcast, so receivers get EXPANDED first
                    // and SAVED or an error afterwards.
                    if (saveAfterExpanding) {
                        // save playlist
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) { // save last loaded playlist to disk
                // Saves the static playlist as it is now, whether or not it was expanded. A null
                // playlist or a missing filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // save the playlist to disk
                savePlaylist(lastPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancel requests right away instead of queueing them behind running work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread while onHandleIntent may still be busy on the worker
                // thread. The volatile flag and the loader and expander states are what the worker
                // checks.
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which cancels again. The cancel intent is still
                // passed to super and queued, and onHandleIntent ignores it there.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Loads the file with a new PlaylistLoader and returns the playlist only when it is fresh.
     * Every other outcome returns null: a cancel leaves the status unchanged, failures give
     * ERROR_LOADING or NOT_FOUND, and an old file gives STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            try {
                // now is taken before loading, so the time spent reading the file does not count
                // towards the playlist's age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (loader.isCancelled() || loader.isFailed()) {
                    // loading was cancelled or failed, nothing to do here...
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                long age = now - loader.timestamp;

                // With maxAge 86400000 (24h) and a timestamp 25 hours old, age is 90000000, so the
                // result is STALE. A timestamp in the future gives a negative age and is also
                // STALE. A maxAge of 0 or less skips the check.
                if (maxAge > 0 & (age < 0 | age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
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
     * Wraps the playlist in a new PlaylistLoader, which replaces the loader field, writes it to
     * filename, and broadcasts SAVED or an error carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // All three tests are evaluated because of |. "".equals(null) is false, so a null filename
        // is caught by the first filename test without an exception.
        if (playlist == null | filename == null | "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
        }

        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Keeps the field and the stored copy in step. commit writes synchronously, so by the time a
     * following broadcast is handled, readStatus already returns the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sent only after loader.save returned without an IOException.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The status extra is the field's current value, so callers set the error status first.
     * Filename and playlist id are added only when non-null: load and save errors pass the
     * filename, and expand errors pass the id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Builds an explicit ACTION_LOAD intent for this service. The max age of 0 disables the
     * staleness check, so a saved playlist loads however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1584293543_72eeb77d95_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

}
