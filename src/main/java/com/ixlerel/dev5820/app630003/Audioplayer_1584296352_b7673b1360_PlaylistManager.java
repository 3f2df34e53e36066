/*
 * Loads, expands and saves a single in-memory playlist on the IntentService worker thread, keeping
 * it in a static field that the static accessors, AudioService callbacks and later requests all
 * share. Each request goes through onHandleIntent, which records progress as a PlaylistStatus both
 * in a field and in private SharedPreferences, so other components can query it through readStatus
 * and the is… helpers. Outcomes go out as LocalBroadcastManager broadcasts (loaded, not loaded,
 * expanded, saved, error) with filename, playlist id or status extras. A CANCEL intent is handled
 * in onStartCommand on the main thread, which flags the running loader or expander while the
 * worker thread is still busy.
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

public class Audioplayer_1584296352_b7673b1360_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance; replaced only after a successful load or
     * expand and read as the source for EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy write or cancel it on the main thread while
     * onHandleIntent uses it on the worker thread; savePlaylist also replaces it with a saving
     * loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL in onStartCommand and checked by the LOAD and EXPAND branches; nothing shown
     * sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written to preferences by setStatus; error and not-loaded broadcasts
     * send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1584296352_b7673b1360_PlaylistManager() {
        super("Audioplayer_1584296352_b7673b1360_PlaylistManager");
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.LOAD", null, context, Audioplayer_1584296352_b7673b1360_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
        // maxAge > 0. The default in onHandleIntent applies only when this extra is absent.
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness, missing file or I/O error. All but cancel set a
     * status here.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before the load starts, so the age is measured from when the request
                // began, not from when the read finished.
                long time = System.currentTimeMillis();
                this.loader.load(this, filename);
                // On cancel no status is written here; onHandleIntent sees the cancelled loader
                // and sets CANCELLED_LOADING itself.
                if (this.loader.isCancelled() || this.loader.isFailed()) {
                    if (this.loader.isFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }
                // Example: time 100000000, timestamp 10000000 gives an age of 90000000, which is
                // above a maxAge of 86400000, so the result is STALE. A negative age (timestamp
                // after time) is also treated as stale.
                long loadedAge = time - this.loader.timestamp;
                if (maxAge > 0L && (loadedAge < 0L || loadedAge > maxAge)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return result;
                }
                result = this.loader.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                return result;
            } catch (FileNotFoundException e1) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return result;
            } catch (IOException e2) {
                // Any other I/O failure falls through to the ERROR_LOADING status below.
                e2.printStackTrace();
            }
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE; the file name must match the one writeStatus uses, or the status
        // will read as UNKNOWN.
        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            // Stored values come only from writeStatus via name(), so valueOf gets a valid
            // constant name.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    // Common prefix of this service's action and broadcast names
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist;
    }

    /**
     * Reads the persisted status rather than a running instance, so it works from any component.
     * The value persists after the service stops, so it shows the last status written, not whether
     * work is going on now.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, a null filename or an empty filename skips straight to ERROR_SAVING
        // plus an error broadcast, which carries the filename only if it is non-null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader means onDestroy and CANCEL act on this saving loader;
            // onDestroy leaves it alone while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                // SAVED is written before the broadcast, so a receiver that calls readStatus sees
                // the final state.
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless a save is in progress, so a save
        // started by SAVE or EXPAND is allowed to finish writing.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist;
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before any checks, so isLoadingOrExpanding reports true for
                // the whole request.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // Without the extra the max age is 86400000 ms, one day; createLoadIntent always
                // sends 0, which turns the check off.
                long maxAge = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = this.loadPlaylist(filename, maxAge);
                    // All three cancel sources are checked after loading, because a CANCEL
                    // arriving during load makes loadPlaylist return null without a status. That
                    // case is reported as CANCELLED_LOADING, not as not-loaded.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before AudioService and
                                // receivers are notified, so getCurrentPlaylist already returns
                                // the new one when they react.
                                Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(broadcast);
                            }
                            return;
                        }
                        final Intent broadcast2 = new Intent();
                        broadcast2.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one loadPlaylist set: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcast2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast2.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(broadcast2);
                        return;
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                        return;
                    }
                } else {
                    // A missing or empty filename never reaches the loader.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the playlist from the last load or expand; if none exists
                // the request ends at the ERROR_EXPANDING branch below, with neither filename nor
                // id.
                Playlist currentPlaylist = Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist;
                playlist = null;
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // The four resource ids default to 0, and Resources.getStringArray throws
                    // NotFoundException for an id that does not exist, so callers must supply all
                    // four.
                    final int filesId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename2 = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                    // A missing filename passes the empty-string test, so with
                    // SAVE_AFTER_EXPANDING set, savePlaylist is still called and ends in
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename2) && intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                final String[] filesArray = resources.getStringArray(filesId);
                                final String[] titlesArray = resources.getStringArray(titlesId);
                                final String[] descriptionArray = resources.getStringArray(descriptionId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesId);
                                // The expander starts from the current playlist's files,
                                // descriptions, titles and track types; expand then takes the four
                                // resource arrays, and build yields a new Playlist.
                                final Playlist.PlaylistExpander currentExpander = this.expander;
                                currentExpander.files = currentPlaylist.files;
                                currentExpander.descriptions = currentPlaylist.descriptions;
                                currentExpander.titles = currentPlaylist.titles;
                                currentExpander.trackTypes = currentPlaylist.trackTypes;
                                playlist = currentExpander.expand(filesArray, titlesArray, descriptionArray, trackTypesArray).build();
                            }
                        }
                    }
                    // Checked even when expand returned a playlist, so a CANCEL during expansion
                    // discards the result and loadedPlaylist stays unchanged.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist. loadedPlaylist is replaced only
                        // below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcast3 = new Intent();
                            broadcast3.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast3.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist = playlist;
                            broadcast3.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(broadcast3);
                        }
                        // Saving runs only after the expanded broadcast, and its SAVING, SAVED or
                        // ERROR_SAVING status replaces EXPANDED.
                        if (save) {
                            this.savePlaylist(playlist, filename2);
                            return;
                        }
                    } else {
                        // The error carries the id of the playlist that expansion started from.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist so onDestroy will not cancel the loader during
                // the write. savePlaylist sets it again only when its input checks pass.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1584296352_b7673b1360_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME"));
                return;
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            }
        }
    }

    /**
     * Keeps the field and the preferences in step; broadcasts read the field and the static
     * helpers read the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes at once on the worker thread, so readStatus called right after
                // setStatus returns the new value.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }


    private void broadcastError(String filename, String lastLoadedPlaylistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is always sent; the filename and id extras are added only when they are
        // non-null.
        broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        }
        if (lastLoadedPlaylistId != null) {
            broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", lastLoadedPlaylistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Runs on the main thread before super queues the intent, so CANCEL can reach a loader or
     * expander while onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    // The loader's state is set directly, the same way onDestroy does, while the
                    // expander has its own cancel method.
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
