package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles load, expand, save and cancel intents. Work runs one intent at a time on the
 * IntentService worker thread. Results go out as local broadcasts. Each status change is also
 * written to shared preferences, so the static readers below can see it from other components.
 */
public class Audioplayer_1584299552_a92f8c4d43_PlaylistManager extends IntentService {	
	private static final String KEY_STATUS = "STATUS";

	private static final String PACKAGE_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584299552_a92f8c4d43";
	private static final String PLAYLIST_MANAGER_KEY = PACKAGE_NAME + ".PlaylistManager";

	private static final String ACTION_LOAD = PLAYLIST_MANAGER_KEY + ".action.LOAD";
	private static final String ACTION_EXPAND = PLAYLIST_MANAGER_KEY + ".action.EXPAND";
	private static final String ACTION_SAVE = PLAYLIST_MANAGER_KEY + ".action.SAVE";
	private static final String ACTION_CANCEL = PLAYLIST_MANAGER_KEY + ".action.CANCEL";

	private static final String PLAYLIST_LOADED_BROADCAST = PLAYLIST_MANAGER_KEY + ".broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = PLAYLIST_MANAGER_KEY + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = PLAYLIST_MANAGER_KEY + ".broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = PLAYLIST_MANAGER_KEY + ".broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = PLAYLIST_MANAGER_KEY + ".broadcast.ERROR";

	/**
	 * Extra keys use a different base than actions and broadcasts, so getActionPrefix does not
	 * cover them.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader; 
    private volatile Playlist.PlaylistExpander playlistExpander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;    
    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist;
    
    
    /**
     * Creates a PlaylistManager Intent to
     * load the playlist specified by fileName.
     *
     * @param context the context that sends the Intent
     * @param fileName the file name of the playlist
     */  
    static Intent createLoadIntent(Context context, String fileName) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584299552_a92f8c4d43_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	// A max age of 0 accepts a playlist of any age. Putting it explicitly overrides the
    	// one-day default read in onHandleIntent.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }


    /**
     * Loads a playlist with the given fileName.
     * Stores the loading status.
     * 
     * @param fileName the file name of the playlist to load
     * @param maxAgeMilliSecs the max age in millisecs, 0 for any age
     * @return the playlist
     */;
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
    	playlistLoader = new Playlist.PlaylistLoader();
    	if(playlistLoader != null){
    		try {
    			// Taken before loading, so the age is measured from the start of the load.
    			long now = System.currentTimeMillis(); 
    			playlistLoader.load(this, fileName);
    			// On cancel the status is left as the caller set it (LOADING), on failure it becomes
    			// ERROR_LOADING, and null is returned.
    			if(playlistLoader.isCancelled() || playlistLoader.isFailed()){
    				// cancelled or failed, no playlist
    				if (playlistLoader.isFailed()) {setStatus(PlaylistStatus.ERROR_LOADING);}
    			} else {
    				long loadersAge = now - playlistLoader.timestamp;
    				// Example: now = 10000, timestamp = 4000, max = 5000 gives an age of 6000,
    				// which is STALE. A negative age, where the timestamp is after now, is also
    				// STALE.
    				if (maxAgeMilliSecs > 0 && (loadersAge < 0 || loadersAge > maxAgeMilliSecs)) {
    					setStatus(PlaylistStatus.STALE);
    				} else {
    					playlist = playlistLoader.getPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    				}
    			}
    			
			} catch (FileNotFoundException e) {
				// Returns null with NOT_FOUND; the caller passes this status on in the not-loaded
				// broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);	
			} catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
    	}
		return playlist;
    }
    
    /**
     * Reads the playlistManager status stored as preference.
     * @return the status
     */;
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
		          PLAYLIST_MANAGER_KEY, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String name = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored name must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	

    
	/* Constructor */
    public Audioplayer_1584299552_a92f8c4d43_PlaylistManager() {
        // The name is used for the worker thread.
        super("Audioplayer_1584299552_a92f8c4d43_PlaylistManager");
    }

	/**
	 * Prefix shared by the action and broadcast names, for example "...PlaylistManager." +
	 * "action.LOAD".
	 */
	public static String getActionPrefix()
	{
		return PACKAGE_NAME + ".PlaylistManager.";
	}

	/**
	 * Returns the current playlist.
	 * @return the current playlist
	 */;
	static Playlist getCurrentPlaylist() {	
		return currentPlaylist;
	}
	
	/**
	 * Sets the current playlist.
	 */;
	static void setCurrentPlaylist(Playlist playlist) {	
		currentPlaylist = playlist;
	}

    
	/**
	 * Returns whether a playlist is expanding or not.
	 * @param contextWrapper the context
	 * @return true if the status is expanding
	 */;
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
    /**
     * Returns whether a playlist is loading or not.
     * @param contextWrapper the context
     * @return true if a playlist is loading or expanding
     */;
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stat = readStatus(contextWrapper);
        return (stat == PlaylistStatus.LOADING ||  stat == PlaylistStatus.EXPANDING);
    }
    
	/**
	 * Returns whether a playlist is saving or not.
	 * @param contextWrapper the context
	 * @return true if a playlist is saving or expanding
	 */;
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
	    PlaylistStatus stat = readStatus(contextWrapper);
	    return (stat == PlaylistStatus.SAVING ||  stat == PlaylistStatus.EXPANDING);
	}
    
    
	
    /**
     * Cancels loading and expanding when ACTION_CANCEL intent received.
     */;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {   
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set on the main thread while the worker may be busy. It stays set for the rest
                // of this service instance, and onHandleIntent checks it.
                cancelled = true;;
                if (playlistLoader != null) {playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;}
                if (playlistExpander != null) {playlistExpander.cancel();}    	        
                stopSelf();
            }
        }
        // The cancel intent is still passed to super. It is queued and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }   

    
    /**
     * Caches the broadcast manager. Called when the service is created.
     */;
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);;
    }
    
    /**
     * Cancels loading or expanding. Called when the service is destroyed.
     */;
    @Override
    public void onDestroy() {
        // cancel all running loading or expanding tasks
        if (status != PlaylistStatus.SAVING) {
        	// Skipped while SAVING because playlistLoader then holds the loader that is doing the
        	// save (see savePlaylist).
        	if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
    	}
    	if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
    		playlistExpander.cancel();
    	}
        super.onDestroy();
    }


    /**
     * Saves a playlist with the given fileName.
     *
     * @param playlist the playlist to save
     * @param fileName the file name to save the playlist at
     *
     * Sends broadcasts on saving status
     */;
    private void savePlaylist(Playlist playlist, String fileName) {
    	// A null playlist, or a null or empty file name, falls through to ERROR_SAVING and an
    	// error broadcast.
    	if (playlist != null && fileName != null && !("".equals(fileName))) {
        	setStatus(PlaylistStatus.SAVING);
        	playlistLoader = new Playlist.PlaylistLoader(playlist); 
    		if (playlistLoader != null) {
    			try {
    				playlistLoader.save(this, fileName);
    				setStatus(PlaylistStatus.SAVED);
    				broadcastPlaylistSaved(fileName);
    				// Returns to skip the error path. An IOException falls through to
    				// ERROR_SAVING.
    				return;
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
    }

	
    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent == null) {return;};
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {        	
           	setStatus(PlaylistStatus.LOADING);
           	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent; createLoadIntent always
            // puts 0.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
            		(DateUtils.DAY_IN_MILLIS));
        	if (fileName == null || "".equals(fileName)) {
               	setStatus(PlaylistStatus.ERROR_LOADING);
               	broadcastError(fileName, null);
        		return;
        	}
            Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
        	// Checked after loading because a cancel can arrive from the main thread during the
        	// load. CANCELLED_LOADING overrides whatever status loadPlaylist set, even when a
        	// playlist was built.
        	if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
        		// loading cancelled
               	setStatus(PlaylistStatus.CANCELLED_LOADING);
               	broadcastError(fileName, null);
        		return;
        	}
        	if(playlist == null){
                Intent response = new Intent();
                response.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                response.addCategory(Intent.CATEGORY_DEFAULT);
                // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                response.putExtra(EXTRA_STATUS, status.name());
                response.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.sendBroadcast(response);
        		return;
        	}
        	if(playlist != null){
                Intent response = new Intent();
                response.setAction(PLAYLIST_LOADED_BROADCAST);
                response.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before broadcasting, so receivers calling getCurrentPlaylist see the new
                // playlist.
                setCurrentPlaylist(playlist);
                AudioService.onPlaylistLoaded(playlist);
                response.putExtra(EXTRA_FILENAME, fileName);
                response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(response);
        	}
        } else if (ACTION_EXPAND.equals(action)) {
          	setStatus(PlaylistStatus.EXPANDING);
        	Playlist playlist = getCurrentPlaylist();
        	Playlist expandedPlaylist = null;
        	String playlistId = null;;
        	String fileName = null;
        	boolean saveAfterExpanding = false;
        	if (playlist != null) {
        		playlistId = playlist.id;
            	// The resource ids default to 0. Resources.getStringArray throws NotFoundException
            	// for an id that does not exist.
            	final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// Saving needs a non-empty file name. A null file name still passes this test, and
            	// savePlaylist then reports ERROR_SAVING.
            	saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);	
           		if (cancelled) {
           			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
           			broadcastError(null, playlist.id);
           			return;
           		} else if (playlist != null) {
        			final Resources resources = getResources();
        			if (resources != null) {
        				playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        				if (playlistExpander != null) {
        					final String[] files = resources.getStringArray(filesArrayId);
            				final String[] titles = resources.getStringArray(titlesArrayId);
            				final String[] descriptions = resources.getStringArray(descriptionsArrayId);
            				final String[] trackTypes = resources.getStringArray(trackTypesArrayId);					
        					// Playlist metadata is copied from the current playlist before the
        					// tracks are added and the result is built.
        					playlistExpander.creator = playlist.creator;
        					playlistExpander.info = playlist.info;
        					playlistExpander.annotation = playlist.annotation;
        					playlistExpander.image = playlist.image;
        					expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
        				}
        	        }
        			
        		}
        	} else if (playlist == null) {
               	setStatus(PlaylistStatus.ERROR_EXPANDING);
               	broadcastError(null, null);
        		return;
         	}           	
    		if ((playlistExpander != null && playlistExpander.isCancelled()) ) {
               	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               	broadcastError(null, playlistId);
        		return;
    		}
        	if(expandedPlaylist == null){
               	setStatus(PlaylistStatus.ERROR_EXPANDING);
               	broadcastError(null, playlistId);
        	} else {
               	setStatus(PlaylistStatus.EXPANDED);
            	// AudioService gets the expanded playlist, and the broadcast below carries the
            	// expanded playlist's id.
            	AudioService.onPlaylistExpanded(expandedPlaylist);
               	if(expandedPlaylist != null){
                    Intent response = new Intent();
                    response.setAction(PLAYLIST_EXPANDED_BROADCAST);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the current playlist before broadcasting, so receivers read the
                    // expanded one.
                    setCurrentPlaylist(expandedPlaylist);
                    response.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(response);
               	}
        	}
        	// The save runs after the expanded broadcast; status then moves to SAVING and then
        	// SAVED or ERROR_SAVING.
        	if(expandedPlaylist != null && saveAfterExpanding) {
        		savePlaylist(expandedPlaylist, fileName);
        	}
        } else if (ACTION_CANCEL.equals(action)) {
        	// handled in onStartCommand
        } else  if (ACTION_SAVE.equals(action)) {
           	setStatus(PlaylistStatus.SAVING);
        	final String fileName = intent.getStringExtra(EXTRA_FILENAME);  
                // A null current playlist leads to ERROR_SAVING and an error broadcast.
                savePlaylist(getCurrentPlaylist(), fileName);
        }
    }


    private void broadcastError(String fileName, String playlistId) {        
        Intent response = new Intent();
        response.setAction(ERROR_BROADCAST);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the failure reason from EXTRA_STATUS. The file name and playlist id are
        // added only when they are non-null.
        response.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {response.putExtra(EXTRA_FILENAME, fileName);}
        if (playlistId != null) {response.putExtra(EXTRA_PLAYLIST_ID, playlistId);}               
        broadcastManager.sendBroadcast(response);
	}
    
    private void broadcastPlaylistSaved(String fileName) {        
        Intent response = new Intent();
        response.setAction(PLAYLIST_SAVED_BROADCAST);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_FILENAME, fileName);              
        broadcastManager.sendBroadcast(response);
	}
    
    /**
	 * Sets the playlistManager status and caches it as preference.
	 *
	 */;
	/**
	 * The field and the preference are both updated, so in-process code and readStatus callers
	 * agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(KEY_STATUS, status);
	}

    
    private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		        editor.putString(key, status.name());
		        // commit writes synchronously on the worker thread, so the status is stored before
		        // the next step runs.
		        editor.commit();				
			}
		}
	}
}
