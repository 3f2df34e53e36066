/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback by sending intents to AudioService while also binding to it to read its state
 * directly. The playlist is either built at once from resource arrays or, when it is expandable,
 * loaded or expanded by the PlaylistManager service, whose results come back as local broadcasts
 * to PlaylistManagerReceiver. Each playlist that arrives is handed to the bound service through
 * applyPlaylist and shown through bindPlaylistToList. onStart binds the service and registers the
 * receivers, and onStop reverses both. Shuffle and repeat modes are kept in shared preferences.
 * Context menu actions set ringtones behind two permission steps, share tracks, show track info
 * dialogs and manage cached downloads.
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
 * The activity implements the list adapter's click and context-menu callbacks itself, so
 * PlaylistAdapter reports row taps to onItemClick and long presses to onCreateItemContextMenu; the
 * player buttons use onClick.
 */
public class Audioplayer_1584296693_841caf6074 extends AndromoActivity implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener, View.OnClickListener {

    private LocalBroadcastManager localBroadcastManager;

    private static boolean sEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent activity can be
     * reached with the "material" key.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * Decided by Playlist.isExpandable over the track type and file arrays. It is saved across
     * recreation, makes onStop save the playlist and makes onRestart reload or expand it.
     */
    private boolean playlistExpandable;

    private boolean retainedForConfig;

    protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private Playlist playlist;
    /**
     * pendingType and pendingIndex hold a ringtone request (1 ringtone, 2 notification, 3 alarm,
     * plus the track index) while permission dialogs or the settings screen are open; -1 in either
     * field means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting tint values; applyColors replaces both activeColor and inactiveColor before the
     * indicators are used.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound is true only between onServiceConnected and an unbind or disconnect;
     * serviceBinding marks a bindService call already made, so onStart does not bind twice and
     * onStop unbinds even when the connection has not arrived yet.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean allowShareMenu = true;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Next visibility the blink runnable applies to the elapsed-time view; it flips on every tick.
     */
    private boolean blinkOn = false;
    /**
     * Created on the main thread with the activity, so runnables posted from background task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;

    private View trackInfoView;
    /**
     * The trackInfo fields below hold the contents of the track info dialog (id 2); all of them
     * are saved in onSaveInstanceState and restored in onCreate so the dialog can be refilled
     * after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Uri of the last live stream whose metadata fetch returned null; isNewHtml compares against
     * it so the same stream is not fetched again. Volatile because it is written from the metadata
     * task callback.
     */
    volatile String lastBadHtml;
    /**
     * Last text passed to setTrackTitle; kept so it survives recreation and so updatePlaybackUi
     * and the receiver can tell a real title from the no_track placeholder.
     */
    private String statusText;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private int toolbarColor;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private CacheSyncTask cacheSyncTask;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * When true, track 0 starts playing once both the playlist and the service are available; an
     * auto-play index in pendingAutoPlay takes precedence over it.
     */
    private boolean refreshPending;
    /**
     * pendingItem is the track whose info is being fetched while the progress dialog (id 3) is up,
     * and pendingTask is the task doing it; both are cleared when the result is shown or the
     * dialog is cancelled.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    private MetadataTask loadTask;
    /**
     * refreshItem is the toolbar refresh item whose action view shows progress; refreshInProgress
     * means a refresh started before that item existed; needRefresh decides whether the item is
     * kept in the menu at all.
     */
    private MenuItem refreshItem;
    private boolean refreshInProgress;
    private boolean needRefresh;
    int appNameResId = -1;

    private int displayRotation = -1;
    /**
     * Track index taken from the "AutoPlayTrack" intent extra on first creation; -1 means none. It
     * is consumed either when the service connects or when a playlist is bound to the list.
     */
    private int pendingAutoPlay = -1;

    /**
     * Runs when the bind from onStart or playTrack completes. It takes the service from the
     * binder, refreshes the player controls and then makes the service and the activity agree on
     * one playlist.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.stop();
                    }
                }
            }
            // A service without tracks receives this activity's playlist. If the service already
            // holds the same playlist, the activity switches to the service's instance so that
            // index and state changes made by the service show in the list.
            if (playlist != null && audioService != null) {
                Playlist svcList = audioService.getPlaylist();
                if (svcList == null || svcList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(svcList)) {
                        playlist = svcList;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);

                        // The adapter is pointed at the service's instance as well, otherwise it
                        // would keep drawing the object just replaced.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcList);
                        }
                    }
                }
                // An explicit auto-play index wins over refreshPending; either way the flag is
                // consumed so the track starts only once.
                if (pendingAutoPlay >= 0) {
                    playTrack(pendingAutoPlay);
                    pendingAutoPlay = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            // Only the shuffle and repeat indicators are redrawn here; the play and pause buttons
            // were already set by updatePlaybackUi.
            updatePlayPauseAndModes();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the download cache service. On connect it selects the shared "audio_cache.dat"
     * file as current before merging this activity's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeFile("Audioplayer_1584296693_841caf6074_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Dropping the metadata task reference on disconnect means nothing tied to the lost
            // cache service is kept.
            loadTask = null;
        }
    };

    /**
     * Blink timer whose runnable flips the elapsed-time view each tick. Starting with blinkOn
     * false, the first tick hides the view and sets blinkOn true, the next shows it again, and so
     * on; nothing happens while the view has not been looked up.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Refreshes the seek bar and elapsed time from the service and reposts itself one second later
     * only while the service is playing, so the loop ends by itself on pause or stop. A position
     * of -1 means the service has none and the label reads 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Example: title "Song", artist empty, album "LP", year "1999" gives "Song (LP, 1999)". A null
     * item, or one with neither title nor uri, gives an empty string.
     */
    private String getListeningText(AudioItem item) {
        // Builds "title (artist, album, year)", followed by the uri for the current item.
        String title = "";
        String artist = "";
        String album = "";
        String year = "";
        if (item == null) {
            return "";
        }
        title = item.title;
        // Without a title the uri stands in and the method returns at once, so a shareable uri is
        // never appended a second time.
        if (title == null || title.length() == 0) {
            title = "";
            String s = item.uri;
            if (s != null && s.length() > 0) {
                title = item.uri;
            }
            return title.length() > 0 ? getString(R.string.listening_to, title) : "";
        } else {
            boolean hasArtist;
            boolean hasAlbum;
            boolean hasYear;
            artist = item.artist;
            album = item.album;
            year = item.year;
            hasArtist = artist != null && artist.length() > 0;
            hasAlbum = album != null && album.length() > 0;
            hasYear = year != null && year.length() > 0;
            // Parts are joined with ", " only after a preceding part, so artist "Band" with year
            // "1999" and no album gives "Song (Band, 1999)", and album "LP" alone gives "Song
            // (LP)".
            if (hasArtist || hasAlbum || hasYear) {
                title = title + " (";
                if (hasArtist) {
                    title = title + artist;
                    if (hasAlbum) {
                        title = title + ", " + album;
                    }
                    if (hasYear) {
                        title = title + ", " + year;
                    }
                } else {
                    if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            title = title + year;
                        }
                    }
                }
                title = title + ")";
            }
        }
        // A shareable uri follows after one space, for example "Song (LP) " plus the uri, and the
        // whole text goes into the listening_to string.
        if (item.hasShareableUri()) {
            if (title.length() > 0) {
                title = title + " ";
            }
            title = title + item.uri;
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Second step of setting a sound: checks the storage write permission and performs the action
     * at once when it is granted. The type (1 ringtone, 2 notification, 3 alarm) is stored as
     * pending first and also used as the permission request code, so onRequestPermissionsResult
     * can map the answer back to the sound type and pendingIndex.
     */
    private void setSoundWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        String accessRationaleMessage;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the request is made only after the user
            // accepts the dialog; declining or cancelling clears the pending request so a later
            // permission result does nothing with it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                accessRationaleMessage = getString(R.string.file_save_permission_request);
                showPermissionDialog(accessRationaleMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Positive button (Allow)
                                        ActivityCompat.requestPermissions(Audioplayer_1584296693_841caf6074.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Negative button (Don't allow)
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
                return;
            } else {
                // No rationale needed: the request goes straight to the system and the outcome
                // arrives in onRequestPermissionsResult with requestCode equal to type.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission is already available
            switch (type) {
                case 1:
                    setRingtoneOrSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneOrSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneOrSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Ringtone files are written to external storage, so setRingtoneOrSound refuses when it is not
     * mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON. maxAge is in milliseconds
     * and 0 accepts a file of any age. The answer comes back as PLAYLIST_LOADED, or
     * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist instead.
     */
    private void loadPlaylistFile(long maxAge) {
		Intent serviceIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1584296693_841caf6074_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584296693_841caf6074_playlist.json");
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

    /**
     * Shows refresh progress by expanding the refresh item's action view. When the item does not
     * exist yet, refreshInProgress is set instead, and onCreateOptionsMenu calls this method again
     * once the item is created; with the item present the flag ends false.
     */
    private void startRefresh() {
        boolean start = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            start = true;
        }
        refreshInProgress = start;
    }

    /**
     * Finishes a track info request: the pending fields are cleared first so a later
     * onSaveInstanceState does not save a finished request. The UI work is posted to the handler
     * because metadata callbacks can arrive off the main thread; it closes the progress dialog,
     * fills the fields and opens the info dialog with its scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for an item with optional stream metadata. With metadata other than
     * the shared empty instance, a stream title "Live Show" on item "Radio" gives the title
     * "Radio", two line separators, then "Live Show", and the shoutcast text gets five lines:
     * online or offline (status 0 means offline), current and unique listeners, peak, maximum and
     * bitrate. Artist, album and year are always cleared here.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast = "";
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String sep = System.getProperty("line.separator");
            String title = item.title;
            if (metadata.getTitle().length() > 0) {
                title += sep + sep + metadata.getTitle();
            }
            trackInfoTitle = title;
            shoutcast += getString(metadata.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online);
            shoutcast += sep;
            shoutcast += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
            shoutcast += sep;
            shoutcast += getString(R.string.metadata_peak_listeners, metadata.peakListeners);
            shoutcast += sep;
            shoutcast += getString(R.string.metadata_max_listeners, metadata.maxListeners);
            shoutcast += sep;
            shoutcast += getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SHUFFLE only retints the current drawable with the active color; every other mode restores
     * the shuffle drawable and tints it inactive.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffle) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the local playlist and the service's playlist, redraws the
     * indicator, stores the mode name under PLAYLIST_MODE and shows message only when it is
     * non-empty; the options menu passes null to change the mode silently.
     */
    private void setShuffle(Playlist.ShuffleMode shuffle, String message) {
        Playlist pl;
        Playlist svcList;
        pl = playlist;
        if (pl != null) {
            pl.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                pl.shuffle();
            }
        }
        if (audioService != null) {
            svcList = audioService.getPlaylist();
        } else {
            svcList = null;
        }
        // The service copy is reshuffled only when there is no local playlist or hasSameOrder
        // reports a different order from the local one.
        if (svcList != null) {
            svcList.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                if (pl == null) {
                    svcList.shuffle();
                } else if (!svcList.hasSameOrder(pl)) {
                    svcList.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffle);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String s = shuffle.name();
                editor.putString("PLAYLIST_MODE", s);
                // commit writes synchronously, so getShuffleMode reads the new value straight
                // after this call.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable with the active tint; ALL_TRACKS and OFF share
     * the plain repeat drawable and differ only in tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeat) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeat) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Repeat counterpart of setShuffle: service, local playlist, indicator and the REPEAT_MODE
     * preference are all updated, then the optional message is shown.
     */
    private void setRepeat(Playlist.RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }
        updateRepeatIndicator(repeat);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String s = repeat.name();
                editor.putString("REPEAT_MODE", s);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * True for a non-null uri different from the last one whose stream metadata failed; a null uri
     * gives false.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Needs a bound cache service to resolve the file path; returns false for a null or empty
     * name, or when the file is absent from disk.
     */
    private boolean hasCachedFile(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; the cancel
     * listener covers back presses and touches outside the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {

        // Create an alert dialog asking for permissions needed to set ringtone or notification sound
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * With force false the play button is always shown. With force true the pause button is shown
     * only while the service holds this playlist; updatePlaybackUi passes
     * audioService.isPlaying(), so the pause button shows while playing this list.
     */
    private void updatePlayPause(boolean force) {
        boolean visible;
        // Toggle play and pause buttons:
        if (!force) {
            visible = false;
        } else {
            visible = isPlayingThisPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the same toast
     * instead of creating another; null or empty strings are ignored.
     */
    private void showToast(String s) {
        if (s != null) {
            if (s.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(s);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sets the player tints. activeSwatchColor -1 means no swatch, so the active color comes from
     * the primary text color of the toolbar theme; otherwise the swatch is used. The inactive
     * color is the theme's secondary text color derived from the active one, or equals the active
     * color when the toolbar theme cannot be resolved. Called with -1 from onCreate and again from
     * onToolbarSwatchReady.
     */
    private void applyColors(int activeSwatchColor) {
        if (activeSwatchColor == -1) {
            int themeStyleRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeStyleRes != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeStyleRes));
            }
        } else {
            activeColor = activeSwatchColor;
        }
        inactiveColor = activeColor;
        // Resolve colors
        int themeStyleRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeStyleRes != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeStyleRes), activeColor);
        }
        // Set colors
        ImageView imageView;
        TextView textView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.track_title);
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
     * From API 23 writing system settings needs a runtime grant from the settings screen; on
     * earlier versions it comes with installation.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * First step of setting a sound when WRITE_SETTINGS is missing. The request is stored as
     * pending and accepting the dialog opens the system write-settings screen for this package
     * with request code 50; onActivityResult continues from there. Declining or cancelling clears
     * the pending request.
     */
    private void requestSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Positive button (Allow)
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Negative button (Don't allow)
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
     * Hands pl to the bound service, keeping its playback position. When the service's playlist
     * differs from the local one but is the same playlist as pl, the service's current track is
     * located inside pl: by the service index if that index still points at the current item, else
     * by item, else by uri. For example, index 4 holding another item while the current item sits
     * at 7 in pl moves pl to 7. A service playlist that is a different playlist entirely makes the
     * method return without replacing it.
     */
    private void applyPlaylist(Playlist pl) {
        if (audioService != null && pl != null) {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                Playlist.prepare();
                if (!svcList.isEqualTo(playlist)) {
                    // The playlist from the service does not match the one from the loader.
                    if (!svcList.isSameAs(pl)) {
                        return;
                    }
                    int svcIndex = svcList.getCurrentIndex();
                    if (svcIndex == -1 || !AudioItem.areSame(svcList.getItem(svcIndex), audioService.getCurrentItem())) {
                        AudioItem svcItem = audioService.getCurrentItem();
                        if (svcItem != null) {
                            svcIndex = pl.indexOf(svcItem);
                            if (svcIndex == -1) {
                                // Try to find the item by its uri instead:
                                svcIndex = pl.indexOfUri(svcItem.uri);
                            }
                        } else {
                            svcIndex = -1;
                        }
                    }
                    if (pl.isValidIndex(svcIndex)) {
                        // Point to the current or last playing track.
                        pl.setCurrentIndex(svcIndex);
                    }
                }
                // The new playlist takes over the service's playback state, so its rows show
                // playing or paused correctly.
                pl.playerState = audioService.getState();
            }
            audioService.setPlaylist(pl);
            audioService.retryCount = 0;
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
     * telephony present for the ringtone type; each failure shows its own long toast. Only then
     * does SetRingtoneService receive the item, the playlist folder and the RingtoneManager type;
     * its outcome is broadcast to SetRingtoneReceiver.
     */
    private void setRingtoneOrSound(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 50 is the return from the write-settings screen opened by
        // requestSettingsPermission; when the grant now exists, the pending request re-enters
        // setSoundWithPermission, which handles the storage permission next.
        if (requestCode == 50) {
            // Returning from the app permission window in the Settings screen
            if (canWriteSettings()) {
                // Permission granted to modify system settings
                if (pendingType != -1 && pendingIndex != -1) {
                    // An action was pending
                    setSoundWithPermission(pendingType, pendingIndex);
                }
            } else {
                // Permission denied
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The view is looked up once and cached; onStop does not clear it, so later calls reuse the
     * same view.
     */
    private void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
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
     * Plays one track. The index is set on the local playlist before the service receives it so
     * the service starts from the right track; the adapter's item only decides whether the index
     * is valid. Nothing happens while the service is not connected.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
                startService(playIntent);
                // Clearing the cached title view makes the next setTrackTitle look it up again.
                titleView = null;
                // After starting the service, a bind is made if none exists so the UI can follow
                // playback; when already bound the controls are refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    /**
     * "Audio" lowercased gives "audio", so the result is "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play sends the playlist's current index, or 0 without a playlist, and logs an
            // analytics play event.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584296693_841caf6074");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it holds this playlist;
                // otherwise they just move the local index and redraw the list, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter;
                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter;
                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // turns it off.
                Playlist.ShuffleMode shuffle = getShuffleMode();
                switch (shuffle) {
                    case SEQUENTIAL:
                        setShuffle(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        break;
                    default:
                        setShuffle(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        break;
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                Playlist.RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF:
                        setRepeat(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeat(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeat(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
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
                String s = "Invalid type: " + type;
                throw new IllegalArgumentException(s);
        }
        return getString(resId);
    }

    /**
     * Context menu dispatcher: the item id is the track index and the group id picks the action,
     * matching the groups added in onCreateItemContextMenu. An item id of -1 and unknown groups go
     * to the base class; every handled group returns true, even when its checks let nothing
     * happen.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int contentId = menuItem.getItemId();
        if (contentId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupItemId = menuItem.getGroupId();
        boolean trackPlay = false;
        // Track info: storing the item and showing progress dialog 3 makes onPrepareDialog start
        // the fetch.
        if (groupItemId == 6) {
            // Show track info
            if (playlist != null) {
                AudioItem item = playlist.getItem(contentId);
                if (item != null) {
                    pendingItem = item;
                    showDialog(3);
                }
            }
        } else if (groupItemId == 1) {
            // Each sound type first needs the write-settings grant and then, inside
            // setSoundWithPermission, the storage permission.
            if (allowRingtone) {
                if (canWriteSettings()) {
                    setSoundWithPermission(1, contentId);
                } else {
                    requestSettingsPermission(1, contentId);
                }
            }
        } else if (groupItemId == 2) {
            if (allowNotification) {
                if (canWriteSettings()) {
                    setSoundWithPermission(2, contentId);
                } else {
                    requestSettingsPermission(2, contentId);
                }
            }
        } else if (groupItemId == 3) {
            if (allowAlarm) {
                if (canWriteSettings()) {
                    setSoundWithPermission(3, contentId);
                } else {
                    requestSettingsPermission(3, contentId);
                }
            }
        } else if (groupItemId == 4) {
            // Shares the listening text of the chosen track, falling back to "listening to" plus
            // the app name when the text is empty.
            if (allowShare) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(contentId);
                    if (item != null) {
                        String item_text = getListeningText(item);
                        if (item_text.length() == 0) {
                            item_text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, item_text);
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
        } else if (groupItemId == 11) {
            // Download the track, then play it
            if (playlist != null) {
                final AudioItem item = playlist.getItem(contentId);
                // Download then play, only for remote tracks that are not live streams. A play
                // intent carrying the track index, playlist id, manager action prefix, title and a
                // pending reload of the playlist file is wrapped in a PendingIntent that the cache
                // service fires once the download finishes. The two PendingIntents get separate
                // codes from RequestCodes.next() so neither replaces the other.
                if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                    int autoplayCode = RequestCodes.next();
                    String title = item.title;
                    Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", contentId);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    if (playlist != null) {
                        intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist.id);
                    }
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584296693_841caf6074_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        intent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                    }
                    Intent loadIntent = Audioplayer_1584296693_841caf6074_PlaylistManager.createLoadIntent(this, "Audioplayer_1584296693_841caf6074_playlist.json");
                    PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                    PendingIntent autoplayIntent = PendingIntent.getService(this, autoplayCode, intent, 0);
                    if (autoplayIntent != null) {
                        // A bound cache service is called directly; otherwise the same request is
                        // sent as a DOWNLOAD intent with AUTOPLAY set.
                        if (cacheService != null) {
                            cacheService.download(item.uri, false, true, autoplayIntent);
                        } else {
                            Intent svcIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
                            svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                            svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(svcIntent);
                        }
                        trackPlay = true;
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (groupItemId == 12) {
            // Queue the track for download
            if (playlist != null) {
                AudioItem item = playlist.getItem(contentId);
                // Queue only: same remote non-live check, with AUTOPLAY false so the finished
                // download does not start playback.
                if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                    if (cacheService == null) {
                        Intent svcIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
                        svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                        startService(svcIntent);
                    } else {
                        cacheService.downloadFile(item.uri);
                    }
                }
            }
        } else if (groupItemId == 13) {
            // Cancel a queued download
            if (playlist != null && cacheService != null) {
                final AudioItem item = playlist.getItem(contentId);
                if (item != null) {
                    cacheService.cancelDownload(item.uri);
                }
            }
        } else if (groupItemId == 14 || groupItemId == 15) {
            // Groups 14 and 15 both play the track and count as a play for analytics.
            playTrack(contentId);
            trackPlay = true;
        } else if (groupItemId == 16) {
            if (audioService != null && playlist != null) {
                // Pause and stop act only when the chosen track is the current track of the
                // playlist the service holds; retries and auto-play are reset first.
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(contentId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
        } else if (groupItemId == 17) {
            if (audioService != null && playlist != null) {
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(contentId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
        } else if (groupItemId == 18) {
            // Restart the track progress
            if (audioService != null && playlist != null) {
                // Restart: the current track of the service's playlist is also sought to 0; in
                // both branches the progress stored by the cache service for the uri is reset to
                // 0, and the list is redrawn only when something changed.
                boolean changed = false;
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(contentId)) {
                    // Playing the current playlist:
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(contentId), 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    cacheService.setProgress2(playlist.getUri(contentId), 0);
                    changed = true;
                }
                if (changed) {
                    RecyclerView.Adapter adapter;
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (groupItemId == 19) {
            // Delete the cached file
            if (playlist != null) {
                final AudioItem item = playlist.getItem(contentId);
                if (item != null) {
                    // Delete goes to a bound cache service directly or as a DELETE intent that
                    // starts it.
                    if (cacheService == null) {
                        Intent svcIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        svcIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
                        startService(svcIntent);
                    } else {
                        cacheService.deleteCachedFile(item.uri);
                    }
                }
            }
        } else {
            return super.onContextItemSelected(menuItem);
        }
        if (trackPlay) {
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1584296693_841caf6074");
        }
        return true;
    }

    /**
     * readSavedRepeat returns OFF when nothing is stored, so the playlist and service fallbacks
     * are used only when no preferences object is available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = readSavedRepeat();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same lookup order as getRepeatMode, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = readSavedShuffle();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }


    /**
     * Shared preference file for the shuffle and repeat modes; mode 0 is private access.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", 0);
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name matches no enum constant.
     */
    private Playlist.RepeatMode readSavedRepeat() {
        Playlist.RepeatMode repeat = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String s = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeat = Playlist.RepeatMode.valueOf(s);
        }
        return repeat;
    }

    private Playlist.ShuffleMode readSavedShuffle() {
        Playlist.ShuffleMode shuffle = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String s = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffle = Playlist.ShuffleMode.valueOf(s);
        }
        return shuffle;
    }

	/**
	 * Scroll position lives in this activity's own preferences (getPreferences), separate from the
	 * mode file; the default is the top of the list.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int pos = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}

    /**
     * Stores the first fully visible row, 0 when none is fully visible, together with the
     * playlist's player state and current track.
     */
    private void saveListPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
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
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped;
     * most receivers and buttons use this to decide whether service state applies to this screen.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playing;
        if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
            playing = true;
        } else {
            playing = false;
        }
        return playing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1584296693_841caf6074_activity_title);
        // The player controls are inflated into the stub here; the stub is hidden when inflation
        // yields no view.
        ViewStub playerViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerViewStub != null) {
            playerViewStub.setLayoutResource(R.layout.music_controls);
            playerViewStub.setInflatedId(View.NO_ID);
            View playerView = playerViewStub.inflate();
            if (playerView == null) {
                playerViewStub.setVisibility(View.GONE);
            }
        }
        // Every control routes clicks to onClick; buttons missing from the layout are skipped.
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
        ImageButton backButton = (ImageButton) findViewById(R.id.prev);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        ImageButton forwardButton = (ImageButton) findViewById(R.id.next);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = AppInfo.getAppNameResId(this);
		}
        boolean wasOnTop = false;
        // Restores the dialog and refresh state. wasOnTop is true when a track info fetch was
        // running at save time.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            wasOnTop = pendingItem != null;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		Intent intent = getIntent();
		// The auto-play extra is read only on first creation, so recreation after rotation does
		// not start the track again.
		if (intent != null && savedInstanceState == null) {
			pendingAutoPlay = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file and
        // arrives later through the receiver, while a fixed playlist is built at once from the
        // resource arrays and bound.
        if (!Audioplayer_1584296693_841caf6074_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584296693_841caf6074_track_types, R.array.Audioplayer_1584296693_841caf6074_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge;
                if (showingTrackInfo || wasOnTop) {
                    maxAge = 0; // Zero means: no maximum age
                } else {
                    // 24 * 1000 * 60 * 60 = 86,400,000 ms, one day.
                    maxAge = 24 * 1000 * 60 * 60; // Accept files that were saved within the last day.
                }
                loadPlaylistFile(maxAge);
            } else {
                // The id and owner class name identify this playlist, which the isSameAs checks
                // elsewhere presumably rely on.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1584296693_841caf6074/playlist_30";
                Playlist.PlaylistExpander withResources = expander.addTracks(this,
                        R.array.Audioplayer_1584296693_841caf6074_track_files,
                        R.array.Audioplayer_1584296693_841caf6074_track_titles,
                        R.array.Audioplayer_1584296693_841caf6074_track_descriptions,
                        R.array.Audioplayer_1584296693_841caf6074_track_types);
                withResources.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                withResources.shuffleMode = getShuffleMode();
                withResources.repeatMode = getRepeatMode();
                withResources.ownerClassName = getClass().getName();
                playlist = withResources.build();
                bindPlaylistToList();
            }
        } else {
            // The manager is already loading or expanding, so its result will reach the receiver;
            // the flags are recomputed only on first creation and refresh progress is shown while
            // it expands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584296693_841caf6074_track_types, R.array.Audioplayer_1584296693_841caf6074_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1584296693_841caf6074_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current display rotation is stored for later use.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
        applyColors(-1);
    }

    /**
     * Dialog 3 is a cancellable progress dialog; cancelling it stops the running fetch and removes
     * the dialog so its next showing is built afresh. Dialog 2 wraps the inflated info layout,
     * whose view is kept in trackInfoView for onPrepareDialog and for saving the scroll position;
     * closing it either way clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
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
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields before every showing. Each optional section
     * shows its heading, divider and text only when its value is non-empty, and an empty title
     * shows the track_has_no_title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View heading;
                View line;
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    text.setText(title);
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Give the UI some time for redrawing the dialog before scrolling:
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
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
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem. Live streams query stream metadata unless
            // the uri failed before, asset tracks are read through an asset file descriptor, and
            // other tracks go to a remote metadata task.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (!isNewHtml(item.uri)) {
                        showTrackInfo(item, StreamMetadata.empty());
                    } else {
                        // Get the stream metadata:
                        pendingItem = item;
                        StreamMetadataTask task = new StreamMetadataTask(
                                new StreamMetadataTask.AudioItemListener() {
                                    @Override
                                    public void onMetadata(StreamMetadata metadata) {
                                        // A null result records the uri as failed, so later
                                        // requests for it skip the network and show the basic
                                        // info.
                                        if (metadata == null) {
                                            lastBadHtml = item.uri;
                                        }
                                        showTrackInfo(item, metadata);
                                    }

                                    @Override
                                    public void onError(String url, int code) {
                                        // The failure also arrives as onMetadata(null), which
                                        // records it.
                                    }
                                }
                        );
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                } else {
                    pendingItem = item;
                    TrackInfoListener callback = new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(TrackInfo info) {
                            // With no info the title stays null, so the item's own title is used;
                            // artist, album and year come out empty.
                            final String title = info != null ? info.title : null;
                            final String artist = info != null ? info.artist : "";
                            final String album = info != null ? info.album : "";
                            final String year = info != null ? info.year : "";
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetMetadataTask assetCaller = new AssetMetadataTask(callback);
                        pendingTask = assetCaller;
                        try {
                            String uri = item.uri;
                            String parent = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder: folder "music" and
                            // uri "a.mp3" open "music/a.mp3".
                            if (parent != null && !"".equals(parent)) {
                                uri = parent + "/" + uri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            assetCaller.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        fillTrackInfo(item, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteMetadataTask playlistCaller = new RemoteMetadataTask(callback);
                        pendingTask = playlistCaller;
                        playlistCaller.execute(new String[]{item.uri});
                    }
                }
            } else {
                // No pending item is left, so only the progress dialog is removed, posted to run
                // after this preparation returns.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * Share is shown as an always-visible action when allowed. The refresh item is kept only while
     * needRefresh is true; a refresh that started before the menu existed gets its progress shown
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (allowShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefresh();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
        boolean result = super.onCreateOptionsMenu(inflater, menu, true);
        return result;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Any running fetch is cancelled and the blink timer stopped so neither touches the activity
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        boolean success = false;
        // Going to the current track only shows the no_current_track toast.
        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            success = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffle(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffle(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeat(Playlist.RepeatMode.OFF, null);
                success = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeat(Playlist.RepeatMode.ONE_TRACK, null);
                success = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeat(Playlist.RepeatMode.ALL_TRACKS, null);
                success = true;
            }
        } else if (itemId == R.id.refresh) {
			// Refresh saves the scroll position first, then asks the manager to expand the
			// playlist again.
			saveListPosition();
            expandPlaylist();
			success = true;
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584296693_841caf6074");
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            success = true;
        } else if (itemId == R.id.share) {
            // Share text prefers the service's now-playing text, unless it is empty or the
            // no_track placeholder, plus the current item's shareable uri; without a track in the
            // service it uses the local current item, and as a last resort the app name.
            String item_text = "";
            if (audioService != null && audioService.hasTrack()) {
                String track_title = audioService.getNowPlayingText();
                if (track_title != null) {
                    if (track_title.length() > 0) {
                        if (!track_title.equals(getString(R.string.no_track))) {
                            item_text = getString(R.string.listening_to, track_title);
                        }
                    }
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.hasShareableUri()) {
                        if (item_text.length() > 0) {
                            item_text += " ";
                        }
                        item_text += currentItem.uri;
                    }
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                item_text = getListeningText(playlist.getCurrentItem());
            }
            if (item_text.length() == 0) {
                item_text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, item_text);
            startActivity(shareIntent);
            success = true;
        }
        if (!success) {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position whenever the activity leaves the foreground.
        saveListPosition();
        retainedForConfig = false;
    }

    /**
     * Checks the submenu entries matching the current shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu sub = shuffleMenuItem.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode shuffle = getShuffleMode();
                MenuItem itemToToggle;
                int shuffleModeMenuItemId;
                switch (shuffle) {
                    case SEQUENTIAL:
                        shuffleModeMenuItemId = R.id.shuffle_mode_off;
                        break;
                    default:
                        shuffleModeMenuItemId = R.id.shuffle_mode_on;
                        break;
                }
                itemToToggle = sub.findItem(shuffleModeMenuItemId);
                if (itemToToggle != null) {
                    itemToToggle.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu sub = repeatMenuItem.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode repeat = getRepeatMode();
                MenuItem itemToToggle;
                int repeatModeMenuItemId;
                switch (repeat) {
                    case OFF:
                        repeatModeMenuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeMenuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeMenuItemId = R.id.repeat_mode_off;
                        break;
                }
                itemToToggle = sub.findItem(repeatModeMenuItemId);
                if (itemToToggle != null) {
                    itemToToggle.setChecked(true);
                }
            }
        }
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }


    /**
     * requestCode is the sound type passed to requestPermissions, so a grant performs the pending
     * action for pendingIndex. The pending fields are cleared for every result, including
     * unrelated codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_ALARM);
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
     * For an expandable playlist the manager's stored status decides what happens: EXPANDED
     * expands again, SAVED reloads the file with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584296693_841caf6074_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 1000 * 60 * 60);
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

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        final Object result = super.onRetainCustomNonConfigurationInstance();
        return result;
    }


    /**
     * The scroll offset is read from the live view, since trackInfoScrollY is only updated here
     * and when new info is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                // Binding with the START action and BIND_AUTO_CREATE creates the service if
                // needed; playbackConnection then syncs the playlist.
                Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered only when its field is null, and onStop nulls the fields
        // after unregistering, so onStart can run repeatedly without double registration.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Until the connection arrives this shows the idle state: disabled seek bar, zero times
        // and the no_track title.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audioplayer_1584296693_841caf6074_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds when a bind was merely started as well, then clears both flags so the next
        // onStart binds afresh.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next lookups find current views, and refresh progress is
        // collapsed.
        titleView = null;
        seekBar = null;
        stopRefresh();
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584296693_841caf6074_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Decides whether the ringtone option is offered; a device without a telephony manager is
     * treated as a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean result;
        if (phoneMgr != null) {
            int phoneType = phoneMgr.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * rgb -1 means the swatch has no color, so the controls background is left as it is; rampRgb
     * goes to applyColors, where -1 falls back to the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int rgb, int rampRgb) {
        if (rgb != -1) {
            toolbarColor = rgb;
            LinearLayout layout;
            layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(rampRgb);
    }

    @Override
    public void onItemClick(int position) {
		// Negative positions are ignored; others play the track and log a play event.
		if (position >= 0) {
            playTrack(position);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1584296693_841caf6074");
		}
	}

    /**
     * Group ids name the action and item ids carry the track index, matching
     * onContextItemSelected. Track info is offered only for an existing item, and ringtone only on
     * devices with telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so it is still saved and
     * compared later.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(s);
        }
    }

	/**
	 * Registers an empty playlist carrying this playlist's id, modes and owner as the manager's
	 * current playlist, then asks the manager to expand it from the resource arrays and save it
	 * afterwards. Progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent serviceIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1584296693_841caf6074_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584296693_841caf6074/playlist_30";
        expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1584296693_841caf6074_PlaylistManager.setCurrentPlaylist(expander.build());
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1584296693_841caf6074_track_files);
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1584296693_841caf6074_track_titles);
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1584296693_841caf6074_track_descriptions);
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1584296693_841caf6074_track_types);
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584296693_841caf6074_playlist.json");
		serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(serviceIntent);
		startRefresh();
	}

	/**
	 * Creates the adapter once and later only swaps its playlist, then restores the scroll
	 * position.
	 */
	private void bindPlaylistToList() {
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                        playlist, R.layout.audio_list_row_audioplayer_1584296693_841caf6074));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			restoreListPosition();
            if (playlist != null && audioService != null) {
                // Auto-play starts only when the service is stopped, or paused on another playlist
                // (&& binds tighter than ||). If the service is paused on this playlist nothing
                // starts, but the index is still consumed.
                if (pendingAutoPlay >= 0) {
                    boolean sameAsInService = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !sameAsInService) {
                        playTrack(pendingAutoPlay);
                    }
                    pendingAutoPlay = -1;
                } else {
                    if (!refreshPending) {
                        return;
                    }
                    boolean sameAsInService = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !sameAsInService) {
                        playTrack(0);
                    }
                }
                refreshPending = false;
            }
		}
	}

	private void stopRefresh() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshInProgress = false;
	}

    /**
     * Syncs the player controls with the service. They are live only while the service holds this
     * playlist; otherwise everything is reset to the idle state with the no_track title and the
     * list is redrawn.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (!audioService.hasTrack()) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setMax(audioService.getDuration());
                    boolean updatedTitleOrStatus;
                    // The service's now-playing text replaces the title unless a title view is
                    // cached and already shows real text rather than nothing or the no_track
                    // placeholder.
                    if (titleView == null) {
                        updatedTitleOrStatus = false;
                    } else {
                        if (statusText == null) {
                            updatedTitleOrStatus = false;
                        } else {
                            if (statusText.equals(getString(R.string.no_track))) {
                                updatedTitleOrStatus = false;
                            } else {
                                updatedTitleOrStatus = true;
                            }
                        }
                    }
                    if (!updatedTitleOrStatus) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Restarts the one-second progress loop while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar bar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar bar) {
                        }

                        // Only drags by the user seek, and only on this playlist; the time label
                        // follows the drag either way.
                        @Override
                        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                            if (fromUser) {
                                if (audioService != null) {
                                    if (isPlayingThisPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTime(TimeFormatter.format(progress));
                                }
                            }
                        }
                    });
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPause(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                startBlink();
                RecyclerView.Adapter adapter;
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager reads the playlist from its static current slot, so it is set before the save
     * request starts.
     */
    private void savePlaylist() {
		Intent serviceIntent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1584296693_841caf6074_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME",
                "Audioplayer_1584296693_841caf6074_playlist.json");
		Audioplayer_1584296693_841caf6074_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

    private void updatePlayPauseAndModes() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Blinking starts only once the time view is known; it is made visible at once so it does not
     * start hidden.
     */
    private void startBlink() {
        if (blinkHelper != null) {
            if (currentTimeView != null) {
                blinkHelper.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Applies PlaylistManager results. LOADED and EXPANDED adopt the manager's playlist with the
	 * saved modes, sync it into the service, bind it to the list and refresh the indicators;
	 * LOADED also saves it again. NOT_LOADED falls back to expanding, and an ERROR whose status is
	 * ERROR_EXPANDING stops the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean restarting;
                // restarting is computed before the playlist is replaced: true when the service
                // has no playlist or holds the same one as the old local playlist.
                if (audioService != null && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSameAs(playlist)))) {
                    restarting = true;
                } else {
                    restarting = false;
                }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist pl = Audioplayer_1584296693_841caf6074_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    applyPlaylist(playlist);
                    bindPlaylistToList();
                    updatePlayPauseAndModes();
                    savePlaylist();
                    // In that case the service gets the new playlist again after applyPlaylist and
                    // its retry counter is reset.
                    if (restarting) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkHelper != null) {
                                blinkHelper.stop();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean restarting;
                if (audioService != null && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSameAs(playlist)))) {
                    restarting = true;
                } else {
                    restarting = false;
                }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist pl = Audioplayer_1584296693_841caf6074_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    applyPlaylist(playlist);
                    bindPlaylistToList();
                    updatePlayPauseAndModes();
                    if (restarting) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefresh();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296693_841caf6074.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf throws IllegalArgumentException for a status name outside
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
		}
	}

    /**
     * Receives the outcome broadcasts of SetRingtoneService; neither action changes the activity.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Maps AudioService broadcasts onto the controls; every broadcast is ignored unless the
     * service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(value);
                switch (state) {
                    // Preparing shows the pause button, blinks the time and zeroes progress;
                    // Stopped resets progress, shows play, blinks and clears a real title; Paused
                    // shows play and stops blinking; Playing refreshes all controls, which also
                    // restarts the progress loop.
                    case Preparing:
					    if (audioService != null) {
					        setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        startBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPause(false);
                        startBlink();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Paused:
                        updatePlayPause(false);
                        if (blinkHelper != null) {
                            blinkHelper.stop();
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPause(true);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after any state change so row state indicators follow
                // playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows the no_track placeholder. A real text arriving while the
                // service is stopped and a real title is shown clears the title instead.
                final String value = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                String text;
                if (value == null || value.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    // Clear the title when playback is stopped and a track title is shown.
                    boolean clear;
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                clear = true;
                            } else {
                                clear = false;
                            }
                        } else {
                            clear = false;
                        }
                    } else {
                        clear = false;
                    }
                    if (clear) {
                        text = "";
                    } else {
                        text = value;
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // Errors replace the track title with the message.
                String msg = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records for each track with the files on disk and with
     * playback, and returns whether any record changed so the list can be redrawn. The loops stop
     * early once the task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1584296693_841caf6074 owner;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = owner.playlist;
            boolean needUpdate = false;
            if (playlist != null && owner.cacheService != null) {
                boolean keepCached = CacheSettings.isReadable();
                boolean autoDownload = CacheSettings.isWritable();
                if (owner.audioService != null) {
                    // Without the service holding this playlist, currentItem is the empty item,
                    // and isActive keeps any track from being treated as current.
                    boolean isActive = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem currentItem = isActive ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (owner.cacheService.isTracked(uri)) {
                                CacheItem itemInfo = owner.cacheService.getCacheItem(uri);
                                // An available record whose file is missing, or when cached files
                                // may not be read, becomes unavailable; a DOWNLOADED record that
                                // is not available becomes available if its file exists, otherwise
                                // it is reset to NONE.
                                if (itemInfo.available) {
                                    boolean hasFile = keepCached && owner.hasCachedFile(itemInfo.fileName);
                                    if (!hasFile) {
                                        owner.cacheService.setAvailable(uri, false);
                                        needUpdate = true;
                                    }
                                } else if (itemInfo.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = keepCached && owner.hasCachedFile(itemInfo.fileName);
                                    if (hasFile) {
                                        owner.cacheService.setAvailable(uri, true);
                                    } else {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    needUpdate = true;
                                }
                                CacheItem.CacheState state = itemInfo.state;
                                // With auto-download on, queued remote tracks that are not live
                                // streams start downloading; a PLAYING or STREAMING mark on any
                                // track other than the active current one becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        owner.cacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isActive || !isCurrent)) {
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while playing, PAUSED
                            // while paused, and is left as it is in any other state.
                            if (isActive && isCurrent) {
                                CacheItem.CacheState state;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                owner.cacheService.setStatus(uri, state);
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without the service only file availability is reconciled; playback marks are
                    // left untouched.
                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (owner.cacheService.isTracked(uri)) {
                                CacheItem itemInfo = owner.cacheService.getCacheItem(uri);
                                if (itemInfo.available) {
                                    if (keepCached && owner.hasCachedFile(itemInfo.fileName)) {
                                        continue;
                                    }
                                    owner.cacheService.setAvailable(uri, false);
                                } else {
                                    if (itemInfo.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && owner.hasCachedFile(itemInfo.fileName)) {
                                        owner.cacheService.setAvailable(uri, true);
                                    } else {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                needUpdate = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            // Returned as a Boolean object that onPostExecute casts back.
            return needUpdate;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the task was not cancelled and a record changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean needUpdate = (Boolean) result;
            if (!isCancelled() && needUpdate && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
