/*
 * Runs playlist loading, expanding and saving as queued background work. Each LOAD, EXPAND or SAVE
 * intent is handled one at a time in onHandleIntent, while a CANCEL intent is caught earlier in
 * onStartCommand so it can stop work that is already running. Results go back only as in-process
 * broadcasts carrying a filename, playlist id or status name. The status is kept both in a field
 * and under the key "STATUS" in shared preferences, so the static helpers can answer without a
 * service instance. The static currentPlaylist links the actions: a successful LOAD fills it, and
 * EXPAND and SAVE work only on what it holds.
 */
package com.ixlerel.dev5820.app630003;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev5820.app630003.Playlist.PlaylistExpander;
import com.ixlerel.dev5820.app630003.Playlist.PlaylistLoader;
import com.ixlerel.dev5820.app630003.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584295008_71699d0a78_PlaylistManager extends IntentService {
    /**
     * Serves both as the shared-preferences file that holds the status and as the stem of every
     * action and broadcast name below.
     */
    public static final String PLAYLIST_MANAGER_PREFS				= "com.ixlerel.dev5820.app630003.Audioplayer_1584295008_71699d0a78.PlaylistManager";
	public static final String PLAYLIST_MANAGER_ACTION_PREFIX		= PLAYLIST_MANAGER_PREFS + ".";

	public static final String EXTRA_PREFIX							= "com.ixlerel.dev5820.app630003.";
	
	// FROM	Activity to me (PlaylistManager):			
 	public static final String PLAYLIST_ACTION_LOAD = PLAYLIST_MANAGER_PREFS + ".action.LOAD";
	public static final String PLAYLIST_ACTION_EXPAND = PLAYLIST_MANAGER_PREFS + ".action.EXPAND";
	public static final String PLAYLIST_ACTION_SAVE = PLAYLIST_MANAGER_PREFS + ".action.SAVE";
	public static final String PLAYLIST_ACTION_CANCEL = PLAYLIST_MANAGER_PREFS + ".action.CANCEL";
	/**
	 * Read by LOAD, EXPAND and SAVE, and put back into the loading and saving broadcasts, and into
	 * error broadcasts when a filename is known.
	 */
	public static final String EXTRA_PLAYLIST_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	/**
	 * The four resource-id extras name the string arrays used by EXPAND; an absent one reads as 0.
	 */
	public static final String EXTRA_PLAYLIST_FILES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PLAYLIST_TITLES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_PLAYLIST_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the EXPAND filename is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Zero or less turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";

	// FROM	me (PlaylistManager) to Activity:
	public static final String PLAYLIST_BROADCAST_DONE_LOADING = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_BROADCAST_NOT_DONE_LOADING = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_BROADCAST_DONE_EXPANDING = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_BROADCAST_DONE_SAVING = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Carries EXTRA_STATUS with the specific failure or cancellation status, plus the filename or
	 * playlist id when one is known.
	 */
	public static final String PLAYLIST_BROADCAST_ERROR = PLAYLIST_MANAGER_PREFS + ".broadcast.ERROR";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	
	// Private members:
	private volatile PlaylistLoader loader = null;
	/**
	 * The loader and expander fields are volatile because onStartCommand and onDestroy change
	 * their state on the main thread while onHandleIntent works on the worker thread.
	 */
	private volatile PlaylistExpander expander = null;
	/**
	 * Mirrors the stored preference value; broadcasts read this field for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for every later intent this
     * instance handles.
     */
    private volatile boolean cancelled = false;
	/**
	 * Static, so it outlives each service instance; it is the playlist that EXPAND and SAVE act
	 * on.
	 */
	private static Playlist currentPlaylist = null;

	public Audioplayer_1584295008_71699d0a78_PlaylistManager() 
	{super("Audioplayer_1584295008_71699d0a78_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent that accepts the saved playlist at any age.
	 */
	static Intent createLoadIntent(Context context, String filename) 
	{
		Intent intent = new Intent(PLAYLIST_ACTION_LOAD, null, context, Audioplayer_1584295008_71699d0a78_PlaylistManager.class);
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	// Loads the playlist unless it is older than maxAgeMilliSecs (no limit if maxAgeMilliSecs <= 0):
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{Playlist playlist = null;
		// Returns the playlist only when loading ends without cancel or failure and the age test
		// passes; every other path returns null.
		loader = new PlaylistLoader();
		if (loader != null) 
		{
			try 
			{long nowMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader was cancelled, null is returned and the status stays as the
				// caller left it (LOADING); if it failed, the status becomes ERROR_LOADING.
				if (! loader.isCancelled() && ! loader.isFailed())
				{long playlistAgeMilliSecs = nowMillisecs - loader.timestamp;
					// Example: now 10,000 and timestamp 4,000 give an age of 6,000, which passes a
					// limit of 8,000 but is STALE under a limit of 5,000; a timestamp later than
					// now gives a negative age, which is STALE unless the limit is off.
					if (maxAgeMilliSecs <= 0 || (playlistAgeMilliSecs >= 0 && playlistAgeMilliSecs <= maxAgeMilliSecs))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.isFailed())
				{setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) {setStatus(PlaylistStatus.NOT_FOUND);} // note that FileNotFoundException is an IOException, so it must be caught first.
			catch (IOException e) 
			{e.printStackTrace();
			 setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status written by setStatus and returns UNKNOWN when none is stored; a stored name
	 * that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix()
	{return PLAYLIST_MANAGER_ACTION_PREFIX;
	}
	
	/**
	 * Replaces the playlist that later EXPAND and SAVE intents act on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These checks read the stored status, so they reflect the last status written, even after the
	 * service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The broadcast manager must be ready before any intent is handled, since every result path
	 * sends through it.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	// Important: DON'T CANCEL A SAVE!
	@Override
	public void onDestroy() 
	{
		// savePlaylist reuses the loader field, so while the status is SAVING a running loader is
		// a saving loader and is left alone; only a load in progress gets cancelled.
		if ((status != PlaylistStatus.SAVING) && loader != null && (loader.isRunning() || loader.isPending()))
		{loader.state = LoaderState.CANCELLED;  // cancel the loader.
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * CANCEL is acted on here, on the main thread as the intent arrives, because onHandleIntent
	 * takes intents one at a time and would reach it only after the running work ends.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	if (intent != null)
		{String action = intent.getAction(); 
			if (PLAYLIST_ACTION_CANCEL.equals(action))
			{cancelled = true;
				// Stop the right work and stop myself:
				if (loader != null)
				{loader.state = LoaderState.CANCELLED;  // cancel the loader.
				}
				if (expander != null)
				{expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
    
	/**
	 * Each outcome sets its status before broadcasting, so any EXTRA_STATUS that is sent matches
	 * that outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (PLAYLIST_ACTION_LOAD.equals(action)) 
			{setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// A missing extra means a one-day limit, while createLoadIntent passes 0, which
				// turns the check off.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				// An empty or missing filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && ! "".equals(filename)) 
				{Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// A cancel from any source discards the result: the CANCEL flag, a cancelled
					// loader, or an expander left cancelled by an earlier EXPAND in this instance.
					if ((! cancelled) && (loader == null || ! loader.isCancelled()) && (expander == null || ! expander.isCancelled()))
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_BROADCAST_DONE_LOADING);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The static is set before anyone hears of the load, so a receiver
							// that calls getCurrentPlaylist gets this playlist.
							currentPlaylist = playlist;
							// AudioService is told before DONE_LOADING is broadcast.
							AudioService.onPlaylistLoaded(playlist);
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);           
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_BROADCAST_NOT_DONE_LOADING);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status is STALE, NOT_FOUND or ERROR_LOADING, so the receiver can tell
							// why nothing loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);           
						}
					}
					else
					{setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Cancellation goes out as an error broadcast, told apart by its
						// CANCELLED_LOADING status.
						sendErrorBroadcast(filename, null);
					}
				}
				else
				{setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			}
			else if (PLAYLIST_ACTION_EXPAND.equals(action)) 
			{
				// EXPAND adds entries from four string-array resources to the playlist in
				// currentPlaylist; with no current playlist it ends as ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist targetPlaylist = null;
				String playlistId = null;
				targetPlaylist = currentPlaylist;
				if (targetPlaylist != null)
				{playlistId = targetPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_PLAYLIST_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
	
					// True only when the extra asks for it and the filename is not the empty
					// string; a null filename still passes here, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
	
					// check again, it may have been cancelled externally 
					if (cancelled)
					{setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, targetPlaylist.id);
						// Returning here skips the expansion, and the status stays
						// CANCELLED_EXPANDING.
						return;
					}
					else if (targetPlaylist != null) 
					{
						Resources resources = getResources();
						if (resources != null) 
						{expander = new PlaylistExpander(targetPlaylist.id, targetPlaylist.title);
							if (expander != null) 
							{
								String[] resourceFiles = resources.getStringArray(filesResId);
								String[] resourceTitles = resources.getStringArray(titlesResId);
								String[] resourceDescriptions = resources.getStringArray(descriptionsResId);
								String[] resourceTrackTypes = resources.getStringArray(trackTypesResId);
								// Re-use values from the loaded playlist:
								expander.offsets = targetPlaylist.offsets;
								expander.factor = targetPlaylist.factor;
								expander.pageIndex = targetPlaylist.pageIndex;
								expander.titlePositions = targetPlaylist.titlePositions;
								// expand does the long work and build makes the new playlist; a
								// CANCEL that arrives meanwhile is caught by the isCancelled check
								// after this block.
								playlist = expander.expand(resourceFiles, resourceTitles, resourceDescriptions, resourceTrackTypes).build();
							}
						}
					}
	
					// Call isCancelled() again, it may have been canceled externally.
					if (expander != null && expander.isCancelled()) 
					{setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// The id of the playlist being expanded is sent, so the receiver knows
						// which expansion was dropped.
						sendErrorBroadcast(null, targetPlaylist.id);
					}
					else if (playlist != null) 
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Tell AudioService that an expanded playlist has come in
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) 
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_BROADCAST_DONE_EXPANDING);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the static, so a later SAVE writes
							// the expanded version.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);    
							broadcastManager.sendBroadcast(broadcastIntent);				
						}
						if (saveAfterExpanding)
						{
							// Saving runs next on this same worker thread and sends its own
							// DONE_SAVING or error broadcast after DONE_EXPANDING; the status
							// moves from EXPANDED to SAVING.
							savePlaylist(playlist, filename);
						}
					}
					else
					{setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, targetPlaylist.id);
					}
				}
				else
				{setStatus(PlaylistStatus.ERROR_EXPANDING);
					// playlistId is still null on this path, so the broadcast carries only the
					// status.
					sendErrorBroadcast(null, playlistId);
				}
			}
			else if (PLAYLIST_ACTION_SAVE.equals(action)) 
			{
				// SAVE writes whatever currentPlaylist holds when the intent is handled.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = null;
				playlist = currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
			}
			else if (PLAYLIST_ACTION_CANCEL.equals(action)) 
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader built around it and reports SAVED or
	 * ERROR_SAVING; a null playlist, or a null or empty filename, fails without writing.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && ! "".equals(filename)) 
		{setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, which is why onDestroy checks the status before it
			// cancels the loader.
			loader = new PlaylistLoader(playlist);
			if (loader != null) 
			{
				try 
				{loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(filename);
				} 
				catch (IOException e) 
				{e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(filename, null);
				}
			}
		}
		else
		{setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	
	/**
	 * Every status change goes through here, which keeps the field and the stored value in step.
	 */
	private void setStatus(PlaylistStatus status)
	{this.status = status;
		// Update the shared preference name=value, too:
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String name, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null)
		{SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(name, status.name());
				// commit writes synchronously, so the new status is stored before the broadcast
				// that follows and readStatus callers see it.
				editor.commit();
			}
		}	
	}
	
	private void sendPlaylistSavedBroadcast(String filename)
	{Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_BROADCAST_DONE_SAVING);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);           
	}
	
	private void sendErrorBroadcast(String filename, String playlistId)
	{Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must set the error or cancel status before they call
		// this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		}
		if (playlistId != null)
		{broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);           
	}
}
