/*
 * Runs playlist loading, expanding and saving as queued background work, handling one intent at a
 * time on the service's worker thread. Each request goes through onHandleIntent, which records its
 * progress with setStatus and reports the outcome as a local broadcast. setStatus also writes the
 * status to shared preferences, so other components can poll it through readStatus and the is...
 * helpers. The loaded or expanded playlist is kept in a static field that other classes and later
 * requests share, so an expand or save works on whatever the last successful load or expand left
 * there. Cancellation arrives through onStartCommand on the main thread and reaches the worker
 * through volatile fields.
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

public class Audioplayer_1584300379_307808f960_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate, and every outcome broadcast goes through it, so nothing can be sent
     * before onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load and each save; onStartCommand and onDestroy may mark it cancelled from
     * the main thread while the worker is using it, which is why it is volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request and never cleared, so it stays true for every later intent this
     * instance handles.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last persisted status; broadcastError and the not-loaded broadcast
     * read it, so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives each service instance: a successful load or expand sets it, and the
     * next expand or save reads it.
     */
    private static Playlist currentPlaylist;

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // save to SharedPreferences for other clients in app
        saveStatus(PREF_STATUS, status);
    }

    private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager";
    private static final String PREF_STATUS = "STATUS"; //$NON-NLS-1$

    private void saveStatus(String key, PlaylistStatus status) {
        // commit writes synchronously, so a component that calls readStatus right afterwards sees
        // the new value; this runs on the worker thread.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing was ever saved; a stored string that is not the name of a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String val = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(val);
        }
        return status;
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.";  //$NON-NLS-1$
    }

    /**
     * Actions and broadcasts both take their prefix from getActionPrefix and are told apart only
     * by the action. and broadcast. parts of their names.
     */
    private static final String ACTION_PREFIX = getActionPrefix();

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; //$NON-NLS-1$
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; //$NON-NLS-1$
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; //$NON-NLS-1$
    private static final String ACTION_EXPAND =     ACTION_PREFIX + "action.EXPAND"; //$NON-NLS-1$

    private static final String BROADCAST_PREFIX = getActionPrefix();
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$

    /**
     * This prefix differs from getActionPrefix(), so receivers must use these constants rather than
     * build the keys themselves.
     */
    public static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager."; //$NON-NLS-1$
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; //$NON-NLS-1$
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; //$NON-NLS-1$
    public static final String EXTRA_MAX_AGE_MILLISECS =    EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; //$NON-NLS-1$
    private static final String EXTRA_FILES_RES_ID =        EXTRA_PREFIX + "extra.FILES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TITLES_RES_ID =       EXTRA_PREFIX + "extra.TITLES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TRACK_TYPES_RES_ID =  EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_SAVE_AFTER_EXPANDING =    EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

    public Audioplayer_1584300379_307808f960_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1584300379_307808f960_PlaylistManager"); //$NON-NLS-1$
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save that is in progress is left alone, so destroying the service during SAVING does
        // not mark its loader cancelled; a load or an expander that is still pending or running is
        // cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isPending() || playlistLoader.isRunning())
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * The max age of 0 turns off the staleness test in loadPlaylist, so a file of any age loads;
     * without this extra, onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1584300379_307808f960_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        // Because the value is persisted, this reports whatever status was written last, even when
        // no instance of the service is running now.
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written first so that pollers see it. loadPlaylist then replaces it
                // with FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves it unchanged when the
                // loader was cancelled.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename ends the request with ERROR_LOADING; for an empty
                // string the error broadcast still carries the empty filename, for null it carries
                // none.
                if (filename != null && !"".equals(filename)) {
                    // load playlist
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    // error!!!
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Cancellation can come from the flag, the loader or the expander, all of which
                // onStartCommand sets; any one of them turns the result into CANCELLED_LOADING,
                // even when a playlist was returned.
                boolean cancelled2 = this.cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled());

                if (cancelled2) {
                    // cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // loaded!!!
                    // send broadcast message to clients for success loading
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The static field is replaced before AudioService is told and before the
                        // broadcast goes out, so a receiver that calls getCurrentPlaylist gets the
                        // new playlist; the status stays FRESH as loadPlaylist left it.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);

                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    return;
                } else {
                    // error!!!
                    // send broadcast message to clients for error loading
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells receivers why nothing loaded: NOT_FOUND, STALE or ERROR_LOADING,
                    // whichever loadPlaylist set.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;

                // A snapshot of the static playlist, so its later replacement does not change the
                // id or metadata this request uses.
                final Playlist currentPlaylist = Audioplayer_1584300379_307808f960_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    // error!!!
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;

                // All four ids must name string arrays; 0 is the default when an extra is absent,
                // and getStringArray throws Resources.NotFoundException for an id that does not
                // exist.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs a filename other than the empty string; a missing filename also
                // passes this test, and savePlaylist then ends with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // expand playlist
                if (cancelled) {
                    // cancelled
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    final Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before expanding, so a cancel request on the main
                        // thread can reach the expander while expand runs.
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander expander = playlistExpander;
                            // The id, title, creator, image, info and location come from the
                            // current playlist; only the four resource arrays feed into expand.
                            expander.creator = currentPlaylist.creator;
                            expander.image = currentPlaylist.image;
                            expander.info = currentPlaylist.info;
                            expander.location = currentPlaylist.location;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }
                // A cancel during expand throws away the built playlist, so the static field keeps
                // the unexpanded one.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    // cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // expanded
                    if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives the expanded playlist; the static field is replaced only
                        // below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            Audioplayer_1584300379_307808f960_PlaylistManager.currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs on this same worker thread before the next queued intent;
                        // savePlaylist moves the status from EXPANDED to SAVING and then to SAVED
                        // or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);

                        return;
                    } else {
                        // error!!!
                        // send broadcast message to clients for error expanding
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Saves whatever the static field holds; if no playlist has been loaded or
                // expanded yet, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audioplayer_1584300379_307808f960_PlaylistManager.currentPlaylist, filename);
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
                return;
            }
        }
    }

    /**
     * EXTRA_STATUS is read from the status field when the broadcast is sent, so callers set the
     * error status first; the filename and id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * Returns a playlist only when the loader finished, did not fail and, for a positive max age,
     * found a file that is not too old. Every other path returns null and leaves the reason in
     * status; a cancelled load leaves status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before load, so onStartCommand or onDestroy can mark it cancelled
        // while the load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // now is taken before loading, so the time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                if (playlistLoader.isCancelled())
                    return playlist;
                if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                long age = now - playlistLoader.timestamp;
                // A negative age means a timestamp in the future, and that counts as stale too.
                // With the one-day default of 86400000, a timestamp 90000000 ms before now gives
                // an age of 90000000, which is more than 86400000, so the result is STALE; a max
                // age of 0 or less skips the test.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // error
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // error
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * A null playlist, a null or empty filename, or an IOException from save each end in
     * ERROR_SAVING with an error broadcast; on success the status becomes SAVED and
     * BROADCAST_PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so a later cancel acts on this saving loader, while onDestroy
            // skips it as long as the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    // send broadcast message to clients for success saving
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // error!!!
        // send broadcast message to clients for error saving
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Lets other classes replace the shared playlist that the next expand or save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the flags reach the worker while
        // it is still busy with an earlier request; the cancel intent itself is still queued and
        // does nothing in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Once the service is stopped, onDestroy cancels again whatever is still pending or
            // running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
