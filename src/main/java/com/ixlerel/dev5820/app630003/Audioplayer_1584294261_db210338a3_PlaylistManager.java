/*
 * Runs playlist work on the IntentService worker thread: load a playlist file, expand the current
 * playlist from string-array resources, save it, or cancel. Each step records a PlaylistStatus in
 * a field and in SharedPreferences, so the static status helpers can answer from any context
 * without binding to the service. Results go out as local broadcasts. A loaded or expanded
 * playlist is kept in a static field that later expand and save requests read, so a load must
 * succeed before expand or save have anything to work on. Cancel requests act in onStartCommand on
 * the main thread by flagging the loader and expander that the worker thread checks.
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

public class Audioplayer_1584294261_db210338a3_PlaylistManager extends IntentService
{
    static final String ACTION_LOAD_PLAYLIST="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.action.CANCEL";
    static final String BROADCAST_PLAYLIST_LOADED="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager.broadcast.ERROR";
    static final String EXTRA_PLAYLIST_FILENAME="com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_MAX_AGE_IN_MILLISECONDS="com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * One day: 1000 ms × 60 × 60 × 24 = 86,400,000 ms. Used only when a load intent carries no
     * max-age extra; createLoadIntent always sets 0 instead.
     */
    static final long DEFAULT_MAX_AGE_IN_MILLISECONDS=(1000L*60*60*24);
    public static final String EXTRA_PLAYLIST_FILES_RESOURCE_ID="com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PLAYLIST_TITLES_RESOURCE_ID="com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID="com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID="com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING="com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_ERROR_STATUS="com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID="com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Names the SharedPreferences file that holds the last status under the STATUS key; this text
     * plus a dot is also what getActionPrefix returns.
     */
    private static final String PREFERENCES_NAME="com.ixlerel.dev5820.app630003.Audioplayer_1584294261_db210338a3.PlaylistManager";
    private static final String STATUS="STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the persisted status; broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before those broadcasts are sent.
     */
    private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives any single service instance: set by a successful load or expand, read
     * by expand and save, and exposed through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Loader and expander are volatile because onStartCommand and onDestroy touch them on the main
     * thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request; nothing in this class clears it, so it stays set for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    public Audioplayer_1584294261_db210338a3_PlaylistManager()
    {
        super("Audioplayer_1584294261_db210338a3_PlaylistManager");
    }
    /**
     * Builds an explicit intent for this service; the max age of 0 turns off the staleness check
     * in loadPlaylist, so an existing file loads whatever its age.
     */
    static Intent createLoadIntent(Context context,String filename)
    {
        Intent intent=new Intent(ACTION_LOAD_PLAYLIST,null,context,Audioplayer_1584294261_db210338a3_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME,filename);
        intent.putExtra(EXTRA_PLAYLIST_MAX_AGE_IN_MILLISECONDS,0L);
        return intent;
    }
    /**
     * Returns null when the load is cancelled, fails, is stale, the file is missing, or an
     * IOException occurs. On cancel the status stays LOADING; a loader failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename,long maxAgeMillisecs)
    {
        Playlist playlist=null;
        // The loader is stored in the field before load runs, so a cancel in onStartCommand can
        // mark it while loading is in progress.
        this.loader=new Playlist.PlaylistLoader();
        if(this.loader!=null)
        {
            try
            {
                // Time is taken before the load, so age is measured from when loading started.
                // With the default max age of 86,400,000 ms, a file stamped 90,000,000 ms before
                // now is STALE; one stamped in the future gives a negative age and is STALE too.
                long now=System.currentTimeMillis();
                this.loader.load(this,filename);
                if(!loader.isCancelled() && !this.loader.isFailed())
                {
                    long fileAgeMillisecs=(now-this.loader.timestamp);
                    // a max age of zero or less disables the staleness check
                    if(maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist=this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if(this.loader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException fnfe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Reads the status saveStatus persisted; UNKNOWN when nothing is stored yet. The stored text
     * must be a PlaylistStatus name, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus=PlaylistStatus.UNKNOWN;
        SharedPreferences preferences=contextWrapper.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
        if(preferences!=null && preferences.contains(STATUS))
        {
            playlistStatus=PlaylistStatus.valueOf(preferences.getString(STATUS,PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    /**
     * These checks read the persisted value, not the instance field, so any component holding a
     * context can call them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status=readStatus(contextWrapper);
        return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
    }
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status=readStatus(contextWrapper);
        return status==PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status=readStatus(contextWrapper);
        return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
    }
    /**
     * Updates field and preferences together; both must change before any broadcast that reports
     * the status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status=status;
        saveStatus(STATUS,status);
    }
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist=playlist;
    }
    /**
     * The ACTION_ and BROADCAST_ names all begin with this prefix; the EXTRA_ names use a shorter
     * one and do not match it.
     */
    public static String getActionPrefix()
    {
        return (PREFERENCES_NAME+".");
    }
    @Override
    public void onCreate()
    {
        // The broadcast manager is created here, before any intent is handled, and every broadcast
        // sent by this class depends on it.
        super.onCreate();
        this.broadcastManager=LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy()
    {
        // A save is left to finish: savePlaylist reuses the loader field for writing, so marking
        // it cancelled is skipped while the status is SAVING. The expander is cancelled either
        // way.
        if(this.status!=PlaylistStatus.SAVING)
        {
            if(this.loader !=null)
            {
                if(this.loader.isPending() || this.loader.isRunning())
                {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if(expander!=null)
        {
            if(expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent!=null)
        {
            final String action=intent.getAction();
            if(ACTION_LOAD_PLAYLIST.equals(action))
            {
                // LOADING is persisted before the filename is checked, so status readers see work
                // in progress from the first step.
                setStatus(PlaylistStatus.LOADING);
                String filename=intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                long maxAgeMillis=intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_IN_MILLISECONDS,DEFAULT_MAX_AGE_IN_MILLISECONDS);
                // A null or empty filename fails at once with ERROR_LOADING; when it is null the
                // error broadcast carries no filename extra.
                if(filename==null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
                else
                {
                    Playlist playlist=loadPlaylist(filename,maxAgeMillis);
                    // Cancellation wins over any result: the flag, or a cancelled loader or
                    // expander, discards the loaded playlist even if one was built.
                    if(cancelled || (loader!=null && loader.isCancelled()) || (expander!=null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    }
                    else
                    {
                        if(playlist!=null)
                        {
                            if(playlist!=null)
                            {
                                Intent broadcastIntent=new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist reaches the static field and AudioService before
                                // receivers hear of it, so a receiver calling getCurrentPlaylist
                                // sees the new one. Status stays FRESH, as set by loadPlaylist.
                                Audioplayer_1584294261_db210338a3_PlaylistManager.currentPlaylist=playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            Intent broadcastIntent=new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_ERROR_STATUS,this.status.name());
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else
            {
                if(ACTION_EXPAND_PLAYLIST.equals(action))
                {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Expansion works on the playlist left by an earlier load or expand; without
                    // one it ends with ERROR_EXPANDING and an error broadcast holding only the
                    // status.
                    Playlist current=Audioplayer_1584294261_db210338a3_PlaylistManager.currentPlaylist;
                    if(current!=null)
                    {
                        Playlist playlist=null;
                        String playlistId=current.id;
                        // The four ids name string arrays read in full below. The default of 0 is
                        // never a valid resource id, so getStringArray throws
                        // Resources.NotFoundException if any of these extras is absent.
                        int filesResId=intent.getIntExtra(EXTRA_PLAYLIST_FILES_RESOURCE_ID,0);
                        int titlesResId=intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RESOURCE_ID,0);
                        int descriptionsResId=intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID,0);
                        int trackTypesResId=intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID,0);
                        final String filename=intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                        // Saving needs a filename and the flag. A missing filename gives null,
                        // which passes the empty-string test; savePlaylist then rejects it with
                        // ERROR_SAVING.
                        boolean saveAfterExpanding=(!"".equals(filename)) && intent.getBooleanExtra(EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING,false);
                        // A cancel that arrived before expansion started stops here, sending the
                        // id of the playlist that was to be expanded.
                        if(this.cancelled)
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null,playlistId);
                            return;
                        }
                        else
                        {
                            if(current!=null)
                            {
                                Resources resources=getResources();
                                if(resources!=null)
                                {
                                    // The new expander is stored in the field before expand runs,
                                    // so onStartCommand can cancel it mid-expansion; the current
                                    // playlist's id, title and metadata carry over to the result.
                                    this.expander=new Playlist.PlaylistExpander(current.id,current.title);
                                    if(this.expander!=null)
                                    {
                                        String[] filesArray=resources.getStringArray(filesResId);
                                        String[] titlesArray=resources.getStringArray(titlesResId);
                                        String[] descriptionsArray=resources.getStringArray(descriptionsResId);
                                        String[] trackTypesArray=resources.getStringArray(trackTypesResId);
                                        // The volatile field is read once into a local for the
                                        // setup and expand calls.
                                        Playlist.PlaylistExpander expander=this.expander;
                                        expander.description=(current.description);
                                        expander.imageUrl=(current.imageUrl);
                                        expander.author=(current.author);
                                        expander.copyright=(current.copyright);
                                        playlist=expander.expand(filesArray,titlesArray,descriptionsArray,trackTypesArray).build();
                                    }
                                }
                            }
                        }
                        // A cancel during expand is checked after it returns; whatever was built
                        // is dropped.
                        if(this.expander!=null && this.expander.isCancelled())
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null,playlistId);
                        }
                        else
                        {
                            if(playlist!=null)
                            {
                                // Order matters: status, AudioService, static field and broadcast,
                                // then the optional save, so receivers get EXPANDED before any
                                // SAVED or save-error broadcast.
                                setStatus(PlaylistStatus.EXPANDED);
                                AudioService.onPlaylistExpanded(playlist);
                                if(playlist!=null)
                                {
                                    Intent broadcastIntent=new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    Audioplayer_1584294261_db210338a3_PlaylistManager.currentPlaylist=playlist;
                                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                                    broadcastManager.sendBroadcast(broadcastIntent);
                                }
                                if(saveAfterExpanding)
                                {
                                    savePlaylist(playlist,filename);
                                }
                            }
                            else
                            {
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null,playlistId);
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,null);
                    }
                }
                else
                {
                    if(ACTION_SAVE_PLAYLIST.equals(action))
                    {
                        // Saves whatever playlist the last load or expand left in the static
                        // field; with none, savePlaylist reports ERROR_SAVING.
                        setStatus(PlaylistStatus.SAVING);
                        savePlaylist(Audioplayer_1584294261_db210338a3_PlaylistManager.currentPlaylist,intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
                    }
                    else
                    {
                        if(ACTION_CANCEL.equals(action))
                        {
                            // cancelling is handled in onStartCommand
                        }
                    }
                }
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        if(intent!=null)
        {
            final String action=intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent runs queued intents
            // one at a time, so it would only see the cancel after the running load or expand had
            // finished.
            if(ACTION_CANCEL.equals(action))
            {
                this.cancelled=true;
                if(this.loader !=null)
                {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(this.expander!=null)
                {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent,flags,startId);
    }
    /**
     * A null playlist, a null or empty filename, or an IOException from the write leaves
     * errorSaving true and ends with ERROR_SAVING plus an error broadcast; success sends SAVED
     * instead.
     */
    private void savePlaylist(Playlist playlist,String filename)
    {
        boolean errorSaving=true;
        if(playlist!=null && filename!=null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by one wrapping the playlist to write, which is why
            // onDestroy avoids marking it cancelled while SAVING.
            this.loader=new Playlist.PlaylistLoader(playlist);
            if(this.loader!=null)
            {
                try
                {
                    this.loader.save(this,filename);
                    errorSaving=false;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
        if(errorSaving)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,null);
        }
    }
    /**
     * Sends the current status name, so it must follow the setStatus that records the failure;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename,String playlistId)
    {
        Intent broadcastIntent=new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_ERROR_STATUS,this.status.name());
        if(filename!=null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,filename);
        }
        if(playlistId!=null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    private void broadcastSaved(String filename)
    {
        Intent broadcastIntent=new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    private void saveStatus(String what,PlaylistStatus status)
    {
        // commit writes synchronously, so readStatus sees the new value as soon as this returns,
        // at the cost of disk work on the calling thread.
        SharedPreferences preferences=getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
        if(preferences!=null)
        {
            SharedPreferences.Editor editor=preferences.edit();
            if(editor!=null)
            {
                editor.putString(what,status.name());
                editor.commit();
            }
        }
    }
}
