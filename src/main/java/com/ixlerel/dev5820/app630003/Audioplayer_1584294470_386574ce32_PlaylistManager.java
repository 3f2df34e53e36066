/*
 * Loads, expands and saves a playlist on the IntentService worker thread, keeping the current
 * playlist in a static field that outlives any one service instance. A LOAD intent reads a file
 * through a PlaylistLoader and checks its age, then hands the result to AudioService. An EXPAND
 * intent builds a larger playlist from four string-array resources and the current playlist's
 * metadata, and can save it afterwards. A SAVE intent writes the current playlist to a file. Every
 * step records a PlaylistStatus both in a field and in SharedPreferences, and reports its outcome
 * through local broadcasts. A CANCEL intent arrives on the main thread and sets flags that the
 * worker checks after each long step.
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

public class Audioplayer_1584294470_386574ce32_PlaylistManager extends IntentService
{
    /**
     * Assigned in onCreate; every broadcast this service sends goes through it, so no intent can
     * be handled before onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread assigns the loader while onStartCommand and onDestroy
     * read and cancel it on the main thread; LOAD and SAVE both replace it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced on each EXPAND and cancelled from the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The last value passed to setStatus; broadcasts copy its name into the STATUS extra, so it
     * must be set before any broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true in the shown code, so once this instance has seen CANCEL, later LOAD
     * and EXPAND intents it handles report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static so a loaded or expanded playlist survives the service stopping; LOAD and EXPAND write
     * it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Returns the dotted prefix shared by the action strings below, ending with a trailing ".".
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager" + ".";
    }
    
    public Audioplayer_1584294470_386574ce32_PlaylistManager() {
        super("Audioplayer_1584294470_386574ce32_PlaylistManager");
    }
    
    /**
     * Builds an explicit LOAD intent for this service with a max age of 0; loadPlaylist applies
     * the age check only when the max age is above zero, so playlists loaded this way are never
     * rejected as stale.
     */
    static Intent createLoadIntent(final Context context, final String s) {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.LOAD", null, context, Audioplayer_1584294470_386574ce32_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING, because the field then holds the save loader, and
        // marking it cancelled would not stop a save already running.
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
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String stringExtra = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // The fallback of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when
                // the extra is absent; createLoadIntent always supplies 0.
                final long longExtra = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * (60L * (60L * 1000L)));
                // A null or empty filename skips loading and ends as ERROR_LOADING with an error
                // broadcast.
                if (stringExtra != null && !"".equals(stringExtra)) {
                    final Playlist loadPlaylist = this.loadPlaylist(stringExtra, longExtra);
                    // Cancellation is checked after loading returns and wins over a successful
                    // result, so a playlist loaded just before CANCEL is discarded.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.sendErrorBroadcast(stringExtra, null);
                        return;
                    }
                    if (loadPlaylist != null) {
                        if (loadPlaylist != null) {
                            // The static is set before AudioService is told and before the
                            // broadcast goes out, so receivers calling getCurrentPlaylist see the
                            // new playlist; the status stays FRESH, as set by loadPlaylist.
                            Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist = loadPlaylist;
                            AudioService.onPlaylistLoaded(loadPlaylist);
                            final Intent intent2 = new Intent();
                            intent2.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent2.addCategory("android.intent.category.DEFAULT");
                            intent2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", stringExtra);
                            intent2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                            this.broadcastManager.sendBroadcast(intent2);
                            return;
                        }
                    }
                    else {
                        // The STATUS extra tells receivers why nothing was loaded: NOT_FOUND,
                        // STALE or ERROR_LOADING, whichever loadPlaylist set.
                        final Intent intent3 = new Intent();
                        intent3.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        intent3.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
                        intent3.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", stringExtra);
                        this.broadcastManager.sendBroadcast(intent3);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.sendErrorBroadcast(stringExtra, null);
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist; without
                // one it fails at once as ERROR_EXPANDING.
                final Playlist currentPlaylist = Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, null);
                    return;
                }
                // The id is captured up front so that the later error broadcasts can still carry
                // it.
                final String playlistId = currentPlaylist.id;
                // The four extras are resource ids of string arrays; each defaults to 0 when
                // absent.
                final int intExtra = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                final int intExtra2 = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int intExtra3 = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int intExtra4 = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String stringExtra2 = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                boolean booleanExtra = false;
                // A null filename also passes this test, so the save flag is still read, and
                // savePlaylist then rejects the null name with ERROR_SAVING.
                if (!"".equals(stringExtra2)) {
                    booleanExtra = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                Playlist playlist;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // A new expander is stored in the field for each EXPAND so that CANCEL and
                        // onDestroy can reach it while expand runs.
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (this.expander != null) {
                            final String[] stringArray = resources.getStringArray(intExtra);
                            final String[] stringArray2 = resources.getStringArray(intExtra2);
                            final String[] stringArray3 = resources.getStringArray(intExtra3);
                            final String[] stringArray4 = resources.getStringArray(intExtra4);
                            final Playlist.PlaylistExpander expander = this.expander;
                            // The constructor takes only id and title, so the remaining metadata
                            // is copied from the current playlist before expanding.
                            expander.description = currentPlaylist.description;
                            expander.author = currentPlaylist.author;
                            expander.artwork = currentPlaylist.artwork;
                            expander.category = currentPlaylist.category;
                            // The arrays are passed in the order of the FILES, TITLES,
                            // DESCRIPTIONS and TRACK_TYPES extras.
                            playlist = expander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                }
                else {
                    playlist = null;
                }
                // As with LOAD, a cancel seen after expand returns discards a playlist that was
                // already built.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist. The static is
                    // replaced with the expanded one just below.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        final Intent intent4 = new Intent();
                        intent4.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent4.addCategory("android.intent.category.DEFAULT");
                        Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist = playlist;
                        intent4.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(intent4);
                    }
                    // Saving runs only after the EXPANDED broadcast, and it moves the status on to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (booleanExtra) {
                        this.savePlaylist(playlist, stringExtra2);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, playlistId);
                }
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.SAVE".equals(action)) {
                // If no playlist is current, savePlaylist ends with ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist, intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME"));
            }
            else {
                "com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }
    
    // Cancel is handled here, since onHandleIntent runs the queued intents one at a time.
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        if (intent != null && "com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, n, n2);
    }
    
    /**
     * Returns the loaded playlist or null and leaves the reason in the status: FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING; a cancelled load keeps LOADING, and the caller detects the
     * cancellation itself.
     */
    private Playlist loadPlaylist(final String s, final long n) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so the file's age is measured from when
                // loading started.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, s);
                if (this.loader.isCancelled() || this.loader.isFailed()) {
                    if (this.loader.isFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                final long timestamp = this.loader.timestamp;
                // Example: with a max age of 86,400,000 and a playlist saved 90,000,000 ms before
                // loading began, n2 exceeds n and the result is STALE.
                final long n2 = currentTimeMillis - timestamp;
                // A positive max age rejects playlists saved too long ago or dated in the future.
                if (n > 0L && (n2 < 0L || n2 > n)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = this.loader.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                return playlist;
            }
            catch (FileNotFoundException ex) {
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
     * A null playlist or a null or empty filename skips the save and falls through to ERROR_SAVING
     * and an error broadcast; an IOException ends the same way.
     */
    private void savePlaylist(final Playlist loadedToSave, final String s) {
        if (loadedToSave != null && s != null && !s.isEmpty()) {
            this.setStatus(PlaylistStatus.SAVING);
            // The field now holds the save loader, which onDestroy leaves alone while the status
            // is SAVING.
            this.loader = new Playlist.PlaylistLoader(loadedToSave);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, s);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(s);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(s, null);
    }
    
    /**
     * The field and the stored preference are updated together, so the static readers below see
     * the same status as the broadcasts.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus("STATUS", status);
    }
    
    private void putStatus(final String s, final PlaylistStatus playlistStatus) {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so readStatus sees the new
        // value as soon as this returns.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(s, playlistStatus.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The filename and id extras are added only when non-null, so receivers can tell a load error
     * (filename) from an expand error (id).
     */
    private void sendErrorBroadcast(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
        if (s != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", s);
        }
        if (s2 != null) {
            intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", s2);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void sendSavedBroadcast(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", s);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * These static checks read the stored preference instead of the instance field, so callers
     * need only a Context and not a reference to the running service.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns UNKNOWN when no status is stored; valueOf throws IllegalArgumentException for a
     * string that names no constant, but putStatus only ever stores enum names.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584294470_386574ce32.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Lets other components seed the playlist that EXPAND and SAVE work on without running a LOAD.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1584294470_386574ce32_PlaylistManager.currentPlaylist = currentPlaylist;
    }
}
