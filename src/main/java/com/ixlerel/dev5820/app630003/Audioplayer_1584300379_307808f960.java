/*
 * Drives an audio playlist screen: a RecyclerView of tracks, a controls bar (play, pause,
 * previous, next, seek bar, times, shuffle and repeat indicators) and per-row context menus. The
 * activity binds to AudioService in onStart and unbinds in onStop. Commands go to the service as
 * startService intents built from the action strings the service returns, and state comes back as
 * local broadcasts to AudioServiceReceiver. The playlist is loaded, expanded and saved by a
 * separate PlaylistManager service that hands over the result through its static current playlist
 * and reports through PlaylistManagerReceiver. The shared playlist field, the shuffle and repeat
 * modes kept in SharedPreferences, and a few pending-state fields tie these paths together across
 * dialogs, permission prompts and activity recreation.
 */
package com.ixlerel.dev5820.app630003;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev5820.app630003.AudioService.PlaybackState;
import com.ixlerel.dev5820.app630003.CacheItem.CacheState;
import com.ixlerel.dev5820.app630003.Playlist.AdvanceReason;
import com.ixlerel.dev5820.app630003.Playlist.PlaylistExpander;
import com.ixlerel.dev5820.app630003.Playlist.PlaylistOrigin;
import com.ixlerel.dev5820.app630003.Playlist.RepeatMode;
import com.ixlerel.dev5820.app630003.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own row-click and
 * context-menu listener for PlaylistAdapter, so the adapter calls back into onItemClick and
 * onCreateItemContextMenu here.
 */
public class Audioplayer_1584300379_307808f960 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Dialog ids for the legacy showDialog/removeDialog API: DLG_GETTING_TRACK_INFO shows progress
	 * while tags are fetched, and DLG_TRACK_INFO shows the result.
	 */
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone request.
	 */
	private static final int CHANGE_SETTING_REQUEST_CODE = 50;

	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	/**
	 * The group id of a context menu item picks the action in onContextItemSelected, while the
	 * item id carries the playlist position. onCreateItemContextMenu here adds items in the info,
	 * ringtone, notification, alarm and share groups.
	 */
	private static final int ITEM_INFO_GROUP = 6;
	private static final int CACHE_ADD_GROUP = 11;
	private static final int CACHE_DOWNLOAD_GROUP = 12;
	private static final int CACHE_CANCEL_GROUP = 13;
	private static final int PLAY_GROUP = 14;
	private static final int PLAY_SELECTED_GROUP = 15;
	private static final int PAUSE_SELECTED_GROUP = 16;
	private static final int STOP_SELECTED_GROUP = 17;
	private static final int RESTART_SELECTED_GROUP = 18;
	private static final int CACHE_DELETE_GROUP = 19;

	private static boolean sEnabled = true;
	/**
	 * Shared helper used by isParentReachable.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();

	private int toolbarColor;
	private String statusText;

	/**
	 * Set in audioServiceConnection.onServiceConnected and cleared in onDestroy; nearly every
	 * method checks it for null before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set by cacheServiceConnection; CacheSyncTask and the cache context actions use
	 * audioCacheService when present and fall back to intents to AudioCacheService otherwise.
	 */
	private boolean audioCacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audioplayer_1584300379_307808f960.CacheSyncTask cacheSyncTask;
	/**
	 * Root view of the track info dialog, filled in onPrepareDialog and read in
	 * onSaveInstanceState for the scroll position.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Text shown in the track info dialog; kept in fields so onSaveInstanceState can store it and
	 * onCreate can restore it after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose tags are being fetched; it is saved as "GettingTrackInfo", and a restored
	 * non-null value makes onCreate treat the start as a manual refresh.
	 */
	AudioItem pendingItem;
	/**
	 * URL that last answered with a bad page or non-server error; isNewBadHtml compares against it
	 * so that URL is not fetched again for stream info.
	 */
	volatile String lastBadHtml;
	/**
	 * The running metadata task, kept so cancelling the progress dialog or destroying the activity
	 * can cancel it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * serviceBound and serviceBinding keep bindService and unbindService paired;
	 * startProgressWhenReady remembers a progress request made before the refresh menu item
	 * existed; needRefreshAction decides whether that item is kept in the menu.
	 */
	private boolean playlistExpandable, serviceBound, serviceBinding, retainingInstance, playFirstTrack, startProgressWhenReady, needRefreshAction;
	boolean showingTrackInfo;

	int appNameResId = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;

	/**
	 * Pending ringtone request: type code 1, 2 or 3 (ringtone, notification, alarm) and the row
	 * index, or -1 when nothing is pending; the type code doubles as the permission request code.
	 */
	private int pendingRequestType = -1;
	private int pendingItemIndex = -1;
	private Playlist playlist;
	private MetadataTask metadataTask;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * Both colors start at the same value and are replaced by applyThemeColors.
	 */
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	private boolean showShareAction = true;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; it is consumed once, by
	 * onServiceConnected or refreshAdapter, and then reset to -1.
	 */
	private int autoPlayIndex = -1;

	@SuppressWarnings("unused")
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored while the service holds a different playlist, so another
			// screen's playback does not move these controls.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact name of a PlaybackState constant; an unknown name throws
				// IllegalArgumentException and a missing extra throws NullPointerException.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
					case Paused:
						updatePlayButtons(false);
						// Pausing stops the blinking of the current-time view; showControlsState
						// restarts it in the other states.
						if (blinkTimer != null) {
							blinkTimer.stop();
						}
						break;
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						showControlsState();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						// The seek bar may have been cleared in onStop, so it is looked up again
						// before it is reset.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayButtons(false);
						showControlsState();
						// On stop the title is blanked unless it already shows the no_track
						// placeholder, which is kept.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateSeekBar();
						updatePlayButtons(true);
						showControlsState();
						break;
					default:
						break;
				}

				// Rows are redrawn after every state change so each row can show the new playback
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position extra is in the seek bar's units, since updateSeekBar sets the
					// maximum to the track duration.
					int seekPos = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track placeholder; a non-empty text is blanked
				// while the service is stopped and the title is not the placeholder, matching the
				// Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			} else if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@SuppressWarnings("unused")
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	@SuppressWarnings("unused")
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service
				// against the old playlist: the service is switched only when it had no playlist
				// or was already playing this one.
				boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				// Modes are read before the field changes; since preferences are normally present
				// they come from SharedPreferences, and the loaded playlist inherits them.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				// The manager passes its result through a static field rather than the broadcast
				// extras.
				Playlist loadedPlaylist = Audioplayer_1584300379_307808f960_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Carries the service's current index and state over to the loaded list before
					// the adapter shows it.
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// The reloaded playlist is saved back right away.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						// Every setPlaylist call in this class is followed by resetting retryCount
						// to 0; keep the two together.
						audioService.retryCount = 0;
					}
					updateSeekBar();
					if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.stop();
						}
					}
				}
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so it is rebuilt from the resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1584300379_307808f960_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				// Progress stops after an expansion broadcast whether or not a playlist came back.
				hideRefreshAction();
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusTxt = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
				if (statusTxt != null) {
					// valueOf needs the exact name of a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusTxt);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Reconciles each playlist item's cache record with the files on disk and, when the service is
	 * bound, with what it is playing, off the main thread; onPostExecute redraws the rows only if
	 * a record changed. The activity field must be set before execute, since doInBackground
	 * dereferences it without a check.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1584300379_307808f960 activity;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean dataChanged = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				// A cached file counts as present only while isReadable() is true. When it is
				// false, every available item is marked unavailable and every DOWNLOADED item goes
				// back to NONE.
				boolean onWifi = CacheSettings.isReadable();
				boolean autoDownload = CacheSettings.isWritable();
				// With the service bound the loop also updates play states; the else branch below
				// only checks files.
				if (activity.audioService != null) {
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist no row can be the playing item, so
					// rows are compared with AudioItem.empty() instead of the service's current
					// item.
					AudioItem playingItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					for (int position = 0; position < size; position++) {
						// Checked once per item so cancel(true) from onStop ends the loop between
						// items.
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = activity.playlist.getItem(position);
						if (audioItem == null) {
							continue;
						}

						String uri = audioItem.uri;
						boolean samePlayingItem = audioItem.isSameAs(playingItem);
						if (activity.audioCacheService.isTracked(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
							// A record marked available whose file is missing, or that cannot be
							// checked, is marked unavailable.
							if (cacheItem.available) {
								boolean fileExists = false;
								if (onWifi && activity.audioCacheService != null) {
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										String filePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
										if (new File(filePath).exists()) {
											fileExists = true;
										}
									}
								}
								if (!fileExists) {
									activity.audioCacheService.setAvailable(uri, false);
									dataChanged = true;
								}
							} else if (cacheItem.state == CacheState.DOWNLOADED) {
								boolean fileExists = false;
								if (onWifi && activity.audioCacheService != null) {
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										String filePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
										if (new File(filePath).exists()) {
											fileExists = true;
										}
									}
								}
								if (fileExists) {
									activity.audioCacheService.setAvailable(uri, true);
								} else {
									activity.audioCacheService.setStatus(uri, CacheState.NONE);
								}
								dataChanged = true;
							}
							CacheState cacheState = cacheItem.state;
							// With automatic download on, queued items start downloading, but only
							// remote items that are not live streams.
							if (autoDownload && cacheState == CacheState.QUEUED) {
								if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
									activity.audioCacheService.downloadFile(audioItem.uri);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								if (!samePlaylist || !samePlayingItem) {
									activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}
						// The item the service is playing gets STREAMING or PLAYING to match the
						// service, or PAUSED while paused; any other service state leaves it as it
						// is.
						if (samePlaylist && samePlayingItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
								} else {
									activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
								}
								dataChanged = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				} else {
					int size = activity.playlist.size();
					for (int position = 0; position < size; position++) {
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = activity.playlist.getItem(position);
						if (audioItem == null) {
							continue;
						}

						String uri = audioItem.uri;
						if (activity.audioCacheService.isTracked(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
							if (cacheItem.available) {
								boolean fileExists = false;
								if (onWifi && activity.audioCacheService != null) {
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										String filePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
										if (new File(filePath).exists()) {
											fileExists = true;
										}
									}
								}
								// The file is still there, so nothing changes and dataChanged is
								// not set for this item.
								if (fileExists) {
									continue;
								}
								activity.audioCacheService.setAvailable(uri, false);
							} else {
								// Records that are neither available nor DOWNLOADED are left
								// alone.
								if (cacheItem.state != CacheState.DOWNLOADED) {
									continue;
								}
								boolean fileExists = false;
								if (onWifi && activity.audioCacheService != null) {
									if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
										String filePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
										if (new File(filePath).exists()) {
											fileExists = true;
										}
									}
								}
								if (fileExists) {
									activity.audioCacheService.setAvailable(uri, true);
								} else {
									activity.audioCacheService.setStatus(uri, CacheState.NONE);
								}
							}
							dataChanged = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return dataChanged;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean dataChanged) {
			// A cancelled task and a pass with no changes both skip the redraw.
			if (!isCancelled() && dataChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds the share text for one item. Title "Song", artist "A" and year "1999" give "Song (A,
	 * 1999)", and a title alone gives "Song". A remote item appends a space and its URI, and an
	 * item with no title gives just the URI. A non-empty result is then passed through the
	 * listening_to string, and an empty one is returned as is.
	 */
	private String listeningToText(AudioItem audioItem) {
		String status = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only the fields present go in the parentheses, joined by ", ", e.g. album "B"
				// and year "1999" with no artist give "Song (B, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					status = title + " (";
					if (hasArtist) {
						status += artist;
						if (hasAlbum) {
							status += ", " + album;
						}
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasAlbum) {
						status += album;
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasYear) {
						status += year;
					}
					status += ")";
				} else {
					status = title;
				}

				// The URI is added only when the item reports a shareable URI, separated from the
				// title text by one space.
				if (audioItem.hasShareableUri()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += audioItem.uri;
				}
			} else {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					status = audioItem.uri;
				}
			}
		}
		return status.length() > 0 ? getString(R.string.listening_to, status) : "";
	}

	/**
	 * Stores the pending type and index first, since the dialog callbacks and
	 * onRequestPermissionsResult read them later. ringtoneType is the 1/2/3 code, used directly as
	 * the permission request code, not a RingtoneManager constant.
	 */
	private void requestStoragePermissionThenSet(int ringtoneType, int itemIndex) {
		pendingRequestType = ringtoneType;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, the user confirms first; OK asks for the permission, and
			// Cancel or dismissing the dialog drops the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1584300379_307808f960.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
								break;
							case Dialog.BUTTON_NEGATIVE:
							default:
								pendingRequestType = -1;
								pendingItemIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingRequestType = -1;
						pendingItemIndex = -1;
					}
				});
			} else {
				// The result arrives in onRequestPermissionsResult under the same 1/2/3 code.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
			}
		} else {
			// Permission already granted: the code maps to a RingtoneManager type, e.g. 3 becomes
			// TYPE_ALARM, and the pending fields are cleared since no callback will read them.
			switch (ringtoneType) {
				case 1:
					setItemAs(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setItemAs(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setItemAs(itemIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestType = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Opens the system screen where this package can be allowed to modify settings. The return
	 * goes to onActivityResult, which continues with requestStoragePermissionThenSet, so the full
	 * order is write-settings, then storage permission, then setItemAs.
	 */
	private void requestWriteSettingsThenSet(int ringtoneType, int itemIndex) {
		pendingRequestType = ringtoneType;
		pendingItemIndex = itemIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					case Dialog.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
						startActivityForResult(intent, CHANGE_SETTING_REQUEST_CODE);
						break;
					case Dialog.BUTTON_NEGATIVE:
					default:
						pendingRequestType = -1;
						pendingItemIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				pendingRequestType = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * Asks the PlaylistManager service to load the saved playlist JSON; maxAgeMillis is one day
	 * from onCreate and onRestart, or 0 when onCreate sees a track info dialog or fetch in
	 * progress. The outcome comes back to PlaylistManagerReceiver.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.action.LOAD", null, this, Audioplayer_1584300379_307808f960_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584300379_307808f960_playlist.json");
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Called back by the stream metadata task; the dialog work is posted to the handler, which was
	 * created with the activity, so it runs on the main thread's queue.
	 */
	private void showTrackInfo(final AudioItem audioItem, final StreamMetadata streamMetadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DLG_GETTING_TRACK_INFO);
					// Compared by identity, so only the shared empty() instance counts as no
					// metadata.
					if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
						String crlf = System.getProperty("line.separator");
						if (streamMetadata.getTitle().length() > 0) {
							// A stream title is shown under the item title after a blank line.
							trackInfoTitle = audioItem.title + crlf + crlf + streamMetadata.getTitle();
						} else {
							trackInfoTitle = audioItem.title;
						}
						// One line each for online/offline (status non-zero means online), current
						// and unique listeners, peak, max and bitrate, joined by the platform line
						// separator.
						trackInfoShoutcast =
								getString(streamMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + crlf +
								getString(R.string.metadata_current_listeners, streamMetadata.currentListeners, streamMetadata.uniqueListeners) + crlf +
								getString(R.string.metadata_peak_listeners, streamMetadata.peakListeners) + crlf +
								getString(R.string.metadata_max_listeners, streamMetadata.maxListeners) + crlf +
								getString(R.string.metadata_bitrate, streamMetadata.bitrate);
					} else {
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}

					// Streams have no file tags, so the tag fields are cleared to hide their
					// sections in onPrepareDialog.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DLG_TRACK_INFO);
					isNewBadHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * SHUFFLE only changes the tint to the active color; every other mode resets the icon and uses
	 * the inactive color.
	 */
	private void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, saves it as
	 * "PLAYLIST_MODE", and shows the toast only when it is non-empty, so the menu path passes
	 * null.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				// The service list is shuffled only when its order differs from the activity list,
				// so when both fields point at the same object, as after onServiceConnected adopts
				// the service list, it is not shuffled twice. With no activity playlist it is
				// always reshuffled.
				boolean reshuffle = playlist != null ? !serviceList.hasSameOrder(playlist) : true;
				if (reshuffle) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit() writes synchronously, so getShuffleMode sees the new value at once.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one icon; OFF and the default use the plain repeat icon in
	 * the inactive color.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service, so it applies to whatever the service is playing, and on the
	 * activity playlist, then stores it as "REPEAT_MODE".
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Both buttons share one listener, so callers switch on the button id; back or an outside tap
	 * goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String promptText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this).setMessage(promptText).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Exactly one of play and pause is visible; pause shows only when playing is true and the
	 * service holds this playlist. Both buttons are looked up lazily and cached.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause = playing;
		if (showPause && !isCurrentPlaylistPlaying()) {
			showPause = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On connection the service reference is taken from the binder, the controls are synced, and
	 * playlists are reconciled before any pending auto-play runs.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// serviceRef.get() can give null, which is why the code below checks audioService
			// again.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateSeekBar();
			if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.stop();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				// A service with no playlist gets this one; if it already holds the same playlist,
				// the activity adopts the service's instance so both share one current index and
				// order.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(serviceList)) {
					playlist = serviceList;
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
				// An explicit auto-play index wins over playFirstTrack, and both are cleared so
				// the play happens only once.
				if (autoPlayIndex >= 0) {
					playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					playFirstTrack = false;
				} else if (playFirstTrack) {
					playTrack(0);
					playFirstTrack = false;
				}
			}
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * The cache service is told its current data file before the activity-specific file is merged
	 * into it.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			audioCacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeFile("Audioplayer_1584300379_307808f960_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheBound = false;
			// The metadata task is dropped along with the cache connection.
			metadataTask = null;
		}
	};

	/**
	 * Each tick flips the current-time view between visible and invisible, giving a blinking time;
	 * showControlsState starts the timer and pausing or onDestroy stop it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * True for a non-null URL that differs from lastBadHtml; a null URL gives false.
	 */
	private boolean isNewBadHtml(String newHtml) {
		boolean result = newHtml != null && !newHtml.equals(lastBadHtml);
		return result;
	}

	/**
	 * An accent of -1 means none was given: the active color then comes from the toolbar theme's
	 * primary text color, or is left as is if that theme attribute does not resolve. The inactive
	 * color is the theme's secondary text color derived from the active one, or equals the active
	 * color without a toolbar theme.
	 */
	private void applyThemeColors(int accentColor) {
		if (accentColor == -1) {
			int contextThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (contextThemeResId != 0) {
				int primary = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, contextThemeResId));
				activeColor = primary;
			}
		} else {
			activeColor = accentColor;
		}
		inactiveColor = activeColor;
		int contextThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (contextThemeResId != 0) {
			int primary = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, contextThemeResId), activeColor);
			inactiveColor = primary;
		}
		// Play, pause, previous, next and the time and title texts take the active color; both
		// mode indicators take the inactive color until updateShuffleIndicator or
		// updateRepeatIndicator next runs.
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
	}

	/**
	 * ringtoneType must be a RingtoneManager constant. Checks run in order: external storage
	 * mounted, playlist present, valid index, not a live stream, and telephony for TYPE_RINGTONE;
	 * each failure shows a toast and stops.
	 */
	private void setItemAs(int itemIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(Audioplayer_1584300379_307808f960.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					// SetRingtoneService gets the item, the playlist folder and the type; its
					// result is broadcast to SetRingtoneReceiver.
					Intent service = new Intent(Audioplayer_1584300379_307808f960.this, SetRingtoneService.class);
					service.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", audioItem);
					service.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					service.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(service);
				} else {
					Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Marks the position current in the activity playlist, hands that playlist to the service and
	 * sends the play action with the index. The item is taken from the adapter at the same
	 * position, so this needs the adapter and the service; without them only the index moves.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoPlay(false);

			Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			service.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
			startService(service);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// If the service is not bound yet, the play intent also binds it; otherwise the seek
			// bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				int flags = Context.BIND_AUTO_CREATE;
				bindService(service, audioServiceConnection, flags);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Only RingtoneManager constants are accepted; the 1/2/3 request codes are not interchangeable
	 * with them, since TYPE_ALARM is 4, and any other value throws.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	/**
	 * statusText is the text other methods compare against the no_track placeholder, and it is
	 * saved across recreation.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Sets an empty playlist shell with this screen's id and current modes as the manager's
	 * current playlist, then asks the manager to expand it from the four resource arrays and save
	 * the result; PLAYLIST_EXPANDED or ERROR arrives at PlaylistManagerReceiver. The id matches
	 * the one onCreate uses for the non-expandable path.
	 */
	private void expandPlaylist() {
		Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584300379_307808f960_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		expander.id = "Audioplayer_1584300379_307808f960/playlist_39";
		expander.origin = PlaylistOrigin.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		Playlist future = expander.build();
		Audioplayer_1584300379_307808f960_PlaylistManager.setCurrentPlaylist(future);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584300379_307808f960_track_files);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584300379_307808f960_track_titles);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584300379_307808f960_track_descriptions);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584300379_307808f960_track_types);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584300379_307808f960_playlist.json");
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);
		// Starts the refresh progress, which hideRefreshAction stops when the expansion broadcast
		// arrives.
		showRefreshAction();
	}

	private static String getAnalyticsEventName() {
		// Builds "audio_event".
		String name = "Audio".toLowerCase() + "_" + "event";
		return name;
	}

	/**
	 * Creates the adapter on first use, with this activity as click and context-menu listener, or
	 * else swaps in the current playlist, then restores the saved scroll position.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584300379_307808f960));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		if (playlist != null && audioService != null) {
			// A pending auto-play runs only when the service is stopped, or paused on another
			// playlist, so a session already playing or paused on this list is not interrupted.
			// The pending index is cleared either way.
			if (autoPlayIndex >= 0) {
				Playlist serviceList = audioService.getPlaylist();
				boolean sameList = playlist.isSameAs(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(autoPlayIndex);
				}
				autoPlayIndex = -1;
			} else if (playFirstTrack) {
				Playlist serviceList = audioService.getPlaylist();
				boolean sameList = playlist.isSameAs(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
			} else {
				// Nothing pending, so playFirstTrack is left as is.
				return;
			}
			playFirstTrack = false;
		}
	}

	// Takes over the service's current track and state for a freshly loaded playlist.
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				if (!serviceList.isEqualTo(playlist)) {
					// The service is on another playlist: it keeps playing that one and is not
					// handed the loaded list.
					if (!serviceList.isSameAs(loadedPlaylist)) {
						return;
					}
					// The service list's current index is used if it still points at the service's
					// current item; otherwise that item is searched in the loaded list, first as
					// an item and then by URI. For example, if its URI sits at position 3 of the
					// loaded list, index becomes 3.
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 leaves the loaded list's own current index unchanged.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// The loaded list takes over the service's playback state.
				loadedPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.retryCount = 0;
		}
	}

	/**
	 * Holds the shuffle and repeat modes; the scroll position and player state use the activity's
	 * own getPreferences file instead.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * loadRepeatMode gives a value whenever preferences are available, defaulting to OFF, so the
	 * playlist and service fallbacks apply only when getPrefs returns null. getShuffleMode below
	 * follows the same rule.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode memoryMode = loadRepeatMode();
		RepeatMode repeatMode = memoryMode == null ? playlist != null ? playlist.repeatMode : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF : memoryMode;
		return repeatMode;
	}

	private ShuffleMode getShuffleMode() {
		ShuffleMode memoryMode = loadShuffleMode();
		ShuffleMode shuffleMode = memoryMode == null ? playlist != null ? playlist.shuffleMode : audioService != null ? audioService.getShuffleMode() : ShuffleMode.SEQUENTIAL : memoryMode;
		return shuffleMode;
	}

	private RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPrefs();
		// valueOf throws if the stored name is not a RepeatMode constant.
		return prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
	}

	private ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Scrolls to the first fully visible position stored by saveListState, or to 0 if none was
	 * stored.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			// NO_POSITION, as with an empty list, is stored as 0.
			int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstPosition == RecyclerView.NO_POSITION) {
				firstPosition = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstPosition);
					if (playlist != null) {
						// The player state and current index are stored next to the scroll
						// position in the same preferences file.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist as this screen, in any playback state,
	 * including paused or stopped.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean canWriteSettings() {
		// Before Android M there is no user grant for writing settings, so it always counts as
		// allowed.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
		// absent.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1584300379_307808f960_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Back from the write-settings screen: if the grant was given and a request is pending, the
	 * storage permission step follows; otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == CHANGE_SETTING_REQUEST_CODE) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingItemIndex != -1) {
					requestStoragePermissionThenSet(pendingRequestType, pendingItemIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Control bar clicks; play, pause and stop go to the service as intents using its own action
	 * strings.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets this playlist first so TRACK_INDEX refers to it; the index is
				// the playlist's current one, or 0 with no playlist.
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;

				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				service.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				service.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
				startService(service);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1584300379_307808f960");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(service);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(service);
			}
		} else if (id == R.id.prev) {
			// While the service plays this list, previous goes through the service; otherwise only
			// the playlist's current index moves and the rows are redrawn, without starting
			// playback. Next below works the same way.
			if (isCurrentPlaylistPlaying()) {
				Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(service);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(service);
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Toggles between SEQUENTIAL and SHUFFLE.
			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			RepeatMode repeatMode = getRepeatMode();
			// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1584300379_307808f960_activity_title);
		// The controls bar is inflated from a stub; NO_ID keeps the inflated root's own id from
		// its layout instead of the stub's.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View inflated = musicControlsStub.inflate();
			if (inflated == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}
		boolean manualRefresh = false;
		// A track info dialog that was showing, or a fetch that was under way, marks this start as
		// a manual refresh, which loads the playlist with a max age of 0 instead of one day.
		if (savedInstanceState != null) {
			manualRefresh = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = manualRefresh;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				manualRefresh = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// The auto-play extra is read only on a fresh start, so recreation after a rotation does
		// not replay it.
		if (intent != null && savedInstanceState == null) {
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playFirstTrack = false;
		// If the manager is idle, an expandable playlist is loaded from its saved file, and a
		// plain one is built from the resource arrays synchronously and shown at once. If the
		// manager is busy, its result arrives later by broadcast, and only the flags and the
		// progress indicator are set here.
		if (!Audioplayer_1584300379_307808f960_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584300379_307808f960_track_types, R.array.Audioplayer_1584300379_307808f960_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = !showingTrackInfo && !manualRefresh ? 86400000L : 0L;
				startPlaylistLoad(maxAgeMillis);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				expander.id = "Audioplayer_1584300379_307808f960/playlist_39";
				PlaylistExpander resourceExpander = expander.addTracks(
						this,
						R.array.Audioplayer_1584300379_307808f960_track_files,
						R.array.Audioplayer_1584300379_307808f960_track_titles,
						R.array.Audioplayer_1584300379_307808f960_track_descriptions,
						R.array.Audioplayer_1584300379_307808f960_track_types
				);
				resourceExpander.origin = PlaylistOrigin.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584300379_307808f960_track_types, R.array.Audioplayer_1584300379_307808f960_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1584300379_307808f960_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, contentAdLayout);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The display rotation at creation is recorded in lastRotation.
			lastRotation = display.getRotation();
		}
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int dlgId) {
		switch (dlgId) {
			case DLG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach it; both ways of closing the dialog clear
				// showingTrackInfo.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
			case DLG_GETTING_TRACK_INFO:
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running fetch and clears the pending
				// item; with no task it does nothing.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;
							removeDialog(DLG_GETTING_TRACK_INFO);
						}
					}
				});
				return dialog;
			default:
				return super.onCreateDialog(dlgId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item stays only when a refresh is possible; a showRefreshAction call made
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, contentAdLayout);
	}

	/**
	 * Cancels the fetch, stops blinking and drops the service reference; unbinding already
	 * happened in onStop.
	 */
	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.share: {
				String listeningTo = "";
				// Share text comes from the service's now-playing text plus the item URI when it
				// can be shared; without a service track it comes from the playlist's current
				// item, and with neither it names the app.
				if (audioService != null && audioService.hasTrack()) {
					String currentTitle = audioService.getNowPlayingText();
					if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
						listeningTo = getString(R.string.listening_to, currentTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (listeningTo.length() > 0) {
							listeningTo += " ";
						}
						listeningTo += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					listeningTo = listeningToText(audioItem);
				}
				if (listeningTo.length() == 0) {
					listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
				startActivity(shareIntent);
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
				break;
			case R.id.refresh:
				// The scroll position is saved before the list is rebuilt, so refreshAdapter can
				// restore it afterwards.
				saveListState();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584300379_307808f960");
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				// handled stays false, so the item is also passed to super.onOptionsItemSelected.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items take effect only with a playlist; otherwise the item goes to super.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scroll position and player state are saved each time the activity leaves the foreground.
		saveListState();
		// Reset here and set again by onRetainCustomNonConfigurationInstance during a
		// configuration change.
		retainingInstance = false;
	}

	/**
	 * Runs each time a dialog is shown. DLG_TRACK_INFO fills the view from the trackInfo fields;
	 * DLG_GETTING_TRACK_INFO starts the fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int dlgId, Dialog dialog) {
		super.onPrepareDialog(dlgId, dialog);
		switch (dlgId) {
			case DLG_TRACK_INFO:
				if (!showingTrackInfo || trackInfoView == null) {
					return;
				}
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String text;
					// An empty or missing title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
					} else {
						text = getString(R.string.track_has_no_title);
					}
					textView.setText(text);
				}
				View group = trackInfoView.findViewById(R.id.artist_heading);
				View rule = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section (artist, album, year, stream info, description) shows its heading,
				// rule and text only when its text is non-empty, and hides all three otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (group != null) {
						group.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (group != null) {
						group.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				group = trackInfoView.findViewById(R.id.album_heading);
				rule = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (group != null) {
						group.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (group != null) {
						group.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				group = trackInfoView.findViewById(R.id.year_heading);
				rule = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (group != null) {
						group.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (group != null) {
						group.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				group = trackInfoView.findViewById(R.id.shoutcast_heading);
				rule = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (group != null) {
						group.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (group != null) {
						group.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				group = trackInfoView.findViewById(R.id.description_heading);
				rule = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (group != null) {
						group.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after layout, restoring the position saved
							// in onSaveInstanceState.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (group != null) {
						group.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				break;
			case DLG_GETTING_TRACK_INFO:
				final AudioItem audioItem = pendingItem;
				if (audioItem != null) {
					// Live streams are queried for stream metadata unless their URL last gave a
					// bad page; then the dialog opens with no stream details.
					if (audioItem.type.isLiveStream()) {
						if (isNewBadHtml(audioItem.uri)) {
							pendingItem = audioItem;
							StreamMetadataTask.AudioItemListener listener = new StreamMetadataTask.AudioItemListener() {
								@Override
								public void onMetadata(StreamMetadata result) {
									showTrackInfo(audioItem, result);
								}

								@Override
								public void onError(String url, int code) {
									// Only bad-page and not-a-server errors are remembered; other
									// errors leave lastBadHtml as it was.
									if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
										lastBadHtml = url;
									}
								}
							};
							StreamMetadataTask streamTask = new StreamMetadataTask(listener);
							pendingTask = streamTask;
							streamTask.execute(audioItem.uri);
						} else {
							showTrackInfo(audioItem, StreamMetadata.empty());
						}
					} else {
						pendingItem = audioItem;
						TrackInfoListener listener = new TrackInfoListener() {
							@Override
							public void onTrackInfo(TrackInfo info) {
								// Missing tags close the progress dialog and show an error toast,
								// posted to the handler.
								if (info == null) {
									pendingTask = null;
									pendingItem = null;
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DLG_GETTING_TRACK_INFO);
											Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_could_not_get_track_tags, Toast.LENGTH_LONG).show();
										}
									});
								} else {
									// The file's tags fill artist, album and year.
									pendingTask = null;
									pendingItem = null;
									removeDialog(DLG_GETTING_TRACK_INFO);
									trackInfoTitle = audioItem.title;
									trackInfoArtist = info.artist;
									trackInfoAlbum = info.album;
									trackInfoYear = info.year;
									trackInfoShoutcast = "";
									trackInfoDescription = audioItem.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DLG_TRACK_INFO);
								}
							}
						};
						// Asset items are opened from the assets folder, prefixed with the
						// playlist folder when it is set, e.g. folder "audio" and URI "a.mp3" open
						// "audio/a.mp3"; other items are read by RemoteMetadataTask from their
						// URI.
						if (audioItem.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(listener);
							pendingTask = assetTask;
							try {
								String uri = audioItem.uri;
								String folderName = playlist != null ? playlist.folder : null;
								if (folderName != null && !"".equals(folderName)) {
									uri = folderName + "/" + uri;
								}
								AssetFileDescriptor fd = getAssets().openFd(uri);
								assetTask.execute(fd);
							} catch (IOException e) {
								e.printStackTrace();
								pendingTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DLG_GETTING_TRACK_INFO);
											Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_could_not_get_track_tags, Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} else {
							RemoteMetadataTask remoteTask = new RemoteMetadataTask(listener);
							pendingTask = remoteTask;
							remoteTask.execute(audioItem.uri);
						}
					}
				} else if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DLG_GETTING_TRACK_INFO);
							Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_could_not_get_track_tags, Toast.LENGTH_LONG).show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Checks the submenu items that match the current shuffle and repeat modes; unknown repeat
	 * modes check the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleItem = shuffleSubMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem repeatItem = repeatSubMenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1, 2 and 3 map to ringtone, notification and alarm; a denial does nothing, and
	 * the pending request is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAs(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAs(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAs(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestType = -1;
		pendingItemIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: a manager status of EXPANDED expands again,
		// SAVED reloads with a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {
			AdHelper.reset();
			PlaylistStatus status = Audioplayer_1584300379_307808f960_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				startPlaylistLoad(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is read only while it is showing; otherwise the key is not
		// written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Keys must match the ones onCreate reads, including "LastBad7Html".
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only if neither bound nor already binding; onStop resets both flags so the next
		// onStart binds again.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent service = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
			int flags = Context.BIND_AUTO_CREATE;
			bindService(service, audioServiceConnection, flags);
		}
		// Each receiver is registered only when its field is null, and onStop nulls the fields
		// after unregistering, so registration and unregistration stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		// Syncs the controls with the service right away; the bound service may not be connected
		// yet, in which case they show the no-track state until onServiceConnected.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audioplayer_1584300379_307808f960_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds even while the bind is still pending, since bindService was called either way.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again when the activity returns.
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int swatchColor) {
		// A primary color of -1 leaves the controls background as it is; the swatch color, or -1,
		// is always passed on to applyThemeColors.
		if (primaryColor != -1) {
			toolbarColor = primaryColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(swatchColor);
	}

	/**
	 * The expanded action view of the refresh item serves as progress; without the menu item the
	 * request is remembered and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Polls the service once a second and re-posts itself only while the service is playing, so
	 * the loop ends by itself after pause or stop.
	 */
	private Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int seekPos = audioService.getCurrentPosition();
				if (seekPos != -1) {
					seekBar.setProgress(seekPos);
					setCurrentTimeText(TimeFormatter.format(seekPos));
				} else {
					seekBar.setProgress(seekPos);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Looks the seek bar up again on each call. With the service on this playlist it is enabled
	 * and synced to the track's position, duration and title; otherwise every control is reset to
	 * the no-track state.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track duration, in the same units as getCurrentPosition
					// and seekTo.
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed from the service only if it was never set or still
					// shows the placeholder.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getCurrentPosition();
					String currentTime;
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						currentTime = TimeFormatter.format(seekPos);
					} else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTimeText(currentTime);
					int duration = audioService.getDuration();
					// A duration of -1 shows "0:00".
					setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only while the service plays this playlist;
						// the time text follows the drag either way.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showControlsState();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace the text instead of queueing.
	 */
	private void showToast(String line) {
		if (line != null && line.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(line);
				toast.show();
			}
		}
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist is handed over through
	 * setCurrentPlaylist before the service starts.
	 */
	private void savePlaylist() {
		Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584300379_307808f960.PlaylistManager.action.SAVE", null, this, Audioplayer_1584300379_307808f960_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584300379_307808f960_playlist.json");
		Audioplayer_1584300379_307808f960_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Blinking starts only once the current-time view has been looked up by setCurrentTimeText.
	 */
	private void showControlsState() {
		if (blinkTimer != null) {
			if (currentTimeView != null) {
				blinkTimer.start();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row no longer bound, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1584300379_307808f960");
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// The playlist position becomes the item id of every menu entry, which
		// onContextItemSelected reads back with getItemId.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.title);
			menu.add(ITEM_INFO_GROUP, position, Menu.NONE, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry needs telephony, the same check setItemAs applies.
		if (showRingtoneMenu && hasTelephony()) {
			menu.add(RINGTONE_GROUP, position, Menu.NONE, R.string.audio_context_menu_ringtone);
		}
		if (showNotificationMenu) {
			menu.add(NOTIFICATION_GROUP, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmMenu) {
			menu.add(ALARM_GROUP, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		}
		if (showShareMenu) {
			menu.add(SHARE_GROUP, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		int id = item.getItemId();
		// An id of -1 carries no position, so the item goes to the superclass.
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case ITEM_INFO_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						// Showing the progress dialog triggers onPrepareDialog, which starts the
						// fetch for this item.
						pendingItem = audioItem;
						showDialog(DLG_GETTING_TRACK_INFO);
					}
				}
				break;
			case RINGTONE_GROUP:
				// Each ringtone type goes through the write-settings step first when that is not
				// yet allowed, then the storage permission step, using codes 1, 2 and 3.
				if (showRingtoneMenu) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(1, id);
					} else {
						requestWriteSettingsThenSet(1, id);
					}
				}
				break;
			case NOTIFICATION_GROUP:
				if (showNotificationMenu) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(2, id);
					} else {
						requestWriteSettingsThenSet(2, id);
					}
				}
				break;
			case ALARM_GROUP:
				if (showAlarmMenu) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(3, id);
					} else {
						requestWriteSettingsThenSet(3, id);
					}
				}
				break;
			case SHARE_GROUP:
				if (showShareMenu) {
					intent = null;
					AudioItem audioItem;
					String listeningTo;
					if (playlist != null) {
						audioItem = playlist.getItem(id);
						if (audioItem != null) {
							listeningTo = listeningToText(audioItem);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						} else {
							Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CACHE_ADD_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					// Only remote items that are not live streams can be cached. After the
					// download, the cache service fires a PendingIntent that plays this track
					// through AudioService and carries a second PendingIntent to reload the
					// playlist file.
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from RequestCodes.next(),
						// so one with flags 0 does not return an earlier instance carrying old
						// extras.
						int requestCode = RequestCodes.next();
						Playlist playlist = this.playlist;
						String title = audioItem.title;
						intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", id);
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
						if (playlist != null) {
							intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist.id);
						}
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584300379_307808f960_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							intent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1584300379_307808f960_PlaylistManager.createLoadIntent(this, "Audioplayer_1584300379_307808f960_playlist.json");
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
						if (pendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, pendingIntent);
							} else {
								intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Audio", "Play", "Audioplayer_1584300379_307808f960");
						} else {
							Toast.makeText(Audioplayer_1584300379_307808f960.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case CACHE_CANCEL_GROUP:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case CACHE_DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.uri);
						} else {
							// Same download without auto-play when the cache service is not bound.
							intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CACHE_DELETE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.uri);
						} else {
							intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			case PLAY_GROUP:
			case PLAY_SELECTED_GROUP:
				playTrack(id);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1584300379_307808f960");
				break;
			case PAUSE_SELECTED_GROUP:
				boolean doPause = false;
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds; other rows are ignored.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						doPause = true;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
					}
				}
				if (doPause) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case STOP_SELECTED_GROUP:
				boolean doStop = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						doStop = true;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
					}
				}
				if (doStop) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case RESTART_SELECTED_GROUP:
				boolean refreshAdapter = false;
				// On the current track the service seeks to 0 and the stored progress is reset; on
				// any other row only the stored progress is reset, which needs the cache service.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						refreshAdapter = true;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress2(playlist.getUri(id), 0);
						}
					} else if (audioCacheService != null) {
						refreshAdapter = true;
						audioCacheService.setProgress2(playlist.getUri(id), 0);
					}
				}
				if (refreshAdapter) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

}
