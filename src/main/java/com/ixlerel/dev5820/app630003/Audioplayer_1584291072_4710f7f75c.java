/*
 * Shows one audio playlist in a RecyclerView with transport controls and drives playback by
 * sending intents to a bound AudioService. It follows that service's state through local
 * broadcasts that AudioServiceReceiver turns into seek bar, time, title and play/pause updates.
 * The playlist is either built directly from resource arrays in onCreate or loaded and expanded by
 * the PlaylistManager service, whose results reach PlaylistManagerReceiver; that receiver swaps
 * mPlaylist and hands it to the audio service. Services are bound and the three receivers
 * registered in onStart, then unbound and unregistered in onStop, so every callback can assume an
 * active activity. Row context menus encode the track position as item id and the action as group
 * id, feeding ringtone saving, sharing, cache downloads and the two-stage track-info dialogs.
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
import android.support.v4.content.ContextCompat;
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

/**
 * Acts as its own click listener for the transport buttons and as the PlaylistAdapter listener for
 * row clicks and row context menus, so all user input converges on onClick, onItemClick,
 * onCreateItemContextMenu and onContextItemSelected.
 */
public class Audioplayer_1584291072_4710f7f75c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors AudioService broadcasts into the control bar. Every action is ignored while the
	 * service holds a different playlist, so position, state and title updates from another
	 * screen's playlist never overwrite this one.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or names no PlaybackState constant;
				// the service is expected to always send a valid constant name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

				switch (state) {
				// Stopped resets the seek bar and clock to zero, shows the play button and ends
				// any pause blinking.
				case Stopped:
					if (null == seekBar) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0); // Reset seekbar
					}
					setCurrentTime("0:00"); // Reset current time
					updatePlayPause(false);
					stopBlink();
					// The title is blanked only when it shows real track text; a title that
					// already reads no_track is left as the placeholder.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				// Preparing already shows the pause button and the service's now-playing text, so
				// the user sees the track before audio starts, and the clock restarts at 0:00.
				case Preparing:
					if (mAudioService != null) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}
					updatePlayPause(true);
					stopBlink();
					if (seekBar != null) {
						seekBar.setProgress(0); // Reset seekbar
					}
					setCurrentTime("0:00"); // Reset current time
					break;

				case Playing:
					// updateSeekBar reads duration and position from the service and starts the
					// once-per-second progressUpdater loop.
					updateSeekBar();
					updatePlayPause(true);
					stopBlink();
					break;

				case Paused:
					updatePlayPause(false);
					if (mBlinkHelper != null) {
						// The BlinkTimer toggles the current-time view until stopBlink is called
						// by a later Playing, Preparing or Stopped broadcast.
						mBlinkHelper.start(); // Blink the current time while paused
					}
					break;

				default:
					break;
				}

				// Rows are rebound after every state change so each row can reflect the new
				// playback state; recyclerView is assumed set, which onCreate guarantees before
				// any receiver is registered.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The SEEK_POSITION extra feeds both the seek bar progress and the formatted
					// clock; a missing extra reads as 0 and shows 0:00.
					final int duration = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
					seekBar.setProgress(duration);
					setCurrentTime(TimeFormatter.format(duration));
				}
			} else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				final String nowPlayingText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
				String displayText;

				// An empty or missing text shows the no_track placeholder instead of a blank
				// title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					displayText = getString(R.string.no_track);
				} else {
					displayText = nowPlayingText;
					// While the service is stopped, a new now-playing text is replaced by an empty
					// title unless the title already shows no_track. For example, stopped with
					// statusText "Song" gives displayText ""; stopped with statusText equal to
					// no_track keeps the new text.
					if (mAudioService != null && mAudioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							displayText = "";
						}
					}
				}

				setTrackTitle(displayText);
			} else if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED matches no branch and so has no effect; only ERROR reaches here,
				// and a missing message leaves the title untouched.
				final String errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Background pass that reconciles every tracked cache entry of the playlist with the files on
	 * disk and with the current playback state. doInBackground returns true when any entry was
	 * changed, and onPostExecute then rebinds the list. The activity field must be assigned before
	 * execute, since each step reads services and the playlist through it.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1584291072_4710f7f75c activity;

		@Override
		protected final Boolean doInBackground(Void... params) {
			Playlist playlist = this.activity.mPlaylist;
			boolean modified = false;

			if (playlist != null && this.activity.mAudioCacheService != null) {
				// autoDelete decides whether an existing cached file counts as present;
				// autoDownload decides whether queued downloads are retried during this pass.
				boolean autoDelete = CacheSettings.isReadable();
				boolean autoDownload = CacheSettings.isWritable();

				if (this.activity.mAudioService != null) {
					// When the service is not playing this playlist, every item is compared with
					// AudioItem.empty() instead of a real current item.
					boolean isCurrentPlaylist = this.activity.mPlaylist.isSameAs(this.activity.mAudioService.getPlaylist());
					AudioItem currentItem = isCurrentPlaylist ? this.activity.mAudioService.getCurrentItem() : AudioItem.empty();
					int n = this.activity.mPlaylist.size();
					modified = false;
					// The loop checks isCancelled on each item so cancelling the task in onStop
					// stops the scan between items.
					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = this.activity.mPlaylist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (this.activity.mAudioCacheService.isTracked(uri)) {
								CacheItem cacheItem = this.activity.mAudioCacheService.getCacheItem(uri);
								// An entry flagged available whose file is missing, or when
								// autoDelete is off, is marked unavailable.
								if (cacheItem.available) {
									if (!(autoDelete && this.activity.isCachedFile(cacheItem.fileName))) {
										this.activity.mAudioCacheService.setAvailable(uri, false);
										modified = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (autoDelete && this.activity.isCachedFile(cacheItem.fileName)) {
										this.activity.mAudioCacheService.setAvailable(uri, true);
									} else {
										this.activity.mAudioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									modified = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// QUEUED entries are retried only for remote, non-live items,
								// since live streams cannot be downloaded.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									// re-try queued downloads, streams are never downloaded
									if (item.isRemote() && !item.type.isLiveStream()) {
										this.activity.mAudioCacheService.downloadFile(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
									this.activity.mAudioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									modified = true;
								}
							}
							// The service's current item is stamped STREAMING, PLAYING or PAUSED
							// from the live service state. When it is neither playing nor paused,
							// continue skips the update and leaves its cache state as it was.
							if (isCurrentPlaylist && isCurrentItem) {
								CacheItem.CacheState playState;
								if (this.activity.mAudioService.isPlaying()) {
									if (this.activity.mAudioService.isStreaming()) {
										playState = CacheItem.CacheState.STREAMING;
									} else {
										playState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!this.activity.mAudioService.isPaused()) {
										continue;
									}
									playState = CacheItem.CacheState.PAUSED;
								}
								this.activity.mAudioCacheService.setStatus(uri, playState);
								modified = true;
							}
						}
					}
				} else {
					// Without a bound audio service only the file-presence reconciliation runs;
					// the continue statements skip setting modified when the entry already matches
					// the disk.
					int n = this.activity.mPlaylist.size();
					modified = false;
					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = this.activity.mPlaylist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (this.activity.mAudioCacheService.isTracked(uri)) {
								CacheItem cacheItem = this.activity.mAudioCacheService.getCacheItem(uri);
								if (cacheItem.available) {
									if (autoDelete && this.activity.isCachedFile(cacheItem.fileName)) {
										continue;
									}
									this.activity.mAudioCacheService.setAvailable(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (autoDelete && this.activity.isCachedFile(cacheItem.fileName)) {
										this.activity.mAudioCacheService.setAvailable(uri, true);
									} else {
										this.activity.mAudioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								modified = true;
							}
						}
					}
				}
			} else if (this.activity.mPlaylist != null) {
				AudioCacheService audioCacheService = this.activity.mAudioCacheService;
			}
			return modified;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// The adapter is refreshed only when the pass finished uncancelled and changed at
			// least one entry, which avoids needless rebinds.
			if (!isCancelled() && result && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Applies PlaylistManager results. A loaded or expanded playlist replaces mPlaylist, keeps the
	 * user's shuffle and repeat choices, is merged with what the service is playing and is handed
	 * to the service when it was playing this list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// wasPlaying is computed before mPlaylist is replaced, comparing the service's
				// playlist with the old one; a service with no playlist also counts, so it
				// receives the new list.
				boolean wasPlaying = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSameAs(mPlaylist));

				// Modes are read before the swap because getRepeatMode and getShuffleMode fall
				// back to mPlaylist's own modes when no preferences are available.
				Playlist.RepeatMode targetRepeatMode = getRepeatMode();
				Playlist.ShuffleMode targetShuffleMode = getShuffleMode();

				Playlist otherPlaylist = Audioplayer_1584291072_4710f7f75c_PlaylistManager.getCurrentPlaylist();
				if (otherPlaylist != null) {
					mPlaylist = otherPlaylist;

					// preserve the user's shuffle and repeat settings
					mPlaylist.repeatMode = targetRepeatMode;
					mPlaylist.shuffleMode = targetShuffleMode;

					// mergePlaylist carries the service's current track and player state into the
					// new list before refreshList rebinds the adapter to it.
					mergePlaylist(mPlaylist);
					refreshList();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// Persisting right away keeps the JSON copy in step with the merged list, so a
					// later load within the age limit skips expansion.
					savePlaylist();

					if (wasPlaying) {
						mAudioService.setPlaylist(mPlaylist);
						mAudioService.retryCount = 0;
					}

					updateSeekBar();

					if (mAudioService != null && isPlayingThisPlaylist() && mAudioService.getState() == AudioService.PlaybackState.Paused) {
						if (mBlinkHelper != null) {
							mBlinkHelper.start();
						}
					}
				}
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no usable saved copy exists, the playlist is rebuilt from the resource
				// arrays by the manager.
				expandPlaylist();
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a loaded playlist, except that nothing is saved here, because
				// the expand request already asks the manager to save after expanding.
				boolean wasPlaying = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSameAs(mPlaylist));
				Playlist.RepeatMode targetRepeatMode = getRepeatMode();
				Playlist.ShuffleMode targetShuffleMode = getShuffleMode();

				Playlist otherPlaylist = Audioplayer_1584291072_4710f7f75c_PlaylistManager.getCurrentPlaylist();

				if (otherPlaylist != null) {
					mPlaylist = otherPlaylist;
					mPlaylist.repeatMode = targetRepeatMode;
					mPlaylist.shuffleMode = targetShuffleMode;
					mergePlaylist(mPlaylist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (wasPlaying) {
						mAudioService.setPlaylist(mPlaylist);
						mAudioService.retryCount = 0;
					}
				}

				// Runs even when the manager reports no playlist, so the refresh spinner never
				// stays on after expansion ends.
				stopRefreshAnimation();
			} else if (!"com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.ERROR".equals(action)) {
				// PLAYLIST_SAVED has no effect; for ERROR only ERROR_EXPANDING matters, stopping
				// the spinner. valueOf throws if STATUS names no PlaylistStatus constant.
				String statusName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Request code for the system write-settings screen, kept apart from codes 1 to 3, which stand
	 * for ringtone, notification and alarm in the permission flows.
	 */
	private static final int REQUEST_CAN_WRITE_SETTINGS = 50;

	private static boolean initialized = true;

	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	private int toolbarSwatch;

	/**
	 * Last text passed to setTrackTitle, kept even if the title view is missing. Receivers and
	 * updateSeekBar compare it with no_track to decide whether to overwrite the title, and it is
	 * saved across recreation.
	 */
	private String statusText;

	private AudioService mAudioService;
	private AudioServiceReceiver mAudioServiceReceiver;

	private AudioCacheService mAudioCacheService;
	private boolean mCacheServiceBound;
	private CacheSyncTask mCacheSyncTask;

	private SetRingtoneReceiver mSetRingtoneReceiver;
	private PlaylistManagerReceiver mPlaylistReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;

	private View mTrackInfoView;
	/**
	 * Fields shown by track-info dialog 2, filled by the metadata callbacks or setTrackInfo and
	 * saved in onSaveInstanceState so the dialog survives rotation.
	 */
	int mTrackInfoScrollY;
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * -1 until onCreate resolves the app name resource; used for the share fallback text.
	 */
	int appNameResId = -1;

	/**
	 * Item whose info dialog 3 is currently fetching; non-null means a lookup is in progress.
	 * Restoring it in onCreate also stops a saved playlist from being reused.
	 */
	AudioItem mGettingTrackInfo;

	/**
	 * Running metadata task, cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask mPendingTask;
	/**
	 * URI of the last stream whose metadata page failed as a bad page or non-server; isNewBadHtml
	 * uses it to skip repeat requests to that stream.
	 */
	volatile String mLastBadHtml;

	/**
	 * True when the playlist comes from the PlaylistManager rather than straight from resources;
	 * it governs saving in onStop and reloading in onRestart.
	 */
	private boolean mPlaylistIsExpandable;

	/**
	 * Asks for track 0 to start once both playlist and service are ready; consumed by
	 * onServiceConnected or refreshList.
	 */
	private boolean mAutoPlayPending;

	private boolean mRetainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem mRefreshItem;
	/**
	 * Remembers a refresh animation requested before the options menu created the refresh item.
	 */
	private boolean mStartProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; set only for expandable playlists.
	 */
	private boolean mNeedRefreshAction;

	boolean mShowingTrackInfo;
	private Playlist mPlaylist;
	private MetadataTask mCurrentLoadTask;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton play, pause;
	/**
	 * Context-menu group (1 to 3) and track index waiting for a permission answer; -1 means
	 * nothing is pending.
	 */
	private int mPendingRequestCode = -1;
	private int mPendingIndex = -1;

	private PlayerType mPlayerType = PlayerType.STREAM;

	private Toast mToast = null;
	private int mForeColor = 0xdfffffff;
	private int mNonActiveTextColor = 0xdfffffff;
	private boolean mServiceBound = false;
	private boolean mServiceBinding = false;

	private boolean mRingtoneEnabled = true;
	private boolean mNotificationEnabled = true;
	private boolean mAlarmEnabled = true;
	private boolean mShareStreamEnabled = true;
	private boolean mShareActionEnabled = true;

	private boolean mBlinkVisible = false;
	private final Handler mHandler = new Handler();
	private int mLastRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none; played once the
	 * service and playlist are both ready, then reset to -1.
	 */
	private int mAutoPlayTrack = -1;

	private ServiceConnection mAudioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// serviceRef.get() may yield null, which is why later steps check mAudioService again.
			mAudioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			mServiceBound = true;

			updateSeekBar();

			if (mAudioService != null && isPlayingThisPlaylist() && mAudioService.getState() == AudioService.PlaybackState.Paused) {
				if (mBlinkHelper != null) {
					mBlinkHelper.start();
				}
			}

			if (mPlaylist != null && mAudioService != null) {
				Playlist otherPlaylist = mAudioService.getPlaylist();
				if (otherPlaylist != null && otherPlaylist.size() != 0) {
					// When the service already holds this playlist, the activity adopts the
					// service's instance so both share the current index and modes; the adapter is
					// repointed to it as well.
					if (mPlaylist.isSameAs(otherPlaylist)) {
						mPlaylist = otherPlaylist;
						mAudioService.retryCount = 0;
						mAudioService.setAutoPlay(false);

						// the adapter may still hold the playlist set in refreshList
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(otherPlaylist);
						}
					}
				} else {
					// A service with no or an empty playlist is given this one without autoplay; a
					// service busy with a different playlist is left alone.
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.retryCount = 0;
					mAudioService.setAutoPlay(false);
				}

				// A requested AutoPlayTrack wins over the generic autoplay of track 0, and both
				// flags are cleared so playback starts only once.
				if (mAutoPlayTrack >= 0) {
					playTrack(mAutoPlayTrack);
					mAutoPlayTrack = -1;
					mAutoPlayPending = false;
				} else if (mAutoPlayPending) {
					// play the first playlist item
					playTrack(0);
					mAutoPlayPending = false;
				}
			}

			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// Only the bound flag is cleared; mAudioService keeps its last reference until
			// onDestroy.
			mServiceBound = false;
		}
	};

	private ServiceConnection mCacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			mAudioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			mCacheServiceBound = true;

			// The shared cache index is set as current first, then this screen's own cache file is
			// merged into it.
			mAudioCacheService.setCurrentFile("audio_cache.dat");
			mAudioCacheService.mergeFile("Audioplayer_1584291072_4710f7f75c_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			mCacheServiceBound = false;
			mCurrentLoadTask = null;
		}
	};

	// Toggles the current time on and off while playback is paused
	private BlinkTimer mBlinkHelper = new BlinkTimer(
			new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(mBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				mBlinkVisible = !mBlinkVisible;
			}
		}
	}
	);

	/**
	 * Repeats itself every second through the seek bar's message queue only while the service
	 * reports playing, so the loop ends by itself on pause or stop. A position of -1 sets progress
	 * -1 and shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable(){
		@Override
		public final void run() {
			if (mAudioService != null){
				if (seekBar != null) {
					int currentPosition = mAudioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition); // -1
						setCurrentTime("0:00");
					}
					if (mAudioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Views are looked up lazily and cached; fields cleared in onStop or playTrack are found again
	 * here.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	@Override
	public final void onItemClick(int position) {
		// A negative position is ignored because playTrack would use it as a playlist and adapter
		// index.
		if (position < 0) {
			// return since position is used to get the selected item
			return;
		}

		playTrack(position);

		eventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1584291072_4710f7f75c");
	}

	private static String eventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Each added item uses the row position as item id and the action as group id: 6 track info, 1
	 * ringtone (only on telephony devices), 2 notification, 3 alarm, 4 share.
	 * onContextItemSelected decodes the same pairs.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
			AudioItem item = mPlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, //GroupId
						position, //ItemId
						0, //Order
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (mRingtoneEnabled && hasTelephony()) {
				menu.add(1, //GroupId
						position, //ItemId
						0, //Order
						R.string.audio_context_menu_ringtone);
			}

			if (mNotificationEnabled) {
				menu.add(2, //GroupId
						position, //ItemId
						0, //Order
						R.string.audio_context_menu_notification_sound);
			}

			if (mAlarmEnabled) {
				menu.add(3, //GroupId
						position, //ItemId
						0, //Order
						R.string.audio_context_menu_alarm_sound);
			}

			if (mShareStreamEnabled) {
				menu.add(4, //GroupId
						position, //ItemId
						0, //Order
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1584291072_4710f7f75c_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared ActivityHelper, passing the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the system write-settings screen, a granted permission resumes the stored
		// save, which then asks for the storage permission.
		if (requestCode == REQUEST_CAN_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (mPendingRequestCode != -1 && mPendingIndex != -1) {
					saveToStorage(mPendingRequestCode, mPendingIndex);
				}
			} else {
				// user cancelled or denied
				mPendingRequestCode = -1;
				mPendingIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// use onClick for handling the transport control buttons
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.play:
			// Play hands the playlist to the service before starting it, so the service always
			// plays this screen's list from its current index, or 0 without a playlist.
			if (mAudioService != null) {
				mAudioService.setPlaylist(mPlaylist);
				mAudioService.retryCount = 0;

				Intent playIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
				playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
				playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
				startService(playIntent);

				eventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1584291072_4710f7f75c");
			}
			break;
		case R.id.pause:
			if (mAudioService != null) {
				Intent pauseIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
				startService(pauseIntent);
			}
			break;
		case R.id.stop:
			if (mAudioService != null) {
				Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.prev:
			// Prev and next go through the service only when it plays this playlist; otherwise
			// only the local cursor moves and the rows are rebound, with nothing played.
			if (isPlayingThisPlaylist()) {
				Intent prevIntent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
				startService(prevIntent);
			} else {
				if (mPlaylist != null) {
					mPlaylist.previous();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.next:
			if (isPlayingThisPlaylist()) {
				Intent nextIntent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
				startService(nextIntent);
			} else {
				if (mPlaylist != null) {
					mPlaylist.next(Playlist.AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.indicator_shuffle:
		{
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE; any other mode switches
			// to SEQUENTIAL.
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		}
		case R.id.indicator_repeat:
		{
			// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
			// for each step.
			Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// An item id of -1 carries no row position, so the framework handles it.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();

		switch (groupId) {
		// Groups 1 to 3 first need write-settings access on Android M and later; saveToStorage
		// then needs storage permission before the sound is set.
		case 1:
			if (mRingtoneEnabled) {
				if (canWriteSettings()) {
					saveToStorage(1, itemId);
				} else {
					requestWriteSettings(1, itemId);
				}
			}
			break;
		case 2:
			if (mNotificationEnabled) {
				if (canWriteSettings()) {
					saveToStorage(2, itemId);
				} else {
					requestWriteSettings(2, itemId);
				}
			}
			break;
		case 3:
			if (mAlarmEnabled) {
				if (canWriteSettings()) {
					saveToStorage(3, itemId);
				} else {
					requestWriteSettings(3, itemId);
				}
			}
			break;
		case 4:
		{
			if (mShareStreamEnabled) {
				Intent shareIntent = null;

				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(itemId);
					if (audioItem != null) {
						// Uses the same text builder as the current-track share; an empty result
						// falls back to listening_to with the app name.
						String nowPlayingText = nowPlayingText(audioItem);

						if (nowPlayingText.length() == 0) {
							nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
		case 6:
			// Track Info
			if (mPlaylist != null) {
				AudioItem item2 = mPlaylist.getItem(itemId);
				if (item2 != null) {
					mGettingTrackInfo = item2;
					showDialog(3);
				}
			}
			break;
		case 11:
			// Download and play once downloaded
			if (mPlaylist != null) {
				AudioItem item2 = mPlaylist.getItem(itemId);
				if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
					int requestCode = RequestCodes.next();
					Playlist playlist = mPlaylist;
					String trackTitle = item2.title;
					Intent audioServiceIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
					audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", itemId);
					audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
					if (playlist != null) {
						audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist.id);
					}
					audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584291072_4710f7f75c_PlaylistManager.getActionPrefix());
					if (trackTitle != null && !trackTitle.isEmpty()) {
						audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", trackTitle);
					}

					Intent playlistIntent = Audioplayer_1584291072_4710f7f75c_PlaylistManager.createLoadIntent(this, "Audioplayer_1584291072_4710f7f75c_playlist.json");
					audioServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistIntent, 0));

					PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, audioServiceIntent, 0);
					if (pendingIntent != null) {
						if (mAudioCacheService != null) {
							mAudioCacheService.download(item2.uri, false, true, pendingIntent);
						} else {
							Intent audioCacheServiceIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
							audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
							audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(audioCacheServiceIntent);
						}

						eventName();
						getActivityTitleForAnalytics();
						Analytics.logEvent("Audio", "Play", "Audioplayer_1584291072_4710f7f75c");
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case 12:
			// Download
			if (mPlaylist != null) {
				AudioItem item2 = mPlaylist.getItem(itemId);
				if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
					if (mAudioCacheService != null) {
						mAudioCacheService.downloadFile(item2.uri);
					} else {
						Intent audioCacheServiceIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
						audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
						startService(audioCacheServiceIntent);
					}
				}
			}
			break;
		case 13:
			// Remove
			if (mPlaylist != null && mAudioCacheService != null) {
				AudioItem item2 = mPlaylist.getItem(itemId);
				if (item2 != null) {
					mAudioCacheService.cancelDownload(item2.uri);
				}
			}
			break;
		case 14:
		case 15:
			playTrack(itemId);

			eventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Play", "Audioplayer_1584291072_4710f7f75c");
			break;
		case 16:
			// Pause
			if (mAudioService != null && mPlaylist != null && mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
				mAudioService.retryCount = 0;
				mAudioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
				startService(pauseIntent);
			}
			break;
		case 17:
			// Stop
			if (mAudioService != null && mPlaylist != null && mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
				mAudioService.retryCount = 0;
				mAudioService.setAutoPlay(false);
				Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
				startService(stopIntent);
			}
			break;
		case 18:
			// Reset the track position
			if (mAudioService != null && mPlaylist != null) {
				boolean reset = false;
				if (mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(itemId)) {
					mAudioService.retryCount = 0;
					mAudioService.setAutoPlay(false);
					mAudioService.seekTo(0);
					if (mAudioCacheService != null) {
						mAudioCacheService.setProgress2(mPlaylist.getUri(itemId), 0);
					}
					reset = true;
				} else if (mAudioCacheService != null) {
					mAudioCacheService.setProgress2(mPlaylist.getUri(itemId), 0);
					reset = true;
				}

				if (reset) {
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			// Delete
			if (mPlaylist != null) {
				AudioItem item2 = mPlaylist.getItem(itemId);
				if (item2 != null) {
					if (mAudioCacheService != null) {
						mAudioCacheService.deleteCachedFile(item2.uri);
					} else {
						Intent audioCacheServiceIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						audioCacheServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
						startService(audioCacheServiceIntent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Every group handled above reports the item as consumed, even when its conditions skipped
		// the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1584291072_4710f7f75c_activity_title);

		ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout instead of taking the
			// stub's.
			musicControlsViewStub.setInflatedId(View.NO_ID);
			View inflated = musicControlsViewStub.inflate();
			if (inflated == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			}
		}

		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			play.setOnClickListener(this);
		}
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			pause.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// recyclerView is assumed to be in the layout; later code calls it without null checks.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}

		boolean showingTrackInfo;
		// A restored GettingTrackInfo counts as showing track info, which later forces a max age
		// of 0 for the saved playlist load.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mShowingTrackInfo = showingTrackInfo;
			mLastBadHtml = savedInstanceState.getString("LastBad7Html");
			mGettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (mGettingTrackInfo != null) {
				showingTrackInfo = true;
			}
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingTrackInfo = false;
		}

		Intent intent = getIntent();

		// AutoPlayTrack is read only on a fresh launch, so recreating the activity does not
		// restart the track.
		if (intent != null && savedInstanceState == null) {
			mAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		mAutoPlayPending = false;

		// When the manager is idle, an expandable playlist is loaded from its saved JSON;
		// otherwise the list is built here from the resource arrays and shown at once.
		if (!Audioplayer_1584291072_4710f7f75c_PlaylistManager.isLoadingOrExpanding(this)) {

			mPlaylistIsExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1584291072_4710f7f75c_track_types,
					R.array.Audioplayer_1584291072_4710f7f75c_track_files);

			if (mPlaylistIsExpandable) {
				mNeedRefreshAction = true;
				// accept a saved playlist up to a day old unless track info is being restored
				startPlaylistLoad(!mShowingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1584291072_4710f7f75c/playlist_3";
				Playlist.PlaylistExpander loaded = expander.addTracks(
						this,
						R.array.Audioplayer_1584291072_4710f7f75c_track_files,
						R.array.Audioplayer_1584291072_4710f7f75c_track_titles,
						R.array.Audioplayer_1584291072_4710f7f75c_track_descriptions,
						R.array.Audioplayer_1584291072_4710f7f75c_track_types);
				loaded.origin = Playlist.PlaylistOrigin.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				loaded.ownerClassName = getClass().getName();
				mPlaylist = loaded.build();
				refreshList();
			}
		} else {
			// While the manager is busy, its result reaches PlaylistManagerReceiver; only the
			// spinner is restored here, and expandability is recomputed only when there was no
			// saved state.
			if (savedInstanceState == null) {
				mNeedRefreshAction = mPlaylistIsExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1584291072_4710f7f75c_track_types,
						R.array.Audioplayer_1584291072_4710f7f75c_track_files);
			}
			if (Audioplayer_1584291072_4710f7f75c_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mLastRotation = display.getRotation();
		}

		// -1 asks applyToolbarColors to take the text colour from the toolbar theme.
		applyToolbarColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows the collected track info and clears mShowingTrackInfo when closed; dialog
		// 3 is the indeterminate progress shown while metadata loads.
		Dialog dialog;
		switch (id) {
		case 2:
			mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new android.support.v7.app.AlertDialog.Builder(this)
			.setView(mTrackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					mShowingTrackInfo = false;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					mShowingTrackInfo = false;
				}
			})
			.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the running task and removes dialog 3
					// so the next showDialog(3) builds a fresh one.
					if (mPendingTask != null) {
						mPendingTask.cancel(true);
						mPendingTask = null;
						mGettingTrackInfo = null;
						removeDialog(3);
					}
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (mShareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (mNeedRefreshAction) {
			mRefreshItem = menu.findItem(R.id.refresh);
			// An animation requested before the menu existed starts now that mRefreshItem is
			// available.
			if (mStartProgressWhenActionReady) {
				// the animation was requested before the menu existed
				startRefreshAnimation();
			}
		} else {
			mRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		if (mPendingTask != null) {
			mPendingTask.cancel(true);
			mPendingTask = null;
		}
		// Clearing the task and item stops a late metadata callback from reopening dialogs;
		// mAudioService is dropped so nothing uses it afterwards.
		this.mGettingTrackInfo = null;
		if (mBlinkHelper != null) {
			mBlinkHelper.stop();
		}

		mAudioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expansion replaces the list, so refreshList can
			// restore it.
			saveListState();
			expandPlaylist();

			eventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584291072_4710f7f75c");
			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_off:
			if (mPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.share:
			String nowPlayingText = "";
			// With a service track the share text is listening_to wrapping the now-playing text,
			// followed by the current item's shareable URI outside the wrap; otherwise the
			// playlist's current item is used through nowPlayingText.
			if (mAudioService != null && mAudioService.hasTrack()) {
				final String trackTitle = mAudioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					nowPlayingText = getString(R.string.listening_to, trackTitle);
				}
				final AudioItem currentItem = mAudioService.getCurrentItem();
				if (currentItem != null && currentItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += currentItem.uri;
				}
			} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
				nowPlayingText = nowPlayingText(mPlaylist.getCurrentItem());
			}

			// An empty result falls back to listening_to with the app name, so the share sheet
			// never gets empty text.
			if (nowPlayingText.length() == 0) {
				nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			// The shuffle items report unhandled, so the event also reaches
			// super.onOptionsItemSelected after the mode changes.
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.stop:
			if (mAudioService != null) {
				Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
				startService(stopIntent);
			}
			handled = true;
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
		// The scroll position and playlist cursor are persisted on every pause, before a stop or
		// process death.
		saveListState();
		mRetainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView textView;
		View trackHeading, trackLine;

		// Dialog 2 is filled from the mTrackInfo fields; each optional section (artist, album,
		// year, shoutcast, description) shows its heading, divider and text only when that field
		// is non-empty.
		if (id == 2) {
			final View trackInfoView = this.mTrackInfoView;
			if (mShowingTrackInfo && trackInfoView != null) {
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title shows the track_has_no_title text instead.
					textView.setText(mTrackInfoTitle != null && mTrackInfoTitle.length() > 0 ? mTrackInfoTitle : getString(R.string.track_has_no_title));
				}
				trackHeading = trackInfoView.findViewById(R.id.artist_heading);
				trackLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (this.mTrackInfoArtist != null && this.mTrackInfoArtist.length() > 0) {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.VISIBLE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				trackHeading = trackInfoView.findViewById(R.id.album_heading);
				trackLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.VISIBLE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				trackHeading = trackInfoView.findViewById(R.id.year_heading);
				trackLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.VISIBLE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				trackHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.VISIBLE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				trackHeading = trackInfoView.findViewById(R.id.description_heading);
				trackLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (this.mTrackInfoDescription != null && this.mTrackInfoDescription.length() > 0) {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.VISIBLE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// restore the scroll position once the dialog has been laid out
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, mTrackInfoScrollY);
								}
							});
						}
						// Returning here is harmless because description is the last section
						// filled.
						return;
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
					if (trackLine != null) {
						trackLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = mGettingTrackInfo;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// A stream whose URI matches the last failed page skips the request and shows
					// the info dialog with empty metadata.
					if (isNewBadHtml(item.uri)) {
						mGettingTrackInfo = item;
						StreamMetadataTask task = new StreamMetadataTask(new StreamMetadataTask.AudioItemListener() {
							@Override
							public void onMetadata(StreamMetadata metadata) {
								showTrackInfo(item, metadata);
							}

							@Override
							public void onError(String url, int code) {
								// Only bad-page and not-a-server errors are remembered, so other
								// failures are retried next time.
								if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
									mLastBadHtml = url;
								}
							}
						});
						mPendingTask = task;
						task.execute(new String[] { item.uri });
						return;
					}
					showTrackInfo(item, StreamMetadata.empty());
					return;
				}
				mGettingTrackInfo = item;
				TrackInfoListener trackInfoListener = new TrackInfoListener() {
					@Override
					public void onTrackInfo(TrackInfo info) {
						// A null info shows the item's own title with blank album, artist and
						// year; an empty title also falls back to the item title.
						final String title = info != null ? info.title : null;
						final String album = info != null ? info.album : "";
						final String artist = info != null ? info.artist : "";
						final String year = info != null ? info.year : "";
						mPendingTask = null;
						mGettingTrackInfo = null;
						// UI work is posted to mHandler, created with the activity on the main
						// thread, so dialogs are touched on the UI thread.
						mHandler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(3);
								mTrackInfoTitle = title != null && title.length() > 0 ? title : item.title;
								mTrackInfoAlbum = album;
								mTrackInfoArtist = artist;
								mTrackInfoYear = year;
								mTrackInfoShoutcast = "";
								mTrackInfoDescription = item.description;
								mTrackInfoScrollY = 0;
								mShowingTrackInfo = true;
								showDialog(2);
							}
						});
					}
				};
				if (item.isAsset()) {
					AssetMetadataTask task = new AssetMetadataTask(trackInfoListener);
					mPendingTask = task;
					try {
						String audioFile = item.uri;
						String parentFolder = mPlaylist != null ? mPlaylist.folder : null;
						// Assets are opened relative to the playlist folder: folder "audio" and
						// uri "a.mp3" give "audio/a.mp3"; no folder leaves the uri as is.
						String audioPath = parentFolder != null && !"".equals(parentFolder) ? parentFolder + "/" + audioFile : audioFile;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(audioPath) });
						return;
					} catch (IOException e) {
						e.printStackTrace();
						mPendingTask = null;
						mGettingTrackInfo = null;
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
									setTrackInfo(item, StreamMetadata.empty());
									mTrackInfoScrollY = 0;
									mShowingTrackInfo = true;
									showDialog(2);
								}
							});
						}
						return;
					}
				}
				// Any other item is read by RemoteMetadataTask from its URI.
				RemoteMetadataTask task = new RemoteMetadataTask(trackInfoListener);
				mPendingTask = task;
				task.execute(new String[] { item.uri });
				return;
			}
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the current shuffle and repeat modes each time the
		// menu opens.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedMenuItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedMenuItem != null) {
					checkedMenuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem checkedMenuItem = subMenu.findItem(id);
				if (checkedMenuItem != null) {
					checkedMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request codes 1 to 3 are the ones saveToStorage passed to requestPermissions, mapped
		// back to ringtone, notification and alarm.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(mPendingIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(mPendingIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(mPendingIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// The pending request is cleared whatever the answer, so a later result cannot reuse a
		// stale index.
		mPendingRequestCode = -1;
		mPendingIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the background: an EXPANDED playlist is expanded again, and a SAVED one is
		// reloaded if it is at most 24 hours old.
		if (mPlaylistIsExpandable) {
			AdHelper.reset();

			PlaylistStatus playlistStatus = Audioplayer_1584291072_4710f7f75c_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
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
		// Flags that the instance is being kept across a configuration change; onPause resets it.
		mRetainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (mGettingTrackInfo != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", mGettingTrackInfo);
		}

		savedInstanceState.putString("LastBad7Html", mLastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The scroll offset is read from the live dialog only while it is open; otherwise the last
		// stored value is not written.
		if (this.mShowingTrackInfo && this.mTrackInfoView != null) {
			View scrollView = this.mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.mTrackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.mTrackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.mTrackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.mTrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.mTrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.mTrackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.mTrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.mTrackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
		savedInstanceState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		mPlayerType = PodcastPreferences.getPlayerType(this);

		// mServiceBinding stops a second bindService before the first connection arrives;
		// BIND_AUTO_CREATE starts the service if needed.
		if (!mServiceBound && !mServiceBinding) {
			mServiceBinding = true;
			Intent playerServiceIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
			playerServiceIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
			bindService(playerServiceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered with LocalBroadcastManager once per start, which
		// matches the single unregister in onStop.
		if (mAudioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new AudioServiceReceiver();

			if (mAudioServiceReceiver != null) {
				mLocalBroadcastManager.registerReceiver(mAudioServiceReceiver, audioServiceFilter);
			}
		}

		if (mSetRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new SetRingtoneReceiver();

			if (mSetRingtoneReceiver != null) {
				mLocalBroadcastManager.registerReceiver(mSetRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (mPlaylistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new PlaylistManagerReceiver();

			if (mPlaylistReceiver != null) {
				mLocalBroadcastManager.registerReceiver(mPlaylistReceiver, playlistFilter);
			}
		}

		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding, to avoid overlapping writes.
		if (mPlaylistIsExpandable && !Audioplayer_1584291072_4710f7f75c_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (mCacheSyncTask != null) {
			mCacheSyncTask.cancel(true);
			mCacheSyncTask = null;
		}

		// Unbinding also covers a bind still in progress, so the connection is never left
		// registered after stop.
		if (mServiceBound || mServiceBinding) {
			unbindService(mAudioServiceConnection);
			mServiceBound = false;
			mServiceBinding = false;
		}

		if (mAudioServiceReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}

		if (mSetRingtoneReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}

		if (mPlaylistReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;

		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onToolbarSwatchReady(int dominantSwatch, int textColor) {
		// -1 means no swatch was found; the control bar keeps its background but the text colours
		// are still applied.
		if (dominantSwatch != -1) {
			toolbarSwatch = dominantSwatch;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarSwatch);
			}
		}
		applyToolbarColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private void applyToolbarColors(int textColor) {
		// With -1 the foreground colour comes from the toolbar theme's primary text colour; if
		// that theme cannot be resolved, the previous mForeColor stays.
		if (textColor == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				mForeColor = textColor;
			}
		} else {
			mForeColor = textColor;
		}

		// The inactive tint is the theme's secondary text colour, used for shuffle and repeat
		// while off; without a theme it equals the foreground.
		mNonActiveTextColor = mForeColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			mNonActiveTextColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), mForeColor);
		}

		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(mForeColor);
		}
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(mForeColor);
		}
		ImageView prevButton = (ImageView)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextButton = (ImageView)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(mForeColor);
		}
	}

	/**
	 * SEQUENTIAL shows the shuffle icon in the inactive tint; SHUFFLE keeps the current drawable
	 * and tints it with the foreground colour.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				imageButton.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				imageButton.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				imageButton.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Builds the share text: the title, then album, artist and year in brackets, then a shareable
	 * URI. Title Song with album Live and year 1999 gives Song (Live, 1999). Without a title only
	 * the URI is used, shareable or not. The result is wrapped in listening_to, or is empty when
	 * there is neither.
	 */
	private String nowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			StringBuilder result = new StringBuilder();
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				result.append(title);
				if (hasAlbum || hasArtist || hasYear) {
					result.append(" (");
					if (hasAlbum) {
						result.append(album);

						if (hasArtist) {
							result.append(", ");
							result.append(artist);
						}

						if (hasYear) {
							result.append(", ");
							result.append(year);
						}
					} else if (hasArtist) {
						result.append(artist);

						if (hasYear) {
							result.append(", ");
							result.append(year);
						}
					} else if (hasYear) {
						result.append(year);
					}
					result.append(")");
				}
				if (item.hasShareableUri()) {
					if (result.length() > 0) {
						result.append(" ");
					}
					result.append(item.uri);
				}
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					result.append(item.uri);
				}
			}
			nowPlayingText = result.toString();
		}
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {

		// Shuffling reorders mPlaylist immediately. The service's copy is reshuffled only when its
		// order differs from mPlaylist, so a shared instance is not shuffled twice.
		if (mPlaylist != null) {
			mPlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}

		Playlist tempPlaylist = (mAudioService != null) ? mAudioService.getPlaylist() : null;
		if (tempPlaylist != null) {
			tempPlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (mPlaylist != null ? !tempPlaylist.hasSameOrder(mPlaylist) : true))
				tempPlaylist.shuffle();
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The mode is persisted by name and commit writes it synchronously, so
				// getShuffleMode reads it back at once.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				imageView.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				// The second setColorFilter replaces the first, so ALL_TRACKS ends up tinted with
				// mForeColor on the plain repeat icon.
				imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				imageView.setColorFilter(mForeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(mNonActiveTextColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Updates the service, then the local playlist, the icon and the stored preference in that
	 * order; a null toast message shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(repeatMode);
		}
		if (mPlaylist != null) {
			mPlaylist.repeatMode = repeatMode;
		}
		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String typeName(int ringtoneType) {
		int stringId;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			stringId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			stringId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(stringId);
	}

	private boolean canWriteSettings() {
		boolean canWrite;
		// Before Android M, WRITE_SETTINGS is granted at install, so no runtime check is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	private boolean hasTelephony() {
		boolean hasTelephony;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; PHONE_TYPE_NONE marks a device
		// that cannot take calls, which blocks ringtones.
		if (telephonyManager == null) {
			hasTelephony = true;
		} else {
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private static boolean isStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	private void requestWriteSettings(final int requestCode, int itemId) {
		// The pending request is stored first so onActivityResult can resume it after the system
		// settings screen returns.
		mPendingRequestCode = requestCode;
		mPendingIndex = itemId;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The settings screen is opened for this app's own package.
					intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
					startActivityForResult(intent, REQUEST_CAN_WRITE_SETTINGS);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					mPendingRequestCode = -1;
					mPendingIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				mPendingRequestCode = -1;
				mPendingIndex = -1;
			}
		});
	}

	private void saveToStorage(int requestCode, int index) {

		// The context-menu group doubles as the permission request code, so
		// onRequestPermissionsResult can map it back to a ringtone type.
		mPendingRequestCode = requestCode;
		mPendingIndex = index;

		int permissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// When the system advises a rationale, an explanation dialog asks before requesting;
			// cancelling it clears the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audioplayer_1584291072_4710f7f75c.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, mPendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							mPendingRequestCode = -1;
							mPendingIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						mPendingRequestCode = -1;
						mPendingIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		} else {
			// request codes 1-3 map to ringtone, notification and alarm
			switch (requestCode) {
			case 1:
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			mPendingRequestCode = -1;
			mPendingIndex = -1;
		}
	}

	private void setRingtone(int index, int ringtoneType) {
		// Checks run in order: mounted storage, a playlist, a valid index, not a live stream and,
		// for ringtones, telephony. SetRingtoneService then does the work and reports back by
		// broadcast.
		if (isStorageMounted()) {
			if (mPlaylist != null) {
				AudioItem item = mPlaylist.isValidIndex(index) ? mPlaylist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", mPlaylist.folder);
					intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, buttonListener)
		.setNegativeButton(android.R.string.cancel, buttonListener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	private void playTrack(int index) {
		// The cursor moves even without a service; playback starts only when the adapter has an
		// item at the index and the service is bound.
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;

		if (item != null && mAudioService != null) {
			mAudioService.setPlaylist(mPlaylist);
			mAudioService.retryCount = 0;
			mAudioService.setAutoPlay(false);

			Intent playIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
			playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Clearing the cached title view makes updateSeekBar replace the title with the new
			// track's text.
			trackTitleView = null;

			// If the service is not bound yet, the play intent is also used to bind it, and the
			// seek bar update waits for onServiceConnected.
			if (!mServiceBound) {
				mServiceBinding = true;
				bindService(playIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		// The adapter is created on first use and only repointed afterwards, which keeps the view
		// state.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, mPlaylist,
					R.layout.audio_list_row_audioplayer_1584291072_4710f7f75c));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(mPlaylist);
			}
		}
		restoreListIndex();
		if (mPlaylist != null && mAudioService != null) {
			if (mAutoPlayTrack >= 0) {
				boolean isCurrentPlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist());
				// Autoplay starts only when the service is stopped, or paused on another playlist;
				// && binds tighter, so this reads isStopped() || (isPaused() &&
				// !isCurrentPlaylist). A track already playing is never interrupted.
				if (mAudioService.isStopped() || mAudioService.isPaused() && !isCurrentPlaylist) {
					playTrack(mAutoPlayTrack);
				}
				mAutoPlayTrack = -1;
			} else {
				if (!mAutoPlayPending) {
					return;
				}
				boolean isCurrentPlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist());
				if (mAudioService.isStopped() || mAudioService.isPaused() && !isCurrentPlaylist) {
					playTrack(0);
				}
			}
			mAutoPlayPending = false;
		}
	}

	private SharedPreferences getPrefs() {
		// Named preferences holding the shuffle and repeat modes, separate from the activity's own
		// getPreferences file used for list state.
		return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode getRepeatMode() {
		// loadRepeatMode yields OFF when nothing is stored, so the playlist and service fallbacks
		// apply only when no preferences are available.
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			if (mPlaylist != null) {
				repeatMode = mPlaylist.repeatMode;
			} else if (mAudioService != null) {
				repeatMode = mAudioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			if (mPlaylist != null) {
				shuffleMode = mPlaylist.shuffleMode;
			} else if (mAudioService != null) {
				shuffleMode = mAudioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPrefs();
		// valueOf throws if the stored name is not a RepeatMode constant; the shuffle loader below
		// behaves the same way.
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	private void restoreListIndex() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int currentListIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(currentListIndex);
			}
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			int currentScrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION (no fully visible row) is stored as 0, so restoreListIndex scrolls to
			// the top.
			if (currentScrollIndex == RecyclerView.NO_POSITION) {
				currentScrollIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", currentScrollIndex);
					if (mPlaylist != null) {
						// Player state and current track are stored with the scroll position in
						// the same commit.
						editor.putString("playerState", mPlaylist.playerState.name());
						editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		return mAudioService != null && mPlaylist != null && mPlaylist.isSameAs(mAudioService.getPlaylist());
	}

	private boolean isCachedFile(String path) {
		// A cached entry counts as present only when the cache service is bound, the name is
		// non-empty and the file exists at the service's path.
		return mAudioCacheService != null && path != null && path.length() > 0
				&& new File(mAudioCacheService.getFilePath(path)).exists();
	}

	private boolean isNewBadHtml(String html) {
		// True for any URI other than the last failed one; null is never treated as new.
		return html != null && !html.equals(mLastBadHtml);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated taps replace its text instead of queueing
			// several toasts.
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(message);
				mToast.show();
			}
		}
	}

	private void startRefreshAnimation() {
		// Expanding the refresh item's action view shows progress; without the item yet, the
		// request is deferred to onCreateOptionsMenu.
		if (mRefreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(mRefreshItem);
			mStartProgressWhenActionReady = false;
		} else {
			// start once the options menu has been created
			mStartProgressWhenActionReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (mRefreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(mRefreshItem);
		}
		mStartProgressWhenActionReady = false;
	}

	private void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1584291072_4710f7f75c_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584291072_4710f7f75c_playlist.json");
		// The playlist is handed to the manager through its static setter before the service
		// starts, since the intent carries only the file name.
		Audioplayer_1584291072_4710f7f75c_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(savePlaylistIntent);
	}

	private void startPlaylistLoad(long maxAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1584291072_4710f7f75c_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584291072_4710f7f75c_playlist.json");
		// The manager's answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; a saved copy
		// older than maxAgeMillis is not used.
		loadPlaylistIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	private void expandPlaylist() {
		Intent expandPlaylist = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584291072_4710f7f75c.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1584291072_4710f7f75c_PlaylistManager.class);
		// The manager is seeded with an empty playlist carrying this screen's id, modes and owner;
		// the resource array ids tell it which tracks to add, and it saves after expanding.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1584291072_4710f7f75c/playlist_3";
		expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();

		Audioplayer_1584291072_4710f7f75c_PlaylistManager.setCurrentPlaylist(expander.build());
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584291072_4710f7f75c_track_files);
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584291072_4710f7f75c_track_titles);
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584291072_4710f7f75c_track_descriptions);
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584291072_4710f7f75c_track_types);
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584291072_4710f7f75c_playlist.json");
		expandPlaylist.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandPlaylist);
		startRefreshAnimation();
	}

	private void mergePlaylist(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist tempPlaylist = mAudioService.getPlaylist();
			if (tempPlaylist != null) {
				Playlist.prepare();
				// A service playlist equal to mPlaylist needs no index fix; a different playlist
				// with another identity aborts the merge and the service is not given the new
				// list.
				if (!tempPlaylist.isEqualTo(mPlaylist)) {
					if (!tempPlaylist.isSameAs(playlist)) {
						return;
					}
					// keep the playing track selected in the new playlist
					int index = tempPlaylist.getCurrentIndex();
					// The service's index is kept when it still points at its current item;
					// otherwise the item is searched in the new list, first as an item and then by
					// URI.
					if (index == -1 || !AudioItem.areSame(tempPlaylist.getItem(index), mAudioService.getCurrentItem())) {
						AudioItem currentItem = mAudioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index not found stays -1 and fails isValidIndex, so the new list keeps
					// its own cursor.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.playerState = mAudioService.getState();
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.retryCount = 0;
		}
	}

	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Clears the lookup state at once so a cancel or destroy does nothing more; the dialog
		// swap is posted to the main thread.
		mPendingTask = null;
		mGettingTrackInfo = null;
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					setTrackInfo(item, metadata);
					mTrackInfoScrollY = 0;
					mShowingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		String shoutcastInfo;
		// StreamMetadata.empty() is compared by identity. With a stream title, the dialog title
		// becomes the item title, two line breaks and the stream title, for example "Station", a
		// blank line, then "Now Playing".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			mTrackInfoTitle = metadata.getTitle().length() > 0 ? (item.title + newLine + newLine + metadata.getTitle()) : item.title;
			// A non-zero status reads as online; listener counts and bitrate are formatted through
			// string resources.
			shoutcastInfo = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
					+ getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newLine
					+ getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine
					+ getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine
					+ getString(R.string.metadata_bitrate, metadata.bitrate);
		} else {
			mTrackInfoTitle = item.title;
			shoutcastInfo = "";
		}
		mTrackInfoShoutcast = shoutcastInfo;
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.description;
	}

	private void updateSeekBar(){
		// The seek bar is looked up again on every call because onStop clears the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (mAudioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (mAudioService.hasTrack()) {
					seekBar.setMax(mAudioService.getDuration());

					// The title is replaced only when its view is not cached yet, no text was set
					// or it still shows no_track.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}

					int currentPosition = mAudioService.getCurrentPosition();
					String currentTime;
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						currentTime = TimeFormatter.format(currentPosition);
					} else {
						seekBar.setProgress(0); // Reset seekbar
						currentTime = "0:00"; // Reset current time
					}
					setCurrentTime(currentTime);

					int duration = mAudioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

					if (mAudioService.isPlaying()) {
						// Starts the one-second progressUpdater loop; each call while playing
						// posts another runnable.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on every call; user drags seek the service only while
				// it plays this playlist, but the clock follows the drag either way.
				seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
								if (fromUser && mAudioService != null) {
									// Can only seek if this playlist is playing
									if (isPlayingThisPlaylist()) {
										mAudioService.seekTo(progress);
									}
									setCurrentTime(TimeFormatter.format(progress));
								}
							}

							@Override
							public final void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public final void onStopTrackingTouch(SeekBar seekBar) {
							}

						});
				updatePlayPause(mAudioService.isPlaying());
				return;
			}
			// Not playing this playlist: the controls are disabled and reset to zero times,
			// no_track and the play button.
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPause(false);
			setCurrentTime("0:00"); // Reset current time
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlink();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void updatePlayPause(boolean isPlaying) {
		// Pause is shown only when playback is on and the service is playing this playlist; in
		// every other case play is shown.
		if (!(isPlaying && isPlayingThisPlaylist())) {
			isPlaying = false;
		}
		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			if (isPlaying) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}
		}
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			if (isPlaying) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
		}
	}

	private void stopBlink() {
		// Runs only once the current-time view is cached, and leaves it visible so a stopped blink
		// never hides the clock.
		if (mBlinkHelper != null && currentTimeView != null) {
			mBlinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
}
