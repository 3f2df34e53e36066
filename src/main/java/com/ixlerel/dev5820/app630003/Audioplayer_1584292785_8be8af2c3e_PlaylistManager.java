/*
 * Runs playlist loading, saving and expansion one request at a time on the IntentService worker
 * thread, and reports each result through local broadcasts. Each status change is also written to
 * private SharedPreferences, so other components can read it through the static helpers after this
 * instance is gone. The current playlist lives in a static field that LOAD and EXPAND fill and
 * that SAVE and EXPAND read. So EXPAND needs an earlier successful load, or a call to
 * setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread, which sets the
 * volatile flags and loader/expander states that the worker checks after its blocking calls.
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

public class Audioplayer_1584292785_8be8af2c3e_PlaylistManager extends IntentService {
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the worker thread and read from onDestroy on the main thread, hence volatile; it
     * is also the STATUS value copied into error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives this service instance, which stops once its queue is empty.
     */
    private static Playlist loadedPlaylist;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a CANCEL intent and never set back to false in this class.
     */
    private volatile boolean cancelled;

    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist only tests age when it is
     * above 0; without this extra, onHandleIntent falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1584292785_8be8af2c3e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    public Audioplayer_1584292785_8be8af2c3e_PlaylistManager() {
        super("Audioplayer_1584292785_8be8af2c3e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader working while status is SAVING is left alone, so destroying the service does
        // not cut a save short; the expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.LOAD".equals(action)) {
                // Set first so that isLoadingOrExpanding reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                Playlist playlist;

                // A null filename gives an error broadcast with no FILENAME extra, because
                // sendErrorBroadcast skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // A null result leaves status at NOT_FOUND, STALE or ERROR_LOADING, or at LOADING
                // if the loader was cancelled.
                playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // Checked before the null test, so a cancelled request reports CANCELLED_LOADING
                // even when a playlist came back; an empty playlist is never stored in that case.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                if (playlist != null) {
                    Intent i = null;

                    if (playlist != null) {
                        i = new Intent();

                        i.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast goes out, so receivers that call
                        // getCurrentPlaylist see the new playlist; status stays FRESH, as
                        // loadPlaylist set it.
                        loadedPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);

                        //  send it together with filename
                        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
                        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    }

                    if (i != null)
                        localBroadcastManager.sendBroadcast(i);

                } else {
                    Intent i = new Intent();

                    i.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    // Holds whatever loadPlaylist left behind: NOT_FOUND, STALE or ERROR_LOADING.
                    i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", status.name());
                    i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);

                    localBroadcastManager.sendBroadcast(i);
                }


            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");

                // Saves whatever is current; if nothing has been loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);

            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                //  extract parameters needed to expand playlist from loadedPlaylist
                Playlist playlist = loadedPlaylist;

                // No playlist has been loaded or set, so there is nothing to expand.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                String playlistId = playlist.id;

                Playlist expandedPlaylist = null;

                int filesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                //  after expanding the playlist we can also save it by passing a file path different than ""
                String saveToFilename = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // Both a non-empty filename and the boolean extra are needed; a null filename
                // passes the first test, and savePlaylist then rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveToFilename) && intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);


                // Checked once before expanding; a cancel that arrives while expand runs is caught
                // through expander.isCancelled() below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {

                        // Kept in the field so onStartCommand and onDestroy can cancel it while
                        // expand is running.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {

                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] types = res.getStringArray(trackTypesResId);

                            // The id and title go to the constructor; the remaining metadata is
                            // copied from the source playlist so the expanded one keeps it.
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.link = playlist.link;

                            expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
                        }
                    }
                }

                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    Intent i = null;

                    if (expandedPlaylist != null) {
                        i = new Intent();

                        i.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist replaces the loaded one, so a later SAVE or EXPAND
                        // works on the expanded version.
                        loadedPlaylist = expandedPlaylist;

                        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    }

                    if (i != null)
                        localBroadcastManager.sendBroadcast(i);

                    // possibly save also expanded playlist
                    if (saveAfterExpanding) {
                        // Saving moves status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING, and sends its own broadcast.
                        savePlaylist(expandedPlaylist, saveToFilename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }

            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Only a successful save returns early. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING. The loader field is reused here, so onDestroy
     * sees it while status is SAVING and leaves it running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // persist playlist to file
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so the age is measured from when the request started, not from
                // when reading finished.
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                // Returns null. A failed load sets ERROR_LOADING; a cancelled one leaves status at
                // LOADING for onHandleIntent to report.
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // Example: maxAge 86400000 with a timestamp 90000000 ms old gives age > max, so
                // STALE; a timestamp in the future gives a negative age and is also STALE; maxAge
                // 0 skips the test.
                final long ageMilliSecs = now - loader.timestamp;

                if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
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

    private void sendSavedBroadcast(String filename) {
        Intent i = new Intent();

        i.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Reads the current status field, so callers set the failure status before calling this.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent i = new Intent();

        i.setAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        localBroadcastManager.sendBroadcast(i);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persisted on every change so readStatus in other components sees it even after the
        // service is destroyed.
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the stored status is up
                // to date before the broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS"))
            return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return defaultValue;
    }

    /**
     * These helpers read only the persisted value, not the field of a running instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Same prefix as the action and broadcast strings used above, so callers can build or match
     * them.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584292785_8be8af2c3e.PlaylistManager.";
    }
}
