/*
 * Shows a list of audio tracks in a RecyclerView and drives playback by binding to AudioService
 * and sending it play, pause, stop, next and previous intents. The list is either built at once
 * from resource arrays or, when those arrays need expanding, loaded, expanded and saved through
 * the playlist manager service, which reports back in local broadcasts handled by
 * PlaylistManagerReceiver. Once the service binds, audioConnection gives it this list or adopts
 * its matching one. AudioServiceReceiver then keeps the seek bar, time labels, title and
 * play/pause buttons in step with the service's state broadcasts. Context-menu actions set a track
 * as a ringtone, notification or alarm sound after permission checks, share it, show its metadata,
 * or manage its cache entry, while shuffle and repeat modes live in shared preferences and are
 * applied to both playlists.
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1584290280_d2ddf59c88 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean isEnabled = true;

	/**
	 * Shared by every instance; isParentReachable asks it whether a parent screen can be reached
	 * for the "material" style.
	 */
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	/**
	 * -1 means the app name resource has not been looked up yet; onCreate fills it from AppInfo,
	 * and the share actions use it to build fallback text when a track yields no now-playing text.
	 */
	int appNameResId = -1;

	private int toolbarColor;

	/**
	 * Holds the last text given to setTrackTitle, even when the title view was missing. It is
	 * saved in instance state, and several places compare it with the no_track string to decide
	 * whether the title should be refreshed or blanked.
	 */
	private String statusText;

	private ImageButton playButton, pauseButton;

	//////////////////////
	//
	// Flags for different
	// types of audio
	//
	//////////////////////

	private boolean ringtoneEnabled = true;
	/**
	 * Together with ringtoneEnabled above, these flags decide which entries
	 * onCreateItemContextMenu adds and whether onContextItemSelected acts on them.
	 * shareMenuEnabled instead decides whether the share item stays in the options menu.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Set true when the activity hands over a non-configuration instance and set back to false in
	 * every onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * The list this screen shows. It can be replaced by the service's own object when both
	 * describe the same list, or by the list the playlist manager delivers, so its identity
	 * changes over the activity's life.
	 */
	private Playlist playlist;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Obtained once in onCreate; the three receivers below are registered with it in onStart and
	 * unregistered in onStop, and a null receiver field means it is not registered.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask cacheSyncTask;
	private MetadataTask cacheObserver;

	/**
	 * On connect, takes the service from the binder, refreshes the seek bar, then reconciles
	 * playlists. The checks below allow for the binder returning a null service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();

			serviceBound = true;
			updateSeekBar();

			// When the service is paused on this very list, the time label starts blinking at once
			// rather than waiting for the next state broadcast.
			if (audioService != null) {
				if (isPlayingThisPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (titleBlinker != null) {
							titleBlinker.start();
						}
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// An empty service gets this list with retries reset and autoplay off. If the
				// service already holds an equivalent list, the activity adopts the service's
				// object and points the adapter at it, so index and state changes made by the
				// service show here directly.
				if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
					// No playlist in Audio Service
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

				} else if (playlist.isSameAs(audioServicePlaylist)) {
					// Audio Service playlist matches our playlist
					playlist = audioServicePlaylist;

					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServicePlaylist);
					}
				}

				// A track requested by the launching intent wins over playlistNeedsLoad; both are
				// cleared so the start happens only once per connection.
				if (autoPlayTrack >= 0) {
					// Have a pending track to play
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playlistNeedsLoad = false;

				} else if (playlistNeedsLoad) {
					playTrack(0);
					playlistNeedsLoad = false;
				}
			}

			// Indicators are redrawn from the stored modes after every connect, since the
			// service's playlist may now be the one in use.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared here; the audioService reference is kept until onDestroy.
			serviceBound = false;
		}
	};
	/**
	 * serviceBinding stays true from the bindService call until onStop, which stops onStart from
	 * binding twice and lets onStop unbind even when the connection never arrived.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioService audioService;

	/**
	 * On connect, points the cache service at the shared cache file and merges in the file named
	 * after this activity. A disconnect also drops cacheObserver.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();

			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeFile("Audioplayer_1584290280_d2ddf59c88_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheObserver = null;
		}
	};
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	//
	// Fields for persisted track info
	//
	int trackInfoScrollY;
	/**
	 * These strings, with trackInfoScrollY above, hold what the track info dialog (id 2) shows.
	 * They are written to the saved state in onSaveInstanceState and read back in onCreate so the
	 * dialog can be rebuilt after the activity is recreated.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Inflated in onCreateDialog for dialog 2; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll position.
	 */
	View trackInfoView;
	/**
	 * Track whose metadata is being fetched; non-null while the progress dialog (id 3) is meant to
	 * show, and saved as "GettingTrackInfo" so the fetch restarts after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata fetch, cancelled when the progress dialog is cancelled or the activity
	 * is destroyed.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Stream URL whose status page last failed as a bad page or as not a server; isNewErrorHtml
	 * compares against it so that URL is not asked again. It is volatile because it is written
	 * inside a task callback.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;

	/**
	 * playlistExpandable is true when the resource arrays call for loading through the playlist
	 * manager; it drives the reload in onRestart and the save in onStop. playlistNeedsLoad, when
	 * true, makes the next connect or adapter refresh start track 0.
	 */
	private boolean playlistExpandable;
	private boolean playlistNeedsLoad;

	/**
	 * refreshMenuItem is null until the options menu exists or when refresh was removed.
	 * startProgressWhenReady remembers that refresh progress must show once the item exists, and
	 * needRefreshAction decides whether the refresh item is kept at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * These views are looked up lazily; playTrack and onStop set trackTitleView to null, and
	 * onStop sets seekBar to null, so the next use looks them up again.
	 */
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * -1 means no track is waiting; on a fresh start it comes from the "AutoPlayTrack" intent
	 * extra.
	 */
	private int autoPlayTrack = -1;
	private int accentColor = -536870913;
	private int tintColor = -536870913;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	//
	// For pending ringtone set
	//
	private int pendingType = -1;
	/**
	 * With pendingType above, remembers which sound kind (1 ringtone, 2 notification, 3 alarm) and
	 * which track index are waiting on a permission; -1 means nothing pending. pendingType is also
	 * used as the permission request code, so onRequestPermissionsResult can tell the kinds apart.
	 */
	private int pendingIndex = -1;

	/**
	 * Created on first use by showToast and then reused, so each message is shown through one
	 * Toast object.
	 */
	private Toast toast = null;

	private boolean titleBlinkOn = false;
	/**
	 * Each time the timer fires, the current-time label flips between visible and invisible;
	 * titleBlinkOn holds the state to apply next. It is started when playback is paused and
	 * stopped through stopBlinking.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
				titleBlinkOn = !titleBlinkOn;
			}
		}
	});

	private final Handler handler = new Handler();
	/**
	 * Copies the service's position into the seek bar and time label, then reposts itself one
	 * second later only while the service is still playing, so the loop ends by itself on pause or
	 * stop. A position of -1 shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int time = audioService.getCurrentPosition();
					if (time != -1) {
						seekBar.setProgress(time);
						String title = TimeFormatter.format(time);
						setCurrentTimeText(title);

					} else {
						seekBar.setProgress(time);
						String title = "0:00";
						setCurrentTimeText(title);
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Always returns "audio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Records the request, then either asks for storage permission or, when it is already granted,
	 * sets the sound at once. The menu kind is mapped to a set type before setAsRingtoneOrSound: 1
	 * stays 1, 2 stays 2 and 3 becomes 4, so picking "alarm" (kind 3) calls it with type 4.
	 */
	private void setAudioWithPermission(int type, int index) {
		pendingType = type;
		pendingIndex = index;

		// With storage permission missing, a rationale dialog is shown first when the system asks
		// for one; otherwise the request goes straight out with the kind as request code and the
		// answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Access to the local storage is needed for setting sounds.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// OK requests the permission using pendingType as request code; Cancel, any other
				// button and dismissal all clear the pending request so a later grant does
				// nothing.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int button) {
								switch (button) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat
												.requestPermissions(Audioplayer_1584290280_d2ddf59c88.this,
														new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE
														}, pendingType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingType = -1;
										pendingIndex = -1;
										break;
									default:
										pendingType = -1;
										pendingIndex = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingIndex = -1;
							}
						});
			} else {
				// Callback is onRequestPermissionsResult
				ActivityCompat
						.requestPermissions(this, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, type);
			}

		} else {
			// Permission is already held, so the sound is set now and the pending request is
			// cleared; an unknown kind is ignored but still clears it.
			int setType;

			switch (type) {
				case 1:
					setType = 1;
					setAsRingtoneOrSound(index, setType);
					break;
				case 2:
					setType = 2;
					setAsRingtoneOrSound(index, setType);
					break;
				case 3:
					setType = 4;
					setAsRingtoneOrSound(index, setType);
					break;
				default:
					// do nothing
			}
			pendingType = -1;
			pendingIndex = -1;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// The request code is the sound kind sent by setAudioWithPermission, mapped as there (3
		// becomes type 4), and the sound is set only when the first result is a grant. The pending
		// request is cleared for every request code, including those passed on to the superclass.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingIndex, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingIndex, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingIndex, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingType = -1;
		pendingIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the system write-settings screen opened by
		// showWriteSettingsPermission. If writing is now allowed and a request is pending, it runs
		// again through setAudioWithPermission, which may still ask for storage; otherwise the
		// request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					setAudioWithPermission(pendingType, pendingIndex);
				}
			} else {
				pendingType = -1;
				pendingIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing TelephonyManager counts as telephony being present; only a phone type of NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Before Android M the write-settings permission is granted at install time, so no runtime
	 * check is needed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * True only when the external storage state is exactly "mounted".
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Keeps the request pending and, on OK, opens the system screen that lets this package modify
	 * settings, expecting the answer in onActivityResult with request code 50. Cancel or dismissal
	 * drops the request.
	 */
	private void showWriteSettingsPermission(int type, int index) {
		pendingType = type;
		pendingIndex = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
								startActivityForResult(intent, 50);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingIndex = -1;
								break;
							default:
								pendingType = -1;
								pendingIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingIndex = -1;
					}
				});
	}

	/**
	 * Accepts set types 1, 2 and 4, not the menu kinds, so passing kind 3 throws
	 * IllegalArgumentException.
	 */
	private String getSetTypeLabel(int type) {
		int labelId;
		if (type != 4) {
			switch (type) {
				case 1:
					labelId = R.string.ringtone;
					break;
				case 2:
					labelId = R.string.notification_sound;
					break;
				default:
					throw new IllegalArgumentException("Invalid type: " + type);
			}
		} else {
			labelId = R.string.alarm_sound;
		}
		return getString(labelId);
	}

	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index with an item,
	 * not a live stream, and telephony for ringtones (type 1). Each failure shows a toast and
	 * stops. On success SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setAsRingtoneOrSound(int index, int type) {
		if (!isExternalStorageMounted()) {
			String text = getString(R.string.unable_to_set_no_external_storage, getSetTypeLabel(type));
			Toast
					.makeText(this, text,
							Toast.LENGTH_LONG)
					.show();

		} else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.type.isLiveStream()) {
					// Can't set live stream as ringtone
					String text = getString(R.string.unable_to_set_live_stream, getSetTypeLabel(type));
					Toast
							.makeText(this, text,
									Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (!hasTelephony() && type == 1) {
					// No telephony capability
					// Can't set ringtone
					Toast
							.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
							.show();
					return;
				}

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);

			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						.show();
			}

		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button constant; the cancel
	 * listener covers back presses and touches outside the dialog.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
	                               DialogInterface.OnCancelListener cancelListener) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * True only for a non-null URL different from lastBadHtml. Example: with lastBadHtml set to a
	 * URL, asking about that same URL gives false and no request is sent, while a null URL also
	 * gives false.
	 */
	private boolean isNewErrorHtml(String html) {
		if (html != null) {
			if (!html.equals(lastBadHtml)) return true;
		}
		return false;
	}

	/**
	 * Null or empty messages are ignored.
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

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". A web link
	 * appends the source after a space. With no title, the source alone is used. A null item, or
	 * one with neither title nor source, gives an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				nowPlaying = item.title;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", ";
							nowPlaying += album;

						}
						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;

						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				if (item.hasShareableUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.uri;
				}

			} else if (item.uri != null && item.uri.length() > 0) {
				nowPlaying = item.uri;
			}
		}

		// Empty text stays empty instead of being wrapped in listening_to, which lets the share
		// actions detect it and fall back to the app name.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Marks the index as current in the local list first, then reads the item from the adapter, so
	 * the index must be an adapter position. Nothing is started unless that item exists and the
	 * service reference is set; in that case the service gets this list, retries reset and
	 * autoplay off, before the play intent carries the index.
	 */
	private void playTrack(int index) {
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem selectedItem = null;
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (adapter != null) {
			selectedItem = (AudioItem) adapter.getItem(index);
		}
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);

				// Tell service to start the track
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
				startService(intent);

				// Dropping the cached title view makes the next setTrackTitle look it up again.
				trackTitleView = null;

				// If the service is not bound yet, binding with the same play intent makes the
				// connection callback finish the setup; otherwise the seek bar is refreshed now.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * The three setters below look their view up once and then reuse it; a missing view makes the
	 * call do nothing.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setTrackTitle(String text) {
		// statusText is recorded even when the title view cannot be found.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * A color of -1 means take the primary text color from the toolbar theme; any other value is
	 * used as is. tintColor is then derived as the theme's secondary text color from the accent.
	 * The accent colors play, pause, skip buttons, title and times, while the tint colors the
	 * shuffle and repeat indicators until they are switched on.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		} else {
			accentColor = color;
		}
		tintColor = accentColor;
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			tintColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
		}

		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(accentColor);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(accentColor);
		}
		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(accentColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int background, int text) {
		// A background of -1 leaves the controls background unchanged; the text color is passed
		// on, where -1 again means use the theme.
		if (background != -1) {
			toolbarColor = background;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Do base activity initialization
		setToolbarTitle(R.string.Audioplayer_1584290280_d2ddf59c88_activity_title);

		// The stub is swapped for the music_controls layout. With the inflated id set to NO_ID the
		// inflated view keeps its own id, and if nothing is produced the stub is hidden.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Play, pause, skip, shuffle and repeat controls all route to onClick in this activity.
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

		// The recycler is used without a null check here and in several later methods, so the
		// layout must provide R.id.recycler.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Looked up only once per instance, while the field still holds -1.
		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}

		boolean autoExpand = false;
		// Restores dialog and title state after recreation. autoExpand becomes true when the info
		// dialog was showing or a fetch was pending, which later makes the playlist load use a max
		// age of 0 instead of a day.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			autoExpand = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem =
					(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) autoExpand = true;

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

			startProgressWhenReady =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The autoplay extra is read only on a fresh start, so a rotation does not start the track
		// again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// If not currently refreshing the playlist, set up for playlist expanding and auto refresh
		// for lists that are loaded programatically.
		playlistNeedsLoad = false;
		// When the manager is not already loading or expanding, an expandable list is loaded
		// through it with a max age of 86400000 ms (24 hours), or 0 when a dialog is being
		// restored. A plain list is instead built here with a fixed id, the stored modes and this
		// class as owner.
		if (!Audioplayer_1584290280_d2ddf59c88_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584290280_d2ddf59c88_track_types,
					R.array.Audioplayer_1584290280_d2ddf59c88_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long msecsToLive = 0;
				if (!showingTrackInfo && !autoExpand) {
					msecsToLive = 86400000L;
				}
				startPlaylistLoad(msecsToLive);

			} else {

				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1584290280_d2ddf59c88/playlist_0";
				expander = expander.addTracks(this, R.array.Audioplayer_1584290280_d2ddf59c88_track_files,
						R.array.Audioplayer_1584290280_d2ddf59c88_track_titles,
						R.array.Audioplayer_1584290280_d2ddf59c88_track_descriptions,
						R.array.Audioplayer_1584290280_d2ddf59c88_track_types);

				expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();

				expander.ownerClassName = getClass().getName();
				playlist = expander.build();

				refreshPlaylistAdapter();
			}

		} else {
			// The manager is busy, so its result will arrive by broadcast. On a fresh start the
			// expandable flag is worked out again; after recreation the saved value is kept. A
			// running expansion shows refresh progress.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584290280_d2ddf59c88_track_types,
						R.array.Audioplayer_1584290280_d2ddf59c88_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If still expanding this playlist show the refresh button as selected
			if (Audioplayer_1584290280_d2ddf59c88_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 asks applyThemeColors to take the colors from the toolbar theme; onToolbarSwatchReady
		// may apply different ones later.
		applyThemeColors(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then scrolls to the saved
	 * position. A pending start is honoured only when the service is stopped, or paused on another
	 * list, so a running track is never interrupted. Example: if the service is playing any list,
	 * isStopped and isPaused are both false and nothing starts, yet the pending track is still
	 * cleared.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1584290280_d2ddf59c88);
			recyclerView.setAdapter(adapter);

		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				// Have a pending track to play
				Playlist aSPlaylist = audioService.getPlaylist();

				boolean sameAsAudioService = playlist.isSameAs(aSPlaylist);

				// Play the pending track if the service is stopped, or paused on another playlist
				if (audioService.isStopped() || (audioService.isPaused() && !sameAsAudioService)) {
					playTrack(autoPlayTrack);
				}
				playlistNeedsLoad = false;
				autoPlayTrack = -1;

			} else if (playlistNeedsLoad) {
				Playlist aSPlaylist = audioService.getPlaylist();

				boolean sameAsAudioService = playlist.isSameAs(aSPlaylist);

				if (audioService.isStopped() || (audioService.isPaused() && !sameAsAudioService)) {
					playTrack(0);
				}
				playlistNeedsLoad = false;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * One private preferences file holds the PLAYLIST_MODE and REPEAT_MODE keys for shuffle and
	 * repeat.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * A missing key gives SEQUENTIAL; Enum.valueOf throws IllegalArgumentException if the stored
	 * name is not a ShuffleMode constant.
	 */
	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String mode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			return Playlist.ShuffleMode.valueOf(mode);
		}
		return null;
	}

	/**
	 * A missing key gives OFF; an unknown stored name makes Enum.valueOf throw.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			return Playlist.RepeatMode.valueOf(mode);
		}
		return null;
	}

	/**
	 * Stored preferences come first; only if they yield null does it fall back to the local list,
	 * then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Same order as getShuffleMode, ending at OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		// The menu item id carries the track position and the group id picks the action: 6 info, 1
		// to 3 sound kinds, 4 share, 11 download and play, 12 download, 13 cancel download, 14 and
		// 15 play, 16 pause, 17 stop, 18 restart, 19 delete the cached file.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);

		} else if (item.getGroupId() == 6) {
			// It's the track info, fetch it and show the track info dialog
			if (playlist != null) {
				// Showing dialog 3 is what starts the fetch, inside onPrepareDialog.
				AudioItem trackItem = playlist.getItem(position);
				if (trackItem != null) {
					pendingItem = trackItem;
					showDialog(3);
				}
			}
			return true;
		} else if (item.getGroupId() == 1) {
			// Write-settings permission is checked first; once granted, setAudioWithPermission
			// handles storage permission.
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					setAudioWithPermission(1, position);
				} else {
					showWriteSettingsPermission(1, position);
				}
			}
			return true;

		} else if (item.getGroupId() == 2) {
			if (notificationEnabled) {
				if (canWriteSettings()) {
					setAudioWithPermission(2, position);
				} else {
					showWriteSettingsPermission(2, position);
				}
			}
			return true;

		} else if (item.getGroupId() == 3) {
			if (alarmEnabled) {
				if (canWriteSettings()) {
					setAudioWithPermission(3, position);
				} else {
					showWriteSettingsPermission(3, position);
				}
			}
			return true;

		} else if (item.getGroupId() == 4) {
			if (shareEnabled) {
				String nowPlaying = "";
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						nowPlaying = buildNowPlayingText(track);
						// A track with no usable text still shares "listening to" with the app
						// name.
						if (nowPlaying.length() == 0) {
							nowPlaying = getString(R.string.listening_to,
									AppInfo.getAppName(this, appNameResId));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else { // Playlist is null
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			return true;
		} else if (item.getGroupId() == 11) {
			// Download for offline playing, then play it
			if (playlist != null) {
				// Only remote tracks that are not live streams can be downloaded. A play intent
				// for this position, carrying the playlist id, the manager prefix, the title and a
				// pending reload of the saved playlist, is wrapped in a PendingIntent and handed
				// to the cache service so playback can start after the download.
				AudioItem trackInfo = playlist.getItem(position);
				if (trackInfo != null && trackInfo.isRemote() &&
						!trackInfo.type.isLiveStream()) {
					String from = trackInfo.uri;
					// Create the pending play intent
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = trackInfo.title;
					// Each PendingIntent gets its own request code from RequestCodes.next so it is
					// not matched against an earlier one.
					Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class)
							.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position)
							.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

					if (currentPlaylist != null) {
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID",
								currentPlaylist.id);
					}

					intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1584290280_d2ddf59c88_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						intent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
					}

					Intent loadIntent = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.createLoadIntent(
							this,
							"Audioplayer_1584290280_d2ddf59c88_playlist.json");

					intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent pending = PendingIntent.getService(this, requestCode, intent, 0);
					if (pending != null) {
						// With the cache service bound the download is asked for directly;
						// otherwise a DOWNLOAD intent with autoplay and the pending play intent
						// starts the service.
						if (audioCacheService != null) {
							audioCacheService.download(from, false, true, pending);
						} else {
							Intent downloadIntent =
									new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class)
											.putExtra(
													"com.ixlerel.dev5820.app630003.extra.FROM_URI", from)
											.putExtra(
													"com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true)
											.putExtra(
													"com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pending);
							startService(downloadIntent);
						}
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
						Analytics.logEvent("Audio", "Play", "Audioplayer_1584290280_d2ddf59c88");
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			return true;
		} else if (item.getGroupId() == 12) {
			// Download for later offline playing
			if (playlist != null) {
				AudioItem trackInfo = playlist.getItem(position);
				if (trackInfo != null && trackInfo.isRemote() &&
						!trackInfo.type.isLiveStream()) {
					// Same rules as group 11 but without autoplay: a bound service downloads the
					// file directly, an unbound one is started with a DOWNLOAD intent.
					if (audioCacheService == null) {
						Intent downloadIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class)
								.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", trackInfo.uri)
								.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
						startService(downloadIntent);
					} else {
						audioCacheService.downloadFile(trackInfo.uri);
					}
				}
			}
			return true;
		} else if (item.getGroupId() == 13) {
			// Cancelling needs the bound cache service; without it the action does nothing but
			// still counts as handled.
			if (playlist != null && audioCacheService != null) {
				AudioItem trackInfo = playlist.getItem(position);
				if (trackInfo != null) {
					audioCacheService.cancelDownload(trackInfo.uri);
				}
			}
			return true;
		} else if (item.getGroupId() == 14 || item.getGroupId() == 15) {
			// 14 is play, 15 is open (they do the same thing)
			playTrack(position);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Play", "Audioplayer_1584290280_d2ddf59c88");
			return true;
		} else if (item.getGroupId() == 16) {
			if (audioService != null && playlist != null) {
				boolean isService = playlist.isSameAs(audioService.getPlaylist());
				// Pause and stop apply only when the service holds this list and the position is
				// its current track; otherwise the request is ignored.
				boolean isTrack = isService && playlist.isCurrentIndex(position);
				if (isTrack) {
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					// Tell service to pause the track
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			return true;
		} else if (item.getGroupId() == 17) {
			if (audioService != null && playlist != null) {
				boolean isService = playlist.isSameAs(audioService.getPlaylist());
				boolean isTrack = isService && playlist.isCurrentIndex(position);
				if (isTrack) {
					// Stop playing the track
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			return true;
		} else if (item.getGroupId() == 18) {
			if (audioService != null && playlist != null) {

				boolean changedTrack = false;
				boolean isService = playlist.isSameAs(audioService.getPlaylist());
				boolean isTrack = isService && playlist.isCurrentIndex(position);
				// For the service's current track the player seeks to 0 and the stored progress is
				// reset; for any other track only the stored progress is reset, which needs the
				// cache service. The list is redrawn only when something changed.
				if (isTrack) {
					// Stop playing the track
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress2(playlist.getUri(position), 0);
					}
					changedTrack = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress2(playlist.getUri(position), 0);
					changedTrack = true;
				}
				if (changedTrack) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			return true;
		} else if (item.getGroupId() == 19) {
			// Deleting goes to the bound cache service directly or, when it is not bound, through
			// a DELETE intent that starts it.
			if (playlist != null) {
				AudioItem trackInfo = playlist.getItem(position);
				if (trackInfo != null) {
					if (audioCacheService == null) {
						Intent removeIntent =
								new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(),
										AudioCacheService.class)
										.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", trackInfo.uri);
						startService(removeIntent);
					} else {
						audioCacheService.deleteCachedFile(trackInfo.uri);
					}
				}
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Group ids here match the branches of onContextItemSelected, and the ringtone entry is
		// left out on devices without telephony. An item with no entry gets a generic header and
		// no info entry.
		if (playlist != null && playlist.isValidIndex(position)) {

			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {

			// Dialog 2 shows the info view; both OK and cancel clear showingTrackInfo so it is not
			// restored after recreation.
			case 2: // track info dialog
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				result = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			// Dialog 3 is an indeterminate progress dialog. Cancelling it stops the running fetch
			// and removes the dialog, so the next showDialog(3) builds a fresh one and
			// onPrepareDialog starts a new fetch.
			case 3: // getting track info

				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (metadataTask != null) {
							metadataTask.cancel(true);
							metadataTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		// Fills dialog 2 from the trackInfo fields, with a placeholder for a missing title. Each
		// of the artist, album, year, stream status and description sections shows its heading,
		// line and text only when its value is non-empty, and hides all three otherwise.
		if (id == 2 && showingTrackInfo && trackInfoView != null) {

			TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (text != null) {
				String title = trackInfoTitle;
				if (title == null || title.length() == 0) {
					title = getString(R.string.track_has_no_title);
				}
				text.setText(title);
			}

			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) artistHeading.setVisibility(View.GONE);
				if (artistLine != null) artistLine.setVisibility(View.GONE);
				if (artistText != null) artistText.setVisibility(View.GONE);
			}

			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) albumHeading.setVisibility(View.GONE);
				if (albumLine != null) albumLine.setVisibility(View.GONE);
				if (albumText != null) albumText.setVisibility(View.GONE);
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) yearHeading.setVisibility(View.GONE);
				if (yearLine != null) yearLine.setVisibility(View.GONE);
				if (yearText != null) yearText.setVisibility(View.GONE);
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
			}

			View descHeading = trackInfoView.findViewById(R.id.description_heading);
			View descLine = trackInfoView.findViewById(R.id.description_line);
			TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
				if (descLine != null) descLine.setVisibility(View.VISIBLE);
				if (descText != null) {
					descText.setText(trackInfoDescription);
					descText.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

					if (scrollView != null) {
						// Posting the scroll lets it run after the dialog is laid out, putting the
						// description back where it was before recreation.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descHeading != null) descHeading.setVisibility(View.GONE);
				if (descLine != null) descLine.setVisibility(View.GONE);
				if (descText != null) descText.setVisibility(View.GONE);
			}

		} else if (id == 3) {
			// Dialog 3 starts the fetch that fits the track: a stream status lookup for live
			// streams, an asset read for bundled files, or a remote fetch for the rest. With no
			// pending item the dialog is removed through a posted runnable.
			final AudioItem item = pendingItem;
			if (item != null) {
				// The fetch task is started here so that it works with the progress dialog
				// that is being shown.
				if (item.type.isLiveStream()) {
					// A URL that last failed as a bad page or as not a server is not asked again;
					// the dialog then opens with empty stream data.
					if (isNewErrorHtml(item.uri)) {
						pendingItem = item;
						StreamMetadataTask fetchMetadataTask
								= new StreamMetadataTask(new StreamMetadataTask.AudioItemListener() {
							@Override
							public void onMetadata(StreamMetadata metadata) {
								prepareTrackInfo(item, metadata);
							}

							@Override
							public void onError(String url, int code) {
								// A bad status page or a non-stream server is not asked again.
								if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) lastBadHtml = url;
								handler.post(new Audioplayer_1584290280_d2ddf59c88$19(Audioplayer_1584290280_d2ddf59c88.this));
							}
						});
						metadataTask = fetchMetadataTask;
						fetchMetadataTask.execute(new String[]{item.uri});

					} else {
						// Same as last bad codes, don't send request
						prepareTrackInfo(item, StreamMetadata.empty());
					}
					return;
				}

				pendingItem = item;
				// Every non-stream fetch ends here: it clears the fetch state, removes the
				// progress dialog, fills the fields and opens dialog 2. A null result leaves
				// artist, album and year empty, and the stream status section is always blank.
				TrackInfoListener callback = new TrackInfoListener() {
					@Override
					public void onTrackInfo(TrackInfo metadata) {
						metadataTask = null;
						pendingItem = null;
						removeDialog(3);
						trackInfoTitle = item.title;
						trackInfoArtist = metadata != null ? metadata.artist : "";
						trackInfoAlbum = metadata != null ? metadata.album : "";
						trackInfoYear = metadata != null ? metadata.year : "";
						trackInfoShoutcast = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);
					}
				};
				// The asset path gets the playlist folder in front when there is one: folder
				// "audio" with uri "song.mp3" opens "audio/song.mp3".
				if (item.isAsset()) {
					// Inspect the asset metadata
					AssetMetadataTask task = new AssetMetadataTask(callback);
					metadataTask = task;
					try {
						String fileName = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						if (folder != null && !"".equals(folder)) {
							fileName = folder + "/" + fileName;
						}
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
					} catch (IOException e) {
						e.printStackTrace();

						metadataTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								public void run() {
									removeDialog(3);
									callback.onTrackInfo(null);
								}
							});
						}
					}
					return;
				}

				// A remote track, try to fetch metadata
				RemoteMetadataTask task = new RemoteMetadataTask(callback);
				// Any track that is neither a live stream nor an asset is treated as remote.
				metadataTask = task;
				task.execute(new String[]{item.uri});

			} else {
				// We were not pending, just kill the dialog
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							removeDialog(3);
						}
					});
				}
			}
		}
	}

	/**
	 * The fetch state is cleared at once, while removing the progress dialog and opening the info
	 * dialog are posted through the activity's handler.
	 */
	void prepareTrackInfo(final AudioItem item, final StreamMetadata metadata) {

		metadataTask = null;

		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					setTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewErrorHtml(item.uri);
				}
			});
		}
	}

	/**
	 * With real stream data the title becomes the item title, a blank line and the stream's title;
	 * the status block has five lines: online or offline, current and unique listeners, peak,
	 * maximum, bitrate. Example: item "Radio" with stream title "Song" gives "Radio", an empty
	 * line, then "Song". Artist, album and year are always cleared.
	 */
	private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		String shoutcast;
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");

			if (metadata.getTitle().length() > 0) {
				trackInfoTitle = item.title + newline
						+ newline + metadata.getTitle();
			} else {
				trackInfoTitle = item.title;
			}

			// Any non-zero status counts as online.
			String status = getString(metadata.status != 0 ?
					R.string.metadata_status_online : R.string.metadata_status_offline);

			String listeners =
					getString(R.string.metadata_current_listeners, metadata.currentListeners,
							Integer.valueOf(metadata.uniqueListeners));

			String peak = getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.peakListeners));

			String max = getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.maxListeners));

			String bitrate = getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.bitrate));

			shoutcast = status + newline + listeners + newline
					+ peak + newline + max + newline + bitrate;

		} else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}

		trackInfoShoutcast = shoutcast;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";

		trackInfoDescription = item.description;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// When sharing is enabled the share item is pinned to the toolbar with its icon; otherwise
		// it is removed.
		if (shareMenuEnabled) {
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

		// The refresh item is kept only when refreshing applies, and progress requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current shuffle and repeat modes each time the
		// menu opens.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				MenuItem menuItem = shuffleModeSubMenu.findItem(
						getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				MenuItem menuItem = null;
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
					case ALL_TRACKS:
						menuItem = repeatModeSubMenu.findItem(R.id.repeat_mode_all);
						break;
					case ONE_TRACK:
						menuItem = repeatModeSubMenu.findItem(R.id.repeat_mode_single);
						break;
					default:
						menuItem = repeatModeSubMenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handled stays false for the two shuffle items, so the superclass handler also runs for
		// them.
		boolean handled = false;
		switch (item.getItemId()) {

			case R.id.share:
				String nowPlaying = "";
				// Sharing prefers the service's now-playing text, ignoring the no_track
				// placeholder, and appends the current item's shareable link. Without a service
				// track it builds text from the local list's current item, and as a last step
				// falls back to the app name.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null) {
						if (title.length() > 0 && !title.equals(getString(R.string.no_track))) {
							nowPlaying = getString(R.string.listening_to, title);
						}
					}

					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null && item2.hasShareableUri()) {
						if (nowPlaying.length() > 0) {
							nowPlaying += " ";
						}
						nowPlaying += item2.uri;
					}

				} else if (playlist != null &&
						playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}

				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(shareIntent);
				handled = true;

				break;

			case R.id.stop:
				if (audioService != null) {
					// Tell service to stop the track
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			// The scroll position is saved before expanding so restoreListScroll can return to it
			// when the new list arrives.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584290280_d2ddf59c88");
				handled = true;
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	private void restoreListScroll() {
		// Uses this activity's own preferences, not the shared file used for modes; with nothing
		// saved it scrolls to the top.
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

			// -1 means no row is fully visible, which is stored as 0. The list's player state and
			// current index are stored next to the scroll index, and commit writes them
			// synchronously.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1584290280_d2ddf59c88_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onStart() {
		super.onStart();

		streamType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor binding; the START intent with player type 0 creates
		// the service if needed.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class)
					.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, matching onStop, which
		// unregisters and nulls all three.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date for whatever the service is doing while the activity was
		// stopped.
		updateSeekBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The scroll position is saved on every pause so restoreListScroll can return to it.
		saveListState();

		retainingConfig = false;
	}

	@Override
	public void onDestroy() {
		// The fetch is cancelled so its callback does not open dialogs after destruction, and the
		// blinker is stopped.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;
		if (titleBlinker != null) {
			titleBlinker.stop();
		}
		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's live scroll position is read here, so it survives recreation only while the
		// info dialog is open.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back to an expandable list: an expanded status asks for a fresh expansion, while
		// a saved status reloads the file with a 24-hour max age.
		if (playlistExpandable) {
			AdHelper.reset();

			PlaylistStatus status = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();

			} else if (status == PlaylistStatus.SAVED) {
				long msecsToLive = 86400000L;
				startPlaylistLoad(msecsToLive);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// The list is handed to the manager to save only when the manager is not already saving or
		// expanding it.
		if (playlistExpandable &&
				!Audioplayer_1584290280_d2ddf59c88_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Both flags are checked so a bind still in progress is also undone.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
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

		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					// Tell service to start playing the track
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play sends the local list's current index, or 0 without a list, after
					// handing the list to the service.
					intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

					startService(intent);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1584290280_d2ddf59c88");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Tell service to pause the track
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Tell service to stop the track
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Skip buttons go through the service only while it holds this list; otherwise
				// they move the local current index and redraw, and without a list they show an
				// error.
				if (isPlayingThisPlaylist()) {
					// Tell service to go to the previous track
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);

				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					// Tell service to go to the next track
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);

				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle button toggles between the two modes and shows a toast naming the
				// new one.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				String text;
				// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each step.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						text = getString(R.string.repeating_current_song);
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, text);
						break;
					case ONE_TRACK:
						text = getString(R.string.repeating_all_songs);
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, text);
						break;
					case ALL_TRACKS:
						text = getString(R.string.repeat_is_off);
						setRepeatMode(Playlist.RepeatMode.OFF, text);
						break;
				}
			}
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String text) {
		// Set playlist value
		if (playlist != null) {
			// Turning shuffle on reorders the local list at once.
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Set service playlist value
		Playlist aSPlaylist = null;
		// The service's list gets the same mode but is shuffled only when its order differs from
		// ours. When both fields hold the same object, it was already shuffled above and is not
		// shuffled again.
		if (audioService != null) {
			aSPlaylist = audioService.getPlaylist();
		}
		if (aSPlaylist != null) {
			aSPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean sameAsAudioService = playlist != null && aSPlaylist.hasSameOrder(playlist);
				if (!sameAsAudioService) {
					aSPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The mode is stored so getShuffleMode returns it even after restarts; the toast shows
		// only for non-empty text.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Sets the mode on the service and the local list, redraws the indicator, stores it under
	 * REPEAT_MODE and shows any non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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

	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		int color;
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Shuffle on uses the accent color; sequential restores the plain icon with the tint
			// color.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = tintColor;
					break;
				case SHUFFLE:
					color = accentColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(tintColor,
							PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		int color;
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Repeat off uses the plain icon and tint; one-track uses the repeat-one icon and
			// all-tracks the plain icon, both in the accent color.
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = tintColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = accentColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this,
							R.attr.colorPrimary));
					color = accentColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(tintColor,
							PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row no longer bound, are ignored.
		if (position < 0) return;

		playTrack(position);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1584290280_d2ddf59c88");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private void updateSeekBar() {
		// The seek bar is looked up again on every call and enabled only while the service holds
		// this list.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {

					seekBar.setMax(audioService.getDuration());

					// The title is replaced from the service only when no title view is cached or
					// the text is empty or the no_track placeholder, so an error message stays
					// shown.
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						String statusText = audioService.getNowPlayingText();
						setTrackTitle(statusText);
					}

					String title;
					int time = audioService.getCurrentPosition();
					if (time != -1) {
						seekBar.setProgress(time);
						title = TimeFormatter.format(time);
					} else {
						seekBar.setProgress(0);
						title = "0:00";
					}
					setCurrentTimeText(title);

					time = audioService.getDuration();

					title = time != -1 ? TimeFormatter.format(time) : "0:00";
					setTotalTimeText(title);

					// Starts the one-second position loop while playing; progressUpdater stops it
					// by not reposting.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// Stopped
					seekBar.setProgress(0);
				}
				// Only user drags move the player, and only while the service holds this list; the
				// time label follows the drag.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
					                              boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
				});

				updateControlButtons(audioService.isPlaying());

			} else {
				// Not this list: every control is reset to its idle look and the rows are redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updateControlButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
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

	private void stopBlinking() {
		// The label is forced visible because the blinker may stop on its invisible phase.
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPlayingThisPlaylist() {
		// True only when the service and the local list are both set and describe the same list.
		if (audioService != null && playlist != null) {
			Playlist aSPlaylist = audioService.getPlaylist();
			if (playlist.isSameAs(aSPlaylist)) {
				return true;
			}
		}
		return false;
	}

	private boolean isCachedFileAvailable(String fileName) {
		// Needs the bound cache service and a non-empty name, and checks the file on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	// Hands the loaded playlist to the audio service, keeping the track that is currently playing
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no list, the new one is handed over directly. A service list that
		// differs from ours and from the new one makes the method return without handing anything
		// over.
		if (audioService != null && newPlaylist != null) {
			Playlist aSPlaylist = audioService.getPlaylist();
			if (aSPlaylist != null) {
				Playlist.prepare();
				if (!aSPlaylist.isEqualTo((Object) playlist)) {
					if (!aSPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's current item is looked up in the new list, first by item and
					// then by URI. Example: a track at index 3 in the old list that is at index 5
					// in the new one becomes its current index 5.
					int index = aSPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(aSPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem asItem = audioService.getCurrentItem();
						if (asItem != null) {
							index = newPlaylist.indexOf(asItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(asItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied so the new list reports the same state.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is remembered and onCreateOptionsMenu shows the
		// progress.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;

		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	private void updateControlButtons(boolean play) {
		// The pause button replaces play only when playing and the service holds this list.
		boolean pause = play && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pause) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pause) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless the service holds this list. The state extra must name
			// a PlaybackState constant, otherwise Enum.valueOf throws.
			String action = intent.getAction();

			// Ignore other players
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
				// New play state, update all control buttons
				String state = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
				// Preparing shows the new title and the pause button at 0:00; stopped resets the
				// controls and blanks a real title; playing refreshes the seek bar; paused shows
				// play and starts blinking.
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updateControlButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;

					case Stopped:
						resetProgress();
						updateControlButtons(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					case Playing:
						updateSeekBar();
						updateControlButtons(true);
						stopBlinking();

						break;

					case Paused:
						updateControlButtons(false);
						if (titleBlinker != null) {
							titleBlinker.start();
						}

						break;
				}

				// Everything changes when the service state changes
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Rows are redrawn after every state change because their look depends on the
				// service state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int time = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
					seekBar.setProgress(time);
					setCurrentTimeText(TimeFormatter.format(time));
				}
			} else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder; while stopped with a real title
				// showing, the title is blanked instead.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null
						&& !statusText.equals(getString(R.string.no_track))) {
					text = "";
				}
				setTrackTitle(text);

			} else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Autoplay is worked out before the field is replaced, since it compares the
				// service's list with the list being replaced.
				boolean autoplay = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));

				// The user's current modes are carried over onto the freshly loaded list.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Audioplayer_1584290280_d2ddf59c88.this.playlist = playlist;
					Audioplayer_1584290280_d2ddf59c88.this.playlist.repeatMode = repeatMode;
					Audioplayer_1584290280_d2ddf59c88.this.playlist.shuffleMode = shuffleMode;

					// The service is synced, the list redrawn, the indicators updated and the list
					// saved back through the manager before playback state is refreshed.
					syncServicePlaylist(Audioplayer_1584290280_d2ddf59c88.this.playlist);

					refreshPlaylistAdapter();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// Save the updated playlist
					Audioplayer_1584290280_d2ddf59c88.this.savePlaylist();

					if (autoplay) {
						audioService.setPlaylist(Audioplayer_1584290280_d2ddf59c88.this.playlist);
						audioService.retryCount = 0;
					}

					updateSeekBar();

					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (titleBlinker != null) {
								titleBlinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A list that could not be loaded is expanded from the resource arrays instead.
				expandPlaylist();

			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as a load except that nothing is saved here, since expandPlaylist
				// asks the manager to save after expanding; refresh progress is then hidden.
				boolean autoplay = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Audioplayer_1584290280_d2ddf59c88.this.playlist = playlist;
					Audioplayer_1584290280_d2ddf59c88.this.playlist.repeatMode = repeatMode;
					Audioplayer_1584290280_d2ddf59c88.this.playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(Audioplayer_1584290280_d2ddf59c88.this.playlist);

					refreshPlaylistAdapter();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (autoplay) {
						audioService.setPlaylist(Audioplayer_1584290280_d2ddf59c88.this.playlist);
						audioService.retryCount = 0;
					}
				}
				hideRefreshProgress();

			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {

			} else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only an expansion error hides the refresh progress; other statuses are ignored.
				String status =
						intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	private void startPlaylistLoad(long msecsToLive) {

		// Asks the manager to load the saved playlist file, passing the maximum age in
		// milliseconds.
		Intent intent = new Intent(
				"com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.LOAD", null, this,
				Audioplayer_1584290280_d2ddf59c88_PlaylistManager.class);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
				"Audioplayer_1584290280_d2ddf59c88_playlist.json");

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS",
				msecsToLive);

		startService(intent);
	}

	private void expandPlaylist() {

		Intent intent = new Intent(
				"com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1584290280_d2ddf59c88_PlaylistManager.class);

		// The manager is given an empty list with the fixed id, automatic origin and current
		// modes, plus the resource arrays to expand it from and a request to save afterwards.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1584290280_d2ddf59c88/playlist_0";
		expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;

		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();

		expander.ownerClassName = Audioplayer_1584290280_d2ddf59c88.this.getClass().getName();

		Audioplayer_1584290280_d2ddf59c88_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1584290280_d2ddf59c88_track_files);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1584290280_d2ddf59c88_track_titles);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1584290280_d2ddf59c88_track_descriptions);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1584290280_d2ddf59c88_track_types);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
				"Audioplayer_1584290280_d2ddf59c88_playlist.json");

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// Progress shows until PLAYLIST_EXPANDED or an expansion error arrives.
		showRefreshProgress();
	}

	private void savePlaylist() {
		Intent intent = new Intent(
				"com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.action.SAVE", null, this,
				Audioplayer_1584290280_d2ddf59c88_PlaylistManager.class);

		intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
				"Audioplayer_1584290280_d2ddf59c88_playlist.json");

		// The manager's current list is set before the save intent is sent, so the save writes
		// this list.
		Audioplayer_1584290280_d2ddf59c88_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	// Brings the cache states of the playlist tracks in line with the files and the player
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Activity whose playlist and services the task reads; it must be set before the task
		 * runs, since doInBackground dereferences it.
		 */
		Audioplayer_1584290280_d2ddf59c88 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Works only with a bound cache service. With the audio service bound it also syncs
			// play states; without it only file availability is checked. The result says whether
			// any entry changed.
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if (playlist != null && activity.audioCacheService != null) {
				boolean storageReadable = CacheSettings.isReadable();
				boolean storageWritable = CacheSettings.isWritable();
				if (activity.audioService != null) {
					boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in when the service plays another list, so no track
					// counts as current.
					AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					changed = false;
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String source = track.uri;
							boolean isCurrentTrack = track.isSameAs(currentItem);
							if (activity.audioCacheService.isTracked(source)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(source);
								// An entry marked available loses that mark when storage is
								// unreadable or its file is gone. A downloaded entry not yet
								// marked available gains it when the file exists, and is reset to
								// NONE otherwise.
								if (cacheItem.available) {
									if (!(storageReadable && activity.isCachedFileAvailable(cacheItem.fileName))) {
										activity.audioCacheService.setAvailable(source, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.audioCacheService.setAvailable(source, true);
									} else {
										activity.audioCacheService.setStatus(source, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued downloads are resumed when storage is writable and the
								// track can be downloaded.
								if (storageWritable && state == CacheItem.CacheState.QUEUED) {
									if (track.isRemote() && !track.type.isLiveStream()) {
										activity.audioCacheService.downloadFile(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentTrack)) {
									// A playing or streaming mark on a track the service is not
									// playing from this list is reset to STOPPED.
									activity.audioCacheService.setStatus(source, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track's entry follows the service: streaming, playing or
							// paused; any other state leaves it unchanged.
							if (isCurrentPlaylist && isCurrentTrack) {
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.STREAMING;
									} else {
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									service = activity.audioCacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.setStatus(source, newState);
								changed = true;
							}
						}
					}
				} else {
					// Without the audio service only availability is synced, with the same rules
					// as above.
					int size = activity.playlist.size();
					changed = false;
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String source = track.uri;
							if (activity.audioCacheService.isTracked(source)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(source);
								if (cacheItem.available) {
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setAvailable(source, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageReadable && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.audioCacheService.setAvailable(source, true);
									} else {
										activity.audioCacheService.setStatus(source, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when something changed and the task was not cancelled.
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
