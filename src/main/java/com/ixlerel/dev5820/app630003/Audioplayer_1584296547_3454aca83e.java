/*
 * Runs an audio-player screen that shows a playlist of bundled tracks in a RecyclerView and binds
 * to AudioService to play them. The seek bar, time labels, title and play/pause buttons mirror the
 * service's state. onCreate either builds the playlist directly or asks the playlist-manager
 * service to load or expand it. onStart binds the service and registers local broadcast receivers,
 * and onStop undoes both. Results arrive asynchronously: the service connection reconciles
 * playlists and runs any pending auto-play, PlaylistManagerReceiver swaps in loaded or expanded
 * playlists, and AudioServiceReceiver tracks playback broadcasts. Shuffle and repeat modes are
 * kept in one preferences file and applied to both this screen's playlist and the service's.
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
 * Acts as the click listener for the transport buttons and as PlaylistAdapter's item-click and
 * context-menu listener; refreshPlaylistView passes this activity to the adapter in all three
 * roles.
 */
public class Audioplayer_1584296547_3454aca83e
    extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Shared by every instance; only isParentReachable uses it, passing the theme name material.
     */
    private static AndromoActivity.ActivityHelper    themeChecker = new AndromoActivity.ActivityHelper();
    private static boolean                           enabled = true;

    /**
     * Created in onCreate. Several methods dereference recyclerView without a null check, so they
     * rely on onCreate having run first.
     */
    protected RecyclerView                           recyclerView;
    /**
     * Gives saveListState the first fully visible row and lets restoreListPosition scroll back to
     * it.
     */
    protected LinearLayoutManager                    layoutManager;
    /**
     * Set when playerConnection connects and cleared only in onDestroy, so after onStop unbinds it
     * still refers to the last service object. Callers test it for null rather than relying on
     * serviceBound.
     */
    private AudioService                             audioService;
    /**
     * serviceBound turns true in onServiceConnected, and serviceBinding turns true as soon as
     * bindService is called. onStart binds only when both are false, and onStop unbinds when
     * either is true, so a bind that has not connected yet is still released.
     */
    private boolean                                  serviceBound = false;
    private boolean                                  serviceBinding = false;
    /**
     * Filled in by cacheConnection. When it is null, the download and delete paths in
     * onContextItemSelected start AudioCacheService with intents instead, and the cancel path does
     * nothing.
     */
    private AudioCacheService                        audioCacheService;
    private boolean                                  cacheServiceBound;
    private ImageButton                              playButton;
    private ImageButton                              pauseButton;
    private SeekBar                                  seekBar;
    private TextView                                 titleView;
    /**
     * Last text passed to setTrackTitle, recorded even when no title view exists. updateControls
     * and AudioServiceReceiver compare it with the no_track string to decide whether a title may
     * be replaced or cleared. It is saved in instance state so the title survives recreation.
     */
    private String                                   statusText;
    private TextView                                 currentTimeView;
    private TextView                                 totalTimeView;
    /**
     * True while the track-info dialog should be on screen, and both of its dismiss paths clear
     * it. onPrepareDialog fills the dialog only when it is set. onCreate uses it, together with a
     * pending fetch, to pick a zero max age when loading the saved playlist.
     */
    boolean                                          showingTrackInfo;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean                                  retainingInstance;
    /**
     * Contents of the track-info dialog, written by showTrackInfo or the file metadata listener
     * and read by onPrepareDialog. All six are saved in instance state and restored in onCreate,
     * so the dialog can be refilled after recreation without fetching again.
     */
    String                                           trackInfoTitle;
    String                                           trackInfoAlbum;
    String                                           trackInfoArtist;
    String                                           trackInfoYear;
    String                                           trackInfoShoutcast;
    String                                           trackInfoDescription;
    /**
     * URI of the last live stream whose metadata fetch returned null. hasNewBadHtml compares
     * against it, so onPrepareDialog skips a repeat fetch for that stream and shows an
     * empty-metadata dialog instead. It is volatile because the metadata listener callback writes
     * it.
     */
    volatile String                                  lastBadHtml;
    private int                                      toolbarColor;
    /**
     * -1 until onCreate resolves it through AppInfo. It supplies the app name for the share-text
     * fallbacks.
     */
    int                                              appNameResId = -1;
    /**
     * Tints for controls that look enabled and for dimmed ones. applyThemeColors replaces both
     * starting values, and the indicator updaters choose between them.
     */
    private int                                      activeColor = -536870913;
    private int                                      inactiveColor = -536870913;
    /**
     * Each flag gates one context-menu entry or the share action. All of them start true, and no
     * code in this class changes them.
     */
    private boolean                                  ringtoneEnabled = true;
    private boolean                                  notificationEnabled = true;
    private boolean                                  alarmEnabled = true;
    private boolean                                  shareEnabled = true;
    private boolean                                  shareMenuEnabled = true;
    /**
     * Registered in onStart, then unregistered and set to null in onStop, so each null check in
     * onStart registers a receiver at most once per start.
     */
    private AudioServiceReceiver                     audioServiceReceiver;
    private SetRingtoneReceiver                      setRingtoneReceiver;
    private PlaylistManagerReceiver                  playlistManagerReceiver;
    private LocalBroadcastManager                    broadcastManager;
    private View                                     trackInfoView;
    /**
     * The running metadata fetch. It is cancelled in onDestroy and when the progress dialog is
     * cancelled, and set back to null when a result arrives.
     */
    TrackInfoTask                                    trackInfoTask;
    /**
     * Vertical scroll of the description area. onPrepareDialog restores it after layout, and it is
     * reset to 0 for each newly fetched track.
     */
    int                                              trackInfoScrollY;
    /**
     * Track whose info is being fetched. The context menu sets it before showing the progress
     * dialog, and onPrepareDialog reads it to start the fetch. Non-null means the fetch has not
     * finished; it is saved as a Parcelable so a recreated activity can resume it.
     */
    AudioItem                                        pendingTrackInfoItem;

    /**
     * pendingAutoPlayTrack comes from the launch intent, with -1 meaning none. The first of
     * refreshPlaylistView and onServiceConnected to run with both a playlist and a connected
     * service consumes it. autoPlayPending asks for the first track in the same way.
     */
    private boolean				     autoPlayPending;
    private int					     pendingAutoPlayTrack = -1;
    /**
     * True when the track arrays must be expanded by the playlist-manager service. The playlist is
     * then loaded, expanded and saved through that service: onStop saves it, onRestart reloads it,
     * and a refresh action is offered.
     */
    private boolean				     playlistExpandable;

    /**
     * metadataLoader is cleared when the cache service disconnects. cacheSyncTask is cancelled and
     * dropped in onStop.
     */
    private MetadataTask                             metadataLoader;
    private CacheSyncTask                            cacheSyncTask;

    /**
     * needRefreshAction keeps the refresh item in the options menu. refreshMenuItem is null until
     * the menu exists, so refreshSpinning records a spinner request made before then and
     * onCreateOptionsMenu replays it. It is saved in instance state for the same reason.
     */
    private boolean                                  needRefreshAction;
    private MenuItem                                 refreshMenuItem;
    private boolean                                  refreshSpinning;
    
    /**
     * This screen's playlist. The service may hold a different playlist from another screen;
     * isCurrentPlaylistActive compares the two. onServiceConnected replaces this reference with
     * the service's object when they match.
     */
    private Playlist                                 playlist;
    /**
     * One Toast reused by showToast, so a new message replaces the previous text instead of
     * queuing another toast.
     */
    private Toast                                    toast = null;
    /**
     * Visibility for the next blink tick of the current-time label, flipped on every tick.
     */
    private boolean                                  titleBlinkVisible = false;

    /**
     * Created on the thread that constructs the activity. Metadata results are posted through it
     * so dialog changes run on that thread.
     */
    private final Handler                            handler = new Handler();
    /**
     * Display rotation recorded in onCreate; it stays -1 until then, or when no display is
     * returned.
     */
    private int                                      displayRotation = -1;

    /**
     * Sets the active tint from swatch. When swatch is -1 it uses the primary text color of the
     * toolbar theme instead, keeping the previous value if that theme attribute resolves to 0. The
     * inactive tint is the theme's secondary text color derived from the active one, or the active
     * tint itself when no theme is found. Play, pause, previous, next, the title and both time
     * labels get the active tint. The shuffle and repeat indicators get the inactive tint until
     * their update methods recolor them.
     */
    private void applyThemeColors(int swatch) {
        if (swatch == -1) {
            int a = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (a != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, a));
            }
        } else {
            activeColor = swatch;
        }
        // Starts equal to the active tint so that it still has a value when the theme lookup below
        // fails.
        inactiveColor = activeColor;
        int a = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (a != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, a), activeColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(activeColor);
        }
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(activeColor);
        }
        ImageView previous = (ImageView) findViewById(R.id.prev);
        if (previous != null) {
            previous.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Looks the label up once and caches it; onStop does not clear this cache. If the layout has
     * no such view, the call does nothing.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Same lazy lookup and caching as setCurrentTime, for the total-duration label.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * statusText is updated before the view lookup, so the recorded title stays right even in a
     * layout without a title view.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * True only when a service is connected, this screen has a playlist and the service's playlist
     * passes isSameAs. Transport controls, seeking and service broadcasts are gated on it, so
     * playback started from another playlist is neither shown nor driven here.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Refreshes the whole control strip from the service. The seek bar is looked up again each
     * time because onStop drops the reference. With no service, or another playlist active,
     * everything resets to zero with the no_track title. Otherwise the bar's range and position,
     * both times and the buttons come from the service, and a fresh user-seek listener is
     * attached.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isCurrentPlaylistActive()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                startTitleBlink();
                // Rebinds every row so the list redraws against the reset state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached yet
                    // or the title still shows no_track. playTrackAt clears titleView so a new
                    // track's title gets through, while a title set by an error broadcast is left
                    // alone.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position yet, which is shown as 0:00. Any other
                    // value becomes both the bar's progress, within a max equal to the duration,
                    // and the formatted label.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the progressUpdater loop, which reposts itself every 1000 ms for
                        // as long as the service reports playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only drags made by the user act. The seek goes to the service only while this
                // playlist is active, but the current-time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistActive()) {
                                audioService.seekTo(value);
                            }
                            setCurrentTime(TimeFormatter.format(value));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // The buttons end on the service's playing state, which updatePlayPauseButtons
                // filters again through isCurrentPlaylistActive.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * SEQUENTIAL gets the shuffle icon in the inactive tint. SHUFFLE keeps the current icon in the
     * active tint. Any other mode falls to the default branch, which resets the icon, tints it
     * inactive and returns before the shared tint line.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    color = inactiveColor;
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicatorShuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's playlist first, shuffling it when SHUFFLE is chosen, then
     * to the service's playlist. It then updates the indicator, stores the mode and shows message
     * if it is non-empty.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // This local shadows the field; below, the field is reached as this.playlist.
        Playlist playlist = null;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // The service's playlist is shuffled only when this screen has no playlist or
            // hasSameOrder says the two orders differ. This keeps a playlist that already matches
            // the local order from being shuffled a second time.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !playlist.hasSameOrder(this.playlist))) {
                playlist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            SharedPreferences.Editor editor = playerPreferences.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE as the enum name, which readSavedShuffleMode turns
                // back with valueOf. commit writes synchronously, so the next resolveShuffleMode
                // sees the new value.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu paths pass null and stay silent; the indicator button passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon in the inactive tint. ALL_TRACKS ends with the same icon and
     * ONE_TRACK with the repeat-one icon, both in the active tint. Any other value resets the
     * icon, tints it inactive and returns.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            int color;
            switch (mode) {
                case OFF:
                    color = inactiveColor;
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ALL_TRACKS:
                    color = activeColor;
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                case ONE_TRACK:
                    color = activeColor;
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicatorRepeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on this screen's playlist, refreshes the indicator, and
     * stores the name under REPEAT_MODE, where resolveRepeatMode looks first.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
            SharedPreferences.Editor editor = playerPreferences.edit();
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
     * When both buttons exist, exactly one of play and pause is visible. Pause shows only when
     * isPlaying is true and this playlist is the service's, so playback of another playlist leaves
     * play visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean running = isPlaying && isCurrentPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (running) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (running) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * type is 1 for ringtone, 2 for notification and 3 for alarm, and it also serves as the
     * permission request code that onRequestPermissionsResult maps back. The request is parked in
     * pendingType and pendingIndex while a dialog is open. If storage writing is not granted yet,
     * it either explains first or requests directly, then returns. If it is granted, the sound is
     * set now and the parked pair cleared.
     */
    private void requestStorageThenSet(final int type, int index) {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the rationale dialog comes first. Only its OK button issues
            // the request; Cancel or dismissing drops the parked request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionRationale(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1584296547_3454aca83e.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }
        // A type outside 1 to 3 sets nothing but still clears the parked pair.
        switch (type) {
            case 1:
                setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, an item that is not a
     * live stream, and a phone radio when a ringtone is asked for. Each failure shows its own long
     * toast and stops. On success it passes the item, playlist folder and RingtoneManager type to
     * SetRingtoneService, whose broadcasts SetRingtoneReceiver listens for.
     */
    private void setRingtoneFromItem(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSetAsLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetAsLabel(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException; the callers here pass only those three.
     */
    private String getSetAsLabel(int ringtoneType) {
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
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Explains first. OK opens the system screen that lets this package modify system settings.
     * Its result comes back to onActivityResult under WRITE_SETTINGS_REQUEST, which continues with
     * requestStorageThenSet using the parked type and index. Cancel or dismiss drops them.
     */
    private void requestWriteSettingsThenSet(final int type, int index) {
        pendingType = type;
        pendingIndex = index;
        showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingType = -1;
                pendingIndex = -1;
            }
        });
    }

    /**
     * Below API level M writing system settings needs no runtime grant, so the answer there is
     * true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Only a reported phone type of PHONE_TYPE_NONE counts as no telephony; a missing
     * TelephonyManager is treated as having one.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Both buttons go to okListener, which tells them apart by its which argument. Back or an
     * outside touch goes to cancelListener.
     */
    private void showPermissionRationale(String message, final DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, okListener)
            .setOnCancelListener(cancelListener)
            .create();
        alertDialog.show();
    }

    /**
     * Returns "audio_event", made from "Audio" lowercased plus the suffix.
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Returns false for null and for the URI that last failed; any other URI, including one that
     * never failed, counts as new. Example: after stream U returned null metadata, U gives false
     * and onPrepareDialog shows empty info without fetching.
     */
    private boolean hasNewBadHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Ignores null or empty text. The toast is created once with empty text and then reused.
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
     * Builds "title (album, artist, year)" from the non-empty parts, adds the URI when the item
     * has a shareable one, and wraps the result in the listening_to string. With no title it uses
     * the URI alone, and with neither, or a null item, it returns an empty string. Example: title
     * T, album A, empty artist, year Y and shareable URI U give "T (A, Y) U".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String trackTitle = audioItem.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackTitle += " (";
                    if (hasAlbum) {
                        trackTitle += album;
                        if (hasArtist) {
                            trackTitle += ", " + artist;
                        }
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackTitle += artist;
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        trackTitle += year;
                    }
                    trackTitle += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += audioItem.uri;
                }
                nowPlayingText = trackTitle;
            } else {
                String title = audioItem.uri;
                if (title != null && title.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Clears the in-flight fetch first so onSaveInstanceState stops saving it, then posts the
     * dialog work to the handler. Stream metadata fills the title and a status block; otherwise
     * only the item's title and description are shown. Artist, album and year are empty on this
     * path.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            final Handler h = handler;
            h.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // StreamMetadata.empty() is compared by reference, so only that shared empty
                    // object, or null, takes the plain branch.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String line = System.getProperty("line.separator");
                        String metadataTitle = metadata.getTitle();
                        // Example: item title R and stream title S give R, two line separators and
                        // then S. An empty stream title leaves just R.
                        trackInfoTitle = metadataTitle.length() > 0 ? audioItem.title + line + line + metadataTitle : audioItem.title;
                        // Builds five lines: online or offline from status, then current and
                        // unique listeners, peak, maximum and bitrate, each from its own format
                        // string.
                        String status = getString(metadata.status != 0 ? R.string.metadata_status_online
                            : R.string.metadata_status_offline) + line
                            + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + line
                            + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + line + getString(
                            R.string.metadata_max_listeners, metadata.maxListeners) + line
                            + getString(R.string.metadata_bitrate, metadata.bitrate);
                        trackInfoShoutcast = status;
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Moves this screen's playlist to trackIndex, then hands the playlist to the service with
     * retries reset and auto-play off, and sends the play action with the index. If the service is
     * not bound yet, the same intent binds it and onServiceConnected refreshes the controls;
     * otherwise they refresh now.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The row comes from the adapter. With no adapter, or no item at that index, nothing is
        // sent, although the playlist index has already moved.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view lets updateControls replace the title with the new
            // track's text.
            titleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise refreshSpinning
     * records the request so onCreateOptionsMenu starts the spinner later; after a successful
     * expand the flag is false.
     */
    private void showRefreshSpinner() {
        boolean autoRequestSpinning = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            autoRequestSpinning = false;
        }
        refreshSpinning = autoRequestSpinning;
    }

    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Hands the manager an empty playlist that carries this screen's id, the saved modes and the
     * owner class. It then asks the manager to expand the four track arrays into that playlist and
     * save the result to PLAYLIST_FILENAME. The answer arrives in PlaylistManagerReceiver as
     * PLAYLIST_EXPANDED_ACTION or PLAYLIST_ERROR_ACTION, either of which can hide the spinner
     * started here.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audioplayer_1584296547_3454aca83e_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The direct build in onCreate uses the same id string.
        builder.id = "Audioplayer_1584296547_3454aca83e/playlist_29";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = resolveShuffleMode();
        builder.repeatMode = resolveRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1584296547_3454aca83e_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1584296547_3454aca83e_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1584296547_3454aca83e_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1584296547_3454aca83e_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1584296547_3454aca83e_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }
    
    /**
     * The manager takes the playlist from its static current-playlist slot, so the slot is filled
     * before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.SAVE",
            null, this, Audioplayer_1584296547_3454aca83e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1584296547_3454aca83e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The manager answers with PLAYLIST_LOADED_ACTION or PLAYLIST_NOT_LOADED_ACTION, and the
     * receiver expands the arrays in the second case. onRestart passes one day, and onCreate
     * passes one day or 0.
     */
    private void loadSavedPlaylist(long maxAgeInMilliSecs) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.action.LOAD",
            null, this, Audioplayer_1584296547_3454aca83e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliSecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use, with this activity as context and as both listeners, or
     * gives the existing adapter the new playlist, then scrolls to the saved row. Auto-play waits
     * until both a playlist and a service exist; the early return leaves the pending request for
     * onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584296547_3454aca83e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

	if ( playlist == null || audioService == null )
	    return;
	
	// A requested track plays only if the service is stopped, or paused on a different playlist;
	// audio that is playing, or paused on this same playlist, is left alone. Example: launched
	// with track 3 while the service is paused on this playlist, nothing starts and the request is
	// dropped.
	if ( pendingAutoPlayTrack >= 0 ) {
	    Playlist current = audioService.getPlaylist();
	    boolean need = playlist.isSameAs( current );
	    if ( audioService.isStopped() || (audioService.isPaused() && !need) )
		playTrackAt( pendingAutoPlayTrack );
	    pendingAutoPlayTrack = -1;
	} else if ( autoPlayPending ) {
	    Playlist current = audioService.getPlaylist();
	    boolean need = playlist.isSameAs( current );
	    if ( audioService.isStopped() || (audioService.isPaused() && !need) )
		playTrackAt( 0 );
	}
	// Both requests are used up here whether or not anything played.
	autoPlayPending = false;
    }

    /**
     * Reads the row saved by saveListState from this activity's private preferences, defaulting to
     * the top of the list.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1). It also stores the
     * playlist's player-state name and current index, all in one synchronous commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named file rather than in the activity's own
     * preferences.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", MODE_PRIVATE);
    }
    
    /**
     * A saved mode wins. Because readSavedRepeatMode defaults a missing key to OFF, the playlist,
     * service and OFF fallbacks are reached only when the preferences object is null.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
	Playlist.RepeatMode mode = readSavedRepeatMode();
	if ( mode == null ) {
	    if ( playlist != null )
		mode = playlist.repeatMode;
	    else if ( audioService != null )
		mode = audioService.getRepeatMode();
	    else
		mode = Playlist.RepeatMode.OFF;
	}
	return mode;
    }
    
    /**
     * Same precedence as resolveRepeatMode, with SEQUENTIAL as both the stored default and the
     * last fallback.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
	Playlist.ShuffleMode mode = readSavedShuffleMode();
	if ( mode == null ) {
	    if ( playlist != null )
		mode = playlist.shuffleMode;
	    else if ( audioService != null )
		mode = audioService.getShuffleMode();
	    else
		mode = Playlist.ShuffleMode.SEQUENTIAL;
	}
	return mode;
    }
    
    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
        	String repeatModeStr = playerPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
        	return Playlist.RepeatMode.valueOf(repeatModeStr);
        }
	return null;
    }
    
    /**
     * valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode name; a
     * missing key gives SEQUENTIAL.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences playerPreferences = getPlayerPreferences();
        if (playerPreferences != null) {
        	String shuffleModeStr = playerPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
        	return Playlist.ShuffleMode.valueOf(shuffleModeStr);
        }
	return null;
    }
    
    /**
     * Keeps share in the action bar with its icon when it is enabled and removes it otherwise. The
     * refresh item is kept and remembered only when needRefreshAction is set, and any spinner
     * request made before the menu existed is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the resolved modes. Any shuffle mode other than
     * SEQUENTIAL checks the on entry, and any repeat mode other than the two listed checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu subMenu = shuffleMode.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = resolveShuffleMode();
                MenuItem modeItem = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu subMenu = repeatMode.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = resolveRepeatMode();
                int itemId;
                switch (mode) {
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                }
                MenuItem modeItem = subMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle choices leave handled false, so they are also passed to super. The repeat
     * choices count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // The visible row is saved before expanding, so restoreListPosition can return to it
            // when the new playlist is shown.
            case R.id.refresh:
                handled = true;
                saveListState();
                startPlaylistExpand();
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584296547_3454aca83e");
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            // Prefers the service's now-playing text plus the shareable URI of its current item.
            // Next it tries this playlist's current item through buildNowPlayingText, and finally
            // the app name, all wrapped in listening_to.
            case R.id.share:
                handled = true;
                String currentTrackTitle = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        currentTrackTitle = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (currentTrackTitle.length() > 0) {
                            currentTrackTitle += " ";
                        }
                        currentTrackTitle += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    currentTrackTitle = buildNowPlayingText(audioItem);
                }
                if (currentTrackTitle.length() == 0) {
                    currentTrackTitle = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackTitle);
                startActivity(shareIntent);
                break;
            // Stop is sent only when a service reference exists; otherwise the item is still
            // reported as handled.
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Binds AudioService with a START intent unless a bind is already in place or pending, and
     * registers the three local receivers. broadcastManager was obtained in onCreate, which runs
     * first. updateControls shows the reset state until the connection arrives and refreshes the
     * controls again.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(PLAYLIST_LOADED_ACTION);
            intentFilter.addAction(PLAYLIST_NOT_LOADED_ACTION);
            intentFilter.addAction(PLAYLIST_SAVED_ACTION);
            intentFilter.addAction(PLAYLIST_EXPANDED_ACTION);
            intentFilter.addAction(PLAYLIST_ERROR_ACTION);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateControls();
    }

    /**
     * Saves an expandable playlist unless the manager is still saving or expanding. It then
     * cancels the cache sync, unbinds, unregisters the receivers and drops the cached title and
     * seek-bar views. audioService itself keeps its reference until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        if ( playlistExpandable
	  && !Audioplayer_1584296547_3454aca83e_PlaylistManager.isSavingOrExpanding(this) )
	    savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Either flag means bindService was called, so the connection is released in both cases
        // and both flags reset.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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
        titleView = null;
        seekBar = null;
        // Collapsing also clears refreshSpinning.
        hideRefreshSpinner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll row on every pause so a later refreshPlaylistView can restore it.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Acts only for expandable playlists. If the manager last expanded, expansion runs again and
     * the method returns; if it last saved, the saved file is loaded with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584296547_3454aca83e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadSavedPlaylist(ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stops any metadata fetch and the blink timer, and drops the service reference, before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584296547_3454aca83e_activity_title);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    
    /**
     * Sets up the views, listeners and list, restores saved UI state, and reads an auto-play
     * request on a fresh start. It then obtains the playlist: through the manager when it is
     * expandable and the manager is idle, built in place from the track arrays when it is not
     * expandable, or left to the manager's running job. Last come the volume stream, the content
     * ad, the rotation and the theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1584296547_3454aca83e_activity_title);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout. If inflation yields
            // nothing, the stub is hidden.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them often;
        // the other buttons are only looked up here to attach the listener.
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
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            // A restored fetch counts as well: gettingTrackInfo is true if the dialog was showing
            // or an item was still being fetched.
            gettingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            pendingTrackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            gettingTrackInfo |= pendingTrackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // Puts the last title back before any service data arrives.
            if ( statusText != null )
		setTrackTitle( statusText );
            
            refreshSpinning = savedInstanceState.getBoolean(STATE_REFRESH_SPINNING);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);

	    // The expandable flag survives recreation, so the manager-busy branch below need not
	    // recompute it.
	    playlistExpandable = savedInstanceState.getBoolean( STATE_SAVING_OR_EXPANDING_PLAYLIST );
        } else {
	    gettingTrackInfo = false;
	}
	
	Intent startIntent = getIntent();
	// Read only on a fresh start, so recreation after a rotation does not play the requested track
	// again.
	if ( startIntent != null && savedInstanceState == null ) {
	    pendingAutoPlayTrack = startIntent.getIntExtra(EXTRA_AUTO_PLAY_TRACK_INDEX, -1);
	    startIntent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
	}
	
	autoPlayPending = false;

	// When the manager is idle, expandable tracks go through it and others are built in place.
	// When it is already loading or expanding, its broadcast delivers the playlist.
	if ( !Audioplayer_1584296547_3454aca83e_PlaylistManager.isLoadingOrExpanding(this) ) {
	    playlistExpandable
		= Playlist.isExpandable( this,
		  R.array.Audioplayer_1584296547_3454aca83e_track_types,
		  R.array.Audioplayer_1584296547_3454aca83e_track_files );
	    if ( playlistExpandable ) {
		needRefreshAction = true;
		// One day normally; 0 when the track-info dialog was showing or its fetch was pending.
		long maxAge = (!showingTrackInfo) && !gettingTrackInfo
			    ? ONE_DAY_MILLISECS
			    : 0L;
		loadSavedPlaylist( maxAge );
	    } else {
		// Built synchronously with the saved modes and shown at once, while auto-play waits for
		// the service.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audioplayer_1584296547_3454aca83e/playlist_29";
		Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
		    R.array.Audioplayer_1584296547_3454aca83e_track_files,
		    R.array.Audioplayer_1584296547_3454aca83e_track_titles,
		    R.array.Audioplayer_1584296547_3454aca83e_track_descriptions,
		    R.array.Audioplayer_1584296547_3454aca83e_track_types);
		tracksBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
		tracksBuilder.shuffleMode = resolveShuffleMode();
		tracksBuilder.repeatMode = resolveRepeatMode();
		tracksBuilder.ownerClassName = getClass().getName();
		playlist = tracksBuilder.build();
		refreshPlaylistView();
	    }
	} else {
	    // On recreation the flag was restored above, so it is computed only on a fresh start. The
	    // spinner is shown if the manager is expanding right now.
	    if ( savedInstanceState == null )
		playlistExpandable = needRefreshAction
		    = Playlist.isExpandable( this,
		       R.array.Audioplayer_1584296547_3454aca83e_track_types,
		       R.array.Audioplayer_1584296547_3454aca83e_track_files );
	    if ( Audioplayer_1584296547_3454aca83e_PlaylistManager.isExpanding(this) )
		showRefreshSpinner();
	}
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        
        // -1 means no swatch, so the tints come from the toolbar theme until onToolbarSwatchReady
        // supplies one.
        applyThemeColors(-1);
    }

    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its widgets; OK and cancel both clear showingTrackInfo. Cancelling the progress
     * dialog cancels the fetch, forgets the pending item and removes the dialog, so the next
     * showDialog builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the info dialog, fills the title, falling back to track_has_no_title. Each of artist,
     * album, year, stream status and description is shown with its heading and divider only when
     * its text is non-empty. For the progress dialog, starts the fetch for pendingTrackInfoItem,
     * or removes the dialog when there is no item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new description has been laid
                        // out; an immediate scrollTo could be clamped to the old height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // A live stream is fetched only when its URI is not the last failing one;
                // otherwise the dialog opens at once with empty metadata.
                if (item.type.isLiveStream()) {
                    if (hasNewBadHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        StreamMetadataTask.AudioItemListener streamListener = new StreamMetadataTask.AudioItemListener() {

                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                // A null result records the URI as failing before the dialog is
                                // shown.
                                if (metadata == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // The failure also arrives as onMetadata(null), which records it.
                            }
                        };
                        StreamMetadataTask streamTask = new StreamMetadataTask(streamListener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                // Files and remote tracks share one listener, which copies the tag fields into the
                // dialog state on the UI handler.
                pendingTrackInfoItem = item;
                TrackInfoListener fileListener = new TrackInfoListener() {

                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // With no info, the title falls back to the item's title, and album,
                        // artist and year become empty strings. With info, a null or empty title
                        // still falls back to the item's title.
                        final String title = info != null ? info.title : null;
                        final String album = info != null ? info.album : "";
                        final String artist = info != null ? info.artist : "";
                        final String year = info != null ? info.year : "";
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        // Posting to the handler keeps the dialog calls on the activity's thread,
                        // whichever thread delivers the callback.
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // A bundled asset is opened through an asset file descriptor, under the playlist's
                // folder when it has a non-empty one: folder music and uri a.mp3 give music/a.mp3.
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(fileListener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                        fileListener.onTrackInfo(null);
                        return;
                    }
                }
                // Anything that is neither a live stream nor an asset is fetched by its URI.
                RemoteMetadataTask urlTask = new RemoteMetadataTask(fileListener);
                trackInfoTask = urlTask;
                urlTask.execute(new String[] {item.uri});
                return;
            }
            // Reached only when no item is pending; the progress dialog is removed so it does not
            // stay up.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pending item is written only while a fetch runs, and the description scroll is read from
     * the live dialog only while it is showing. The other fields are written every time, including
     * nulls.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_REFRESH_SPINNING, refreshSpinning);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_SAVING_OR_EXPANDING_PLAYLIST, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After the write-settings screen closes, the grant is checked again instead of reading
     * resultCode. If it is granted and a request is parked, the storage step runs next; otherwise
     * the parked request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingIndex != -1) {
                        requestStorageThenSet(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the ringtone, notification and alarm types used by
     * requestStorageThenSet. Only the first result is checked, because a single permission was
     * asked for. The parked request is cleared in every case, including codes passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Play hands this screen's playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next drive the service only when this playlist is active; otherwise
     * they move the local cursor and redraw the list. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                startService(intent);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296547_3454aca83e");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // isCurrentPlaylistActive already guarantees audioService is non-null here.
            if (isCurrentPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isCurrentPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = resolveShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = resolveRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Stops the blink timer and leaves the current-time label visible, acting only when both
     * exist. The Paused paths call titleBlinker.start instead.
     */
    private void startTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick shows or hides the current-time label and flips titleBlinkVisible, so a paused
     * track's time flashes; the tick interval is set inside BlinkTimer.
     */
    private BlinkTimer  titleBlinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Copies the service position into the seek bar and label, and reposts itself after 1000 ms
     * while playing. The loop ends when playback stops, the service is gone, or onStop has dropped
     * the seek-bar reference.
     */
    private Runnable    progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }
            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    /**
     * On connect it takes the service from the binder, refreshes the controls and starts blinking
     * if this playlist is paused. It then reconciles playlists, runs any pending auto-play and
     * refreshes both indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            updateControls();
    	    if ( audioService != null
	      && isCurrentPlaylistActive()
	      && audioService.getState() == AudioService.PlaybackState.Paused )
	    {
		if ( titleBlinker != null )
		    titleBlinker.start();
	    }
            if ( playlist != null && audioService != null ) {
		Playlist servicePlaylist = audioService.getPlaylist();
		// A non-empty service playlist that matches this one replaces the local reference, so the
		// screen and the service work on one object. An empty or missing one is replaced by this
		// playlist. A different non-empty playlist is left untouched.
		if ( servicePlaylist != null && servicePlaylist.size() != 0 ) {
                    if (playlist.isSameAs(servicePlaylist)) {
			playlist = servicePlaylist;
			audioService.retryCount = 0;
			audioService.setAutoPlay( false );
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
		} else {
		    audioService.setPlaylist( playlist );
		    audioService.retryCount = 0;
		    audioService.setAutoPlay( false );
		}
		
	// Unlike refreshPlaylistView, this path plays the requested track without checking whether the
	// service is stopped or paused.
	if ( pendingAutoPlayTrack >= 0 ) {
		playTrackAt( pendingAutoPlayTrack );
		pendingAutoPlayTrack = -1;
		autoPlayPending = false;
	} else if ( autoPlayPending ) {
		playTrackAt( 0 );
		autoPlayPending = false;
	}
	
            }
            updateShuffleIndicator( resolveShuffleMode() );
            updateRepeatIndicator( resolveRepeatMode() );
        }

        // Only the flag is cleared; audioService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * On connect, points the cache service at the shared cache file and merges this screen's own
     * cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeFile("Audioplayer_1584296547_3454aca83e_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            metadataLoader = null;
        }
    };

    /**
     * Negative indexes are ignored. A valid tap plays the row through playTrackAt and logs a Play
     * event.
     */
    @Override
    public void onItemClick(int trackIndex) {
	if ( trackIndex < 0 )
	    return;
        playTrackAt(trackIndex);

        buildEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584296547_3454aca83e");
    }

    /**
     * The group id encodes the action and the item id the track index, and onContextItemSelected
     * decodes both. Groups are Menu.FIRST (1) for ringtone, added only with telephony, then +1
     * notification, +2 alarm, +3 share and +5 track info. The info entry needs a non-null track.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        AudioItem track = playlist.getItem(trackIndex);

        if (track != null) {
            menu.setHeaderTitle(track.title);
            menu.add(Menu.FIRST + 5, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if ( ringtoneEnabled && hasTelephony() ) {
            menu.add(Menu.FIRST, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(Menu.FIRST + 1, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(Menu.FIRST + 2, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(Menu.FIRST + 3, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Item id -1 goes straight to super. Groups 1 to 3 set sounds, 4 shares, 6 shows track info,
     * and 11 to 19 handle downloads, playback, rewinding and cache removal. Unknown groups go to
     * super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int audioIndex = item.getItemId();
        if (audioIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        AudioItem audioItem = null;
        switch (groupId) {
            case Menu.FIRST:
                if (ringtoneEnabled) {
                    // Without the write-settings grant, the rationale and settings screen come
                    // first, and onActivityResult then resumes with the storage step.
                    if (canWriteSettings()) {
                        requestStorageThenSet(1, audioIndex);
                    } else {
                        requestWriteSettingsThenSet(1, audioIndex);
                    }
                }
                break;
            case Menu.FIRST + 1:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(2, audioIndex);
                    } else {
                        requestWriteSettingsThenSet(2, audioIndex);
                    }
                }
                break;
            case Menu.FIRST + 2:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageThenSet(3, audioIndex);
                    } else {
                        requestWriteSettingsThenSet(3, audioIndex);
                    }
                }
                break;
            case Menu.FIRST + 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(audioIndex);
                        if (audioItem != null) {
                            // An empty title falls back to the app name.
                            String title = buildNowPlayingText(audioItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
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
            case Menu.FIRST + 5:
                if (playlist != null) {
                    audioItem = playlist.getItem(audioIndex);
                    if (audioItem != null) {
                        // Showing the progress dialog runs onPrepareDialog, which starts the fetch
                        // for this item.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11: {
                // Download the track and play it once the download has finished.
                if (playlist == null) {
                    break;
                }
                audioItem = playlist.getItem(audioIndex);
                // Only remote tracks that are not live streams can be downloaded.
                if (audioItem == null || !audioItem.isRemote() || audioItem.type.isLiveStream()) {
                    break;
                }
                // Each PendingIntent gets its own request code from RequestCodes.next(). The play
                // intent carries the index, playlist id, manager prefix, title and a nested
                // PendingIntent that reloads the saved playlist. It is then given to the cache
                // service as the autoplay action.
                int playRequestCode = RequestCodes.next();
                Playlist currentPlaylist = playlist;
                String itemTitle = audioItem.title;
                Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", audioIndex);
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null) {
                    playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
                    Audioplayer_1584296547_3454aca83e_PlaylistManager.getActionPrefix());
                if (itemTitle != null && !itemTitle.isEmpty()) {
                    playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", itemTitle);
                }
                Intent loadPlaylistIntent = Audioplayer_1584296547_3454aca83e_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
                    PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                PendingIntent pendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                if (pendingIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                // A connected cache service takes the request directly. Otherwise a DOWNLOAD
                // intent carries the URI, the autoplay flag and the PendingIntent.
                if (audioCacheService != null) {
                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                } else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                    downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pendingIntent);
                    startService(downloadIntent);
                }
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296547_3454aca83e");
                break;
            }
            case 12:
                // Download the track without playing it.
                if (playlist != null) {
                    audioItem = playlist.getItem(audioIndex);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Same fallback as the download-and-play case, with autoplay off.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a connected cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(audioIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups play the row the same way as a tap.
            case 14:
            case 15:
                playTrackAt(audioIndex);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296547_3454aca83e");
                break;
            // Pause applies only when this row is the current track of the playlist the service
            // holds; otherwise the choice is ignored. Group 17 does the same for stop.
            case 16:
                if ((audioService == null) || (playlist == null)) {
                    break;
                }
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay( false );
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if ((audioService == null) || (playlist == null)) {
                    break;
                }
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay( false );
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // For the service's current track, seeks to 0 and resets the stored cache progress.
            // For any other track only the stored progress is reset, which needs the cache
            // service. The list redraws when either happened.
            case 18: {
                boolean updateList = false;
                if ((audioService == null) || (playlist == null)) {
                    break;
                }
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay( false );
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(audioIndex), 0);
                    }
                    updateList = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress2(playlist.getUri(audioIndex), 0);
                    updateList = true;
                }
                if (updateList) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19:
                // Remove the track from the cache.
                if (playlist != null) {
                    audioItem = playlist.getItem(audioIndex);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Ids of the managed dialogs built in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, one day in milliseconds.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate. Changing a key makes values
     * saved under the old key unreadable after recreation.
     */
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
    private static final String STATE_REFRESH_SPINNING = "StartProgressWhenActionReady";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_SAVING_OR_EXPANDING_PLAYLIST = "PlaylistIsExpandable";
    /**
     * File the playlist manager loads from and saves to for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1584296547_3454aca83e_playlist.json";
    /**
     * Launch-intent extras; the track index is read in onCreate on a fresh start only.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK_INDEX = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    /**
     * Playlist-manager broadcasts registered in onStart. PlaylistManagerReceiver acts only on
     * actions equal to one of these strings.
     */
    private static final String PLAYLIST_LOADED_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_ERROR_ACTION = "com.ixlerel.dev5820.app630003.Audioplayer_1584296547_3454aca83e.PlaylistManager.broadcast.ERROR";
    /**
     * Sound request parked across permission dialogs: the type, 1 to 3, and the playlist index,
     * with -1 meaning none.
     */
    private int                                     pendingType = -1;
    private int                                     pendingIndex = -1;
    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType                              playerType = PlayerType.STREAM;

    /**
     * Handles AudioService broadcasts, ignoring every one of them while this screen's playlist is
     * not the one the service holds.
     */
    public class AudioServiceReceiver
        extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive()) {
                return;
	    }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a state string that is not a
                // PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title and the pause button, stops blinking and zeros
                    // the position. Playing reruns updateControls. Paused shows play and starts
                    // blinking. Stopped zeros the position, shows play, and clears the title
                    // unless it already shows no_track.
                    case Preparing:
			if ( audioService != null ) {
			    String trackTitle = audioService.getNowPlayingText();
			    setTrackTitle( trackTitle );
			}
                        updatePlayPauseButtons( true );
                        startTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                    	}
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateControls();
                    	
                        updatePlayPauseButtons( true );
                        startTitleBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons( false );
                        if ( titleBlinker != null )
			    titleBlinker.start();
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        if ( statusText == null
                    	  || statusText.equals( getString(R.string.no_track)) )
                            break;
                        setTrackTitle( "" );
                        break;
                    default:
                        break;
                }
		// Every state change redraws the list.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if ( adapter != null )
		    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. When the service is stopped and the title shows
                // something other than no_track, incoming text is blanked instead, matching the
                // Stopped case above.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else if ( audioService != null
            	     && audioService.getState() == AudioService.PlaybackState.Stopped
            	     && statusText != null
            	     && !statusText.equals( getString(R.string.no_track)) )
            	    trackTitle = "";
                setTrackTitle(trackTitle);
            } else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle( errorMessage );
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
        extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Runs off the UI thread to reconcile the cache record of each track with the files on disk
     * and, when a player service is connected, with playback. It returns whether anything changed,
     * and onPostExecute then redraws the list. Cancellation stops the loop between tracks.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            if (playlist != null && audioCacheService != null) {
                if (audioService != null) {
                    boolean changed = false;
                    // With caching unreadable, fileExists stays false, so available tracks are
                    // marked unavailable and downloaded ones reset to NONE.
                    boolean cacheEnabled = CacheSettings.isReadable();
                    boolean autoDownloadEnabled = CacheSettings.isWritable();
                    boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    AudioItem curAudioItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        String uri;
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
		        }
                        uri = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(curAudioItem);
                        if (audioCacheService.isTracked(uri)) {
                            CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                            // An available record whose file is gone becomes unavailable. Example:
                            // a record marked available with file name F, where F is missing under
                            // getFilePath, gets setAvailable false and sets changed.
                            if (cacheItem.available) {
                                boolean fileExists = false;
                                if (cacheEnabled && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    String filePath = audioCacheService.getFilePath(cacheItem.fileName);
                                    fileExists = new File(filePath).exists();
                                }
                                if (!fileExists) {
                                    audioCacheService.setAvailable(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (cacheEnabled && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    String filePath = audioCacheService.getFilePath(cacheItem.fileName);
                                    fileExists = new File(filePath).exists();
                                }
                                if (!fileExists) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                } else {
                                    audioCacheService.setAvailable(uri, true);
                                }                            
			        changed = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto-download on, queued remote tracks that are not streams
                            // start downloading. A record left PLAYING or STREAMING for a track
                            // the service is not playing is set to STOPPED.
                            if (autoDownloadEnabled && cacheState==CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    audioCacheService.downloadFile(audioItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
			            changed = true;
                                }
                            }                        
                        }                    
                        // The service's current track gets STREAMING or PLAYING while it plays and
                        // PAUSED while paused; a stopped track is left as it is.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audioService.isPlaying()) {
                                audioCacheService.setStatus(uri,
				    audioService.isStreaming()
				        ? CacheItem.CacheState.STREAMING
				        : CacheItem.CacheState.PLAYING );
			        changed = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
			        changed = true;
                            }
                        }
                    }
                    return changed;
                } else {
                    boolean changed = false;
                    boolean cacheEnabled = CacheSettings.isReadable();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        if (!audioCacheService.isTracked(uri)) {
                            continue;
		        }
                        CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                        if (cacheItem.available) {
                            boolean fileExists = false;
                            if (cacheEnabled && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                String filePath = audioCacheService.getFilePath(cacheItem.fileName);
                                fileExists = new File(filePath).exists();
                            }
                            if (!fileExists)
                                audioCacheService.setAvailable(uri, false);
			    else
			        continue;
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean fileExists = false;
                            if (cacheEnabled && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                String filePath = audioCacheService.getFilePath(cacheItem.fileName);
                                fileExists = new File(filePath).exists();
                            }
                            if (!fileExists)
                                audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
			    else
			        audioCacheService.setAvailable(uri, true);
                        } else {
                            continue;
		        }
                        changed = true;
                    }
                    return changed;
                }
            }
            return false;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task leaves the list alone. The result is the Boolean returned by
            // doInBackground.
            if (isCancelled())
                return;
            boolean changed = (Boolean) result;
            if (changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
		}
            }
        }
    }

    /**
     * Handles the playlist manager's answers. LOADED and EXPANDED both adopt the manager's current
     * playlist, reapply the saved modes, reconcile it with the service, and refresh the list and
     * indicators; LOADED also saves and refreshes the controls, and EXPANDED hides the spinner.
     * NOT_LOADED starts an expansion, and an ERROR carrying ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean autoPlay = false;
            // autoPlay is true when the service has no playlist or the same one. It only hands the
            // playlist to the service and resets retries; it does not start playback.
            if (PLAYLIST_LOADED_ACTION.equals(action)) {
            	if ( audioService != null
            	  && (audioService.getPlaylist() == null
            	   || audioService.getPlaylist().isSameAs(playlist)) ) {
		    autoPlay = true;
		}
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
        	Playlist loadedPlaylist = Audioplayer_1584296547_3454aca83e_PlaylistManager.getCurrentPlaylist();
		if ( loadedPlaylist != null ) {
		    playlist = loadedPlaylist;
		    // The saved modes override whatever the loaded file carried.
		    playlist.repeatMode = repeatMode;
		    playlist.shuffleMode = shuffleMode;
		    tryCopyPlaylistValues();
            	    refreshPlaylistView();
            	    updateShuffleIndicator( resolveShuffleMode() );
            	    updateRepeatIndicator( resolveRepeatMode() );
		    
            	    // Writes back the reapplied modes and any current index copied from the
            	    // service.
            	    savePlaylist();
            	    if ( autoPlay ) {
    			audioService.setPlaylist( playlist );
	    		audioService.retryCount = 0;
		    }
		    updateControls();
		    if ( audioService != null
		      && isCurrentPlaylistActive()
		      && audioService.getState() == AudioService.PlaybackState.Paused )
		    {
			if ( titleBlinker != null )
			    titleBlinker.start();
		    }
		}
            } else if (PLAYLIST_NOT_LOADED_ACTION.equals(action)) {
            	startPlaylistExpand();
            } else if (PLAYLIST_EXPANDED_ACTION.equals(action)) {
            	if ( audioService != null
            	  && (audioService.getPlaylist() == null
            	   || audioService.getPlaylist().isSameAs(playlist)) ) {
		    autoPlay = true;
		}
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
		Playlist loadedPlaylist = Audioplayer_1584296547_3454aca83e_PlaylistManager.getCurrentPlaylist();
		if ( loadedPlaylist != null ) {
            	    playlist = loadedPlaylist;
            	    playlist.repeatMode = repeatMode;
            	    playlist.shuffleMode = shuffleMode;
		    tryCopyPlaylistValues();
                    refreshPlaylistView();
                    updateShuffleIndicator( resolveShuffleMode() );
                    updateRepeatIndicator( resolveRepeatMode() );
		    
            	    if ( autoPlay ) {
    			audioService.setPlaylist( playlist );
	    		audioService.retryCount = 0;
        	    }
		}
            	hideRefreshSpinner();
            } else if (PLAYLIST_SAVED_ACTION.equals(action)) {
                
            } else if (PLAYLIST_ERROR_ACTION.equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws for a status string that is not a PlaylistStatus name.
                    // Statuses other than ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                        default:
                    }
                }
            }
        }
        
        // Carries the current track and player state over from the service's playlist, then hands the playlist to the service.
        private void tryCopyPlaylistValues() {
    	    // With no service playlist, the local one is handed over as it is. If the two are not
    	    // equal but pass isSameAs, the service's current track is located: by the service
    	    // playlist's own index when that row is the playing item, otherwise by searching this
    	    // playlist for the item and then for its URI. A valid result becomes the current
    	    // index. A playlist that fails isSameAs returns before the hand-over, so the service
    	    // keeps its own.
    	    if ( audioService != null
    	      && playlist != null ) {
    		Playlist loadedPlaylist = audioService.getPlaylist();
    		if ( loadedPlaylist != null ) {
    		    Playlist.prepare();
    		    if ( !loadedPlaylist.isEqualTo( playlist ) ) {
		        if ( !loadedPlaylist.isSameAs( playlist ) )
			    return;
    			int loadedIndex = loadedPlaylist.getCurrentIndex();
    			if ( loadedIndex == -1
    			  || !AudioItem.areSame( loadedPlaylist.getItem(loadedIndex),
    					audioService.getCurrentItem() ))
    			{
    			    AudioItem audioItem = audioService.getCurrentItem();
    			    if ( audioItem != null ) {
			        loadedIndex = playlist.indexOf( audioItem );
			        if ( loadedIndex == - 1 )
			    	    loadedIndex = playlist.indexOfUri( audioItem.uri );
			    } else
			        loadedIndex = -1;
    			}
    			if ( playlist.isValidIndex(loadedIndex) )
			    playlist.setCurrentIndex(loadedIndex);
		    }
		    playlist.playerState = audioService.getState();
		}
		audioService.setPlaylist( playlist );
		audioService.retryCount = 0;
    	    }
	}
    }

    public class SetRingtoneReceiver
        extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

   /**
    * A swatch of -1 leaves the control strip's background alone, and any other swatch colors it.
    * The accent swatch, which may be -1, then sets the tints through applyThemeColors.
    */
   @Override
   protected void onToolbarSwatchReady(int swatch, int accentSwatch) {
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accentSwatch);
    }
}
