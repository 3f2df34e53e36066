/*
 * Runs playlist load, expand and save requests as an IntentService, so queued intents are handled
 * one at a time on a worker thread, while CANCEL is caught earlier on the main thread. Each step
 * records a PlaylistStatus both in a field and in shared preferences, and the static is…Expanding
 * helpers read the stored value so other components can poll progress. A loaded or expanded
 * playlist is kept in a static field shared by all instances and passed to AudioService. Results
 * go out as local broadcasts that carry the filename, the playlist id or the status name.
 * Expanding works on whatever playlist an earlier request left current, and it can chain into a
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

public class Audioplayer_1584293381_e552d61e38_PlaylistManager extends IntentService {
    /**
     * Shared across all instances and kept for the life of the process, so a playlist loaded by
     * one service run is what a later EXPAND or SAVE intent works on.
     */
    private static Playlist currentPlaylist;
    /**
     * Null until onCreate, so the broadcast helpers may only run after the service has been
     * created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile; it is never reset, so once set, every later load or expand handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load or save and kept in a field so onStartCommand and onDestroy can mark
     * the running work as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast
     * report its name.
     */
    private volatile PlaylistStatus status;

    public Audioplayer_1584293381_e552d61e38_PlaylistManager() {
        super("Audioplayer_1584293381_e552d61e38_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
        this.broadcastManager = null;
        this.cancelled = false;
    }

    /**
     * Builds a LOAD intent for the given file with a max age of 0, which turns off the staleness
     * check in loadPlaylist, whereas a LOAD intent without that extra gets a default of one day.
     */
    static Intent createLoadIntent(final Context context, final String s) {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.LOAD", null, context, Audioplayer_1584293381_e552d61e38_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    // Loads the playlist from the file; a positive maxAge rejects files older than that as stale.
    private Playlist loadPlaylist(final String s, final long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Time is taken before loading, so age is measured from when the request started.
                // Example: maxAge 86400000 (one day) and a timestamp 25 hours earlier give an age
                // of 90000000, which is larger, so the status becomes STALE and null is returned.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, s);
                // If the loader was cancelled, the status is left unchanged and null is returned;
                // onHandleIntent then sees the cancellation and reports CANCELLED_LOADING.
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    if (maxAge > 0L) {
                        final long age = currentTimeMillis - this.loader.timestamp;
                        // A negative age means the stored timestamp lies in the future, and that
                        // is treated as stale too.
                        if (age < 0L || age > maxAge) {
                            this.setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                }
                else if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so listeners
                // can tell the two cases apart.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status written by saveStatus and returns UNKNOWN when nothing is stored. Stored
     * strings come from PlaylistStatus.name(), so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager", 0);
        PlaylistStatus playlistStatus2;
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus2 = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", playlistStatus.name()));
        }
        else {
            playlistStatus2 = playlistStatus;
        }
        return playlistStatus2;
    }

    /**
     * Every action and broadcast name used in this class starts with this prefix; the extra keys
     * use a different one.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1584293381_e552d61e38_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String s) {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING, followed
        // by an error broadcast that carries that filename.
        if (playlist != null && s != null && !"".equals(s)) {
            // SAVING is set here as well as in the SAVE branch because the expand path calls this
            // method directly.
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, s);
                // Success returns early, so the ERROR_SAVING tail below runs only for rejected
                // input or an IOException.
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(s);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(s, null);
    }

    // Keeps the status in memory and persists it so other components can query it.
    private void setStatus(final PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(final String playlist_FILENAME) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", playlist_FILENAME);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String s, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(s, playlistStatus.name());
                // commit blocks until the write is done; it is reached only from onHandleIntent,
                // so it runs on the worker thread.
                edit.commit();
            }
        }
    }

    private void broadcastError(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // The status comes from the field, so callers must call setStatus before this for the
        // broadcast to report the right outcome.
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
        // Filename and playlist id are optional, and null values are left out of the intent.
        if (s != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", s);
        }
        if (s2 != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", s2);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1584293381_e552d61e38_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // These helpers read the persisted status, so they reflect the last step recorded, even by
        // a service instance that has since stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not marked cancelled while the status is SAVING; otherwise a running or
        // pending loader is cancelled, and so is a running or pending expansion.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded first, so isLoadingOrExpanding reports the request while the
                // file is being read.
                this.setStatus(PlaylistStatus.LOADING);
                final String stringExtra = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                final long longExtra = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (stringExtra != null && !"".equals(stringExtra)) {
                    final Playlist playlist = this.loadPlaylist(stringExtra, longExtra);
                    // Cancellation is checked even when a playlist came back, and it takes
                    // precedence over success.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(stringExtra, null);
                        return;
                    }
                    // A null result is broadcast with whatever status loadPlaylist left: STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    if (playlist != null) {
                        final Intent intent3 = new Intent();
                        intent3.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        // The current playlist is replaced before AudioService is told and before
                        // the broadcast goes out, so receivers that call getCurrentPlaylist see
                        // the new one.
                        setCurrentPlaylist(playlist);
                        AudioService.onPlaylistLoaded(playlist);
                        intent3.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", stringExtra);
                        intent3.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(intent3);
                        return;
                    }
                    final Intent intent2 = new Intent();
                    intent2.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    intent2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
                    intent2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", stringExtra);
                    this.broadcastManager.sendBroadcast(intent2);
                    return;
                }
                // A missing or empty filename is reported as ERROR_LOADING without creating a
                // loader.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(stringExtra, null);
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left current by an earlier load or expand; if
                // there is none, it fails at once with ERROR_EXPANDING and no id.
                final Playlist current = getCurrentPlaylist();
                if (current != null) {
                    // The id is captured before expanding so that error broadcasts name the
                    // playlist that was asked for.
                    final String playlistId = current.id;
                    // A missing resource id extra comes out as 0; all four must name string-array
                    // resources for getStringArray to succeed.
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String stringExtra2 = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                    // A null FILENAME extra still passes the empty-string test, so saveAfter then
                    // depends only on the flag, and savePlaylist reports ERROR_SAVING for the
                    // missing name.
                    final boolean saveAfter = !"".equals(stringExtra2) && intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, current.id);
                        playlist = null;
                        return;
                    }
                    else if (current != null) {
                        final Resources resources = this.getResources();
                        // The expander is stored in its field before expanding, so a CANCEL that
                        // arrives meanwhile can reach it through onStartCommand or onDestroy.
                        if (resources != null && (this.expander = new Playlist.PlaylistExpander(current.id, current.title)) != null) {
                            final String[] stringArray = resources.getStringArray(filesResId);
                            final String[] stringArray2 = resources.getStringArray(titlesResId);
                            final String[] stringArray3 = resources.getStringArray(descriptionsResId);
                            final String[] stringArray4 = resources.getStringArray(trackTypesResId);
                            // Category, artwork, location and options are copied from the current
                            // playlist so the expanded one keeps them.
                            this.expander.category = current.category;
                            this.expander.artwork = current.artwork;
                            this.expander.location = current.location;
                            this.expander.options = current.options;
                            playlist = this.expander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                    // A cancelled expander takes precedence over any playlist it returned.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            setCurrentPlaylist(playlist);
                            intent4.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(intent4);
                        }
                        // The save runs only after the expanded playlist has become current and
                        // been broadcast.
                        if (saveAfter) {
                            this.savePlaylist(playlist, stringExtra2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whichever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME"));
            }
            else {
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    // CANCEL is handled here rather than queued, so it can stop the work in progress.
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        if (intent != null) {
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293381_e552d61e38.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // The flag is set before the loader and expander are cancelled, so a load that
                // finishes anyway still sees it in onHandleIntent.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The superclass queues the intent as usual, so CANCEL also reaches onHandleIntent, which
        // does nothing with it.
        return super.onStartCommand(intent, n, n2);
    }
}
