/*
 * Shows a playlist of audio tracks and drives playback through a bound AudioService; it updates
 * the seek bar, time texts, title and play/pause buttons from that service's local broadcasts. The
 * playlist is either built at once from resource arrays or requested from the PlaylistManager
 * service, which answers with broadcasts that PlaylistManagerReceiver turns into a new playlist,
 * passes to the audio service and shows in the RecyclerView. onStart binds the audio service and
 * registers the receivers, and onStop saves the playlist, unbinds and unregisters, so service
 * calls only work between the two. Per-track context menu actions set a sound through
 * SetRingtoneService once the write-settings and storage permissions are granted, share a text,
 * open a track info dialog filled by background metadata tasks, or manage downloads through
 * AudioCacheService. Shuffle and repeat modes are kept in shared preferences and copied into both
 * this playlist and the service's playlist.
 */
package com.ixlerel.dev5820.app630003;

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
import android.support.v4.content.LocalBroadcastManager;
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1584295182_7f804e37c6 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Dialog ids for the managed showDialog/removeDialog calls. onCreateDialog builds and
	 * onPrepareDialog fills the info dialog and the progress dialog that waits for metadata.
	 */
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_GET_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume the
	 * sound action that was waiting for that permission.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Context menu group ids: onContextItemSelected takes the group as the action and the item id
	 * as the track index. onCreateItemContextMenu only adds the ringtone, notification, alarm,
	 * share and track info groups.
	 */
	private static final int CONTEXTMENU_GROUP_RINGTONE = 1;
	private static final int CONTEXTMENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXTMENU_GROUP_ALARM = 3;
	private static final int CONTEXTMENU_GROUP_SHARE = 4;
	private static final int CONTEXTMENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXTMENU_GROUP_DOWNLOAD_PLAY = 11;
	private static final int CONTEXTMENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXTMENU_GROUP_REMOVE_CACHE = 13;
	private static final int CONTEXTMENU_GROUP_PLAY = 14;
	private static final int CONTEXTMENU_GROUP_PLAY_SELECTED = 15;
	private static final int CONTEXTMENU_GROUP_PAUSE = 16;
	private static final int CONTEXTMENU_GROUP_STOP = 17;
	private static final int CONTEXTMENU_GROUP_REWIND = 18;
	private static final int CONTEXTMENU_GROUP_REMOVE_DOWNLOAD_INFO = 19;

	private static boolean debugEnabled = true;
	/**
	 * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
	 */
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the instance state, and comparing it with the no_track string decides whether the title may
	 * be replaced.
	 */
	private String statusText;
	/**
	 * Set in onServiceConnected and cleared only in onDestroy, so most methods null-check it
	 * before the first binding completes.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;

	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog; onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset and texts of the track info dialog. setTrackInfo and the file-tag callback
	 * fill the texts, and they cross activity recreation through onSaveInstanceState and onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; non-null while the progress dialog waits. It is saved in
	 * the bundle so a recreated activity still has it when the dialog is prepared again.
	 */
	AudioItem
		trackInfoItem;
	/**
	 * Running metadata task. Cancelling the progress dialog or destroying the activity cancels it.
	 */
	TrackInfoTask
		trackInfoLoader;
	/**
	 * URI of the last live stream whose metadata page failed, written by the stream task's error
	 * callback; isNewBadHtml compares against it so the same stream is not fetched again.
	 */
	volatile String
		lastBadHtml;
	/**
	 * True when the track resources must be expanded by the PlaylistManager; it selects loading in
	 * onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the first track is played once both the playlist and the service are available;
	 * refreshPlaylistView and onServiceConnected clear it after acting.
	 */
	private boolean autoPlayPending;
	private boolean configChanging;
	protected RecyclerView
		recyclerView;
	protected LinearLayoutManager
		layoutManager;
	/**
	 * refreshItem is the toolbar refresh action, null when the menu dropped it. refreshSpinning
	 * remembers a spinner request made before the item existed, and refreshPending decides whether
	 * the menu keeps the refresh action at all.
	 */
	private MenuItem refreshItem;
	private boolean refreshSpinning;
	private boolean refreshPending;
	boolean trackInfoShowing;
	private Playlist playlist;
	private MetadataTask cacheWatcher;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton
		playButton, pauseButton;
	int appNameResId = -1;
	/**
	 * Sound action (1 ringtone, 2 notification, 3 alarm) and track index that wait for a
	 * permission; -1 means nothing waits. Every grant, denial or cancel resets both.
	 */
	private int permissionRequestCode = -1, pendingTrackIndex = -1;
	private PlayerType
		playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Tints for the player controls; applyToolbarColors recomputes both, and the secondary tint
	 * marks shuffle and repeat as off.
	 */
	private int
		primaryColor = -536870913,
		secondaryColor = -536870913;
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Switches for which context menu entries are offered and whether the toolbar keeps the share
	 * action.
	 */
	private boolean
		showRingtoneOption = true,
		showNotificationOption = true,
		showAlarmOption = true,
		showShareOption = true,
		showShareAction = true;
	private boolean blinkState = false;
	/**
	 * Bound to the thread that creates the activity; dialog changes from metadata callbacks are
	 * posted through it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, -1 for none. It is consumed once,
	 * when the service and the playlist are both ready, in onServiceConnected or
	 * refreshPlaylistView.
	 */
	private int autoPlayTrack = -1;

	/**
	 * On connection it keeps the service, redraws the player, takes over the service's playlist if
	 * it is the same list or hands ours over if the service has none, then performs any pending
	 * auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// audioService can still be null after this line, which is why the steps below test it
			// again.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			refreshPlaybackUi();
			// Reconnecting to a paused session of our playlist restarts the blinking time text
			// that marks pause.
			if (audioService != null && isCurrentTrackPlaying()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Same playlist: use the service's instance so the current index and player
					// state match what is actually playing, and show it in the adapter.
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// The service has no playlist or an empty one, so ours is handed over without
					// starting playback.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				}
				// The launch intent's track wins over autoPlayPending; both flags are cleared so
				// auto-play happens once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheServiceBound = true;
			// The cache service is pointed at its data file before the activity-specific cache
			// file is merged into it.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeFile("Audioplayer_1584295182_7f804e37c6_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheWatcher = null;
		}
	};

	// toggles the current time text on and off while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		// Each tick shows or hides the current time and flips blinkState, so the text blinks at
		// the timer's rate.
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkState) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkState = !blinkState;
			}
		}
	});

	/**
	 * Polls the service position once a second. It reposts itself only while isPlaying is true, so
	 * the loop ends by itself after pause or stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int curPos = audioService.getCurrentPosition();
					// -1 means the service has no position: the bar is set to -1, which SeekBar
					// clamps to 0, and the time reads 0:00.
					if (curPos != -1) {
						seekBar.setProgress(curPos);
						setCurrentTimeText(TimeFormatter.format(curPos));
					} else {
						seekBar.setProgress(curPos);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Audioplayer_1584295182_7f804e37c6.this.progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * The title view lookup is cached; playTrack and onStop null the cache so the view is looked
	 * up again later.
	 */
	private void setTrackTitle(String status) {
		this.statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by its which argument; back or a touch
	 * outside calls the cancel listener instead.
	 */
	private void showConfirmDialog(
		  String message
		, DialogInterface.OnClickListener onClickListener
		, DialogInterface.OnCancelListener onCancelListener
	) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener)
				.create().show();
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Marks the index as current, then, when the adapter has that row and the service is known,
	 * gives the service the playlist and starts it with a play intent carrying the index.
	 * startService keeps playback going apart from the binding; if the connection was lost while
	 * audioService is still set, binding again lets onServiceConnected redraw the player.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Forces setTrackTitle to look the title view up again.
			trackTitleView = null;

			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else
				refreshPlaybackUi();
		}
	}

	/**
	 * Asks the PlaylistManager to load the saved JSON playlist. The answer returns as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, which expands
	 * the resources in the second case.
	 */
	private void loadPlaylist(long maxAge) {
		Intent msgIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.action.LOAD", null, this,
				Audioplayer_1584295182_7f804e37c6_PlaylistManager.class);
		msgIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584295182_7f804e37c6_playlist.json");
		msgIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(msgIntent);
	}

	/**
	 * Publishes a playlist with only id, origin, current modes and owner class set as the
	 * manager's current one, then passes the resource array ids for files, titles, descriptions
	 * and types so the manager builds and saves the tracks. The spinner started here is hidden
	 * when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent msgIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1584295182_7f804e37c6_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// Same id as the playlist built in onCreate, so both ways of getting the playlist name it
		// the same.
		expander.id = "Audioplayer_1584295182_7f804e37c6/playlist_22";
		expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		Audioplayer_1584295182_7f804e37c6_PlaylistManager.setCurrentPlaylist(expander.build());

		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID"
			, R.array.Audioplayer_1584295182_7f804e37c6_track_files
		);
		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID"
			, R.array.Audioplayer_1584295182_7f804e37c6_track_titles
		);
		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID"
			, R.array.Audioplayer_1584295182_7f804e37c6_track_descriptions
		);
		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID"
			, R.array.Audioplayer_1584295182_7f804e37c6_track_types
		);
		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME"
			, "Audioplayer_1584295182_7f804e37c6_playlist.json"
		);
		msgIntent.putExtra(
			  "com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING"
			, true
		);
		startService(msgIntent);
		showRefreshProgress();
	}

    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into it, then
     * restores the saved scroll position. Auto-play only runs once both playlist and service
     * exist, and only starts a track when nothing plays on our list.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
			return;

        if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(
				new PlaylistAdapter(
					  this
					, this
					, this // context menu listener
					, playlist
					, R.layout.audio_list_row_audioplayer_1584295182_7f804e37c6
				)
			);
        } else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
				boolean
					sameAsService = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||: play when the service is stopped, or when it is paused
				// on a different playlist. A paused session of this same playlist is left alone,
				// but autoPlayTrack is still cleared.
				if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
            } else if (autoPlayPending) {
				boolean
					sameAsService = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
					playTrack(0);
				}
            } else
				return;

            autoPlayPending = false;
        }
    }

    @Override
	public final void onItemClick(int position) {
    	// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
    	if (position < 0)
    		return;

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584295182_7f804e37c6");
    }

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem
				trackItem = playlist.getItem(trackIndex);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.title);
				menu.add(CONTEXTMENU_GROUP_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (showRingtoneOption && hasPhone()) {
				menu.add(CONTEXTMENU_GROUP_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}

			if (showNotificationOption) {
				menu.add(CONTEXTMENU_GROUP_NOTIFICATION, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}

			if (showAlarmOption) {
				menu.add(CONTEXTMENU_GROUP_ALARM, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (showShareOption) {
				menu.add(CONTEXTMENU_GROUP_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop for SetRingtoneService's RINGTONE_SET and
	 * ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            final String
            	action = intent.getAction()
            ;

            if (!"com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            	"com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action);
            }
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1584295182_7f804e37c6_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

    /**
     * Builds "title (album, artist, year)" from the parts present, adds the URI when it is
     * shareable, and wraps the result in the listening_to string. Example: title T, artist A, year
     * Y and no album give "T (A, Y)". Without a title the URI is used; with nothing known it
     * returns "", and callers then fall back to the app name.
     */
    private String describeTrack(
    	AudioItem
    		item
    ) {
        String trackName = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String albumName = item.album;
                String artistName = item.artist;
                String year = item.year;
                boolean hasAlbum = albumName != null && albumName.length() > 0
                	, hasArtist = artistName != null && artistName.length() > 0
                	, hasYear = year != null && year.length() > 0
                ;

                if (hasAlbum || hasArtist || hasYear) {
                    name += " (";
                    if (hasAlbum) {
                        name += albumName;
                        if (hasArtist) {
                            name += ", " + artistName;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else
                    if (hasArtist) {
                        name += artistName;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else
                    if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }

                if (item.hasShareableUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.uri;
                }

                trackName = name;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackName = item.uri;
                }
            }
        }

        String msg = trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
        return msg;
    }

    /**
     * -1 means no explicit color: the toolbar theme's primary text color is taken, and the old
     * value stays if the theme attribute is missing. The secondary color is derived from the
     * primary one through the same theme. Buttons, title and times get the primary tint; shuffle
     * and repeat get the secondary one until their update methods mark them active.
     */
    private void applyToolbarColors(
    	int
    		color
    ) {
        if (color == -1) {
        	int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        	if (toolbarTheme != 0) {
	            this.primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        	}
        } else {
            this.primaryColor = color;
        }

        this.secondaryColor = this.primaryColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.primaryColor);
		}

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackView = (TextView) findViewById(R.id.track_title);
        if (trackView != null) {
            trackView.setTextColor(primaryColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(primaryColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(primaryColor);
        }
    }

	/**
	 * Needs mounted external storage, a playlist and a valid track. Live streams are refused, and
	 * so are ringtones on devices without a phone; otherwise SetRingtoneService gets the item, the
	 * playlist folder and the RingtoneManager type, and reports back by broadcast.
	 */
	private void setAsSound(
			  int trackIndex
			, int ringtoneType
	) {
		if (isExternalStorageMounted())
		{
	    	AudioItem
	    		item = null
	    	;

	    	if (playlist != null) {
	    		if (playlist.isValidIndex(trackIndex)) {
	    			item = playlist.getItem(trackIndex);
	    		}
	    		if (item != null) {
	        		if (item.type.isLiveStream()) {
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
	    						Toast.LENGTH_LONG).show();
	        		} else
		    		if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
		    		} else {
	    				Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    					startService(intent);
		    		}
	    		} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
	    		}
	    	} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
	    	}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps only the three RingtoneManager types; any other value throws, and the callers here only
	 * pass those three.
	 */
	private String getRingtoneTypeName(
			  int ringtoneType
	) {
		int resId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Mode 0 is MODE_PRIVATE. This file holds the shuffle and repeat modes, while the scroll
	 * position goes to the activity's own getPreferences file.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity",	0);
	}
	
	/**
	 * Unset means SEQUENTIAL. valueOf throws if the stored name matches no constant. A null result
	 * makes getShuffleMode fall back to other sources.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
				Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
				Playlist.RepeatMode.OFF.name())) : null;
	}

	/**
	 * Falls back to the playlist's mode, then the service's mode, then SEQUENTIAL, and only when
	 * the preferences give nothing.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else
			if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else
			if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Sets the mode on our playlist and on the service's playlist, reshuffling for SHUFFLE. The
	 * service's copy is not shuffled again when it already has our order, as when
	 * onServiceConnected made both fields the same instance. Choosing SEQUENTIAL only changes the
	 * mode and does not reorder anything here.
	 */
	private void setShuffleMode(
			  Playlist.ShuffleMode mode
			, String message
	) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist
			servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the new mode is stored before the next read of
				// the preferences.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * The service gets the mode through its setter, our playlist through its field, and the choice
	 * is saved. Toolbar buttons pass a toast text, while menu items pass null for no toast.
	 */
	private void setRepeatMode(
			  Playlist.RepeatMode mode
			, String message
	) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, so quick repeated taps replace its text instead of queuing new toasts.
	 */
	private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
	}

	/**
	 * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain repeat icon, both in the
	 * primary tint; OFF and any other value show the plain icon in the secondary tint.
	 */
	private void updateRepeatIndicator(
			  Playlist.RepeatMode mode
	) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (mode) {
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					v.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					v.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and only tints it primary; any other mode resets the
	 * shuffle icon in the secondary tint.
	 */
	private void updateShuffleIndicator(
			  Playlist.ShuffleMode mode
	) {
		ImageButton v = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (mode) {
				case SHUFFLE:
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					v.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

    /**
     * Stops blinking and leaves the time visible; does nothing if the time view was never looked
     * up.
     */
    private void resetTimeBlink() {
    	if (blinker != null && currentTimeView != null) {
	    	blinker.stop();
	    	currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

    /**
     * Five lines joined with the platform line separator: online when status is nonzero, otherwise
     * offline; then current and unique listeners, peak listeners, maximum listeners and bitrate.
     */
    private String getShoutcastString(StreamMetadata metadata) {
    	String text = "";
    	if (metadata != null) {
    		String lineSeparator = System.getProperty("line.separator");
    		text = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
    				getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator +
    				getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator +
    				getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator +
    				getString(R.string.metadata_bitrate, metadata.bitrate);
    	}
    	return text;
    }

    /**
     * True for any non-null URI other than the last one that failed; onPrepareDialog uses it to
     * decide whether to fetch stream metadata.
     */
    private boolean isNewBadHtml(String html) {
    	return html != null && !html.equals(lastBadHtml);
    }

	/**
	 * Requires a bound cache service and a non-empty name, then checks that the file exists at the
	 * path the service gives.
	 */
	private boolean isCacheFileAvailable(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Non-empty metadata puts the stream's current title under the track title after a blank line,
	 * plus the status lines. The shared StreamMetadata.empty() instance, compared by identity,
	 * counts as no metadata. Artist, album and year are cleared; the file-tag callback writes them
	 * afterwards.
	 */
	private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		String shoutcastInfo;
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = metadata.getTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + metadata.getTitle()
					: item.title;
			shoutcastInfo = getShoutcastString(metadata);
		} else {
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Clears the pending fetch first, so saved state no longer holds it and a cancel finds no
	 * task. The dialog swap is posted through the handler and runs after the current callback
	 * returns.
	 */
	private void showTrackInfo(
		  final AudioItem item
		, final StreamMetadata metadata
	) {
		this.trackInfoLoader = null;
		this.trackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public final void run() {
					removeDialog(DLG_GET_TRACK_INFO);
					setTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					trackInfoShowing = true;
					showDialog(DLG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * Makes our playlist the manager's current one, then asks the manager to write it to the same
	 * JSON file that loadPlaylist reads.
	 */
	private void savePlaylist() {
		Intent msgIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.action.SAVE", null, this,
				Audioplayer_1584295182_7f804e37c6_PlaylistManager.class);
		msgIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584295182_7f804e37c6_playlist.json");
		Audioplayer_1584295182_7f804e37c6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msgIntent);
	}

	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, 0 when there is none, together with the playlist's player
	 * state and current index.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;

			SharedPreferences prefs;
			prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);

					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * Expands the refresh item's action view when the item exists; otherwise refreshSpinning is
     * set so onCreateOptionsMenu starts the spinner once the menu exists.
     */
    private void showRefreshProgress(
    ) {
    	this.refreshSpinning = false;
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		} else {
        	this.refreshSpinning = true;
        }
    }
    
    private void hideRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		this.refreshSpinning = false;
    }

	/**
	 * Means "the service holds our playlist", not that audio is playing; callers check isPlaying
	 * separately.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Play starts the service at the current index and pause and stop send service actions.
	 * Previous and next go through the service only while it holds our playlist; otherwise they
	 * move the local selection and redraw the list. Shuffle toggles, and repeat cycles OFF to
	 * ONE_TRACK to ALL_TRACKS to OFF.
	 */
	@Override
    public void onClick(
    	View
    		v
    ) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The index is 0 when there is no playlist; otherwise it is the playlist's
                    // current index.
                    serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584295182_7f804e37c6");
                }
            } else
            if (vid == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else
            if (vid == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else
            if (vid == R.id.prev) {
            	if (isCurrentTrackPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                	if (playlist != null) {
                    	playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
                	} else {
        				Toast.makeText(this, R.string.error_no_playlist,
        						Toast.LENGTH_LONG).show();
                	}
                }
            } else
            if (vid == R.id.next) {
            	if (isCurrentTrackPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                	if (playlist != null) {
                    	playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
                	} else {
        				Toast.makeText(this, R.string.error_no_playlist,
        						Toast.LENGTH_LONG).show();
                	}
                }
            } else
            if (vid == R.id.indicator_shuffle) {
            	if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                	setShuffleMode(
                		  Playlist.ShuffleMode.SHUFFLE
                		, getString(R.string.audio_shuffle_is_on)
                	);
                } else {
                	setShuffleMode(
                		  Playlist.ShuffleMode.SEQUENTIAL
                		, getString(R.string.audio_shuffle_is_off)
                	);
                }
            } else
            if (vid == R.id.indicator_repeat) {
            	Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                    	setRepeatMode(
                    		  Playlist.RepeatMode.ONE_TRACK
                    		, getString(R.string.repeating_current_song)
                    	);
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                        	  Playlist.RepeatMode.ALL_TRACKS
                        	, getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                        	  Playlist.RepeatMode.OFF
                        	, getString(R.string.repeat_is_off)
                        );
                        break;
                    default: break;
                }
            }
        }
    }

	/**
	 * Brings the cache records in line with the files on disk and with playback state.
	 * doInBackground reads the activity fields, so activity must be set before execute; it returns
	 * true when any record changed, and onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1584295182_7f804e37c6 activity;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean
	        	itemsUpdated = false;
	
	        // Without a playlist or a cache service there is nothing to reconcile, and the result
	        // is false.
	        if (activity.playlist != null && activity.audioCacheService != null) {
	            boolean
	            	forceKeepCache = CacheSettings.isReadable()
	            	, cacheAll = CacheSettings.isWritable()
	            ;
	
	            // With the service known, records are also updated with which item is playing;
	            // without it, only availability is reconciled.
	            if (activity.audioService != null) {
	                boolean
	                	isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
	                AudioItem
	                	playingItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
	
	                int trackCount = activity.playlist.size();
	
	                // isCancelled is checked on every item so onStop's cancel ends the loop early.
	                for (int i = 0; i < trackCount && !isCancelled(); i++) {
		                AudioItem item = activity.playlist.getItem(i);
		                if (item == null) {
		                	continue;
		                }
		                String uri = item.uri;
		                boolean
		                	isPlaying = item.isSameAs(playingItem);
		
		                if (activity.audioCacheService.isTracked(uri)) {
		                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
		                    // An available record stays available only if forceKeepCache holds and
		                    // its file exists; otherwise it becomes unavailable.
		                    if (cacheItem.available) {
		                        if (!(forceKeepCache && activity.isCacheFileAvailable(cacheItem.fileName))) {
		                            activity.audioCacheService.setAvailable(uri, false);
		                            itemsUpdated = true;
		                        }
		                    } else
		                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
		                        if (forceKeepCache && activity.isCacheFileAvailable(cacheItem.fileName)) {
		                            activity.audioCacheService.setAvailable(uri, true);
		                        } else {
		                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
		                        }
		                        itemsUpdated = true;
		                    }
		
		                    CacheItem.CacheState
		                    	cacheState = cacheItem.state;
		
		                    // With cacheAll, queued remote tracks that are not live streams start
		                    // downloading. A record still marked PLAYING or STREAMING for an item
		                    // that is not playing now is set to STOPPED.
		                    if (cacheAll && cacheState == CacheItem.CacheState.QUEUED) {
		                        if (item.isRemote() && !item.type.isLiveStream()) {
		                            activity.audioCacheService.downloadFile(item.uri);
		                        }
		                    } else
		                    if ((cacheState == CacheItem.CacheState.PLAYING
		                    		|| cacheState == CacheItem.CacheState.STREAMING)
		                    		&& (!isCurrentPlaylist || !isPlaying)) {
		                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
		                        itemsUpdated = true;
		                    }
		                }
	
		                // The playing item gets STREAMING, PLAYING or PAUSED from the service; in
		                // any other service state continue leaves its record unchanged.
		                if (isCurrentPlaylist && isPlaying) {
		                	CacheItem.CacheState
		                		state;
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									state = CacheItem.CacheState.STREAMING;
								} else {
									state = CacheItem.CacheState.PLAYING;
								}
							} else
							if (activity.audioService.isPaused()) {
								state = CacheItem.CacheState.PAUSED;
							} else
			    				continue;
		
		                    activity.audioCacheService.setStatus(uri, state);
		                    itemsUpdated = true;
		                }
	                }
	            }
	            else {
		            int trackCount = activity.playlist.size();
	                for (int i = 0; i < trackCount && !isCancelled(); i++) {
		                AudioItem item = activity.playlist.getItem(i);
		                if (item == null) {
		                	continue;
		                }
		                String uri = item.uri;
		
		                if (activity.audioCacheService.isTracked(uri)) {
		                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
		                    if (cacheItem.available) {
		                        // Same availability rules as above, using continue so only records
		                        // that really change set itemsUpdated.
		                        if (forceKeepCache && activity.isCacheFileAvailable(cacheItem.fileName)) {
		                        	continue;
		                        }
		                        activity.audioCacheService.setAvailable(uri, false);
		                    } else
		                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
		                        if (forceKeepCache && activity.isCacheFileAvailable(cacheItem.fileName)) {
		                            activity.audioCacheService.setAvailable(uri, true);
		                        } else {
		                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
		                        }
		                    } else {
		                    	continue;
		                    }
		                    itemsUpdated = true;
		                }
	                }
	            }
	        }

	        return itemsUpdated;
		}
		
		@Override
		protected void onPostExecute(
			  Boolean
		        	itemsUpdated
		) {
			// A cancelled task does not redraw, and the recycler view may already be gone.
			if (!isCancelled() && itemsUpdated && activity.recyclerView != null) {
            	RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
		}
		
		@Override
		protected void onCancelled() {
		}
		
	}

	/**
	 * The menu item id carries the track index and the group id selects the action, as set up in
	 * onCreateItemContextMenu. -1 is not a track item and goes to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(
    	MenuItem
    		item
	) {
		// -1 is not a track entry and goes to the superclass, as do unknown groups in the switch.
		int
    		trackIndex = item.getItemId()
    	;
		if (trackIndex != -1) {
		    Intent serviceIntent = null;
		    boolean logPlay = false;

			switch (item.getGroupId()) {
				// Ringtone, notification and alarm share one flow with codes 1, 2 and 3. With
				// writable settings, the storage permission step runs next; otherwise the user is
				// first sent to grant write-settings, with the code and track kept for
				// onActivityResult.
				case CONTEXTMENU_GROUP_RINGTONE: {
                    if (showRingtoneOption) {
		                if (canWriteSettings()) {
		                    applySoundWithPermission(1, trackIndex);
		    			} else {
		    				requestWriteSettingsPermission(1, trackIndex);
		                }
                    }
                    break;
				}
				
				case CONTEXTMENU_GROUP_NOTIFICATION: {
                    if (showNotificationOption) {
		                if (canWriteSettings()) {
		                    applySoundWithPermission(2, trackIndex);
		    			} else {
		    				requestWriteSettingsPermission(2, trackIndex);
		                }
                    }
                    break;
				}
				
				case CONTEXTMENU_GROUP_ALARM: {
                    if (showAlarmOption) {
		                if (canWriteSettings()) {
		                    applySoundWithPermission(3, trackIndex);
		    			} else {
		    				requestWriteSettingsPermission(3, trackIndex);
		                }
                    }
                    break;
				}
				
				case CONTEXTMENU_GROUP_SHARE: {
                    if (showShareOption) {
				        Intent shareIntent = null;
				        if (playlist != null) {
				        	AudioItem item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
				                String trackInfo = describeTrack(item2);

                                // A track that describes as "" is shared as listening to the app
                                // name.
                                if (trackInfo.length() == 0) {
 					                trackInfo = getString(R.string.listening_to,
									  AppInfo.getAppName(this, appNameResId));
				            	}
				        		shareIntent = new Intent(Intent.ACTION_SEND);
				        		shareIntent.setType("text/plain");
				        		shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                            	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
				        } else {
                        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
                    }
                    break;
				}
				
				// Only stores the item and opens the progress dialog; onPrepareDialog starts the
				// matching metadata task.
				case CONTEXTMENU_GROUP_TRACK_INFO: {
				      if (playlist != null) {
				        	AudioItem
				        		item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
                            	trackInfoItem = item2;
                                showDialog(DLG_GET_TRACK_INFO);
                            }
				        }
						break;
				}
				
				case CONTEXTMENU_GROUP_DOWNLOAD: {
		        	if (playlist != null) {
		        		AudioItem
		        			item2 = playlist.getItem(trackIndex);
		        		if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
							// Without a bound cache service the download goes as an intent, which
							// is started after the switch; with one, the call is direct. Live
							// streams and local tracks are skipped.
							if (audioCacheService == null) {
			                	serviceIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
		                				getApplicationContext(), AudioCacheService.class);
			                	
			                	serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
			                	serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
							} else {
								audioCacheService.downloadFile(item2.uri);
							}
		        		}
		        	}
					break;
				}
				
				// Downloads the track and has it played afterwards through a PendingIntent to
				// AudioService. That intent carries the playlist id, the manager's action prefix
				// and a second PendingIntent that reloads the JSON playlist. Each PendingIntent
				// gets its own code from RequestCodes.next(), so it does not match an earlier one
				// with an equal intent.
				case CONTEXTMENU_GROUP_DOWNLOAD_PLAY: {
		        	if (playlist != null) {
		        		AudioItem
		        			item2 = playlist.getItem(trackIndex);
		        		if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
			            	int
			            		playIntentRequestCode = RequestCodes.next();
                        	Playlist
                        		playlist2 = this.playlist;
							String
								title = item2.title;

	                        Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
	                        playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
	                        playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
	                        if (playlist2 != null) {
	                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist2.id);
	                        }
	                        playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
	                        		Audioplayer_1584295182_7f804e37c6_PlaylistManager.getActionPrefix());

	                        if (title != null && !title.isEmpty()) {
	                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
	                        }
                	
                        	Intent loadIntent = Audioplayer_1584295182_7f804e37c6_PlaylistManager.createLoadIntent(
                        		  this
                        		, "Audioplayer_1584295182_7f804e37c6_playlist.json"
                        	);
                        	playIntent.putExtra(
                        		  "com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT"
                        		, PendingIntent.getService(
                        			  this
                        			, RequestCodes.next()
                        			, loadIntent
                        			, 0
                        		)
                        	);
                        	
				        	PendingIntent autoPlayIntent = PendingIntent.getService(
	                		    this
	                		  , playIntentRequestCode
	                		  , playIntent
	                		  , 0 // flags
	                		);
				        	
				        	if (autoPlayIntent != null) {
				        		if (audioCacheService != null) {
		                            audioCacheService.download(item2.uri, false, true, autoPlayIntent);
				        		} else {
				                	Intent downloadIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
		                				getApplicationContext(), AudioCacheService.class);
				                	
				                	downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
				                	downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
				                	downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", autoPlayIntent);
				                	startService(downloadIntent);
				        		}
				        		// Only the download-and-play path logs a play event here, besides
				        		// the plain play groups.
				        		logPlay = true;
				        	} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
				        	}
		        		}
		        	}
					break;
				}
				
				case CONTEXTMENU_GROUP_REMOVE_CACHE: {
		        	if (playlist != null && audioCacheService != null) {
		        		AudioItem
		        			item2 = playlist.getItem(trackIndex);
		        		if (item2 != null) {
							audioCacheService.cancelDownload(item2.uri);
		        		}
		        	}
					break;
				}
				
				case CONTEXTMENU_GROUP_PLAY:
				case CONTEXTMENU_GROUP_PLAY_SELECTED: {
		            playTrack(trackIndex);
		            logPlay = true;
					break;
				}
				
				// Pause and stop act only when the service holds our playlist and the chosen track
				// is its current one; retries and auto-play are cleared first.
				case CONTEXTMENU_GROUP_PAUSE:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
		                serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					}
					break;
					
				case CONTEXTMENU_GROUP_STOP:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
		            	serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					}
					break;
					
				// The current track of the service's playlist is sought to 0 and its saved
				// progress reset; any other track only has its cached progress reset. Both cases
				// need the service and the playlist.
				case CONTEXTMENU_GROUP_REWIND:
					if (audioService != null && playlist != null) {
						boolean updated = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress2(playlist.getUri(trackIndex), 0);
							}
							updated = true;
						} else
						if (audioCacheService != null) {
							audioCacheService.setProgress2(playlist.getUri(trackIndex), 0);
							updated = true;
						}
						if (updated) {
							RecyclerView.Adapter
									adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				case CONTEXTMENU_GROUP_REMOVE_DOWNLOAD_INFO: {
		        	if (playlist != null) {
		        		AudioItem
		        			item2 = playlist.getItem(trackIndex);
		        		if (item2 != null) {
			        		if (audioCacheService == null) {
			                	serviceIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null,
		                				getApplicationContext(), AudioCacheService.class);
			                	
			                	serviceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
			        		} else {
			        			audioCacheService.deleteCachedFile(item2.uri);
			        		}
		        		}
		        	}
					break;
				}
				
				default:
					return super.onContextItemSelected(item);
			}

			// Intents prepared in the switch are started here, once, after the switch.
			if (serviceIntent != null) {
		    	startService(serviceIntent);
			}
			if (logPlay) {
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1584295182_7f804e37c6");
			}
			return true;
		}
		else
		return super.onContextItemSelected(item);
	}

	/**
	 * Before API 23 write-settings is granted at install and Settings.System.canWrite does not
	 * exist, so true is returned.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Keeps the pending action, then on OK opens the system write-settings screen for this app and
	 * waits for onActivityResult. The negative button and cancel clear the pending state.
	 */
	private void requestWriteSettingsPermission(
			  int requestCode
			, int itemIndex
	) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = itemIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(
							DialogInterface
									dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								Intent
										intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The settings screen picks the app from this package URI, so the
								// literal must equal the app's package name.
								intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
								startActivityForResult(
										intent
										, REQUEST_WRITE_SETTINGS
								);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(
							DialogInterface dialog)
					{
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Second gate, the storage permission. When it is missing, a rationale dialog or a direct
	 * request uses the action code 1 to 3 as request code so onRequestPermissionsResult can map it
	 * back. When it is granted, the sound is set at once and the pending state is cleared.
	 */
	private void applySoundWithPermission(
			  int requestCode
			, int itemIndex
	) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = itemIndex;
    	if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
    			  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    			      != PackageManager.PERMISSION_GRANTED)
    	{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					showConfirmDialog(getString(R.string.file_save_permission_request),
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(
										DialogInterface
												dialog,
										int which)
								{
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(
													Audioplayer_1584295182_7f804e37c6.this
													, new String[]
															{
																	android.Manifest.permission.WRITE_EXTERNAL_STORAGE
															}
													, permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
										default: {
											permissionRequestCode = -1;
											pendingTrackIndex = -1;
											break;
										}
									}
								}
							},
							new DialogInterface.OnCancelListener()
							{
								@Override
								public final void onCancel(
										DialogInterface dialog)
								{
									permissionRequestCode = -1;
									pendingTrackIndex = -1;
								}
							});
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							requestCode);
				}
    	}
    	else
    	{
		switch (requestCode) {
			case 1:
				setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
    	}
	}

	@Override
	public void onActivityResult(
			  int
			    requestCode
			, int
			    resultCode
			, Intent data
	) {
		// The result code does not say whether access was granted, so canWriteSettings is checked
		// again; with access, the pending action moves on to the storage permission step.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					applySoundWithPermission(permissionRequestCode, pendingTrackIndex);
				}
			} else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty grantResults means the request was interrupted and counts as denied. The
		// pending state is cleared after every code, including codes passed to super.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0
						&&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0
						&&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
			}
		}
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onCreate(
			Bundle
			savedInstanceState
	) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1584295182_7f804e37c6_activity_title);

		// View.NO_ID keeps the root id defined in the inflated music_controls layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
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
		ImageButton
			prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton
			nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton
			btnShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (btnShuffle != null) {
			btnShuffle.setOnClickListener(this);
		}
		ImageButton
			btnRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (btnRepeat != null) {
			btnRepeat.setOnClickListener(this);
		}

		// The layout must provide R.id.recycler; it is used without a null check here and in many
		// later methods.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}

		boolean
			playWhenReady;
		// Restores the dialog and refresh state. playWhenReady is only true when the info dialog
		// was showing or a fetch was pending, and here it only chooses loadPlaylist's max age.
		if (savedInstanceState != null)
		{
			Bundle
				bundle = savedInstanceState;
			trackInfoShowing = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// The fetch item has already been restored on the line above, so a pending fetch also
			// counts.
			playWhenReady = trackInfoShowing || trackInfoItem != null;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			if ((statusText =
			        bundle.getString("StatusText")) != null) {
			    setTrackTitle(statusText);
			}

			refreshSpinning =
				bundle.getBoolean("StartProgressWhenActionReady");
			refreshPending =
				bundle.getBoolean("NeedRefreshAction");
			playlistExpandable =
				bundle.getBoolean("PlaylistIsExpandable");
		} else
			playWhenReady = false;
		
		Intent intent = getIntent();
		// Launch extras are read only on first creation, so recreating the activity does not
		// auto-play again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack =
				intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		this.autoPlayPending = false;
		// If the manager is idle, expandable resources are loaded through it and the result
		// arrives by broadcast; otherwise the playlist is built at once from the resource arrays
		// and shown. While the manager is busy its broadcast is awaited, with the spinner shown
		// only while expanding.
		if (!Audioplayer_1584295182_7f804e37c6_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					  this
					, R.array.Audioplayer_1584295182_7f804e37c6_track_types
					, R.array.Audioplayer_1584295182_7f804e37c6_track_files
					);
			if (playlistExpandable) {
				this.refreshPending = true;
				long
					maxAge = !trackInfoShowing && !playWhenReady ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1584295182_7f804e37c6/playlist_22";
				Playlist.PlaylistExpander resourceExpander = expander.addTracks(
					  this
					, R.array.Audioplayer_1584295182_7f804e37c6_track_files
					, R.array.Audioplayer_1584295182_7f804e37c6_track_titles
					, R.array.Audioplayer_1584295182_7f804e37c6_track_descriptions
					, R.array.Audioplayer_1584295182_7f804e37c6_track_types
				);

				resourceExpander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = getClass().getName();
				this.playlist = resourceExpander.build();

				refreshPlaylistView();
			}
        } else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						  this
						, R.array.Audioplayer_1584295182_7f804e37c6_track_types
						, R.array.Audioplayer_1584295182_7f804e37c6_track_files
						);
				this.refreshPending = playlistExpandable;
			}
			if (Audioplayer_1584295182_7f804e37c6_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes applyToolbarColors use the theme's toolbar text color.
		applyToolbarColors(-1);
	}

	@Override
	protected void onToolbarSwatchReady(
			  int backgroundColor, int foregroundColor
	) {
		// -1 means no background swatch; the foreground is still applied.
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColors(foregroundColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(
			  MenuItem item
	) {
		// Items that set result to true stop here; the rest, including both shuffle items, also
		// reach super. Repeat items need a playlist.
		int itemId = item.getItemId();
		boolean result = false;
		switch (itemId) {
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
		
			case R.id.shuffle_mode_off: {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			
			case R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
		
			// Only shows the no_current_track toast.
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
			
			case R.id.refresh: {
				saveScrollPosition();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584295182_7f804e37c6");
				result = true;
				
				break;
			}
		
			// Prefers the service's now-playing text unless it equals the no_track string, and
			// adds the current item's shareable URI. Otherwise the playlist's current track is
			// described, and an empty result falls back to the app name.
			case R.id.share: {
				String
					trackInfo = "";
				if (audioService != null && audioService.hasTrack()) {
		        	String
		        		trackName = audioService.getNowPlayingText()
		        	;
		        	if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
			        	trackInfo = getString(R.string.listening_to, trackName);
		        	}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (trackInfo.length() > 0) {
							trackInfo += " ";
						}
						trackInfo += currentItem.uri;
					}
				} else
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					trackInfo = describeTrack(playlist.getCurrentItem());
				}
				
				if (trackInfo.length() == 0) {
 					trackInfo = getString(R.string.listening_to,
					  AppInfo.getAppName(this, appNameResId));
            	}
				
	    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    		sendIntent.setType("text/plain");
	    		sendIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
	    		startActivity(sendIntent);
				result = true;
				break;
			}
			
			case R.id.stop: {
				if (audioService != null) {
	            	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			}

			default:
				break;
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(
		Menu
			menu
	) {
		// Checks the submenu entries that match the current shuffle and repeat modes each time the
		// menu is shown.
		MenuItem
			menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu sub = menuItem.getSubMenu();
			if (sub != null) {
				int itemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem checkedItem = sub.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu sub = menuItem.getSubMenu();
			if (sub != null) {
				int itemId = R.id.repeat_mode_off;
				Playlist.RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = sub.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(
			  Menu
					  menu
	) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
    	if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
    		if (share != null) {
    			share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    			if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
    			}
	    	}
    	} else {
    		menu.removeItem(R.id.share);
    	}

    	// The refresh action stays only for expandable playlists, and a spinner requested before
    	// the menu existed is started now.
    	if (refreshPending) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (refreshSpinning) {
    			showRefreshProgress();
    		}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}

        return super.onCreateOptionsMenu(inflater, menu, true);
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		this.configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(
			Bundle
			savedInstanceState
	)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(
			Bundle
					outState
	)
	{
		// Keys must match those read in onCreate, including "LastBad7Html". The scroll offset is
		// stored only while the info dialog shows with a view.
		super.onSaveInstanceState(outState);
		
		// a track info fetch still in progress
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        if (trackInfoShowing && trackInfoView != null) {
        	View
        		sv = trackInfoView.findViewById(R.id.scrollview);
        	if (sv != null) {
            	trackInfoScrollY = sv.getScrollY();
            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	
        outState.putString("StatusText", statusText);
	}
	
	@Override
    protected void onPrepareDialog(
    	int
    		id
    	, Dialog
    		dialog
    ) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, stream status, description) shows its heading, line
		// and text only when its value is non-empty. An empty title shows track_has_no_title.
		if (id == DLG_TRACK_INFO) {
			if (this.trackInfoShowing && trackInfoView != null) {
				
				TextView titleTextView =
						(TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
						getString(R.string.track_has_no_title));
				}
				View
						heading = trackInfoView.findViewById(R.id.artist_heading)
						, line = trackInfoView.findViewById(R.id.artist_line)
				;
				TextView
						trackInfo = (TextView) trackInfoView.findViewById(R.id.artist_text)
				;
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (trackInfo != null) {
						trackInfo.setText(trackInfoArtist);
						trackInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (trackInfo != null) {
						trackInfo.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				trackInfo =
						(TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (trackInfo != null) {
						trackInfo.setText(trackInfoAlbum);
						trackInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (trackInfo != null) {
						trackInfo.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				trackInfo =
						(TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (trackInfo != null) {
						trackInfo.setText(trackInfoYear);
						trackInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (trackInfo != null) {
						trackInfo.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfo =
						(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (trackInfo != null) {
						trackInfo.setText(trackInfoShoutcast);
						trackInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (trackInfo != null) {
						trackInfo.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				trackInfo =
						(TextView)
								trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (trackInfo != null) {
						trackInfo.setText(trackInfoDescription);
						trackInfo.setVisibility(View.VISIBLE);
						// Scrolling is posted so it runs after the new text has been laid out; the
						// offset is only restored when a description is shown.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Runnable() {
								@Override
								public final void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (trackInfo != null) {
						trackInfo.setVisibility(View.GONE);
					}
				}
			}
		} else 
		if (id == DLG_GET_TRACK_INFO) {
			final AudioItem
				item = trackInfoItem;
			if (item != null) {
		    	if (item.type.isLiveStream()) {
		    		if (isNewBadHtml(item.uri)) {
						trackInfoItem = item;
			            StreamMetadataTask.AudioItemListener events = new StreamMetadataTask.AudioItemListener() {
							@Override
			            	public void onMetadata(StreamMetadata metadata) {
								showTrackInfo(item, metadata);
			            	}

							@Override
			            	public void onError(String url, int code) {
								// remember the stream whose metadata page could not be read
								if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) lastBadHtml = url;
							}
			            };
				        StreamMetadataTask task = new StreamMetadataTask(events);
						trackInfoLoader = task;
			        	task.execute(new String[]{item.uri});
			        	return;
					}
					// A stream whose metadata failed before skips the fetch and shows the basic
					// info at once.
					showTrackInfo(item, StreamMetadata.empty());
					return;
		    	}
				trackInfoItem = item;
	            // Shared by the asset and remote tasks: it drops the pending fetch and the
	            // progress dialog, then shows the info dialog with any tags found.
	            TrackInfoListener events = new TrackInfoListener() {
					@Override
	            	public void onTrackInfo(TrackInfo info) {
						trackInfoLoader = null;
						trackInfoItem = null;
						removeDialog(DLG_GET_TRACK_INFO);
						setTrackInfo(item, StreamMetadata.empty());
						if (info != null) {
							// a file has no stream status: its own tags fill artist, album and year
							trackInfoArtist = info.artist;
							trackInfoAlbum = info.album;
							trackInfoYear = info.year;
						}
						trackInfoScrollY = 0;
						trackInfoShowing = true;
						showDialog(DLG_TRACK_INFO);
	            	}
	            };
	            // Asset path: folder "music" and URI "a.mp3" give "music/a.mp3"; a null or empty
	            // folder gives "a.mp3".
	            if (item.isAsset()) {
			        AssetMetadataTask task = new AssetMetadataTask(events);
					trackInfoLoader = task;
		    		try {
						String
							fname = item.uri;
						String
								path = playlist != null ? playlist.folder : null;
						String
								assetPath = path != null && !"".equals(path) ? path + "/" + fname : fname;
			        	task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
			        	return;
					} catch (IOException e) {
						// If the asset cannot be opened, the pending fetch is dropped and the
						// basic track info is shown instead.
						e.printStackTrace();
						// If the asset cannot be opened, the pending fetch is dropped and
						// onTrackInfo(null) shows the basic info on the next handler turn.
						trackInfoLoader = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									events.onTrackInfo(null);
								}
							});
						}
						return;
					}
	            }
		        RemoteMetadataTask task = new RemoteMetadataTask(events);
				trackInfoLoader = task;
	        	task.execute(new String[]{item.uri});
	        	return;
			}
			// With no item to fetch, the progress dialog is removed on the next handler turn
			// instead of during its own preparation.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(DLG_GET_TRACK_INFO);
					}
				});
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(
    	int
    		id
    ) {
		Dialog
			dlg;
		// OK and cancel clear trackInfoShowing, so the dialog is not restored after recreation.
		if (id == DLG_TRACK_INFO) {
			trackInfoView =
				LayoutInflater.from(this).inflate(R.layout.audio_track_info, null)
			;
			
			dlg =
		        new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(
								  DialogInterface
										arg0, int arg1
								)
							{
								trackInfoShowing = false;
							}
						})
		            .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            		@Override
						public final void onCancel(
							DialogInterface
									dialog)
						{
							trackInfoShowing = false;
						}
					})
		            .create()
		            ;
		}
		else
		if (id == DLG_GET_TRACK_INFO) {
			ProgressDialog
				progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialog) {
					// Cancelling stops the task and removes the dialog, so the next showDialog
					// builds a fresh one; without a task the cancel changes nothing.
					if (trackInfoLoader != null) {
						trackInfoLoader.cancel(true);
						trackInfoLoader = null;
						trackInfoItem = null;
						removeDialog(DLG_GET_TRACK_INFO);
					}
				}
				
			});
			dlg = progressDialog;
		} else {
			dlg = super.onCreateDialog(id);
		}
		
		return dlg;
	}

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Expandable playlists are re-expanded when the manager's last status is EXPANDED, or
		// reloaded when it is SAVED.
		if (playlistExpandable) {
			AdHelper.reset();
			PlaylistStatus status = Audioplayer_1584295182_7f804e37c6_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds at most once per start; serviceBindRequested stops a second bind before
		// onServiceConnected arrives. The START intent binds without starting playback.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are registered with LocalBroadcastManager, so only broadcasts sent inside the
		// app reach them; each is created once and cleared in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the playlist only when the manager is not already saving or expanding it.
		if (playlistExpandable && !Audioplayer_1584295182_7f804e37c6_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds when a bind was requested even if it has not connected yet, to match the
		// bindService in onStart.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending metadata fetch and stops the blink timer before the activity goes
		// away.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		if (blinker != null) {
			blinker.stop();
		}
		audioService = null;
		
		super.onDestroy();
	}
		
	@Override
	public void onPause() {
		super.onPause();

		// Saving here keeps the scroll position current for restoreScrollPosition on the next
		// load.
		saveScrollPosition();

		configChanging = false;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
			
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
     * Initializes the playback UI.
     */
	private void refreshPlaybackUi() {
    	// The seek bar is looked up again each time. The full player shows only when the service
    	// holds our playlist; otherwise every control is reset.
    	this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	        if (audioService != null && isCurrentTrackPlaying()) {
	        	seekBar.setEnabled(true);
	            
	            if (audioService.hasTrack()) {
	                seekBar.setMax(audioService.getDuration());
	                // The title is replaced only when the view is not cached, no status exists, or
	                // the status is no_track, so an error text set by a broadcast stays.
	                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
	                
	                int
	                	curPos = audioService.getCurrentPosition();
	                String timeText;
	                if (curPos != -1) {
		                seekBar.setProgress(curPos);
		        		timeText = TimeFormatter.format(curPos);
	                } else {
		                seekBar.setProgress(0);
		                timeText = "0:00";
	                }
	                setCurrentTimeText(timeText);
	                int
		        		totalTime = audioService.getDuration();
	                setTotalTimeText(totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00");

                    if (audioService.isPlaying()) {
	                    // Start the progress.
	                    seekBar.postDelayed(progressRunnable, 1000L);
                    }
	            } else {
	                // Reset the seekbar.
	                seekBar.setProgress(0);
	            }
	            // A user drag seeks only while the service plays our playlist, but the time text
	            // follows the thumb either way.
	            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	            	@Override
	                public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentTrackPlaying()) {
                                audioService.seekTo(progress);
                            }
	                        setCurrentTimeText(TimeFormatter.format(progress));
                        }
	                }

	            	@Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

	            	@Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
	            });

	            updatePlayPauseButtons(audioService.isPlaying());
	            return;
	        }
        	// Not our playlist, or no service: the bar is disabled and zeroed, times read 0:00,
        	// the title shows no_track, and the list is redrawn.
        	seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);

        	setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            
            setTrackTitle(getString(R.string.no_track));

            resetTimeBlink();

    	    RecyclerView.Adapter
    				adapter = recyclerView.getAdapter();
            if (adapter != null) {
        		adapter.notifyDataSetChanged();
            }
    	}
	}

	private void updatePlayPauseButtons(
		final boolean
			playing
	) {
		// Exactly one button is visible: pause only while playing and the service holds our
		// playlist, otherwise play.
		final boolean
			currentPlaying = playing && isCurrentTrackPlaying()
		;
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
			if (currentPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
			if (currentPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
    	}
	}

	// hands the freshly loaded playlist to the audio service, keeping the current track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// If the service's playlist equals ours, the new one is passed on with only the
				// player state copied. Otherwise only a reload of the same list (isSameAs) is
				// passed on; any other list returns without touching the service.
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// Keeps the service's index while it still points at the playing item;
					// otherwise the item is looked up in the new list, then by URI. Example: index
					// 3 now holds another item, the playing one is found at 5, so 5 becomes
					// current.
					if (trackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        final String
	            action = intent.getAction();

	        // Broadcasts are ignored unless the service holds our playlist.
	        if (!isCurrentTrackPlaying()) {
                return;
            }
	
	        if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action))
	        {
		        String stateText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
		        intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

		        // valueOf throws for a missing or unknown state text.
		        AudioService.PlaybackState
		        	state = AudioService.PlaybackState.valueOf(stateText);
	            switch (state) {
	                // Preparing already shows the pause button and resets the time, before audio
	                // starts.
	                case Preparing: {
	                    if (audioService != null) {
	                        setTrackTitle(audioService.getNowPlayingText());
	                    }
	                	updatePlayPauseButtons(true);
	                    resetTimeBlink();
	            		if (seekBar != null) {
	                	    seekBar.setProgress(0);
	            		}
            		    setCurrentTimeText("0:00");
	            		break;
	                }

	                case Stopped: {
	                	resetProgress();
	                	updatePlayPauseButtons(false);
	                    resetTimeBlink();
	                    // Stopping empties the title unless it already shows no_track.
	                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
	                        setTrackTitle("");
	                    }
	                    break;
	                }

	                case Playing: {
                        refreshPlaybackUi();
	                	updatePlayPauseButtons(true);
	                    resetTimeBlink();
	                    break;
	                }

	                case Paused:
	                	updatePlayPauseButtons(false);
	                	startBlinking();
	                    break;

	                default:
	                	break;
	            }
		    
	    	    // Every state change redraws the list so rows can show the new state.
	    	    RecyclerView.Adapter
	    				adapter = recyclerView.getAdapter();
	            if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	            }
	            return;
	        }
	        if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action))
	        {
	        	if (seekBar != null) {
	        	    int
	        	        playPos = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
	        	    seekBar.setProgress(playPos);
	                setCurrentTimeText(TimeFormatter.format(playPos));
	        	}
	        	return;
	        }
	        if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String
	        		nowPlayingText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
	        	// An empty text becomes no_track; a stopped player gets an empty title instead of
	        	// the last track's text, unless the title already shows no_track.
	        	if (nowPlayingText != null && nowPlayingText.length() != 0) {
	        		// a stopped player keeps an empty title instead of the last text
	        		if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
	        				&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
	        			nowPlayingText = "";
	        		}
	        	} else {
        		    nowPlayingText = getString(R.string.no_track);
	        	}
	    		setTrackTitle(nowPlayingText);
	    		return;
	        }
	        if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
	            // An error message replaces the title, and a null message changes nothing.
	            String
					errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            final String
            	action = intent.getAction()
            ;

            // On load, the playlist from the manager replaces ours with the current saved modes,
            // is synced to the service, shown, and saved again. The player is redrawn and blinking
            // restarts for a paused session.
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
		        boolean
		        	isCurrentPlaylist = true;
	            // && binds tighter than ||: not current when there is no service, or when the
	            // service holds a different playlist; a service without a playlist counts as
	            // current.
	            if (audioService == null || audioService.getPlaylist() != null
	            		&& !audioService.getPlaylist().isSameAs(playlist)) {
	            	isCurrentPlaylist = false;
	            }

	            // Modes are read before the playlist is replaced, so any fallback in getRepeatMode
	            // and getShuffleMode uses the old playlist.
	            Playlist.RepeatMode
	                loadedRepeat = getRepeatMode();
	            Playlist.ShuffleMode
	                loadedShuffle = getShuffleMode();

	            Playlist
	    	    	newPlaylist = Audioplayer_1584295182_7f804e37c6_PlaylistManager.getCurrentPlaylist();
	            if (newPlaylist != null) {
                    playlist = newPlaylist;
	                playlist.repeatMode = loadedRepeat;
	                playlist.shuffleMode = loadedShuffle;
	                syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
                	savePlaylist();
                    if (isCurrentPlaylist) {
                    	audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentTrackPlaying()
                    		&& audioService.getState() == AudioService.PlaybackState.Paused) {
                    	startBlinking();
                    }
	            }
	            return;
            }
            // With no saved playlist to load, the resources are expanded instead.
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            // Same as loading but without saving, and the refresh spinner is hidden when done,
            // even if the manager returned no playlist.
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean
                	isCurrentPlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                		&& !audioService.getPlaylist().isSameAs(playlist)) {
                	isCurrentPlaylist = false;
                }

            	Playlist.RepeatMode
            		loadedRepeat = getRepeatMode();
            	Playlist.ShuffleMode
            		loadedShuffle = getShuffleMode();
    	    	
    	    	Playlist
    	    		newPlaylist = Audioplayer_1584295182_7f804e37c6_PlaylistManager.getCurrentPlaylist();
    	        if (newPlaylist != null) {
	                playlist = newPlaylist;
	                playlist.repeatMode = loadedRepeat;
	                playlist.shuffleMode = loadedShuffle;
	                syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
	                if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
	                }
                }
            	hideRefreshProgress();
            	return;
            }
            // Only an ERROR broadcast with ERROR_EXPANDING status acts here, hiding the spinner;
            // valueOf throws for an unknown status text.
            if (!"com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            		&& "com.ixlerel.dev5820.app630003.Audioplayer_1584295182_7f804e37c6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String
                	status = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus
                    	statusEnum = PlaylistStatus.valueOf(status)
                    ;
                    switch (statusEnum) {
                    	case ERROR_EXPANDING:
		            		hideRefreshProgress();
		            		break;
                    	default:
                    		break;
                    }
                }
            }
		}
	
	}
}
