/*
 * Background service that loads, expands and saves playlists in response to intents, and reports
 * each outcome through local broadcasts. onHandleIntent handles one queued intent at a time on a
 * worker thread, while onStartCommand and onDestroy run on the main thread and cancel the running
 * loader or expander through shared volatile fields. Every status change goes through setStatus,
 * which keeps it in memory for broadcast extras and writes it to shared preferences, so static
 * helpers such as isLoadingOrExpanding can query it without a service instance. The static
 * currentPlaylist is the hand-off point: load and expand replace it, while expand and save read
 * it.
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

public class Audioplayer_1584299778_b5b9a2fe44_PlaylistManager extends IntentService
{
	/**
	 * Action names and the preferences file are built on PLAYER_PREFIX, but extra keys use only
	 * PACKAGE_PREFIX; getActionPrefix exposes the action prefix to receivers.
	 */
	private static final String PACKAGE_PREFIX = "com.ixlerel.dev5820.app630003.";
	private static final String PLAYER_PREFIX = PACKAGE_PREFIX + "Audioplayer_1584299778_b5b9a2fe44.";
	private static final String PREFERENCES_NAME = PLAYER_PREFIX + "PlaylistManager";
	private static final String ACTION_PREFIX = PLAYER_PREFIX + "PlaylistManager.";
	private static final String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * These fields are volatile because the worker thread assigns them during onHandleIntent while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance; the load and expand branches replace it
	 * and setCurrentPlaylist can set it from outside.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1584299778_b5b9a2fe44_PlaylistManager()
	{
		super("Audioplayer_1584299778_b5b9a2fe44_PlaylistManager");
	}

	static Intent createLoadIntent(Context context,
			String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1584299778_b5b9a2fe44_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so intents from here
		// accept a saved playlist of any age; intents without this extra get a one-day limit
		// instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing or unreadable, or when opening was cancelled or
	 * failed. Status is updated except in the cancelled case, where it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMillis)
	{
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try
			{
				// The clock is read before loading, so age is measured from when loading began.
				// Example: with a one-day limit of 86,400,000 ms and a timestamp 90,000,000 ms
				// old, age exceeds the limit, the status becomes STALE and null is returned. A
				// timestamp later than now gives a negative age, which also counts as stale.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed())
				{
					long age = now - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
					{
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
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
		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when the preferences hold no STATUS key, for example before any
		// service has run.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{ 
			String status = prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name());
			if (status != null && prefs.contains("STATUS"))
				result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX; 
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader holds the playlist being written, so it is not marked
		// cancelled; an expander is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING)
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted first so that isLoadingOrExpanding reports true while the
				// worker is busy.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400L * 1000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist that finished
					// loading before the cancel arrived is still discarded and reported as
					// CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || 
							(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before AudioService is given the
							// playlist and before the broadcast goes out, so any receiver that
							// calls getCurrentPlaylist sees the new one. The status stays FRESH,
							// as set in loadPlaylist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, 
									playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy is taken so that setCurrentPlaylist calls during expansion cannot
				// change which playlist is expanded.
				Playlist current = currentPlaylist; 
				if (current != null)
				{
					String playlistId = current.id;
					// Each of the four array ids falls back to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 
							0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME); 
					// An empty filename turns saving off. A null filename still passes this test;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(
						filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false); 
					Playlist playlist = null;
					// The flag is read once, so the later outcome branch can tell apart a cancel
					// seen before expanding from one the expander saw while running.
					boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, current.id);
					}
					else if (current != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(
									current.id,
									current.title);
							if (expander != null)
							{ 
								String[] filenames = 
									resources.getStringArray(filesResId);
								String[] titles = 
									resources.getStringArray(titlesResId);
								String[] descriptions = 
									resources.getStringArray(descriptionsResId);
								String[] trackTypes = 
									resources.getStringArray(trackTypesResId);
								// Title, album, artist and artwork URL are copied from the current
								// playlist onto the expander before it builds the result.
								expander.title = current.title;
								expander.album = current.album;
								expander.artist = current.artist;
								expander.artworkUrl = current.artworkUrl;
								playlist = expander.expand(filenames, titles, 
									descriptions, trackTypes).build();
							}
						}
					}
					if (cancelledBeforeExpanding)
					{
						// CANCELLED_EXPANDING was already reported above.
					}
					else if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
					else if (playlist != null)
					{
						// If a save follows, the status moves on from EXPANDED to SAVING and then
						// to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// This receives the expanded playlist. currentPlaylist is replaced just
						// below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, 
								playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// The save uses the static currentPlaylist, that is, whichever playlist was last
				// loaded, expanded or set.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist, 
						intent.getStringExtra(EXTRA_FILENAME)
					);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Writes the playlist through a new loader that replaces the loader field; with the status
	 * SAVING, onDestroy leaves that loader alone. A null playlist, a null or empty filename, or an
	 * IOException all end in ERROR_SAVING with an error broadcast, while success returns early
	 * after the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void sendErrorBroadcast(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void sendSavedBroadcast(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The field is set before the status is persisted, so broadcasts built right after this call
	 * carry the new status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the persisted status, not the field, so they work from any context
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		// commit writes synchronously, so a readStatus call made just after setStatus returns sees
		// the new value.
		SharedPreferences prefs = getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE);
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
	
}
