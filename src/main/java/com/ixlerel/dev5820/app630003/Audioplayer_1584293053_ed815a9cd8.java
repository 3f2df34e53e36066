/*
 * Runs an audio player screen. It builds or loads a playlist from resource arrays, shows it in a
 * RecyclerView, and passes play, pause, stop, seek, next and previous requests to a bound
 * AudioService, mostly by starting that service with action intents. The playlist moves to and
 * from a separate playlist manager service through that class's static current playlist plus LOAD,
 * EXPAND and SAVE intents, and the results come back as local broadcasts to
 * PlaylistManagerReceiver. Playback state comes back through AudioServiceReceiver broadcasts and a
 * once-a-second progress runnable, which keep the seek bar, time labels, title and play/pause
 * buttons current. onStart binds the player and registers the local receivers, and onStop undoes
 * both. Context menu entries can set a track as ringtone, notification or alarm sound once the
 * storage and write-settings permissions are granted, share it, show its metadata in a dialog, or
 * work the download cache.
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
 * The activity is itself the click listener for the control buttons and both listeners for the
 * playlist adapter. Item clicks and context menu requests therefore reach it carrying the list
 * index, and that index is later used as the menu item id.
 */
@SuppressWarnings("all")
public class Audioplayer_1584293053_ed815a9cd8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // request code for the system write-settings screen
    private static final int ID_RINGTONE = 50;
    // dialog showing the track info
    private static final int DIALOG_TRACK_INFO = 2;
    // progress dialog while the track info is retrieved
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    // context menu group: set as ringtone
    private static final int MENU_RINGTONE = 1;
    // context menu group: set as notification sound
    private static final int MENU_NOTIFICATION = 2;
    // context menu group: set as alarm sound
    private static final int MENU_ALARM = 3;
    // context menu group: share
    private static final int MENU_SHARE = 4;
    // context menu group: track info
    private static final int MENU_GETTING_INFO = 6;
    // context menu group: download the track and play it when done
    private static final int MENU_CACHE_DOWNLOAD_AND_PLAY = 11;
    // context menu group: download the track
    private static final int MENU_CACHE_DOWNLOAD = 12;
    // context menu group: stop downloading the track
    private static final int MENU_CACHE_STOP_DOWNLOAD = 13;
    // context menu group: play the track
    private static final int MENU_PLAY = 14;
    // context menu group: play the cached track
    private static final int MENU_PLAY_CACHED = 15;
    // context menu group: pause the current track
    private static final int MENU_PAUSE = 16;
    // context menu group: stop the current track
    private static final int MENU_STOP = 17;
    // context menu group: rewind the track to its start
    private static final int MENU_RESET_POSITION = 18;
    // context menu group: delete the track from the cache
    private static final int MENU_CACHE_DELETE = 19;

    private static boolean  enabled  = true;
    /**
     * Static, so every instance of this activity shares one helper. In the code shown, only
     * isParentReachable queries it.
     */
    private static AndromoActivity.ActivityHelper  activityHelper  = new AndromoActivity.ActivityHelper();
    /**
     * Set only when onToolbarSwatchReady receives a status bar colour other than -1. It then
     * becomes the background of the music controls bar.
     */
    private int  toolbarColor ;
    /**
     * The last text passed to setTrackTitle. It is saved and restored through the instance state.
     * Several places compare it with the no_track string to decide whether a real title is showing
     * and may be replaced.
     */
    private String  statusText ;
    /**
     * Assigned when playerConnection connects and cleared in onDestroy. Every use checks it for
     * null, because clicks, broadcasts and menu actions can arrive before binding has finished.
     */
    private AudioService audioService ;
    private AudioServiceReceiver audioServiceReceiver ;
    private boolean  cacheServiceBound ;
    /**
     * Null until cacheConnection connects. While it is null, the download and delete menu actions
     * start AudioCacheService with intents instead of calling it directly.
     */
    private AudioCacheService audioCacheService ;
    private SetRingtoneReceiver setRingtoneReceiver ;
    private PlaylistManagerReceiver playlistManagerReceiver ;
    private LocalBroadcastManager localBroadcastManager ;
    /**
     * Cancelled and cleared in onStop so a sync pass does not outlive the visible screen.
     */
    private Audioplayer_1584293053_ed815a9cd8.CacheSyncTask cacheSyncTask ;
    /**
     * Inflated each time DIALOG_TRACK_INFO is created. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View  infoView ;
    /**
     * The scroll offset and the text fields below make up the track info dialog's content. They
     * live in fields, not in the dialog, so they can be written to the instance state and shown
     * again after the activity is recreated.
     */
    int  infoScrollY ;
    String  infoTitle ;
    String  infoAlbum ;
    String  infoArtist ;
    String  infoYear ;
    String  infoShoutcast ;
    String  infoDescription ;
    /**
     * The item whose info is being fetched. A non-null value means a lookup is pending. It is
     * saved as a parcelable so that onCreate can treat a recreated activity as still showing track
     * info.
     */
    AudioItem  trackInfoItem ;
    /**
     * The metadata task in flight. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared when a result is shown.
     */
    TrackInfoTask  trackInfoTask ;
    /**
     * Uri of the last live stream whose metadata lookup came back null. It is written from the
     * metadata listener and read when the next lookup starts, and it survives recreation through
     * the instance state.
     */
    volatile String  lastBadHtml ;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expanding. In that
     * case the list goes through the playlist manager for loading and saving, and onStop and
     * onRestart act on it.
     */
    private boolean  playlistExpandable ;
    /**
     * A request to start track 0 once both the list and the service are ready. playerConnection
     * and refreshList consume it and clear it.
     */
    private boolean  pendingAutoPlay ;
    private boolean  retainingInstance ;
    protected RecyclerView recyclerView ;
    protected LinearLayoutManager layoutManager ;
    /**
     * Null until the options menu is built with needRefresh set. While it is null,
     * startRefreshAnimation can only record the request in progressWhenReady.
     */
    private MenuItem refreshMenuItem ;
    /**
     * A refresh animation that was requested before the menu existed. onCreateOptionsMenu replays
     * it, and it is kept across recreation through the instance state.
     */
    private boolean  progressWhenReady ;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean  needRefresh ;
    /**
     * True while the track info dialog is meant to be open. onPrepareDialog fills the dialog only
     * when this is set. In onCreate it makes loadPlaylist use a max age of 0 instead of one day.
     */
    boolean  showingTrackInfo ;
    /**
     * The screen's own list. When the service already holds a list that isSameAs this one, the
     * service's instance replaces it so both sides share a single object.
     */
    private Playlist playlist ;
    private MetadataTask metadataTask ;
    /**
     * These view references are looked up lazily on first use. onStop nulls seekBar and titleView
     * so they are found again after a restart.
     */
    private SeekBar seekBar ;
    private TextView currentTimeView ;
    private TextView totalTimeView ;
    private TextView titleView ;
    private ImageButton  playButton ;
    private ImageButton  pauseButton ;
    /**
     * -1 until onCreate resolves it with AppInfo.getAppNameResId.
     */
    int  appNameResId  = -1;
    /**
     * Holds a set-as-sound request while permission dialogs or the system settings screen are up.
     * -1 in either field means no request is pending. Every outcome path resets both fields to -1.
     */
    private int pendingRingtoneType  = -1;
    private int pendingItemIndex  = -1;
    private PlayerType playerType  = PlayerType.STREAM;
    /**
     * A single Toast that is reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast  toast  = null;
    /**
     * The active and inactive colours start equal. applyThemeColors replaces both once the toolbar
     * theme or swatch colour is known.
     */
    private int  activeColor  = 0xDfffffff;
    private int  inactiveColor  = 0xDfffffff;
    /**
     * serviceBinding is set as soon as bindService is issued, and serviceBound is set once the
     * connection arrives. onStop unbinds when either flag is set, so a bind still in progress is
     * undone too.
     */
    private boolean  serviceBound  = false;
    private boolean  serviceBinding  = false;
    /**
     * These flags gate both the context menu entries and their handlers. The code shown only gives
     * them their initial values.
     */
    private boolean  localRingtoneEnabled  = true;
    private boolean  localNotificationEnabled  = true;
    private boolean  localAlarmEnabled  = true;
    private boolean  localShareEnabled  = true;
    private boolean  localShareMenuEnabled  = true;
    /**
     * Flipped on every blink tick.
     */
    private boolean  blinkVisible  = false;
    /**
     * Created on the thread that constructs the activity. Task callbacks post dialog changes
     * through it.
     */
    private final Handler  handler  = new Handler();
    private int  lastRotation  = -1;
    /**
     * Track index from the AutoPlayTrack intent extra on a fresh start. It is played once, when
     * both the list and the service are available, then reset to -1.
     */
    private int  pendingTrackIndex  = -1;

    /**
     * Reconciles the screen's list with the service's list when the player binds. After that it
     * plays any pending track and refreshes the icons.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service instance, so the service's methods are
            // called directly instead of through intents.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();

            // If the activity comes back while our list is paused, the time label starts blinking
            // again.
            if (audioService != null && isPlayingCurrent() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist otherList = audioService.getPlaylist();
                // If the service already holds a non-empty list that isSameAs ours, its instance
                // is adopted and shared with the adapter. If it holds a non-empty but different
                // list, neither side is replaced here. Only an empty or absent service list
                // receives ours.
                if (otherList != null && otherList.size() != 0) {
                    if (playlist.isSameAs(otherList)) {
                        playlist = otherList;

                        // The retry count is reset and auto-play is turned off, so taking over a
                        // list does not by itself restart playback.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(otherList);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // A track index from the launching intent takes precedence over auto-play. Both
                // are cleared afterwards so each request runs only once.
                if (pendingTrackIndex >= 0) {
                    playTrack(pendingTrackIndex);
                    pendingTrackIndex = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Same binder pattern as the player. From here on, menu actions call the cache service
            // directly instead of starting it with intents.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // On each connection, the shared cache file name is set first and then the screen's
            // own cache file is merged.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeFile("Audioplayer_1584293053_ed815a9cd8_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            metadataTask = null;
        }
    };

    // blinks the current time while paused
    private BlinkTimer blinker  = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The view may not have been looked up yet. In that case a tick changes nothing.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Because blinkVisible starts false, the first tick hides the label and the second
                // shows it again, alternating from then on. stopBlink makes the label visible
                // whatever the phase.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reschedules itself every 1000 ms only while the service reports playing, so the chain ends
     * at the first tick after a pause or stop. updateSeekBar starts it.
     */
    private Runnable  progressUpdater  = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has no position. The label then falls back to
                // 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for an item. Title "Song", album "Hits" and year "1999" give "Song
     * (Hits, 1999)", and an artist goes between album and year when present. A shareable URI is
     * appended after a space. Without a title the URI alone is used; with neither, the result is
     * an empty string.
     */
    private String getListeningText(AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    // Example: with artist "Band" and year "1999" but no album, this produces
                    // "Song (Band, 1999)". With only a year it produces "Song (1999)".
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        details += artist;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }

                if (audioItem.hasShareableUri()) {
                    // The shareable uri follows the title after one space. A track with a title
                    // and no shareable uri shares the title text alone.
                    listeningTo = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                }
                else {
                    listeningTo = title;
                }
            }
            else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    listeningTo = audioItem.uri;
                }
            }
        }
        // The text is wrapped in the listening_to string resource. An empty result stays empty so
        // callers can put the app name in its place.
        return listeningTo.length() > 0 ? getString(R.string.listening_to, listeningTo) : "";
    }

    /**
     * Runs a set-as-sound request, first checking the external storage write permission. Without
     * the permission it either shows a rationale or asks directly, and the sound is set later in
     * onRequestPermissionsResult. With the permission it sets the sound at once and clears the
     * pending request.
     */
    private void setSoundWithPermission(int type, int itemIndex) {
        // Stored first so the dialog listeners and the permission result callback can tell which
        // sound and which item were requested.
        pendingRingtoneType = type;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog goes up first. Its OK button makes the same permission request
            // as the path below, with the pending sound type as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(
                                    Audioplayer_1584293053_ed815a9cd8.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingRingtoneType);
                            break;
                        // showConfirmDialog attaches this listener to the Cancel button as well,
                        // so this branch handles Cancel and drops the pending request.
                        default:
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                            break;
                        }
                    }
                };

                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                };
                showConfirmDialog(message, onOkListener, onCancelListener);
                return;
            }

            // the result arrives in onRequestPermissionsResult with the sound type as request code
            ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    type);
            return;
        }

        // Maps the menu group to a RingtoneManager type. MENU_RINGTONE 1 becomes TYPE_RINGTONE,
        // and the other two map the same way. Any other value sets nothing, but the pending state
        // is still reset below.
        switch (type) {
        case MENU_RINGTONE:
            setItemAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case MENU_NOTIFICATION:
            setItemAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case MENU_ALARM:
            setItemAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Asks the playlist manager to load the saved playlist file if it is not older than maxAge
     * milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * the receiver expand the list from resources instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1584293053_ed815a9cd8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293053_ed815a9cd8_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The task fields are cleared at once, so a cancel in the meantime finds no task. The dialog
     * work is posted to the handler so it runs on the handler's thread whichever thread the
     * listener was called on.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed before the info dialog is shown. Removing it
                    // also makes the next lookup create a fresh progress dialog.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, metadata);
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream or for an item with no metadata. The artist, album and
     * year fields are cleared because this path has no values for them.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        // Compared by reference with the value StreamMetadata.empty() returns. That value takes
        // the same path as null: the item title alone and no stream section.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" with stream title "Live" gives "Radio", two line
            // separators, then "Live". An empty stream title leaves just "Radio".
            infoTitle = metadata.getTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getTitle()
                    : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.bitrate))).toString();
        }
        else {
            infoTitle = item.title;
            shoutcast = "";
        }
        infoShoutcast = shoutcast;
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.description;
    }

    /**
     * SHUFFLE only recolours the button and keeps its current drawable. The other modes also reset
     * the drawable to the plain shuffle icon.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the screen's list and the service's list. It then saves the
     * mode under PLAYLIST_MODE, where getSavedShuffleMode reads it back.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String feedback) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlist2;
        if (audioService != null) {
            playlist2 = audioService.getPlaylist();
        }
        else {
            playlist2 = null;
        }
        if (playlist2 != null) {
            playlist2.shuffleMode = shuffleMode;
            // The service's list is shuffled only when its order differs from ours. When the
            // service holds the same object that was just shuffled, hasSameOrder holds and the
            // list is not shuffled a second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !playlist2.hasSameOrder(playlist) : true)) {
                playlist2.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode right afterwards already sees the
                // new value.
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
            case OFF:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Repeat mode goes to the service first and then to our list. It is saved under REPEAT_MODE,
     * which getSavedRepeatMode reads and which the repeat button cycles through.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * One listener serves both the OK and the Cancel button, so callers switch on the button code.
     * The cancel listener covers dismissal by back or by touching outside.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button shows only while the service is playing our list. Otherwise play shows.
     * Exactly one of the two is visible once both are found.
     */
    private void updateControls(boolean isPlaying) {
        boolean active = isPlaying && isPlayingCurrent();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the cache service to map the file name to a path. The result is false while the
     * service is unbound, or when the name is null or empty, even if the file exists.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // false for the stream page that last failed to deliver metadata
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Sends the user to the system write-settings screen for this package. On return,
     * onActivityResult with ID_RINGTONE replays the stored request through setSoundWithPermission,
     * so the storage check still follows.
     */
    private void requestWriteSettingsPermission(int type, int itemIndex) {
        pendingRingtoneType = type;
        pendingItemIndex = itemIndex;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener onSettingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                    startActivityForResult(intent, ID_RINGTONE);
                    break;
                default:
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                    break;
                }
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showConfirmDialog(message, onSettingsListener, onCancelListener);
    }

    // hands the new list to the service, keeping the service's current track selected
    private void setMismatchedPlaylists(Playlist playlistR) {
        if (audioService != null && playlistR != null) {
            Playlist otherPlaylist = audioService.getPlaylist();
            if (otherPlaylist != null) {
                Playlist.prepare();
                if (!otherPlaylist.isEqualTo(playlist)) {
                    if (!otherPlaylist.isSameAs(playlistR)) {
                        return;
                    }
                    // The service list's current index is trusted only if the item at that index
                    // matches the service's current item. Otherwise the new list is searched by
                    // item and then by uri. Example: the service plays an item at index 3 that the
                    // new list holds at index 5, so index 5 becomes current.
                    int index = otherPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(otherPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlistR.indexOf(currentItem);
                            if (index == -1) {
                                index = playlistR.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // A search that finds nothing gives -1, which leaves the new list's own
                    // current index as it was.
                    if (playlistR.isValidIndex(index)) {
                        playlistR.setCurrentIndex(index);
                    }
                }
                playlistR.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlistR);
            audioService.retryCount = 0;
        }
    }

    /**
     * Empty or null text shows nothing. Otherwise the single reused Toast gets the new text.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A colour of -1 means the active colour comes from the toolbar theme's primary text colour.
     * When there is no toolbar theme, the previous activeColor stays. The inactive colour is the
     * theme's secondary text colour relative to the active one.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeColor = color;
            }
        }
        else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // The shuffle and repeat buttons start in the inactive colour. updateShuffleIcon and
        // updateRepeatIcon switch them to active according to the mode.
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(activeColor);
        }
    }

    /**
     * Checks external storage, the playlist, the index, live streams, and phone support for
     * ringtones, in that order. The first failure shows its own long toast. Passing all checks
     * hands item, folder and type to SetRingtoneService, which reports back through
     * SetRingtoneReceiver broadcasts.
     */
    private void setItemAsSound(int itemIndex, int type) {
        if (hasExternalStorage()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type is refused on a device without telephony.
                    // Notification and alarm sounds still go through.
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)),
                Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Makes the index current in our list. It needs both an adapter item at that index and a
     * service before sending PLAY with TRACK_INDEX. Otherwise only the list's current index
     * changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the cached title view makes the next setTrackTitle look it up again.
            titleView = null;
            // If the service is not bound yet, the same play intent is used to bind. updateSeekBar
            // then runs from onServiceConnected instead of here.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Every caller in this class passes one of the three RingtoneManager constants. Any other
     * value throws IllegalArgumentException.
     */
    private String soundTypeLabel(int type) {
        int labelId;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            labelId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            labelId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            labelId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(labelId);
    }

    /**
     * The text is kept in statusText even when the view cannot be found, so it is still saved and
     * compared later.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it. The list
     * built here from id, origin and modes goes through the static setCurrentPlaylist before the
     * service starts. The outcome arrives as PLAYLIST_EXPANDED or ERROR, and both stop the refresh
     * animation begun here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1584293053_ed815a9cd8_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // Uses the same id as the list built in onCreate.
        builder.id = "Audioplayer_1584293053_ed815a9cd8/playlist_9";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1584293053_ed815a9cd8_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584293053_ed815a9cd8_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584293053_ed815a9cd8_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584293053_ed815a9cd8_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584293053_ed815a9cd8_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293053_ed815a9cd8_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, with the activity as all three listeners, and later only
     * swaps in the current list. It restores the saved scroll position and then handles a pending
     * track or auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584293053_ed815a9cd8));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // A pending track starts only when the service is stopped, or is paused on a different
            // list, so playback of our list is never interrupted. Example: paused on this same
            // list means the track is not started, but the index is still cleared.
            if (pendingTrackIndex >= 0) {
                boolean isSameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrack(pendingTrackIndex);
                }
                pendingTrackIndex = -1;
            }
            else {
                // With no pending track and no auto-play request, the method returns before the
                // flag reset below.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean isSameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Uses a fixed file name instead of getPreferences, so the modes are not stored in a file tied
     * to this activity's class name.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode wins. getSavedRepeatMode falls back to OFF when nothing is stored, so the
     * list and service fallbacks apply only when getSharedPreferences gives null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = getPrefs();
        // valueOf throws IllegalArgumentException on text that is not a constant name.
        // setRepeatMode stores only name() values.
        return (settings != null) ? Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = getPrefs();
        return (settings != null) ? Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Reads the per-activity preferences written by saveScrollPosition. Without a saved value it
     * scrolls to position 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // -1 comes back when no row is fully visible, for example while the list is empty. It
            // is stored as 0 so restoreScrollPosition always gets a real position.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The player state and current track index are stored beside the scroll
                        // position, but only when a list exists.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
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
        setCurrentTime("0:00");
    }

    /**
     * The central check of whether the service is playing this screen's list. Seek, prev/next,
     * control visibility and every AudioServiceReceiver broadcast depend on it.
     */
    private boolean isPlayingCurrent() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Writing system settings needs the user's grant from API 23 on. Older versions count as
        // allowed.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having a phone, so ringtone entries are hidden
        // only when the manager reports PHONE_TYPE_NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view. If the menu is not built yet, the request is stored
     * and onCreateOptionsMenu replays it.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on each call because onStop nulls it. If the service plays our
     * list, the method syncs max, position, times, title and controls. Otherwise it resets
     * everything to the no-track state.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isPlayingCurrent()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only if the view is unresolved, no text is set, or the
                // placeholder is showing. An error message set earlier therefore stays on screen.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                }
                else {
                    setTotalTime("0:00");
                }
                // Starts the one-second progress chain only while playing. A paused track keeps
                // its last position without polling.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags matter. The service seeks only when it plays our list, but
                    // the time label follows the drag either way.
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrent()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updateControls(audioService.isPlaying());
        }
        else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updateControls(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            // Redraws the rows so no item keeps a playing mark after playback of our list has
            // ended.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list reaches the manager through the static setCurrentPlaylist before the SAVE intent,
     * which carries only the file name.
     */
    private void savePlaylistState() {
        Intent intent = new Intent(
                "com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1584293053_ed815a9cd8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293053_ed815a9cd8_playlist.json");
        Audioplayer_1584293053_ed815a9cd8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The blink is stopped only when the label has been looked up, and it is then left visible so
     * a paused blink never ends hidden.
     */
    private void stopBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int index) {
        // A negative index means the click did not resolve to a row, and it is ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584293053_ed815a9cd8");
    }

    /**
     * The item index travels as the menu item id, and the group id picks the action in
     * onContextItemSelected. The info entry appears only when the item exists. The ringtone entry
     * also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int menuTag) {
        if (playlist != null && playlist.isValidIndex(menuTag)) {
            AudioItem item = playlist.getItem(menuTag);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GETTING_INFO, menuTag, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (localRingtoneEnabled && hasPhoneService()) {
                menu.add(MENU_RINGTONE, menuTag, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (localNotificationEnabled) {
                menu.add(MENU_NOTIFICATION, menuTag, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (localAlarmEnabled) {
                menu.add(MENU_ALARM, menuTag, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (localShareEnabled) {
                menu.add(MENU_SHARE, menuTag, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584293053_ed815a9cd8_activity_title);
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
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen. If the grant is now present, the stored request
        // is replayed and still passes through the storage permission check. Otherwise it is
        // dropped.
        if (requestCode == ID_RINGTONE) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingRingtoneType, pendingItemIndex);
                }
            }
            else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        // Hands our list to the service and asks it to play the list's current index, or 0 when
        // there is no list. When the service is not yet bound, nothing happens.
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584293053_ed815a9cd8");
            }
            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.prev:
            // While the service plays our list, it moves to the previous track. Otherwise only our
            // list's current index moves, and the rows are redrawn to show it.
            if (isPlayingCurrent()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.next:
            if (isPlayingCurrent()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.indicator_shuffle:
            // Toggles between SEQUENTIAL and SHUFFLE based on the saved mode and shows a toast
            // naming the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            break;
        case R.id.indicator_repeat:
            Playlist.RepeatMode mode = getRepeatMode();
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Each step saves
            // the mode and shows a toast.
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
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuTag = item.getItemId();
        // An id of -1 marks an item that did not come from the playlist menu, so the base class
        // handles it.
        if (menuTag != -1) {
            switch (item.getGroupId()) {
            case MENU_RINGTONE:
                if (localRingtoneEnabled) {
                    // When settings can already be written, the request goes straight to the
                    // storage permission step. Otherwise the write-settings screen comes first,
                    // and onActivityResult continues from there.
                    if (canWriteSettings()) {
                        setSoundWithPermission(MENU_RINGTONE, menuTag);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_RINGTONE, menuTag);
                    }
                }
                break;
            case MENU_NOTIFICATION:
                if (localNotificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(MENU_NOTIFICATION, menuTag);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_NOTIFICATION, menuTag);
                    }
                }
                break;
            case MENU_ALARM:
                if (localAlarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(MENU_ALARM, menuTag);
                    }
                    else {
                        requestWriteSettingsPermission(MENU_ALARM, menuTag);
                    }
                }
                break;
            case MENU_SHARE:
                if (localShareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuTag);
                        if (audioItem != null) {
                            String listeningTo = getListeningText(audioItem);
                            // If the item gives no share text, the message falls back to the
                            // listening_to string with the app name.
                            String listeningHere = ((listeningTo.length() == 0) ? getString(
                                    R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : listeningTo);
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningHere);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Stores the item and shows the progress dialog. onPrepareDialog then starts the
            // matching metadata task for it.
            case MENU_GETTING_INFO:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuTag);
                    if (item2 != null) {
                        trackInfoItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case MENU_CACHE_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuTag);
                    // Only remote, non-live items can be downloaded. Streams and local assets are
                    // ignored silently.
                    if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = item2.title;
                        // The PLAY intent carries the index, playlist id and manager prefix. It is
                        // wrapped in a PendingIntent so the cache service can start playback once
                        // the download finishes.
                        Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", menuTag);
                        intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist.id);
                        }
                        intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584293053_ed815a9cd8_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                        }
                        Intent playlistIntent = Audioplayer_1584293053_ed815a9cd8_PlaylistManager.createLoadIntent(this, "Audioplayer_1584293053_ed815a9cd8_playlist.json");
                        // Each PendingIntent gets its own code from RequestCodes. With
                        // flags 0, an intent that differs only in extras under a reused code would
                        // return the earlier PendingIntent with its old extras, so an older track
                        // index could be played.
                        intent.putExtra(
                                "com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                        this,
                                        RequestCodes.next(),
                                        playlistIntent,
                                        0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent carries the uri, auto-play flag and PendingIntent to the
                            // service.
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        item2.uri,
                                        false,
                                        true,
                                        pendingIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
                                downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1584293053_ed815a9cd8");
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_CACHE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem item3 = playlist.getItem(menuTag);
                    // Same remote, non-live rule as download-and-play, but with auto-play off, so
                    // the file is only cached.
                    if (item3 != null && item3.isRemote() && !item3.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent(
                                    "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item3.uri);
                            cacheIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                        else {
                            audioCacheService.downloadFile(item3.uri);
                        }
                    }
                }
                break;
            case MENU_CACHE_STOP_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(menuTag);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.uri);
                    }
                }
                break;
            case MENU_PLAY:
            case MENU_PLAY_CACHED:
                playTrack(menuTag);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584293053_ed815a9cd8");
                break;
            case MENU_PAUSE:
                // Pause and stop apply only when the service plays our list and this row is its
                // current track. A menu on any other row does nothing.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTag)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case MENU_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTag)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case MENU_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the current track of our list, the player seeks to 0 and the cached
                    // progress is reset too. For any other row, only the cached progress is reset,
                    // which needs the cache service. Rows are redrawn only if something changed.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTag)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(menuTag), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(menuTag), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case MENU_CACHE_DELETE:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(menuTag);
                    if (item2 != null) {
                        // Without a bound cache service, deletion goes through a DELETE intent
                        // carrying the uri.
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent(
                                    "com.ixlerel.dev5820.app630003.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item2.uri);
                            startService(cacheIntent);
                        }
                        else {
                            audioCacheService.deleteCachedFile(item2.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1584293053_ed815a9cd8_activity_title);

        // The control bar is inflated from its stub before the buttons are looked up, because the
        // buttons are inside that layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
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

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // No null check here: the layout must contain the recycler, since later code dereferences
        // recyclerView directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // true while track info is shown or still being retrieved
        boolean hasTrackInfoState;
        // Restores the dialog state, status text and refresh flags. A pending lookup counts as
        // showing track info even if the flag itself was false.
        if (savedInstanceState != null) {
            hasTrackInfoState = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = hasTrackInfoState;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hasTrackInfoState = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            hasTrackInfoState = false;
        }

        Intent intent = getIntent();
        // The auto-play track is read only on a fresh start, so rotating the screen does not
        // replay it.
        if (intent != null && savedInstanceState == null) {
            pendingTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        // When the manager is idle, an expandable list is loaded asynchronously and arrives by
        // broadcast. A plain list is built here from the arrays and shown at once.
        if (!Audioplayer_1584293053_ed815a9cd8_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1584293053_ed815a9cd8_track_types,
                    R.array.Audioplayer_1584293053_ed815a9cd8_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // a saved playlist stays valid for 24 hours
                loadPlaylist(!showingTrackInfo && !hasTrackInfoState ? 86400000L : 0L);
            }
            else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1584293053_ed815a9cd8/playlist_9";
                Playlist.PlaylistExpander builder2 = builder.addTracks(this,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_files,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_titles,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_descriptions,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_types);
                builder2.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                builder2.shuffleMode = getShuffleMode();
                builder2.repeatMode = getRepeatMode();
                builder2.ownerClassName = getClass().getName();
                playlist = builder2.build();

                refreshList();
            }
        }
        else {
            // While the manager is busy, its broadcast will deliver the list. A fresh start still
            // works out the expandable flags, and a recreated activity keeps the restored ones.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_types,
                        R.array.Audioplayer_1584293053_ed815a9cd8_track_files);
            }
            if (Audioplayer_1584293053_ed815a9cd8_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // OK and cancel both clear showingTrackInfo, so onPrepareDialog and onSaveInstanceState
        // stop treating the dialog as open.
        case DIALOG_TRACK_INFO:
            infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setView(infoView)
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
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog stops the running task and removes the dialog, so the
            // next lookup creates a new one.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (localShareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only for expandable lists. A deferred animation request is
        // replayed now that the item exists.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any metadata task and drops the service reference. Unbinding has already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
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
            saveScrollPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584293053_ed815a9cd8");
            handled = true;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.share:
            // Prefers the service's now-playing text plus the current item's shareable uri.
            // Without a service track, it builds text from our list's current item. Empty text
            // falls back to the app name.
            String listeningTo = "";
            if (audioService != null && audioService.hasTrack()) {
                String nowPlaying = audioService.getNowPlayingText();
                if (nowPlaying != null && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track))) {
                    listeningTo = getString(R.string.listening_to, nowPlaying);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.hasShareableUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo = listeningTo + " ";
                    }
                    listeningTo = listeningTo + currentItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
                listeningTo = getListeningText(playlist.getCurrentItem());
            }
            String listeningHere = listeningTo.length() == 0
                    ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : listeningTo;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningHere);
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        // A handled item stops here. Anything else goes on to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Runs before each show of a managed dialog. For track info it fills the view from the fields.
     * For the progress dialog it starts the lookup that fits the item.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && infoView != null) {
                TextView textView;
                View viewLine;
                View viewHeading;

                textView = (TextView) infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText((infoTitle != null && infoTitle.length() > 0) ? infoTitle : getString(R.string.track_has_no_title));
                }

                viewHeading = infoView.findViewById(R.id.artist_heading);
                viewLine = infoView.findViewById(R.id.artist_line);
                textView = (TextView) infoView.findViewById(R.id.artist_text);
                // Each optional section (artist, album, year, stream, description) is shown only
                // when its text is non-empty, and hidden with its heading and divider otherwise.
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                viewHeading = infoView.findViewById(R.id.album_heading);
                viewLine = infoView.findViewById(R.id.album_line);
                textView = (TextView) infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                viewHeading = infoView.findViewById(R.id.year_heading);
                viewLine = infoView.findViewById(R.id.year_line);
                textView = (TextView) infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                viewHeading = infoView.findViewById(R.id.shoutcast_heading);
                viewLine = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                viewHeading = infoView.findViewById(R.id.description_heading);
                viewLine = infoView.findViewById(R.id.description_line);
                textView = (TextView) infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll happens after layout. Scrolling before the text
                            // is measured would have no effect. The offset is restored only when a
                            // description is shown.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // For live streams, a uri that failed last time skips the network lookup and shows
                // the item with empty metadata at once.
                if (item.type.isLiveStream()) {
                    String url = item.uri;
                    if (isNewHtml(url)) {
                        trackInfoItem = item;
                        StreamMetadataTask.AudioItemListener listener = new StreamMetadataTask.AudioItemListener() {
                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                // A null result is remembered in lastBadHtml so the next info
                                // request for this stream skips the lookup.
                                if (metadata == null) {
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, StreamMetadata.empty());
                                }
                                else {
                                    showTrackInfo(item, metadata);
                                }
                            }

                            @Override
                            public void onError(String url, int code) {
                            }
                        };
                        StreamMetadataTask streamMetadataTask = new StreamMetadataTask(listener);
                        trackInfoTask = streamMetadataTask;
                        streamMetadataTask.execute(new String[] { url });
                        return;
                    }
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                trackInfoItem = item;
                TrackInfoListener listener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // A null info still opens the dialog, with empty album, artist and year.
                        final String album = info != null ? info.album : "";
                        final String artist = info != null ? info.artist : "";
                        final String year = info != null ? info.year : "";
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        infoTitle = item.title;
                        infoAlbum = album;
                        infoArtist = artist;
                        infoYear = year;
                        infoShoutcast = "";
                        infoDescription = item.description;
                        infoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                if (item.isAsset()) {
                    AssetMetadataTask assetMetadataTask = new AssetMetadataTask(listener);
                    trackInfoTask = assetMetadataTask;
                    try {
                        String filename = item.uri;
                        String trackFolder = playlist != null ? playlist.folder : null;
                        // The asset path is the playlist folder plus the file name. Example:
                        // folder "audio" and uri "a.mp3" give "audio/a.mp3". An empty or missing
                        // folder uses the uri alone.
                        String trackData = (trackFolder != null && !"".equals(trackFolder)) ? trackFolder + "/" + filename : filename;
                        assetMetadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(trackData) });
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setTrackInfo(item, null);
                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteMetadataTask remoteMetadataTask = new RemoteMetadataTask(listener);
                trackInfoTask = remoteMetadataTask;
                remoteMetadataTask.execute(new String[] { item.uri });
                return;
            }
            // With no item to look up, the progress dialog is removed on the next handler turn
            // instead of staying open.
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes. Unknown
        // repeat modes leave OFF checked.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    checkedId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedId = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the MENU_* value that setSoundWithPermission passed, so it selects
        // the sound type. Other codes go to the base class. The pending request is cleared in
        // every case.
        switch (requestCode) {
        case MENU_RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case MENU_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case MENU_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists, the manager status decides what to do. EXPANDED means the list is
        // expanded again, and SAVED means it is reloaded with a one-day max age.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584293053_ed815a9cd8_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A pending lookup item is saved so onCreate can resume it.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is shown. Otherwise
        // the key is not written, and onCreate reads 0.
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the player type from the podcast preferences each time the screen starts.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds once per start. The START action only brings the service up, and the connection
        // callback then reconciles the lists.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if none exists. onStop unregisters it and
        // sets it back to null, so start/stop cycles never register twice.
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved on stop, unless the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1584293053_ed815a9cd8_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even when only a bind request is in flight. Both flags are cleared so the next
        // onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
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
        // These views are dropped so later lookups find fresh ones, and the blink and refresh
        // animation are stopped.
        titleView = null;
        seekBar = null;
        stopBlink();
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int statusBarColor, int actionBarColor) {
        // -1 means there is no status bar colour, so the bar keeps its background. The action bar
        // colour still feeds applyThemeColors.
        if (statusBarColor != -1) {
            toolbarColor = statusBarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(actionBarColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies playlist manager results. A loaded or expanded list replaces ours but keeps the
     * saved modes, is reconciled with the service, redrawn, and handed over if it was the active
     * list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Checked before our list is replaced, because afterwards the comparison would be
                // against the new list. A service with no list also counts as active.
                boolean isActiveList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist otherPlaylist = Audioplayer_1584293053_ed815a9cd8_PlaylistManager.getCurrentPlaylist();
                if (otherPlaylist != null) {
                    playlist = otherPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setMismatchedPlaylists(playlist);

                    refreshList();

                    updateModeIcons();

                    // A loaded list is saved right away, so the manager's file reflects the modes
                    // applied above.
                    savePlaylistState();

                    if (isActiveList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updateSeekBar();
                    if (audioService != null && isPlayingCurrent() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so it is rebuilt from the resource arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isActiveList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist otherPlaylist = Audioplayer_1584293053_ed815a9cd8_PlaylistManager.getCurrentPlaylist();
                if (otherPlaylist != null) {
                    playlist = otherPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setMismatchedPlaylists(playlist);

                    refreshList();

                    updateModeIcons();

                    if (isActiveList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // Stopped even when no list came back, so the refresh indicator never stays on.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293053_ed815a9cd8.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws on unknown text. Only ERROR_EXPANDING has an effect here: it
                    // ends the refresh animation.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies player broadcasts to the controls. Every broadcast is ignored unless the service is
     * playing this screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrent()) {
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title with progress at zero. Stopped clears the title
                // unless the placeholder is showing. Playing syncs the seek bar. Paused starts the
                // blink.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updateControls(true);
                    stopBlink();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    break;
                case Stopped:
                    resetProgress();
                    updateControls(false);
                    stopBlink();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                case Playing:
                    updateSeekBar();
                    updateControls(true);
                    stopBlink();
                    break;
                case Paused:
                    updateControls(false);
                    startBlink();
                    break;
                default:
                    break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position comes from the broadcast extra, or 0 when it is absent.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track placeholder. If the player has stopped while a
                // real title is showing, the title is blanked instead.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // An error message from the player replaces the title, and a broadcast with no
                // message changes nothing.
                String error = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    // brings the cache states of the playlist items in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Background work reads this activity's list and services through this reference.
         */
        Audioplayer_1584293053_ed815a9cd8  activity;

        @Override
        protected final Object doInBackground(Object[] none) {
            boolean changed = false;
            // Needs both our list and the cache service. With a player bound, player states are
            // also reconciled. Without one, only file availability is.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepCache = CacheSettings.isReadable();
                boolean allowDownload = CacheSettings.isWritable();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    for (int itemIndex = 0; itemIndex < itemCount && !isCancelled(); itemIndex++) {
                        AudioItem item = activity.playlist.getItem(itemIndex);
                        if (item != null) {
                            String key = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isTracked(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                // An entry marked available is turned off if caching is not
                                // readable or its file is gone. A downloaded entry not marked
                                // available is turned on, or reset to NONE when its file is
                                // missing.
                                if (cacheItem.available) {
                                    if (!(keepCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setAvailable(key, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(key, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items start downloading only when caching is writable and
                                // the item is remote and not live.
                                if (allowDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item takes the player's state: STREAMING or PLAYING
                            // while playing, PAUSED while paused. In any other state its mark is
                            // left unchanged.
                            if (isSamePlaylist && isCurrentItem) {
                                CacheItem.CacheState playerState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playerState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        playerState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playerState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(key, playerState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    int itemCount = activity.playlist.size();
                    for (int itemIndex = 0; itemIndex < itemCount && !isCancelled(); itemIndex++) {
                        AudioItem item = activity.playlist.getItem(itemIndex);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.audioCacheService.isTracked(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                if (cacheItem.available) {
                                    // Without a player, available entries whose file still exists
                                    // are skipped. Every other tracked entry that reaches here
                                    // changes, and so sets the flag.
                                    if (keepCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAvailable(key, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(key, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object value) {
            Boolean changed = (Boolean) value;
            // Rows are redrawn only if the pass changed something and was not cancelled.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
