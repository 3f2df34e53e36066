/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a saved playlist file and
 * rejects it if it is older than a max age, EXPAND builds a full playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. Results go out as local broadcasts
 * that carry the filename, the playlist id or the status name. Every status change is also written
 * to shared preferences, so other components can query it statically through readStatus. The
 * static currentPlaylist links the steps: LOAD and EXPAND set it, EXPAND and SAVE read it, so
 * EXPAND or SAVE needs an earlier successful LOAD, EXPAND or setCurrentPlaylist.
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

public class Audioplayer_1584295383_06c44e306c_PlaylistManager extends IntentService {
	
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584295383_06c44e306c.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584295383_06c44e306c.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";	
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";	
	
	private static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist; null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and cancellation must be visible across the two.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;	
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1584295383_06c44e306c_PlaylistManager() {
		super("Audioplayer_1584295383_06c44e306c_PlaylistManager");
	}
	
	// a max age of 0 disables the staleness check
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584295383_06c44e306c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// The explicit 0 replaces the one-day default that onHandleIntent uses when this extra is
		// absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {		
		super.onCreate();		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {	
				
		if (intent != null) {			
			final String action = intent.getAction();			
			// CANCEL is acted on here rather than in onHandleIntent because queued intents run one
			// at a time, so a cancel queued behind a running LOAD or EXPAND would only run after
			// that work had finished.
			if (ACTION_CANCEL.equals(action)) {				
				cancelled = true;				
				// stop the file loader
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}				
				// stop the expander
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();				
			}
		}	
		// The superclass still queues the intent, CANCEL included, and onHandleIntent later
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}	
	
	@Override
	protected void onHandleIntent(final Intent intent) {		
		
		if (intent != null) {			
			final String action = intent.getAction();			
			if (ACTION_LOAD.equals(action)) {								
				// mark as loading...
				setStatus(PlaylistStatus.LOADING);				
				// read and load the file	
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms applies only when the extra is missing.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); // one day
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loadPlaylist returns because a cancel can arrive from
					// onStartCommand mid-load; in that case loadPlaylist sets no status, so
					// LOADING is replaced here.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING.
					if (playlist == null) { // loading failed
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					} else {
						if (playlist != null) { // loading succeeded
							final Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);							
							// Stored before the audio service and receivers are told, so anything
							// reacting to the broadcast finds the new playlist through
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							// hand the loaded playlist to the audio service
							AudioService.onPlaylistLoaded(playlist);
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(i);
						}
					}
				} else {
					// Reached when the filename extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) { 				
				// mark as expanding...
				setStatus(PlaylistStatus.EXPANDING);
				// Read into a local once, so the id and metadata copied below all come from the
				// same playlist even if the static field changes.
				final Playlist tmpp = currentPlaylist;
				if (tmpp == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = tmpp.id;				
				// unmarshall intent
				final int resID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty filename disables saving; a null filename with the flag set still
				// reaches savePlaylist, which then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);				
				// expand the playlist from the resource arrays
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, tmpp.id);
					return;
				} else {
					final Resources x = getResources();
					if (x != null) {
						// Kept in the field so onStartCommand and onDestroy can cancel it while
						// expand runs.
						expander =
							new Playlist.PlaylistExpander(tmpp.id, tmpp.title);
						if (expander != null) {
							final String[] files = x.getStringArray(resID);
							final String[] titles = x.getStringArray(titlesResID);
							final String[] descriptions = x.getStringArray(descriptionsResID);
							final String[] trackTypes = x.getStringArray(trackTypesResID);						
							expander.description = tmpp.description;						
							expander.copyright = tmpp.copyright;
							expander.author = tmpp.author;
							expander.imageUrl = tmpp.imageUrl;							
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build(); 
						}
					}					
				}		
				// A cancel that arrives while expand runs is caught here, after the expander has
				// returned.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// hand the expanded playlist to the audio service
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// notify the listeners for the new playlist
					if (expandedPlaylist != null) {
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);							
						// Replacing currentPlaylist means a later SAVE writes the expanded
						// version.
						currentPlaylist = expandedPlaylist;						
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(i);
					}					
					// save after expanding
					if (saveAfterExpanding) {
						// Runs in the same worker call, so status moves from EXPANDED to SAVING to
						// SAVED or ERROR_SAVING, and receivers get EXPANDED before SAVED.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}                
			} else if (ACTION_SAVE.equals(action)) {				
				// mark as saving...
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever currentPlaylist holds at this moment; a null playlist ends
				// in ERROR_SAVING.
				final Playlist p = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {				
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * The status name is read from the field when the broadcast is sent, so every caller sets the
	 * status first.
	 */
	private void broadcastError(String filename, String playlistID) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);							
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);							
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * Assigns the shared loader field, so a cancel during a save reaches this loader; onDestroy
	 * leaves it alone while status is SAVING.
	 */
	private void savePlaylist(final Playlist p, String filename) {
		if (p == null || filename == null ||"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(p);
		if (loader == null) return;
	        	       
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
	 * Returns null without setting a status when the loader reports itself cancelled. Example:
	 * with maxAgeMillis 86,400,000 and a file timestamp 172,800,000 ms before now, the age exceeds
	 * the limit and the result is STALE; a timestamp later than now gives a negative age, which is
	 * also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist playlist = null;
		PlaylistStatus status;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return playlist;
		
		try {
			// Taken before loading, so the age does not include the time spent reading the file.
			final long currentTimeMillis = System.currentTimeMillis();
			loader.load(this, filename);
		  	if (!loader.isCancelled() && !loader.isFailed()) {
		  		final long ageMillis = currentTimeMillis - loader.timestamp;			
		  		if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) { 
		  			setStatus(PlaylistStatus.STALE);
		  			return playlist;
		  		}
		  		// read the file...			
			    playlist = loader.getPlaylist(this);
			    setStatus(PlaylistStatus.FRESH);
			} else if (loader.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
			return playlist;
		} catch (FileNotFoundException e) {
	        // This local status is assigned only in the catch blocks; the try path sets the field
	        // itself and returns.
	        status = PlaylistStatus.NOT_FOUND;
	    } catch (IOException e) {
		    e.printStackTrace();
		    status = PlaylistStatus.ERROR_LOADING;
		}
		
		setStatus(status);		
		return playlist;
	}

	@Override
	public void onDestroy() {
		// A loader held by a running save is not marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		final SharedPreferences pd = context.getSharedPreferences(PREFS_NAME, 0);
		if (pd != null && pd.contains(PREF_STATUS)) {
			final String v = pd.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(v);
		}
		return s;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(String name, PlaylistStatus status) {
		final SharedPreferences pd = getSharedPreferences(PREFS_NAME, 0);
		if (pd != null) {
			final SharedPreferences.Editor ed = pd.edit();
			if (ed != null) {
				ed.putString(name, status.name());
				// commit writes synchronously, so readStatus sees the new value once setStatus
				// returns.
				ed.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

}
