/*
 * Runs playlist work one intent at a time on an IntentService worker thread. LOAD reads a saved
 * playlist and applies a max-age check, EXPAND rebuilds the current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. Results are stored in
 * the static currentPlaylist, passed to AudioService, and sent as local broadcasts whose actions
 * start with getActionPrefix. Each step records a PlaylistStatus in a field and in
 * SharedPreferences, so other components can query it through readStatus and the is* helpers.
 * CANCEL arrives through onStartCommand on the main thread and flags the loader and expander that
 * the worker thread checks.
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

public class Audioplayer_1584293681_adc8e5cb0e_PlaylistManager extends IntentService {

    /**
     * Written from onStartCommand and onDestroy on the main thread and read on the worker thread,
     * hence volatile. Each LOAD or SAVE replaces playlistLoader, and each EXPAND replaces
     * playlistExpander.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once CANCEL sets this flag, it stays true for the rest of this service instance, so any
     * later LOAD or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the last loaded or expanded playlist outlives the service instance and serves as
     * the input to later EXPAND and SAVE requests.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1584293681_adc8e5cb0e_PlaylistManager() {
        super(Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev5820.app630003.Audioplayer_1584293681_adc8e5cb0e.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Builds a LOAD request with maxAge 0, which makes loadPlaylist skip the staleness check. An
     * intent without the extra falls back to 86400000 ms (one day) instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(context, Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.class);
        intent.setAction(getActionPrefix() + "action.LOAD");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
        long millis = 0;
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", millis);

        return intent;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return PlaylistStatus.LOADING == playlistStatus ||
                PlaylistStatus.EXPANDING == playlistStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return PlaylistStatus.EXPANDING == playlistStatus;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return PlaylistStatus.SAVING == playlistStatus ||
                PlaylistStatus.EXPANDING == playlistStatus;
    }

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN when nothing has been stored. The
     * stored string must be a PlaylistStatus name, because Enum.valueOf throws on anything else.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293681_adc8e5cb0e.PlaylistManager", 0
        );
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any intent is handled, since every broadcast helper sends through it.
        // Broadcasts stay within this app's process.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't cancel saving even if destroyed.
        if (PlaylistStatus.SAVING != this.status) {
            if (this.playlistLoader != null) {
                if (this.playlistLoader.isRunning() || this.playlistLoader.isPending()) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled even when the status is SAVING. An EXPAND that saves
        // afterwards only sets SAVING once expansion has finished, so this check never interrupts
        // a save.
        if (this.playlistExpander != null) {
            if (this.playlistExpander.isRunning() || this.playlistExpander.isPending()) {
                this.playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL reaches a load or
        // expansion already running in onHandleIntent. The CANCEL intent is still queued by
        // super.onStartCommand, and onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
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
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                /* Load playlist in background. */
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                // The one-day default applies only when the extra is absent.
                final long maxAge = intent.getLongExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // Rejects a missing or empty file name before any loader is created. The error
                // broadcast includes FILENAME only when the name was non-null.
                if (fileName == null || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Any of three cancel signals overrides even a successful load: the CANCEL
                    // flag, a cancelled loader, or a cancelled expander left over from an earlier
                    // EXPAND.
                    if (!this.cancelled &&
                            (null == this.playlistLoader || !this.playlistLoader.isCancelled()) &&
                            (null == this.playlistExpander || !this.playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                // The static playlist is replaced before AudioService and
                                // broadcast receivers are notified, so a receiver that calls
                                // getCurrentPlaylist sees the new one.
                                Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                final Intent broadcast = new Intent();
                                broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
                                broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcaster.sendBroadcast(broadcast);
                            }
                        } else {
                            // A null playlist at this point means loadPlaylist set STALE,
                            // NOT_FOUND or ERROR_LOADING. The broadcast carries that status.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
                            broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
                            this.broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                /* Expand the current playlist from resource arrays. */
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a current playlist from an earlier LOAD or expansion. Without one
                // it reports ERROR_EXPANDING with neither a file name nor an id.
                final Playlist oldPlaylist = Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist;
                if (oldPlaylist != null) {
                    final String oldPlaylistId = oldPlaylist.id;
                    // Each resource id defaults to 0 and must name a string array. getStringArray
                    // throws Resources.NotFoundException for an unknown id, and that exception is
                    // not caught in this method.
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final boolean saveAfterExpanding;
                    final String expandedFileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off. A missing name (null) still reads the
                    // flag, and savePlaylist then rejects the null name with ERROR_SAVING.
                    if ("".equals(expandedFileName)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the old playlist's id and title and copies its
                            // author, image, description and language, so the expanded playlist
                            // keeps the same identity. The arrays are passed to expand in the
                            // order files, titles, descriptions, track types.
                            this.playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (this.playlistExpander != null) {
                                final String[] filesArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                this.playlistExpander.author = oldPlaylist.author;
                                this.playlistExpander.imageUrl = oldPlaylist.imageUrl;
                                this.playlistExpander.description = oldPlaylist.description;
                                this.playlistExpander.language = oldPlaylist.language;
                                expandedPlaylist = this.playlistExpander.expand(filesArray, titlesArray,
                                        descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // A cancel that arrived while expand was running is checked first, so a
                    // cancelled expansion is never published, even if build returned a playlist.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist = expandedPlaylist;
                            final Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() +
                                    "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.id);
                            this.broadcaster.sendBroadcast(broadcast);
                        }
                        // Saving runs after the EXPANDED broadcast. Listeners first see the
                        // expanded playlist, then either PLAYLIST_SAVED or an ERROR with status
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, expandedFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                /* Save the current playlist. */
                setStatus(PlaylistStatus.SAVING);
                // SAVE uses whatever playlist is current. A null playlist or an empty or missing
                // name ends in ERROR_SAVING.
                final Playlist oldPlaylist = Audioplayer_1584293681_adc8e5cb0e_PlaylistManager.currentPlaylist;
                final String fileName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME");
                savePlaylist(oldPlaylist, fileName);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                /* Cancelling is handled in onStartCommand. */
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeded and passed the age check. Every other
     * outcome returns null and leaves the reason in status. now is read before load, so time spent
     * reading the file does not count toward the age.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                final long now = System.currentTimeMillis();
                this.playlistLoader.load(this, fileName);
                // errorCount is 1 for a cancelled or failed loader. A cancelled loader leaves the
                // status at LOADING here, and onHandleIntent then turns that into
                // CANCELLED_LOADING.
                final int errorCount = this.playlistLoader.isCancelled() ||
                        this.playlistLoader.isFailed() ? 1 : 0;
                if (0 == errorCount) {
                    /* If maxAge is not 0, check if the playlist is too old to be used. */
                    final long age = now - this.playlistLoader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age
                    // 90000000 exceeds maxAge, so the result is STALE. A timestamp in the future
                    // gives a negative age and is also STALE. maxAge 0 accepts any age.
                    if (0 < maxAge && (0 > age || maxAge < age)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader built from the playlist, which replaces playlistLoader. With the
     * status at SAVING, onDestroy leaves that loader running. On success it broadcasts
     * PLAYLIST_SAVED and returns early; every failure path falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
                try {
                    this.playlistLoader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    /* Broadcast that the playlist has been saved. */
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        /* There was a problem saving it. */
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the preference in step. The field feeds the STATUS extra of broadcasts,
     * and the preference feeds readStatus in other components.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String name, PlaylistStatus playlistStatus) {
        final SharedPreferences preferences = getSharedPreferences(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293681_adc8e5cb0e.PlaylistManager", 0
        );
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(name, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the status is persisted
                // before the broadcast that follows is sent.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(broadcast);
    }

    /**
     * STATUS is read from the current status field, so callers set the status before calling this.
     * The file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null) broadcast.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.broadcaster.sendBroadcast(broadcast);
    }
}
