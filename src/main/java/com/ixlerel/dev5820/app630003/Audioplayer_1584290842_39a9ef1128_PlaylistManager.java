/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and announces each outcome through LocalBroadcastManager using the constants below. Every step
 * goes through setStatus. It keeps the status in a volatile field for the broadcasts and commits
 * it to shared preferences, so the static readStatus helpers can query it from any ContextWrapper.
 * Loaded and expanded playlists go into the static currentPlaylist, which later expand and save
 * requests read, and are passed to AudioService. A cancel request is handled in onStartCommand on
 * the main thread, so it can reach the loader or expander that a running request holds in its
 * fields.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev5820.app630003.Playlist.PlaylistExpander;
import com.ixlerel.dev5820.app630003.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1584290842_39a9ef1128_PlaylistManager extends IntentService {
	/**
	 * The ACTION_ and BROADCAST_ strings below begin with this text but are written out in full,
	 * so editing it here changes only what getActionPrefix returns.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.";
	/**
	 * Preferences file that holds the status under the STATUS key; saveStatus writes it and
	 * readStatus reads it.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	// Actions this IntentService can perform
	public static final String ACTION_LOAD = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.CANCEL";

	// Broadcasts for the above actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent with EXTRA_STATUS set to the status name at that moment, plus EXTRA_FILENAME or
	 * EXTRA_PLAYLIST_ID when the caller passes them non-null.
	 */
	public static final String BROADCAST_ERROR = "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.ERROR";
	// Extras for broadcasts
	public static final String EXTRA_FILENAME = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	// Extras for loading
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Extras for expanding
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only when EXTRA_FILENAME is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	

	// streaming version keeps playlist in the service
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onHandleIntent replaces loader and expander on the worker thread, while
	 * onStartCommand and onDestroy read them on the main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never cleared. After one cancel, each later load with a
	 * filename and each later expand with a current playlist handled by this instance reports
	 * cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Mirrors the last setStatus call. broadcastError and the not-loaded broadcast send its name,
	 * and onDestroy reads it so that a save is left running.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set in onCreate; the broadcast methods assume onCreate has already run.
	 */
	private LocalBroadcastManager broadcastManager;


	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public Audioplayer_1584290842_39a9ef1128_PlaylistManager() {
		super("Audioplayer_1584290842_39a9ef1128_PlaylistManager");
	}

	/**
	 * Returns null when the load is cancelled, is stale, is missing or fails. A file that is not a
	 * playlist gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		// Stored in the field before loading, so a cancel from onStartCommand or onDestroy can
		// mark this loader cancelled mid-load.
		loader = new PlaylistLoader();
		Playlist playlist = null;
		if (loader!=null) {
			try {
				// throws FileNotFound/IOException
				final long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled loader sets no status here; status stays LOADING and onHandleIntent
				// then turns it into CANCELLED_LOADING.
				if (! loader.isCancelled() && ! loader.isFailed()) {
					// Age runs back from the start of this load to the loader's timestamp. With
					// maxAgeMilliSecs 86,400,000 and a timestamp two days earlier, age is
					// 172,800,000, above the limit, so the status is STALE and null is returned. A
					// maxAgeMilliSecs of 0 or less skips the check; a negative age counts as stale
					// when the check is on.
					final long age = startTime - loader.timestamp;
					if (maxAgeMilliSecs > 0 && (age<0 || age>maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separately from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. Enum.valueOf throws IllegalArgumentException for
	 * a string that is not a PlaylistStatus name; saveStatus stores only status.name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME,0);
		if (prefs!=null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, status.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper c){
		return  PlaylistStatus.EXPANDING == readStatus(c);
	}
	
	/**
	 * These checks read the persisted status rather than the instance field, so they need only a
	 * ContextWrapper and reflect the last committed step.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c){
		final PlaylistStatus status = readStatus(c); 
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c){
		final PlaylistStatus status = readStatus(c); 
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}
	
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Sets the maximum age to 0, which turns off the staleness check; a load intent without this
	 * extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context c, final String filename) {
		final Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1584290842_39a9ef1128_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}
	
	/**
	 * A null playlist or a null or empty filename fails with ERROR_SAVING and an error broadcast.
	 * Otherwise a new loader wrapping the playlist writes it, and SAVED is broadcast on success.
	 */
	private void savePlaylist(final Playlist playlist, final String filename){
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Held in the loader field while status is SAVING, which onDestroy checks so that it
			// does not cancel a save.
			loader = new PlaylistLoader(playlist);
			if (loader!=null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}	
	}
	
	/**
	 * The preferences are committed synchronously, so readStatus sees the new value once this
	 * returns.
	 */
	private void setStatus(final PlaylistStatus status){
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	/**
	 * Sends the current status name, so every caller sets the failing status before calling it.
	 */
	private void broadcastError(final String filename, final String playlistId){
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit writes to storage before returning, blocking the worker thread until then.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,0);
		if (prefs!=null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}		
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
        // cancel current action if possible
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process. Only
	 * one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the maximum age is 24*60*60*1000 = 86,400,000 ms, one day.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000l);
				// A missing or empty filename skips loading; when the name is null, the error
				// broadcast carries no EXTRA_FILENAME.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					
					// load playlist (sets currentPlaylist for streaming version)
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// when cancelled, only report the cancellation instead of the result
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
						// This is checked after loading, so cancellation overrides even a loaded
						// playlist. The expander field still holds any earlier expand request's
						// expander, so its cancelled state also ends a load here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else	if (playlist != null) {
						if (playlist != null) {
							// For local broadcasts
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// update current playlist for streaming version
							currentPlaylist = playlist;
							// currentPlaylist already holds the new playlist when AudioService is
							// notified.
							AudioService.onPlaylistLoaded(playlist);
							
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(localIntent);
						}
					} else {
						// Reached when loadPlaylist returned null without cancellation.
						final Intent intent1 = new Intent();
						intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// EXTRA_STATUS tells receivers which outcome it was: STALE, NOT_FOUND or
						// ERROR_LOADING.
						intent1.putExtra(EXTRA_STATUS, status.name());
						intent1.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intent1);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// The persisted EXPANDING status is what isExpanding and the other static checks
				// report while this branch runs.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// streaming version polls the global variable
				final Playlist oldPlaylist = currentPlaylist; 
				// Expanding needs a loaded playlist; without one, the error broadcast carries
				// neither a filename nor a playlist id.
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String oldPlaylistId = oldPlaylist.id;
				// Each resource id defaults to 0 when its extra is absent, and
				// Resources.getStringArray throws NotFoundException for an id that does not exist,
				// so all four extras are required.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename rules out saving. A null filename still reads the flag, and
				// savePlaylist then fails with ERROR_SAVING.
				final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// Only a cancel that arrived before this point is seen here; one arriving during
				// expansion is caught below through expander.isCancelled.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				} else if (oldPlaylist != null){
					final Resources res = getResources();
					if (res != null) {
						// Stored in the field first, so onStartCommand or onDestroy can cancel it
						// while expand runs.
						expander = new PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
						if (expander!=null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] types = res.getStringArray(typesResId);
							// The new playlist keeps the old one's URL, thumbnail, album-art and
							// cover-art prefixes.
							expander.urlPrefix = oldPlaylist.urlPrefix;
							expander.thumbnailPrefix = oldPlaylist.thumbnailPrefix;
							expander.albumArtPrefix = oldPlaylist.albumArtPrefix;
							expander.coverArtPrefix = oldPlaylist.coverArtPrefix;
							playlist = expander.expand(files, titles, descriptions, types).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					// the expander may have been stopped while expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// replaced by it.
					AudioService.onPlaylistExpanded(playlist);
					
					// broadcast expanded playlist
					if (playlist != null) {
						// For local broadcasts
						final Intent intent1 = new Intent();
						intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						
						// update current playlist for streaming version
						currentPlaylist = playlist;
						
						// The broadcast carries only the id; the playlist itself is in
						// currentPlaylist, set just above.
						intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(intent1);
					}
					
					// Saving happens after the EXPANDED broadcast, so the status moves on to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding){
						savePlaylist(playlist, filename);
					}
				} else {
					// Reached when getResources returned null or expansion built no playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
			
			} else if (ACTION_SAVE.equals(action)){
				// Saves whatever currentPlaylist holds when this request runs; the cancelled flag
				// is not consulted.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;// streaming version polls the global variable
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				
			} else if (ACTION_CANCEL.equals(action)){
				// Handled in onStartCommand()
			}
		}
	}

	/**
	 * This method is invoked to allow the service to handle start commands.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, which lets a cancel act on the
		// request running now instead of waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// a cancelled flag for the entire queue AND loader/expander
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The cancel intent is still passed to super and queued, and onHandleIntent
				// ignores it there.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
