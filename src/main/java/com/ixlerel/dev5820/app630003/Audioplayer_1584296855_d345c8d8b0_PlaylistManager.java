/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * while a cancel request is caught on the main thread in onStartCommand so it can interrupt the
 * job in progress. Each step records its PlaylistStatus both in the status field and in private
 * SharedPreferences, so the static query methods can report progress to other components without a
 * service instance. Results go out as local broadcasts whose extras carry the filename, playlist
 * id or status name. A successful load or expand replaces the static current playlist, which later
 * expand and save requests read, so those two need a prior load, expand or setCurrentPlaylist
 * call.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1584296855_d345c8d8b0_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by the static accessors; replaced after each successful load or
	 * expand, and the input to EXPAND and SAVE.
	 */
	static private Playlist					currentPlaylist;
	/**
	 * These fields are volatile because the cancel path on the main thread and onDestroy read or
	 * change them while onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus			status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field rather than a local so onStartCommand and onDestroy can mark it cancelled;
     * savePlaylist also replaces it with a loader wrapping the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and checked by both the load and expand paths.
	 */
	private volatile boolean				cancelled;
	private LocalBroadcastManager	localBroadcaster;
	
    /**
     * Every action and broadcast name below starts with this prefix, which getActionPrefix
     * returns.
     */
    static private final String ACTION_PREFIX = 
    	"com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.";
	
    static private final String ACTION_LOAD =
    	ACTION_PREFIX + "action.LOAD";
    
    static private final String ACTION_SAVE =
    	ACTION_PREFIX + "action.SAVE";
    
    static private final String ACTION_EXPAND =
    	ACTION_PREFIX + "action.EXPAND";
    
    static private final String ACTION_CANCEL =
    	ACTION_PREFIX + "action.CANCEL";
    
    static private final String BROADCAST_PLAYLIST_SAVED =
    	ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
    static private final String BROADCAST_PLAYLIST_LOADED =
    	ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    
    static private final String BROADCAST_PLAYLIST_NOT_LOADED =
    	ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    static private final String BROADCAST_ERROR =
    	ACTION_PREFIX + "broadcast.ERROR";
    
    static private final String BROADCAST_PLAYLIST_EXPANDED =
    	ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    
    /**
     * Name of the private preferences file that holds the persisted status under the STATUS key.
     */
    static private final String STATUS_PREFS_NAME =
    	"com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager";
    
    static private final String STATUS_PREFS_STATUS =
    	"STATUS";
    
    static private final String EXTRA_STATUS =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
    
	static final public String EXTRA_PLAYLIST_ID =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
    
	static final public String EXTRA_FILENAME =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
    
	static final public String EXTRA_MAX_AGE_MILLISECS =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    static final public String EXTRA_SAVE_AFTER_EXPANDING =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    static final public String EXTRA_FILES_RES_ID =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
    
    static final public String EXTRA_TITLES_RES_ID =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
    
    static final public String EXTRA_DESCRIPTIONS_RES_ID =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    static final public String EXTRA_TRACK_TYPES_RES_ID =
    	"com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

    static void setCurrentPlaylist(Playlist currentPlaylist) {
    	Audioplayer_1584296855_d345c8d8b0_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
	/**
	 * Builds a LOAD request with a max age of 0, which turns off the staleness check in
	 * loadPlaylist, so a saved copy is accepted whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(
				ACTION_LOAD, null, context,
				Audioplayer_1584296855_d345c8d8b0_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);	
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; the stored string goes through valueOf, so
	 * it must be the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = ctxWrapper.getSharedPreferences(
				STATUS_PREFS_NAME, MODE_PRIVATE);
		if (settings != null &&
				settings.contains(STATUS_PREFS_STATUS)) {
        	playlistStatus = PlaylistStatus.valueOf(
        				settings.getString(STATUS_PREFS_STATUS, 
        				PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus playlistStatus = readStatus(ctxWrapper);
		return playlistStatus == PlaylistStatus.LOADING 
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts here as well because an expand request can end with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus playlistStatus = readStatus(ctxWrapper);
		return playlistStatus == PlaylistStatus.SAVING 
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}
	
	public Audioplayer_1584296855_d345c8d8b0_PlaylistManager() {
        super("Audioplayer_1584296855_d345c8d8b0_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * IntentService delivers each intent here on the main thread before queueing it, so a cancel
	 * takes effect while another request is still running in onHandleIntent instead of waiting
	 * behind it; the intent is still passed on and later reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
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
	public void onDestroy() {
		// A loader in use for saving is left alone so a running save is not marked cancelled; only
		// a running or pending load or expansion is stopped.
		if (status != PlaylistStatus.SAVING &&
			loader != null &&
			(loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null &&
			(expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
        	String action = intent.getAction();
        	
        	//
        	// Load a playlist
        	//
        	
        	if (ACTION_LOAD.equals(action)) {
        		// LOADING is set before validation so any failure below overwrites it with a
        		// specific error status.
        		setStatus(PlaylistStatus.LOADING);
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Without the extra the limit is 86400000 ms, one day; createLoadIntent passes 0
        		// instead.
        		long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
        				86400000L);
        		
        		if (filename == null || "".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
        			return;
        		}
        		
        		Playlist playlist = loadPlaylist(filename, maxAge);
        		// Cancellation wins over any result: even a playlist that did load is dropped and
        		// reported as CANCELLED_LOADING.
        		if (cancelled ||
        			(loader != null && loader.isCancelled()) ||
        			(expander != null && expander.isCancelled())) {
       				setStatus(PlaylistStatus.CANCELLED_LOADING);
       				broadcastError(filename, null);
       				
       				return;
        		}
        		
        		// On success the player service is told first, then listeners, and
        		// broadcastPlaylistLoaded stores the playlist as current. A null result means
        		// loadPlaylist already set STALE, NOT_FOUND or ERROR_LOADING, and that status
        		// travels in the not-loaded broadcast.
        		if (playlist != null) {
        			AudioService.onPlaylistLoaded(playlist);
        			broadcastPlaylistLoaded(playlist, filename);
        		} else {
        			broadcastPlaylistNotLoaded(filename);
        		}
        		
        		
        		return;
        	}
        	
        	//
        	// Expand the loaded playlist using the specified resources
        	//
        	
        	if (ACTION_EXPAND.equals(action)) {
        		
        		setStatus(PlaylistStatus.EXPANDING);
        		
        		// Expansion works on whatever playlist the last load, expand or setCurrentPlaylist
        		// call left behind.
        		Playlist pl = Audioplayer_1584296855_d345c8d8b0_PlaylistManager.currentPlaylist;
        		if (pl == null) {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        			return;
        		}
        		String playlistId = pl.id;
        		
        		// Each resource id defaults to 0 when its extra is absent, so the caller must
        		// supply all four string arrays.
        		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Saving needs the flag set and a non-empty filename; a null filename passes this
        		// test, but savePlaylist then reports ERROR_SAVING.
        		boolean bSave = !"".equals(filename) && 
        				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        		
        		Playlist psl = null;
        		if (cancelled) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, pl.id);
        			return;
        		} else if (pl != null) {
        			Resources rsrcs = getResources();
        			if (rsrcs != null) {
                		expander = new Playlist.PlaylistExpander(
                				pl.id, pl.title);
                		
                		if (expander != null) {
                			String[] files = rsrcs.getStringArray(filesResId);
                			String[] titles = rsrcs.getStringArray(titlesResId);
                			String[] descs = rsrcs.getStringArray(descsResId);
                			String[] trackTypes = rsrcs.getStringArray(trackTypesResId);
                			
                			// The expander receives the current playlist's id, title, description,
                			// image URL, author and link along with the four arrays.
                			expander.description = pl.description;
                			expander.imageUrl = pl.imageUrl;
                			expander.author = pl.author;
                			expander.link = pl.link;
                			
                			psl = expander.expand(
                					files, titles, descs, trackTypes).build();
                		}
        			}
        		}

       			// A cancel that arrives while expand() runs is detected here and its result is
       			// discarded.
       			if (expander != null && expander.isCancelled()) {
       				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
       				broadcastError(null, playlistId);
       				return;
       			}
        		
        		// EXPANDED is recorded and broadcast before the optional save, which then moves
        		// the status on to SAVING and then SAVED or ERROR_SAVING.
        		if (psl != null) {
        			setStatus(PlaylistStatus.EXPANDED);
             		AudioService.onPlaylistExpanded(psl);
            		
            		broadcastPlaylistExpanded(psl);
            		
            		if (bSave) {
           				savePlaylist(psl, filename);
            		}
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
   				    broadcastError(null, playlistId);
        		}
        		
        		return;
        	}
        	
        	//
        	// Save the current playlist using the specified filename
        	//
        	
        	if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		// SAVE always writes the current playlist; a null playlist or null or empty
        		// filename ends in ERROR_SAVING.
        		Playlist pl = Audioplayer_1584296855_d345c8d8b0_PlaylistManager.currentPlaylist;
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
        		savePlaylist(pl, filename);
        		return;
        	}
        	
        	//
        	// Cancellation itself is handled in onStartCommand
        	//
        	
        	if (ACTION_CANCEL.equals(action)) {
        		
        		return;
        	}
        }
    }

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();
		if (null == loader) {
			return pl;
		}
		
		try {
			// The time is taken before loading, so age is measured from the start of the request.
			// Example: a stored timestamp of 1,000 and a start time of 5,000 give an age of 4,000
			// ms, fresh under the one-day default; a timestamp later than the start gives a
			// negative age and counts as STALE, but only when maxAge is above 0.
			long currentTimeMillis = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled load returns null without changing the status, leaving the caller's
			// check to set CANCELLED_LOADING.
			if (loader.isCancelled() || loader.isFailed()) {
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return pl;
			}
			
			long age = currentTimeMillis - loader.timestamp;
			if (maxAge > 0 && (age < 0 || age > maxAge) ) {
				setStatus(PlaylistStatus.STALE);
				return pl;
			}
			
			pl = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return pl;
	}
	
	private void savePlaylist(Playlist pl, String filename) {
		if (pl == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Because the status is SAVING at this point, onDestroy does not cancel this loader.
		loader = new Playlist.PlaylistLoader(pl);
		if (null == loader) {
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
	 * Each status change goes both to the field, read by the broadcasts, and to preferences, read
	 * by the static queries.
	 */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(STATUS_PREFS_STATUS, status);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
    	i.setAction(BROADCAST_ERROR);
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	// The status at send time tells receivers which step failed.
    	i.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		i.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	localBroadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
    	i.setAction(BROADCAST_PLAYLIST_SAVED);
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	i.putExtra(EXTRA_FILENAME, filename);
  	
    	localBroadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent i = new Intent();
    	i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	i.putExtra(EXTRA_STATUS, status.name());
    	i.putExtra(EXTRA_FILENAME, filename);
    	
    	localBroadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent i = new Intent();
	    	i.setAction(BROADCAST_PLAYLIST_LOADED);
	    	i.addCategory(Intent.CATEGORY_DEFAULT);
	    	
	    	// Storing the playlist here is what makes it current for later EXPAND and SAVE
	    	// requests.
	    	currentPlaylist = playlist;
	    	
	    	i.putExtra(EXTRA_FILENAME, filename);
	    	
	    	i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	
	    	localBroadcaster.sendBroadcast(i);
		}
	}

	private void saveStatus(String key, PlaylistStatus statusValue) {
		SharedPreferences settings = getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
			    editor.putString(key, statusValue.name());
			    // commit writes synchronously on the calling thread, so readStatus sees the new
			    // value as soon as setStatus returns.
			    editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent i = new Intent();
	    	i.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    	i.addCategory(Intent.CATEGORY_DEFAULT);
	    	
	    	// Replaces the current playlist with the expanded one.
	    	currentPlaylist = playlist;

	    	i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	
	    	localBroadcaster.sendBroadcast(i);
		}
		
	}	
}
