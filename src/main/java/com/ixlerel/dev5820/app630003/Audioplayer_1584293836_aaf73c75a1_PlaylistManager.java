/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the step by the intent's action. Each step records its progress in status, which
 * setStatus mirrors synchronously into private shared preferences, so other components can query
 * it through readStatus and the is... helpers. Outcomes go out as local broadcasts, and every
 * error broadcast carries the current status name, so status must be set before broadcastError is
 * called. The static currentPlaylist links the steps: load stores it, expand reads it as its
 * source and replaces it, and save writes it. Cancel requests are caught in onStartCommand on the
 * main thread, which flags the running loader or expander while the worker is still busy.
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

/*_
 * Background service for loading, saving and expanding playlists.
 * Results and errors are broadcast to local receivers; the current status is kept in shared preferences.
 */
public class Audioplayer_1584293836_aaf73c75a1_PlaylistManager extends IntentService
{
	/**
	 * Name of the preferences file holding the persisted status; readStatus and saveStatus must
	 * agree on it, or a stored status can no longer be read.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev5820.app630003.Audioplayer_1584293836_aaf73c75a1.PlaylistManager";
	
	private static final String PACKAGE_NAME	= "com.ixlerel.dev5820.app630003.Audioplayer_1584293836_aaf73c75a1.PlaylistManager";
	
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Every ACTION_ and broadcast constant below starts with this prefix, so a caller can match
	 * all of them by prefix.
	 */
	public static String getActionPrefix()
	{
		return PACKAGE_NAME + ".";
	}
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
	public static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = PACKAGE_NAME + ".broadcast.ERROR";
	
	public static final String EXTRA_PLAYLIST_ID		= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID		= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID		= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID	= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME			= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS	= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS				= "com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; used when a load intent carries no max-age
	 * extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a loaded file is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1584293836_aaf73c75a1_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored. The key is written only by saveStatus using
	 * name(), so valueOf finds the constant; any other value under the key would make valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			String status = prefs.getString(
					PREF_STATUS,
					PlaylistStatus.UNKNOWN.name());
			retVal = PlaylistStatus.valueOf(status);
		}
		return retVal;
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they report the last step
	 * recorded by any instance of the service; EXPANDING counts for both helpers.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	private LocalBroadcastManager broadcastManager;
	
	/*_ Playlist shared between requests */
	private static Playlist currentPlaylist;
	/**
	 * Static, so the playlist outlives a single service instance and is still there for the next
	 * request in the same process.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
	 * broadcastError and the NOT_LOADED broadcast report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request in onStartCommand; load checks it after loadPlaylist returns
	 * and expand checks it before building.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Keeps the field and the preferences in step; commit writes synchronously, so readStatus in
	 * another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
    private void saveStatus(String key, PlaylistStatus status)
    {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}
    }
	
	/**
	 * Kept in fields so onStartCommand and onDestroy, which run on the main thread, can cancel the
	 * running task; each new request replaces the previous object.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	public Audioplayer_1584293836_aaf73c75a1_PlaylistManager()
	{
		super("Audioplayer_1584293836_aaf73c75a1_PlaylistManager");
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set before the filename check so that the failure branch below can override it
				// with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives the one-day default; the 0 from createLoadIntent means no
				// age limit.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel can show up in three places: the service flag, the loader, or an
					// expander left from an earlier request; any of them discards the result even
					// if loading succeeded.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (playlist != null)
						{
							// Notify listeners that the playlist was loaded
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// currentPlaylist is set before AudioService is told and before the
							// broadcast goes out, so receivers calling getCurrentPlaylist see the
							// new playlist.
							setCurrentPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);
							
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcastManager.sendBroadcast(i);
						}
						else
						{
							// Notify listeners that the playlist was not loaded
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// loadPlaylist set this status: STALE, NOT_FOUND or ERROR_LOADING.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(i);
						}
					}
					else
					{
						// The status is set first because broadcastError sends the current status
						// name.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the playlist left by an earlier load or expand; without
				// one it fails at once with ERROR_EXPANDING and no ids in the broadcast.
				final Playlist sourcePlaylist = currentPlaylist;
				Playlist playlist = null;

				if (sourcePlaylist != null)
				{
					final String playlistId = sourcePlaylist.id;
					
					// Each id must name a string array resource; getStringArray throws
					// Resources.NotFoundException otherwise, including for the default 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean shouldSaveAfterExpand = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					else if (sourcePlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new Playlist.PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.title);
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Copies the remaining metadata from the source; the id and title
								// already went in through the constructor.
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.copyright = sourcePlaylist.copyright;
								playlistExpander.artwork = sourcePlaylist.artwork;
								
								playlist = playlistExpander
										.expand(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// A cancel that reaches the expander while expand runs takes priority over a
					// playlist that was built.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);						
						// This call receives the expanded playlist. currentPlaylist is replaced only
						// after it.
						AudioService.onPlaylistExpanded(playlist);
						final Playlist expandedPlaylist = playlist;
						
						// Notify listeners that the playlist was expanded
						Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						
						if (expandedPlaylist != null)
						{
							setCurrentPlaylist(expandedPlaylist);
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						
						// Automatically save the expanded playlist, if required
						if (shouldSaveAfterExpand)
						{
							// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, which
							// replaces EXPANDED in the stored status.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; if it is null, the request
				// ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * A null playlist or a null or empty filename, or an IOException from save, falls through to
	 * ERROR_SAVING and an error broadcast; only a successful save returns early with SAVED and a
	 * PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null)
			{
				return;
			}
			try
			{
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * On failure this returns null and leaves the reason in status: STALE, NOT_FOUND,
	 * ERROR_LOADING (also when the loader failed), or LOADING when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null)
		{
			try
			{
				long startTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					// Example: with a max age of 86,400,000 and a file timestamp 90,000,000 ms
					// before startTime, the age exceeds the limit, so the status is STALE and null
					// is returned. A negative age, meaning a timestamp later than startTime, is
					// stale as well, and a max age of 0 or less skips the check.
					long ageMillisecs = startTime - playlistStore.timestamp;
					if (maxAgeMillisecs > 0
							&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else if (playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Runs on the main thread as soon as an intent arrives, before queued intents are handled, so
	 * a cancel reaches the work already running on the worker. The cancel intent is still passed
	 * to super, so it is also queued and later reaches the empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (playlistStore != null) playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, and the loader is cancelled only during other
		// steps; the expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStore != null)
			{
				if (playlistStore.isPending() || playlistStore.isRunning())
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (playlistExpander != null)
		{
			if (playlistExpander.isPending() || playlistExpander.isRunning())
                playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * The filename and playlist id are added only when non-null, so receivers must cope with
	 * either one being absent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(i);
	}
}
