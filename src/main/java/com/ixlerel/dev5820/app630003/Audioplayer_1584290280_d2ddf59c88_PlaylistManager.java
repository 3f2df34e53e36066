/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome two ways: as a status saved to shared preferences and as a local broadcast. A load
 * reads a file through Playlist.PlaylistLoader, checks how old it is, and publishes the result as
 * the static current playlist. An expand builds a new playlist from that current playlist plus
 * four string-array resources, and can then save it; a save writes the current playlist to a file.
 * Cancel requests are caught on the main thread in onStartCommand and reach the worker through
 * volatile fields that the worker checks after loading or expanding. Static helpers let other
 * components read the saved status and the current playlist without binding to the service.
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

public class Audioplayer_1584290280_d2ddf59c88_PlaylistManager extends IntentService {
    // Action names
    public static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.CANCEL";
    // Extra data
    public static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    /**
     * Long extra in milliseconds. A load intent without it uses 86400000 (one day), while zero or
     * a negative value turns the age check off.
     */
    public static final String EXTRA_MAX_PLAYLIST_AGE = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Boolean extra read only by expand requests, and only when the filename extra is not the
     * empty string; the expanded playlist is then saved to that filename.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Each of the four resource-ID extras names a string-array resource that an expand request
     * reads, and each defaults to 0 when absent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // Broadcast event types
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load finishes without being cancelled but yields no playlist; its EVENT_STATUS
     * extra carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Error broadcasts carry EVENT_STATUS with the status just set, plus the filename or playlist
     * ID when the caller has one.
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.ERROR";
    // Event data
    public static final String EVENT_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    public static final String EVENT_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    // Other
    public static final String PREFERENCES_KEY = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager";
    /**
     * Key in the PREFERENCES_KEY preferences file that holds the PlaylistStatus enum name written
     * by putStatus and parsed back by readStatus.
     */
    public static final String PREFERENCE_STATUS = "STATUS";

    /**
     * Written by the worker thread and read or cancelled from the main thread in onStartCommand
     * and onDestroy, hence volatile; it holds only the most recent loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL in onStartCommand. No code in the class clears it, so it stays true for
     * the rest of this instance, and later loads and expands that reach the cancel check end as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status set; broadcasts and onDestroy read this field, while other
     * components read the saved copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and is shared with other components through
     * getCurrentPlaylist and setCurrentPlaylist; expand and save both start from it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    
    public Audioplayer_1584290280_d2ddf59c88_PlaylistManager() {
        // IntentService uses this name to label its worker thread.
        super("Audioplayer_1584290280_d2ddf59c88_PlaylistManager");
    }

    /**
     * Builds a load request for filename with a maximum age of 0, which loadPlaylist treats as no
     * age limit, so any file that reads successfully is accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(
            Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_LOAD_PLAYLIST,
            null, context, Audioplayer_1584290280_d2ddf59c88_PlaylistManager.class
        );
        
        intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_MAX_PLAYLIST_AGE, 0L);
        
        return intent;
    }

    /**
     * Returns null when loading is cancelled, fails, finds a stale or missing file, or hits an
     * IOException, setting the matching status in most of these cases. A cancelled loader
     * returns without a status change, so the status stays LOADING; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxLatency) {
        Playlist result = null;
        // Stored in the field rather than a local so that a cancel arriving on the main thread
        // during load() can mark this loader cancelled.
        loader = new Playlist.PlaylistLoader();
        
        if(loader != null) {
            try {
                // The clock is read before load() runs, so time spent loading does not count
                // toward the file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                
                if(loader.isCancelled() || loader.isFailed()) {
                    if(loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }
                
                final long diff = now - loader.timestamp;
                // Age is the captured time minus the loader's timestamp, and a maxLatency of zero
                // or less skips the check. With maxLatency 86400000 and a timestamp 1000 ms before
                // now, diff is 1000 and the playlist counts as fresh; a timestamp in the future
                // gives a negative diff and counts as stale.
                final boolean notExpired = maxLatency <= 0 || diff >= 0 && diff <= maxLatency;
                
                if(!notExpired) {
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }
                
                // The only place a playlist is returned; the status becomes FRESH after
                // getPlaylist returns.
                result = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch(final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }

    /**
     * Reads the status saved by setStatus and returns UNKNOWN when the key has never been written.
     * It reflects the last value written, not whether a service instance is running. Enum.valueOf
     * throws IllegalArgumentException if the stored string matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE, the same mode putStatus writes with.
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(
            Audioplayer_1584290280_d2ddf59c88_PlaylistManager.PREFERENCES_KEY, 0
        );
        
        if(preferences != null && preferences.contains(
            Audioplayer_1584290280_d2ddf59c88_PlaylistManager.PREFERENCE_STATUS)) {
            result = PlaylistStatus.valueOf(preferences.getString(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.PREFERENCE_STATUS,
                    PlaylistStatus.UNKNOWN.name())
            );
        }
        
        return result;
    }

    /**
     * The prefix, PREFERENCES_KEY plus a dot, begins every ACTION_ and BROADCAST_ constant above
     * but none of the EXTRA_ or EVENT_ keys, so a prefix test with it separates this class's
     * actions and broadcast types from its extra keys.
     */
    public static String getActionPrefix() {
        return Audioplayer_1584290280_d2ddf59c88_PlaylistManager.PREFERENCES_KEY + ".";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1584290280_d2ddf59c88_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING and an error
     * broadcast before touching any file. Otherwise it wraps the playlist in a new loader and
     * saves it, reporting SAVED with BROADCAST_PLAYLIST_SAVED, or ERROR_SAVING with an error
     * broadcast on IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // SAVING is set before the loader field is replaced. onDestroy skips cancelling the loader
        // while the status is SAVING, so this save keeps running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        
        if(loader == null) {
            return;
        }
        
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch(final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Both copies are updated together: the volatile field for this instance and the preferences
     * entry for readStatus callers. Callers must set the status before calling broadcastError,
     * which reads the field.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.PREFERENCE_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the calling worker thread, so the new status is stored
     * before the next step runs. The value is the enum's name() so that readStatus can parse it
     * with valueOf.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = this.getSharedPreferences(
            PREFERENCES_KEY, 0
        );
        
        if(preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            
            if(editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EVENT_STATUS is taken from the status field, so the error's reason is whatever setStatus
     * stored just before. A null filename or playlistId is left out of the intent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EVENT_STATUS, status.name());
        
        if(filename != null) {
            intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME, filename);
        }
        
        if(playlistId != null) {
            intent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EVENT_PLAYLIST_ID, playlistId);
        }
        
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1584290280_d2ddf59c88_PlaylistManager.currentPlaylist;
    }

    /**
     * These three checks go through readStatus, so each reads preferences on every call and works
     * from any component holding a ContextWrapper.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand or onHandleIntent, so broadcaster is ready for
        // every broadcast the worker sends.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is left to finish its write. Otherwise a pending
        // or running load is marked cancelled, and loadPlaylist returns null once load() comes
        // back.
        if(status != PlaylistStatus.SAVING && loader != null &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // A pending or running expander is cancelled the same way as for ACTION_CANCEL.
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one queued intent at a time, so
        // load, expand and save requests never overlap within an instance.
        if(intent != null) {
            final String action = intent.getAction();
            
            if(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports true for the whole
                // load, including a request with a bad filename, which ends as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
            
                final String filename = intent.getStringExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME
                );
            
                // A missing age extra defaults to 86400000 ms, one day; createLoadIntent always
                // sends 0 instead.
                final long maxLatency = intent.getLongExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_MAX_PLAYLIST_AGE, 86400000L
                );
            
                if(filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxLatency);
                    
                    // Any cancellation (the service flag, the loader's state or the last
                    // expander's state) turns the outcome into CANCELLED_LOADING, even when a
                    // playlist came back, and no load broadcast is sent.
                    if(!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                        if(playlist != null) {
                            if(playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                // The static current playlist is set before
                                // AudioService.onPlaylistLoaded is called and before the broadcast
                                // goes out, so the new playlist is already in place when both
                                // happen.
                                Audioplayer_1584290280_d2ddf59c88_PlaylistManager.currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastIntent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EVENT_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            broadcastIntent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EVENT_STATUS, status.name());
                            broadcastIntent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Expansion works on whatever a load or setCurrentPlaylist last stored. If nothing
                // is stored, it fails at once with ERROR_EXPANDING and an error broadcast that
                // carries neither a filename nor an ID.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                Playlist result = null;
                String playlistId = null;
                
                if(playlist != null) {
                    playlistId = playlist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                // Each of the four IDs must name a string-array resource. An absent extra leaves
                // 0, which names none, and getStringArray then throws Resources.NotFoundException.
                final int filesId = intent.getIntExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILES_RES_ID, 0
                );
                
                final int titlesId = intent.getIntExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_TITLES_RES_ID, 0
                );
                
                final int descrId = intent.getIntExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0
                );
                
                final int typesId = intent.getIntExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0
                );
                
                final String filename = intent.getStringExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME
                );
                
                boolean save = false;
                
                // Only an empty filename turns saving off. A null filename still reads the save
                // flag, and savePlaylist then rejects it with ERROR_SAVING.
                if(!"".equals(filename)) {
                    save = intent.getBooleanExtra(
                        Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        false
                    );
                }
                
                if(!cancelled) {
                    if(playlist != null) {
                        final Resources resources = getResources();
                        
                        if(resources != null) {
                            // The expander starts from the current playlist's ID and title, and
                            // gets its description, artwork URL, author and website copied on
                            // before expand() and build() produce the new playlist.
                            expander = new Playlist.PlaylistExpander(
                                playlist.id,
                                playlist.title
                            );
                            
                            if(expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descrId);
                                final String[] trackTypes = resources.getStringArray(typesId);
                                expander.description = playlist.description;
                                expander.artworkUrl = playlist.artworkUrl;
                                expander.author = playlist.author;
                                expander.website = playlist.website;
                                result = expander.expand(
                                    files, titles, descriptions, trackTypes
                                ).build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                // Expander cancellation is checked before the result, so a cancel during expand()
                // reports CANCELLED_EXPANDING even if build() returned a playlist.
                if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if(result != null) {
                    // On success the expanded playlist replaces the current one, so a later save
                    // request writes the expanded version.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(result);
                    
                    if(result != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        Audioplayer_1584290280_d2ddf59c88_PlaylistManager.currentPlaylist = result;
                        broadcastIntent.putExtra(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EVENT_PLAYLIST_ID, result.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    
                    // Saving runs after the EXPANDED broadcast, so listeners see EXPANDED before
                    // either SAVED or a save error.
                    if(save) {
                        savePlaylist(result, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whichever playlist is current; savePlaylist handles a missing playlist or
                // filename.
                final Playlist playlist = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.currentPlaylist;
                
                final String filename = intent.getStringExtra(
                    Audioplayer_1584290280_d2ddf59c88_PlaylistManager.EXTRA_FILENAME
                );
                
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, filename);
            } else if(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier request.
        if(intent != null) {
            final String action = intent.getAction();
            
            if(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                // Only the most recent loader and expander can be reached here; marking them
                // cancelled makes the worker's checks in onHandleIntent report a cancellation.
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                
                if(expander != null) {
                    expander.cancel();
                }
                
                // stopSelf() asks the system to stop the service, and onDestroy then cancels any
                // loader or expander still pending or running.
                stopSelf();
            }
        }
        
        // The cancel intent is still passed to IntentService, which queues it, and onHandleIntent
        // then does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
