/*
 * Runs playlist work on an IntentService worker thread, one request at a time: loading a saved
 * playlist file, expanding the current playlist from four string-array resources, and saving a
 * playlist to a file. onHandleIntent picks the work by intent action, and the outcome goes out as
 * a local broadcast. Every status change is also written to private SharedPreferences, so other
 * components can query progress through the static helpers without binding. Cancel requests are
 * caught in onStartCommand on the main thread, where they set a flag and cancel the active loader
 * or expander; the worker checks both after each step. The static currentPlaylist is shared across
 * instances: expand and save read it, and a successful load or expand replaces it.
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

public class Audioplayer_1584293969_be212073ed_PlaylistManager extends IntentService {
	/**
	 * Action names, and the broadcast names below, all begin with the string returned by
	 * getActionPrefix, so a receiver can match any of them by that prefix.
	 */
	private static final String LOAD_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.action.LOAD";
	private static final String EXPAND_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.action.EXPAND";
	private static final String SAVE_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.action.SAVE";
	private static final String CANCEL_EXPANDING_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app process get them.
	 */
	private static final String PLAYLIST_LOADED_BROADCAST = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use a shorter prefix than the actions and do not start with getActionPrefix.
	 */
	private static final String PARAM_FILE_NAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	private static final String PARAM_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PARAM_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	private static final String PARAM_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PARAM_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	private static final String PARAM_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PARAM_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PARAM_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PARAM_SAVE_AFTER = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file with a single key, PREF_STATUS, which holds the enum name of the latest
	 * status written by setStatus.
	 */
	private static final String PREFERENCES = "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Used only when a load intent has no PARAM_MAX_AGE_MILLISECS extra; createLoadIntent always
	 * sets 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Local broadcast manager used to send the playlist manager's broadcasts.
	 */
	private LocalBroadcastManager localBroadcaster;

	/**
	 * The current status of the playlist manager.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Currently loaded playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The playlist expander.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The playlist loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Set once a cancel request has been received.
	 */
	private volatile boolean cancelled;

	/**
	 * The in-memory status starts as UNKNOWN, and the stored preference does not change until the
	 * first setStatus call.
	 */
	public Audioplayer_1584293969_be212073ed_PlaylistManager() {
		super("Audioplayer_1584293969_be212073ed_PlaylistManager");

		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Builds an explicit load intent with a max age of 0, so loadPlaylist skips the staleness
	 * check and accepts a saved file of any age.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1584293969_be212073ed_PlaylistManager.class);
		intent.putExtra(PARAM_FILE_NAME, fileName);
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN while the key is absent; saveStatus writes enum names, so valueOf maps the
	 * stored string back to the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = wrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		return sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)
				? PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())) : defaultStatus;
	}

	/**
	 * Matches the start of every action and broadcast string above, but not the extra keys.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev5820.app630003.Audioplayer_1584293969_be212073ed.PlaylistManager.";
	}

	/**
	 * Sets the playlist that EXPAND_ACTION and SAVE_ACTION will use next.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status rather than the field, so they show the latest setStatus
	 * made by any instance of the service.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created before any intent is handled, because every broadcast method sends through it.
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// During a save the loader is the one writing the file, so it is left running; a pending
		// or running load is marked CANCELLED instead.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// A pending or running expansion is cancelled whatever the status.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// This runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is already running on the worker. The intent still goes to super and is
		// queued, and onHandleIntent then ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_EXPANDING_ACTION.equals(action)) {
				cancelled = true;
				
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				// Asks the service to stop, which leads to onDestroy and its own cancellation of
				// the loader and expander.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {			
			final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
            	// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
            	// read.
            	setStatus(PlaylistStatus.LOADING);
            	
        		final String fileName = intent.getStringExtra(PARAM_FILE_NAME);	
        		final long maxAge = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        		// If the file name is null, the error broadcast carries no file-name extra.
        		if (fileName == null || "".equals(fileName)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(fileName, null);
        		} else {
        			final Playlist pl = loadPlaylist(fileName, maxAge);
        			// A cancel from any of the three sources overrides a loaded result, even when
        			// pl is not null.
        			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
        				broadcastError(fileName, null);
        			} else if (pl != null) {
        				// When this runs, loadPlaylist has set FRESH. AudioService is told before
        				// listeners, and broadcastPlaylistLoaded also makes pl the
        				// currentPlaylist.
        				AudioService.onPlaylistLoaded(pl);
        				broadcastPlaylistLoaded(pl, fileName);
					} else {
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers tell the cause apart by this status name.
						broadcastIntent.putExtra(PARAM_STATUS, status.name());
						broadcastIntent.putExtra(PARAM_FILE_NAME, fileName);
						localBroadcaster.sendBroadcast(broadcastIntent);
					}
        		}
            	
            } else if (EXPAND_ACTION.equals(action)) {
            	// EXPANDING is set before the null check, so it also shows up briefly when no
            	// playlist is loaded.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	final Playlist pl = currentPlaylist;
            	if (pl == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        			return;
            	}
            	final String plId = pl.id;
            	// The caller must supply all four array ids; a missing extra gives 0, which
            	// getStringArray cannot resolve.
            	final int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
            	final int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);

            	final String fileName = intent.getStringExtra(PARAM_FILE_NAME);
            	// A null file name passes this check. With the flag set, saveAfter is then true
            	// and savePlaylist reports ERROR_SAVING.
            	final boolean saveAfter = !"".equals(fileName) && intent.getBooleanExtra(PARAM_SAVE_AFTER, false);
            	
            	Playlist psList = null;
            	// A cancel that arrives before expansion starts ends the request here and gives
            	// the playlist id to receivers.
            	if (cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, pl.id);
        			return;
            	} else {
                	final Resources resources = getResources();
                	if (resources != null) {
                		// Stored in the field so onStartCommand and onDestroy can cancel it
                		// partway through an expansion.
                		expander = new Playlist.PlaylistExpander(pl.id, pl.title);
                		if (expander != null) {
	                		final String[] fileNames = resources.getStringArray(filesResId);
	                		final String[] titles = resources.getStringArray(titlesResId);
	                		final String[] descriptions = resources.getStringArray(descriptionsResId);
	                		final String[] trackTypeIds = resources.getStringArray(trackTypesResId);

	                		final Playlist.PlaylistExpander playlistExpander = expander;
	                		// Gives the expander the source playlist's id and title prefixes and
	                		// suffixes.
	                		playlistExpander.idPrefix = pl.idPrefix;
	                		playlistExpander.titlePrefix = pl.titlePrefix;
	                		playlistExpander.idSuffix = pl.idSuffix;
	                		playlistExpander.titleSuffix = pl.titleSuffix;
	                		psList = playlistExpander.expand(fileNames, titles, descriptions, trackTypeIds).build();
                		}
                	}
            	}
				// Cancellation is checked after expand, so a list built by a cancelled expander is
				// thrown away.
				if (expander != null && expander.isCancelled()) {
	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, plId);
				} else if (psList != null) {
	            	// EXPANDED is stored before AudioService and listeners are notified.
	            	// broadcastPlaylistExpanded also makes the expanded list the currentPlaylist.
	            	setStatus(PlaylistStatus.EXPANDED);
	            	
            		// AudioService and listeners both get the expanded playlist.
            		AudioService.onPlaylistExpanded(psList);
	            	
            		if (psList != null) {
            			broadcastPlaylistExpanded(psList);
					}

            		// After this, the final status is SAVED or ERROR_SAVING rather than EXPANDED.
            		if (saveAfter) {
            			savePlaylist(psList, fileName);
					}
	            	
            	} else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, plId);
            	}
            } else if (SAVE_ACTION.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	
        		final String fileName = intent.getStringExtra(PARAM_FILE_NAME);
        		// Saves whatever currentPlaylist holds now, which may be a list from an earlier
        		// load or expand, or one set through setCurrentPlaylist.
        		savePlaylist(currentPlaylist, fileName);
            	
            } else if (CANCEL_EXPANDING_ACTION.equals(action)) {
        		// cancelling is handled in onStartCommand
            }
        }
	}

	private void savePlaylist(Playlist pl, String fileName) {
		// A null playlist, or a null or empty file name, ends with ERROR_SAVING without touching
		// the loader.
		if (pl == null || fileName == null || "".equals(fileName)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
    	setStatus(PlaylistStatus.SAVING);		

    	// Replaces the loader field while the status is SAVING, which makes onDestroy leave this
    	// save alone.
    	loader = new Playlist.PlaylistLoader(pl);
		if (loader == null)
			return;
		
		try {
			loader.save(this, fileName);
	    	setStatus(PlaylistStatus.SAVED);
	    	broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
	    	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
    
	/**
	 * Returns null on every path except success, and the status shows why. After a cancel it stays
	 * LOADING, so the caller sees the cancel through loader.isCancelled(); a failed load gives
	 * ERROR_LOADING, an old file STALE, a missing file NOT_FOUND, and other IO errors
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return pl;

		try {
			// The age is measured from when the load started, not from when it finished.
			final long startInMillis = System.currentTimeMillis();
			loader.load(this, fileName);
			
			if (loader.isCancelled() || loader.isFailed()) {
				if (loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return pl;
			}
				
			// Example: start 10000, timestamp 4000, maxAge 5000 gives an age of 6000, which is
			// over 5000, so the playlist is STALE. A timestamp later than the start gives a
			// negative age and is also STALE. A maxAge of 0 or less skips the check.
			final long ageInMillis = startInMillis - loader.timestamp;
			if (maxAge > 0
					&&
					(ageInMillis < 0 || ageInMillis > maxAge))
			{
				setStatus(PlaylistStatus.STALE);
				return pl;
			}
			// The playlist is built only after the file has passed the cancel, failure and age
			// checks.
			pl = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);			
		} catch (FileNotFoundException fnfe) {
    		setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return pl;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		// The field and the stored value are updated together, so readStatus and broadcastError
		// give the same status.
		status = newStatus; 
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
		if (playlist == null)
			return;
		
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Success also replaces the shared playlist, so the next expand or save works on the
		// loaded one.
		currentPlaylist = playlist;		
		broadcastIntent.putExtra(PARAM_FILE_NAME, fileName);
		broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
		
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist == null)
			return;
		
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The expanded list replaces the source playlist, so expanding again starts from the
		// expanded list.
		currentPlaylist = playlist;		
		broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
		
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(PARAM_FILE_NAME, fileName);
		
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get the cause from the current status name; file name and playlist id are
		// added only when they are not null.
		broadcastIntent.putExtra(PARAM_STATUS, status.name());
		if (fileName != null)
			broadcastIntent.putExtra(PARAM_FILE_NAME, fileName);
		if (playlistId != null)
			broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling worker thread, so the new status can
				// be read as soon as setStatus returns.
				editor.commit();
			}
		}
	}
}
