/*
 * Plays a list of audio tracks through a bound AudioService and mirrors the service's state in a
 * track list and a control bar. onCreate builds the playlist from resource arrays, or, when it is
 * expandable, asks the playlist manager service to load or expand it. That result comes back as a
 * local broadcast, and PlaylistManagerReceiver hands it on to the service. onStart binds the
 * service and registers the receivers, and onStop saves, unbinds and unregisters them. Context
 * menu selections set sound types, share, show track info or manage cached downloads, and shuffle
 * and repeat modes persist in preferences.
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

/**
 * Audio player activity that shows a playlist and controls its playback
 * through the audio service.
 */

public class Audioplayer_1584295853_97a78f0965 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the "material"
     * parent can be reached from here.
     */
    private static AndromoActivity.ActivityHelper materialChecker = new AndromoActivity.ActivityHelper();


    /**
     * Seeds the ringtone, notification, alarm, share and share-menu flags below. Those flags
     * decide which entries onCreateItemContextMenu adds and whether onCreateOptionsMenu keeps the
     * share action.
     */
    private static boolean defaultEnabled = true;

    /**
     * -1 until onCreate fills it from AppInfo.getAppNameResId. It is passed to AppInfo.getAppName for the
     * share fallback text.
     */
    int appNameResId = -1;
    /**
     * Set by onToolbarSwatchReady from its first colour when that is not -1, and painted as the
     * background of the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved and
     * restored with the instance state. Several places compare it with the no_track string to
     * decide whether the visible title still needs a real track name.
     */
    private String statusText;

    /**
     * The playlist containing the audio items that can be played and managed
     */
    private Playlist playlist;

    /**
     * Set while the activity is retaining its instance for a configuration change
     */
    private boolean configChanging;

    /**
     * The audio player that will play the audio items
     */
    private AudioService audioService;

    /**
     * Set when the audio service is bound
     */
    private boolean serviceBound;

    /**
     * Set while binding a service
     */
    private boolean serviceBinding;

    /**
     * Non-null only while cacheConnection is connected. Cache actions in onContextItemSelected
     * call it directly when present, and otherwise start AudioCacheService with an intent carrying
     * the same request.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Scroll state of the playlist; saveListPosition reads the first fully visible row from it and
     * restoreListPosition scrolls back to the stored row.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Async task to update disk cache items with comparing the list items.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Set to null in cacheConnection's onServiceDisconnected.
     */
    private MetadataTask cacheLoadTask;

    /**
     * Both colours start equal and are recomputed by applyThemeColors. activeColor tints the play,
     * pause, previous and next buttons, the time and title texts, and an indicator whose mode is
     * on. inactiveColor tints the shuffle and repeat indicators while their mode is off.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * The view containing the track info, if being shown
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. onSaveInstanceState reads it from the live scroll
     * view, and onPrepareDialog scrolls back to it after filling the description. Each newly
     * prepared stream info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo text fields feed dialog 2 in onPrepareDialog, where a null or empty value
     * hides that section's heading, divider line and text together. All six are saved and restored
     * with the instance state so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being fetched for progress dialog 3. onPrepareDialog reads it to
     * start the fetch, and a restored non-null value marks info as pending in onCreate.
     * Cancelling, finishing or failing the fetch clears it.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task, kept so that cancelling progress dialog 3 or destroying the
     * activity can cancel it with interruption.
     */
    TrackInfoTask infoTask;
    /**
     * True while dialog 2 should show track info. It is set just before showDialog(2), cleared by
     * the dialog's OK button or by cancelling, and saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * URI of the last stream whose status page failed with ERROR_BAD_PAGE or ERROR_NOT_SERVER.
     * isNewHtml returns false for it, so asking for that stream's info again shows basic info
     * without a new fetch until DismissRunnable clears it. volatile makes a write from one thread
     * visible to later reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Result of Playlist.isExpandable on the track type and file arrays. When true, the playlist
     * goes through the playlist manager (load, expand, save) instead of being built directly, and
     * the refresh action is offered. It is restored from state because the manager may still be
     * busy on recreation.
     */
    private boolean playlistExpandable;

    // Menu item/actions
    private MenuItem refreshItem;
    /**
     * When true, onCreateOptionsMenu keeps the refresh item and remembers it in refreshItem;
     * otherwise the item is removed from the menu.
     */
    private boolean refreshNeeded;
    /**
     * Records a spinner request made while refreshItem was still null, so onCreateOptionsMenu can
     * start the spinner once the item exists; saved across recreation.
     */
    private boolean progressWhenReady;

    // Playlist UI elements
    protected RecyclerView playlistView;

    // Player controls
    private ImageButton pauseButton;
    /**
     * Control views are found lazily after the controls stub is inflated and then reused; each
     * lookup tolerates a layout without the view.
     */
    private ImageButton playButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Its maximum is the service's duration and its progress uses the same units as
     * getCurrentPosition. onStop clears the field, and refreshPlayerUi looks it up again each time
     * it runs.
     */
    private SeekBar seekBar;

    /**
     * Overwritten from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused, so a new mode message replaces the text of the one on screen instead of
     * queueing another toast.
     */
    private Toast toast = null;

    /**
     * When set, the first point where both the playlist and the service exist plays track 0 and
     * clears the flag.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the AutoPlayTrack launch extra, or -1. Whichever of onServiceConnected and
     * refreshPlaylistView first has both playlist and service plays it once and resets it to -1,
     * so the track is not replayed.
     */
    private int autoPlayTrack = -1;

    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean alarmEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuVisible = defaultEnabled;

    /**
     * Request code for the system write-settings screen; onActivityResult matches on it.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Menu type (1 ringtone, 2 notification, 3 alarm) and playlist position waiting for a
     * permission answer; -1 in both means nothing is pending. They survive the round trip to the
     * settings screen or permission prompt and are cleared on every answer.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;

    /**
     * Display rotation read once in onCreate; stays -1 if no default display is returned.
     */
    private int rotation = -1;

    /**
     * Next visibility the blink tick applies; each tick flips it.
     */
    private boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity, which is the main thread. Runnables
     * posted from metadata callbacks therefore touch dialogs and views on it.
     */
    private final Handler handler = new Handler();

    /**
     * Local broadcasts only reach receivers in this app process; all three receivers below are
     * registered through it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null only between onStart and onStop; the null checks in onStart
     * prevent a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Connection to the audio service that plays the tracks.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Runs once the bind completes. It adopts the service reference and redraws the controls.
        // It then reconciles the playlists before consuming any pending auto-play, because
        // playTrack hands this activity's playlist to the service.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef may give null, so each later use of audioService below checks it.
            audioService = (AudioService) binder.serviceRef.get();

            serviceBound = true;

            // Drawn before reconciling, so the controls first reflect whatever the service is
            // already doing.
            refreshPlayerUi();

            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                // If the player has an active playlist, make sure it is same as the incoming one
                Playlist servicePl = audioService.getPlaylist();
                // The service already holds a non-empty playlist. If it is the same playlist, the
                // activity adopts the service's object so both share the current index and order.
                // If it is a different one, it is left playing untouched.
                if (servicePl != null && servicePl.size() != 0) {
                    if (playlist.isSameAs(servicePl)) {
                        // Current playlist is playing, so use the player's copy
                        playlist = servicePl;
                        // Every hand-over of a playlist to the service in this class resets
                        // retryCount, and most hand-overs also clear the auto-play flag.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);

                        // The adapter is switched to the adopted object so the rows are drawn from
                        // the same playlist the service advances.
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePl);
                        }
                    }
                } else {
                    // Player has no playlist
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack wins over autoPlayPending. For example, a launch extra
                // of 3 plays index 3 and clears both flags, while a pending flag alone plays index
                // 0. Unlike refreshPlaylistView, this path plays without checking whether the
                // service is already playing.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Mode icons are redrawn last because getShuffleMode and getRepeatMode can fall back
            // to the playlist or service just settled above.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /**
     * Connection to the audio cache service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // Selects the shared cache file first, then merges this activity's own cache file into
            // it.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeFile("Audioplayer_1584295853_97a78f0965_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheLoadTask = null;
        }
    };

    /**
     * The blinker blinks the current time while the player is paused.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick flips the current-time text between visible and invisible; with no time view
        // the tick does nothing and blinkVisible keeps its value.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * The progress updater handles updating the progress UI as the player plays.
     */
    private Runnable progressUpdater = new Runnable() {
        // Refreshes the seek bar and time text by reposting itself after 1000 ms only while the
        // service reports playing, so it ends on its own when playback pauses or stops;
        // refreshPlayerUi posts it again. A position of -1 shows 0:00, and the bar clamps the -1
        // progress to its minimum.
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Title and type reported to analytics for this screen.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584295853_97a78f0965_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Gets the analytics event name for this activity.
     *
     * @return the analytics event name
     */
    private static String getEventName() {
        // Gives "audio_event": the type name lower-cased with a suffix.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Parent class names come from a resource array rather than being computed here.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Delegates to the shared helper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return materialChecker.isReachable(this, "material");
    }

    /**
     * Inflates the controls, wires the buttons and list, and restores saved state. It then either
     * builds the playlist directly or asks the playlist manager for it. The controls must exist
     * before the buttons are looked up, and state must be restored before the load so the max age
     * can see pending track info.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1584295853_97a78f0965_activity_title);

        // Inflate media controls
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 leaves the inflated layout's own root id in place.
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The buttons live in the inflated controls, so they can only be found after the stub
        // above has been inflated.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The recycler shows the list of audio files, one row per audio item.
        playlistView = (RecyclerView)findViewById(R.id.recycler);
        // Declares that adapter changes never change the RecyclerView's own size, letting it skip
        // re-measuring itself on updates.
        playlistView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        boolean trackInfoPending;
        // Keys read here must match those written in onSaveInstanceState; missing keys give false,
        // null or 0.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means an info fetch was still running, which counts as pending track
            // info for the load age below.
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored title is put back on screen before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent data = getIntent();
        // Only a fresh launch reads AutoPlayTrack. A recreated activity skips it so the track is
        // not started again after a rotation.
        if (data != null && savedInstanceState == null) {
            autoPlayTrack = data.getIntExtra("AutoPlayTrack", -1);
            data.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle, this activity starts the work itself. When a load or expansion
        // is already running, its broadcast will deliver the playlist, so only the flags and the
        // spinner are restored.
        if (!Audioplayer_1584295853_97a78f0965_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1584295853_97a78f0965_track_types,
                    R.array.Audioplayer_1584295853_97a78f0965_track_files);
            if (playlistExpandable) {
                // Load the saved expanded playlist; a fresh one is accepted after a configuration change
                refreshNeeded = true;

                // Example: with no track info showing or pending, the age is 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day; with info showing or pending it is 0. The value reaches
                // the manager as MAX_AGE_MILLISECS.
                int maxAge = (showingTrackInfo || trackInfoPending) ? 0: 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);

            } else {
                // This playlist is not expandable, so just build it
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1584295853_97a78f0965/playlist_25";
                Playlist.PlaylistExpander loaded = expander.addTracks(this,
                        R.array.Audioplayer_1584295853_97a78f0965_track_files,
                        R.array.Audioplayer_1584295853_97a78f0965_track_titles,
                        R.array.Audioplayer_1584295853_97a78f0965_track_descriptions,
                        R.array.Audioplayer_1584295853_97a78f0965_track_types);
                loaded.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = this.getClass().getName();
                this.playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // On recreation these flags were already restored, so they are computed only on a
            // fresh launch.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1584295853_97a78f0965_track_types,
                        R.array.Audioplayer_1584295853_97a78f0965_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audioplayer_1584295853_97a78f0965_PlaylistManager.isExpanding(this)) {
                // Expanding
                startRefreshSpinner();
            }
        }


        // We want to be able to control the volume using the volume keys
        // on the device while this activity is active.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdContainerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdContainerLayout);

        // Reads the rotation of the default display, guarding against a null display.
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }

        // -1 asks applyThemeColors to take colours from the toolbar theme instead of an override.
        applyThemeColors(-1);
    }

    /**
     * Example: title "Song", album "A", artist "B" and year "1999" give "Song (A, B, 1999)", while
     * only artist "B" gives "Song (B)". A shareable URI is appended after a space, and without a
     * title the URI alone is used. A non-empty text is formatted through listening_to, and an
     * empty one gives an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Other cases: album "A" with year "1999" gives "Song (A, 1999)", and year "1999" alone
        // gives "Song (1999)". With an empty title the item's URI alone is the text, and with
        // neither title nor URI the result is an empty string.
        String text = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean albumValid = album != null && album.length() > 0;
                boolean artistValid = artist != null && artist.length() > 0;
                boolean yearValid = year != null && year.length() > 0;
                if (albumValid || artistValid || yearValid) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(name);
                    sb.append(" (");
                    if (albumValid) {
                        sb.append(album);
                        if (artistValid) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (yearValid) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (artistValid) {
                        sb.append(artist);
                        if (yearValid) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (yearValid) {
                        sb.append(year);
                    }
                    sb.append(")");
                    name = sb.toString();
                }
                // name is non-empty on this branch, so the URI always follows a separating space.
                if (item.hasShareableUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.uri;
                }
                text = name;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, restores the
     * saved scroll row, then consumes a pending auto-play. The auto-play part runs only when the
     * service is bound; otherwise onServiceConnected consumes it later.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1584295853_97a78f0965);
            playlistView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistsSame = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on a different playlist. A paused run of this same playlist, or
                // anything playing, is left alone, and either way the request is used up.
                if (audioService.isStopped() || audioService.isPaused() && !playlistsSame) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    // Nothing was requested, so the flag is left as it is.
                    return;
                }
                boolean playlistsSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistsSame) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * On return from the background, an expanded playlist is refreshed by expanding again, while a
     * saved one is reloaded if it is at most one day (86,400,000 ms) old. Other statuses, or a
     * playlist that is not expandable, leave the current list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            // Determine the expansion status for the best refresh behavior
            PlaylistStatus status = Audioplayer_1584295853_97a78f0965_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Cancels any metadata fetch and the blinker and drops the service reference; the unbinding
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        this.trackInfoItem = null;
        if (blinker != null) {
            blinker.stop();
        }

        audioService = null;
        super.onDestroy();
    }

    /**
     * Everything onCreate reads back is written here. The scroll offset is taken from the live
     * dialog only while track info is shown; otherwise no offset is stored and onCreate restores
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putString("LastBad7Html", lastBadHtml);

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", refreshNeeded);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; the next onPause
     * clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Ask the user to allow this app to modify the system settings.
     *
     * @param type Ringtone Type.
     * @param position track position.
     */
    private void requestSettingsPermission(int type, int position) {
        // The type and position are stored first, so onActivityResult can retry the request after
        // the user returns from the settings screen.
        pendingType = type;
        pendingTrack = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both dialog buttons share this listener, so it switches on the button.
                        // Only OK keeps the pending request; Cancel, any other button and
                        // dismissing the dialog clear it.
                        switch (i) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the write-settings page for this app
                                // itself.
                                intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * The grant is judged by canWriteSettings rather than by resultCode. When granted, the
     * remembered request is replayed through onTrackSelectedPermission, which next checks the
     * storage permission. When refused, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingTrack != -1) {
                        // Try to process again
                        onTrackSelectedPermission(pendingType, pendingTrack);
                    }
                } else {
                    // Cancelled permission
                    pendingType = -1;
                    pendingTrack = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode,resultCode,intent);
    }

    /**
     * One click listener serves both buttons, and a separate listener handles dismissal by back or
     * an outside touch; the caller's listeners decide what each outcome means.
     */
    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create();
        dialog.show();
    }

    /**
     * Managed dialogs: 2 shows track info and 3 is the indeterminate progress shown while that
     * info is fetched. Each is built once here, and onPrepareDialog fills or starts it on every
     * showDialog call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Kept in a field because onPrepareDialog fills this view and onSaveInstanceState
                // reads its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog also cancels the fetch and removes the dialog, so
                // the next showDialog(3) builds it afresh and starts a new fetch. Without a
                // running task nothing is done.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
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

    /**
     * Reads the player type, binds the audio service unless a bind is done or under way, registers
     * the three local receivers and draws the controls. onStop undoes these steps, so they repeat
     * on every visible start.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding blocks a second bindService between this call and onServiceConnected.
        if (!serviceBound && !serviceBinding) {
            // This lets us communicate with the player service
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Register the receiver to receive broadcast actions from the player service
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Set up a receiver to receive broadcast actions from the ringtone service
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Register the receiver to receive broadcast actions from the playlist manager
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the service connects, this shows the idle state: a disabled seek bar, 0:00 times
        // and the no_track title.
        refreshPlayerUi();
    }

    /**
     * True only when the service is bound and holds a playlist that isSameAs this one; most UI
     * updates and seeking are gated on it.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Handle player state and progress updates.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Drops every broadcast unless the service is playing this activity's playlist, then
         * updates the controls for state, position, now-playing text or error changes.
         * TRACK_CHANGED passes the filter but changes nothing here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaylistPlaying()) {
                // Disallow anything playing that isn't our current playlist
                return;
            }

            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant; valueOf
                // throws for any other string, including null.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(status);
                switch (state) {
                    case Preparing:
                        // Preparing shows the new track's text and the pause button, stops
                        // blinking and rewinds the bar and time to zero.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // refreshPlayerUi also sets the duration as the bar's maximum and restarts
                        // the progress updater.
                        refreshPlayerUi();

                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        // Paused is the only state that starts the blinker; every other state
                        // stops it.
                        updatePlayButtons(false);

                        // Show the playlist is paused by blinking the time
                        startBlinking();
                        break;
                    case Stopped:
                        // The field may have been cleared by onStop, so the view is looked up
                        // again before resetting it.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayButtons(false);
                        stopBlinking();

                        // A real track title is cleared on stop, but the no_track text stays.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they match the service's state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows no_track. A non-empty text while the service is
                // stopped and a real title is showing becomes an empty title, as in the Stopped
                // state.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // The error text replaces the title only when the broadcast carries one.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Handles the playlist manager's results. LOADED and EXPANDED both adopt the manager's current
     * playlist, and LOADED also saves it back. NOT_LOADED starts an expansion instead, and an
     * ERROR with status ERROR_EXPANDING stops the refresh spinner; PLAYLIST_SAVED is received but
     * ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: true when the service is bound and
                // holds either no playlist or the one this activity showed until now. It is false
                // whenever audioService is null, so the later setPlaylist call never meets a null
                // service.
                boolean playlistsSame = audioService == null ? false :
                        audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist);
                boolean needsPlaying = playlistsSame;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1584295853_97a78f0965_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The loaded playlist carries whatever modes it was saved with, so the user's
                    // current preferences are applied over them.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // Writes the adopted playlist back through the manager.
                    savePlaylist();

                    if (needsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    refreshPlayerUi();

                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED but without savePlaylist, because the expand
                // request already asked the manager to save after expanding. The spinner stops
                // whether or not a playlist came back.
                boolean playlistsSame = audioService == null ? false :
                        audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist);
                boolean needsPlaying = playlistsSame;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1584295853_97a78f0965_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();

                    if (needsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshSpinner();

            } else if (!"com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra must hold an exact PlaylistStatus name; valueOf throws for
                    // other text.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hand the given playlist to the audio service, keeping the service's
     * current track and state when it plays the same playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing when either side is missing. When the service's playlist differs from this
        // activity's and is not the same list as newPlaylist, it returns without handing anything
        // over, so playback of another playlist is untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it points at the item the service is playing.
                    // Otherwise the playing item is looked up in newPlaylist, first by identity
                    // and then by URI; for example, an item found only by URI at row 4 makes 4 the
                    // new index. No playing item or no match gives -1, which isValidIndex rejects,
                    // so the index stays as it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state before the hand-over,
                // including when the service held the activity's current playlist.
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service has no playlist yet; retryCount is reset on every
            // hand-over.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Change the player repeat mode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Applies the mode to the service and the activity's playlist, redraws the icon and
        // persists it under REPEAT_MODE with a synchronous commit. The message is shown only if it
        // is non-empty, and menu callers pass null for no toast.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences sharedPrefs = getAudioPreferences();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Change the player shuffle mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Shuffles the activity's playlist, then shuffles the service's only when its order
        // differs from the activity's or there is no activity playlist, so a list already sharing
        // that order is not reshuffled. Switching to SEQUENTIAL only changes the mode fields and
        // reorders neither list here.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ?
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences sharedPrefs = getAudioPreferences();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * readSavedShuffleMode returns SEQUENTIAL as its default whenever preferences exist. The
     * playlist, service and SEQUENTIAL fallbacks are therefore reached only when
     * getAudioPreferences returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Same order as getShuffleMode: saved preference (default OFF), then playlist, then service,
     * then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * valueOf throws if the stored text is not an exact ShuffleMode constant name.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences sharedPrefs = getAudioPreferences();
        Playlist.ShuffleMode shuffleMode = sharedPrefs != null ?
                Playlist.ShuffleMode.valueOf(sharedPrefs.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
        return shuffleMode;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences sharedPrefs = getAudioPreferences();
        Playlist.RepeatMode repeatMode = sharedPrefs != null ?
                Playlist.RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name())) : null;
        return repeatMode;
    }

    /**
     * Null or empty messages are ignored; the single toast is created on first use with empty text
     * and then reused.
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
     * SHUFFLE only retints whatever drawable is showing; SEQUENTIAL and any other value restore
     * the shuffle drawable in the inactive colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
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
     * ONE_TRACK switches to the repeat-one drawable, so ALL_TRACKS and OFF both set the plain
     * repeat drawable again.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case OFF:
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Reads the modes through the getters, so a saved preference wins over the playlist's own
     * fields.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The playlist is not put in the intent. It is handed over by setCurrentPlaylist before the
     * service starts, and the intent carries only the target file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1584295853_97a78f0965_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584295853_97a78f0965_playlist.json");
        Audioplayer_1584295853_97a78f0965_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the saved playlist file; the answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED and is handled in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1584295853_97a78f0965_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584295853_97a78f0965_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds an expander with only the id, origin, modes and owner and installs it as the
     * manager's current playlist. It then asks for expansion with the resource arrays as fallback
     * and saving after expanding set, using the application context. The spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584295853_97a78f0965.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1584295853_97a78f0965_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584295853_97a78f0965/playlist_25";
        expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = this.getClass().getName();

        Audioplayer_1584295853_97a78f0965_PlaylistManager.setCurrentPlaylist(expander.build());

        // Provide fallback to obtain unexpanded playlist
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1584295853_97a78f0965_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1584295853_97a78f0965_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1584295853_97a78f0965_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1584295853_97a78f0965_track_types);

        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584295853_97a78f0965_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Saves the list scroll row and the playlist's state and index each time the activity leaves
     * the foreground, and clears the configuration-change mark.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        configChanging = false;
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds, unregisters the receivers and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1584295853_97a78f0965_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind service in order to cleanup
        if (serviceBound || serviceBinding) {
            // A bind still in progress is unbound too, because bindService already registered the
            // connection.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached title view and seek bar are dropped so later updates look them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the content ad into the same container when the base activity reports a delayed ad
     * load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * With the refresh item present, its action view is expanded as a spinner; otherwise the
     * request is parked in progressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clearing progressWhenReady also drops a spinner request that was still waiting for the menu.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Update the player controls to match the current player state.
     */
    private void refreshPlayerUi() {
        // Looked up afresh on each call, so this works after onStop cleared the field. Without a
        // seek bar nothing else is updated.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Idle state whenever the service is absent or playing another playlist: every control
            // shows that nothing is playing.
            if (audioService == null || !isCurrentPlaylistPlaying()) {
                // Disabled until something is playing
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                // Example: position 65000 with duration 180000 sets the bar to 65000 of a maximum
                // 180000, and both values are shown through TimeFormatter. A position or duration
                // of -1 shows 0:00 instead.
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached or
                    // the title is unset or still says no_track, so an error message already
                    // showing is kept.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // The progress updater is restarted only while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only allow seek request when on the correct playlist
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int position,
                                                  boolean fromUser) {
                        // Only user drags seek, and only while this playlist is the service's; the
                        // time text follows the thumb even when no seek is sent.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(position);
                                }
                                setCurrentTimeText(TimeFormatter.format(position));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Shows pause while playing and play otherwise.
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Save list position.
     */
    private void saveListPosition() {
        // Stores the first fully visible row, or 0 when none is fully visible (-1), plus the
        // playlist's state name and current index, in this activity's own preferences file. commit
        // writes synchronously.
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        int position = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", position);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Restore the saved list position.
     */
    private void restoreListPosition() {
        // Scrolls back to the row saved by saveListPosition, or to 0 when none was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Whether the cached file with the given name exists.
     */
    private boolean isCachedFileAvailable(String filename) {
        // False without a bound cache service or with a null or empty name; otherwise checks for a
        // file at the path the cache service gives.
        return cacheService != null && filename != null && filename.length() > 0
                && new File(cacheService.getFilePath(filename)).exists();
    }

    /**
     * Start playing the track at the given position of the playlist.
     */
    private void playTrack(int position) {
        // Moves the activity's playlist to the position first, then fetches the item from the
        // adapter. With no adapter or no item there, nothing is sent to the service.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter =(PlaylistAdapter)playlistView.getAdapter();
        AudioItem item = adapter != null ?
                (AudioItem)adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                // The activity's playlist is handed over before the play action, so the service
                // resolves TRACK_INDEX against it.
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);

                startService(intent);

                // Cleared so setTrackTitle looks the title view up again.
                trackTitleView = null;
                // Without a binding, the same intent is bound and onServiceConnected redraws the
                // controls; with one, they are redrawn now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * False for null and for the URI remembered in lastBadHtml, true for anything else.
     */
    private boolean isNewHtml(String html) {
        return html != null &&
                !html.equals(lastBadHtml);
    }

    /**
     * Clears the fetch state at once, then on the handler's thread replaces progress dialog 3 with
     * a filled dialog 2 scrolled to the top.
     */
    private void prepareTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        this.infoTask = null;
        this.trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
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
     * Example: item "Station" with metadata title "Song" gives "Station", two line separators,
     * then "Song"; an empty metadata title leaves just "Station". The stream block lists status
     * (non-zero means online), current and unique listeners, peak, maximum and bitrate, one per
     * line. Artist, album and year are always blanked here.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            trackInfoTitle = metadata.getTitle().length() > 0 ?
                    item.title + newLine + newLine + metadata.getTitle() :
                    item.title;
            shoutcast = ""
                + (metadata.status != 0 ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline)) + newLine
                + getString(R.string.metadata_current_listeners,
                metadata.currentListeners, metadata.uniqueListeners) + newLine
                + getString(R.string.metadata_peak_listeners,
                metadata.peakListeners) + newLine
                + getString(R.string.metadata_max_listeners,
                metadata.maxListeners) + newLine
                + getString(R.string.metadata_bitrate,
                metadata.bitrate);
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

    /**
     * The text is stored even when no title view exists yet, so refreshPlayerUi and the receivers
     * can compare against it.
     */
    private void setTrackTitle(String trackText) {
        this.statusText = trackText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTimeText(String trackText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(trackText);
        }
    }

    /**
     * An override of -1 takes the primary text colour of the toolbar theme; any other value is
     * used as is. The inactive colour is the theme's secondary text colour derived from the active
     * one, and equals the active one when no toolbar theme resolves. With -1 and a theme id of 0,
     * the previous active colour stays.
     */
    private void applyThemeColors(int overrideColor) {
        // Apply all the colors
        if (overrideColor == -1) {
            int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
            }
        } else {
            activeColor = overrideColor;
        }

        inactiveColor = activeColor;
        int toolbarThemeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), activeColor);
        }

        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }

        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }

        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            // The indicators start in the inactive colour; updateShuffleIcon and updateRepeatIcon
            // switch them to the active colour when a mode is on.
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * The blinker starts regardless of the view; its tick does nothing while currentTimeView is
     * null.
     */
    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Needs the time view, and always leaves it visible so a stop during the hidden phase does not
     * leave the time blank.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE reports none, which
     * hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType()
                != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Build.VERSION_CODES.M and later need the user-granted write-settings permission, which
     * Settings.System.canWrite reports.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            // No special permission is needed before Marshmallow
            return true;
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps sound types 1, 2 and 4 to their names; any other value throws IllegalArgumentException.
     * Menu type 3 (alarm) arrives here as sound type 4.
     */
    private String getSoundTypeName(int soundType) {
        int id = 0;
        switch (soundType) {
        case 1:
            id = R.string.ringtone;
            break;
        case 2:
            id = R.string.notification_sound;
            break;
        case 4:
            id = R.string.alarm_sound;
            break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(id);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and a ringtone has a telephony-capable device. The first
     * failure shows a long toast and starts nothing; otherwise SetRingtoneService gets the item,
     * the playlist folder and the sound type.
     */
    private void launchSetRingtoneService(int position, int soundType) {
        if (!isExternalStorageMounted()) {
            String name = getSoundTypeName(soundType);
            int errorId = R.string.unable_to_set_no_external_storage;
            Toast.makeText(this, getString(errorId, name), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
        } else {
            int errorId = R.string.error_no_playlist;
            Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
            return;
        }

        if (item != null) {
            Intent intent;
            if (item.type.isLiveStream()) {
                int errorId = R.string.unable_to_set_live_stream;
                String name = getSoundTypeName(soundType);
                Toast.makeText(this, getString(errorId, name), Toast.LENGTH_LONG).show();
            } else if (!hasTelephony() && soundType == 1) {
                int errorId = R.string.unable_to_set_ringtone_on_wifi;
                Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(intent);
            }
        } else {
            int errorId = R.string.error_could_not_get_selected_item;
            Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without storage permission, the request uses the menu type (1 to 3) as its request code so
     * onRequestPermissionsResult knows which sound to set; a rationale dialog comes first when the
     * system asks for one. With permission, the service starts at once (menu type 3 becoming sound
     * type 4) and the pending request is cleared.
     */
    private void onTrackSelectedPermission(final int type, final int position) {
        pendingType = type;
        pendingTrack = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingType = -1;
                                    pendingTrack = -1;
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1584295853_97a78f0965.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingType);
                                    break;
                                default:
                                    pendingType = -1;
                                    pendingTrack = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            switch (type) {
            case 1:
                launchSetRingtoneService(position, 1);
                break;
            case 2:
                launchSetRingtoneService(position, 2);
                break;
            case 3:
                launchSetRingtoneService(position, 4);
                break;
            default:
                break;
            }
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * The request code is the menu type from onTrackSelectedPermission. Only a first result of
     * PERMISSION_GRANTED starts the service, and an empty result array counts as refused. The
     * pending request is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchSetRingtoneService(pendingTrack, 1);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchSetRingtoneService(pendingTrack, 2);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchSetRingtoneService(pendingTrack, 4);
            }
            break;
        default:
            super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
            break;
        }
        pendingType = -1;
        pendingTrack = -1;
    }

    /**
     * Receives the metadata of a live stream.
     */
    private static class StreamInfoListener implements StreamMetadataTask.AudioItemListener {
        /**
         * Static nested class that holds the activity explicitly.
         */
        private Audioplayer_1584295853_97a78f0965 activity;
        private AudioItem item;

        public StreamInfoListener(Audioplayer_1584295853_97a78f0965 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        /**
         * prepareTrackInfo posts the dialog work to the activity's handler.
         */
        public final void onMetadata(final StreamMetadata metadata) {
            activity.prepareTrackInfo(item, metadata);
        }

        /**
         * Cancellation clears the fetch state and removes the progress dialog through the handler.
         * A bad status page or non-server answer records the URL, so the next request for that
         * stream skips fetching; other error codes change nothing here.
         */
        public final void onError(String url, int code) {
            if (code == StreamMetadataTask.ERROR_CANCELLED) {
                activity.infoTask = null;
                activity.trackInfoItem = null;

                if (activity.handler != null) {
                    activity.handler.post(new DismissRunnable(activity));
                }
            } else if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                // a bad status page is not fetched again
                activity.lastBadHtml = url;
            }
        }
    }

    /**
     * Shows the basic track info when no metadata could be read.
     */
    private static class ErrorRunnable implements Runnable {
        /**
         * Shows dialog 2 with only the item's title and description after an info fetch failed; it
         * is posted to the handler.
         */
        private Audioplayer_1584295853_97a78f0965 outerClass;
        private AudioItem item;

        public ErrorRunnable(Audioplayer_1584295853_97a78f0965 outerClass, AudioItem item) {
            this.outerClass = outerClass;
            this.item = item;
        }

        @Override
        public final void run() {
            outerClass.removeDialog(3);

            outerClass.showingTrackInfo = true;
            outerClass.trackInfoTitle = item.title;
            outerClass.trackInfoAlbum = "";
            outerClass.trackInfoArtist = "";
            outerClass.trackInfoYear = "";
            outerClass.trackInfoShoutcast = "";
            outerClass.trackInfoDescription = item.description;
            outerClass.showDialog(2);
        }
    }

    /**
     * Removes progress dialog 3 and forgets lastBadHtml, so the next request for a stream's info
     * fetches again.
     */
    private static class DismissRunnable implements Runnable {
        private Audioplayer_1584295853_97a78f0965 outerClass;

        public DismissRunnable(Audioplayer_1584295853_97a78f0965 outerClass) {
            this.outerClass = outerClass;
        }

        @Override
        public final void run() {
            outerClass.removeDialog(3);
            outerClass.lastBadHtml = null;
        }
    }

    /**
     * Receives the metadata of a local or remote audio file.
     */
    private static class MetadataListener implements TrackInfoListener {
        /**
         * Receives tags for an item that is not a live stream, from AssetMetadataTask or
         * RemoteMetadataTask.
         */
        private Audioplayer_1584295853_97a78f0965 activity;
        private AudioItem item;

        public MetadataListener(Audioplayer_1584295853_97a78f0965 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        /**
         * A null result posts ErrorRunnable for the basic view. Otherwise artist, album and year
         * come from the file's tags while title and description stay the item's, and dialog 2 is
         * shown before progress dialog 3 is removed. Nothing happens when there is no handler.
         */
        public final void onTrackInfo(TrackInfo info) {
            if (info == null) {
                if (activity.handler != null) {
                    activity.handler.post(new ErrorRunnable(activity, item));
                }
            } else if (activity.handler != null) {
                // the dialog shows this item with the tags read from its file
                activity.trackInfoTitle = item.title;
                activity.trackInfoArtist = info.artist;
                activity.trackInfoAlbum = info.album;
                activity.trackInfoYear = info.year;
                activity.trackInfoShoutcast = "";
                activity.trackInfoDescription = item.description;
                activity.showingTrackInfo = true;
                activity.showDialog(2);
                activity.removeDialog(3);
                activity.infoTask = null;
            }
        }
    }

    /**
     * Row taps with a negative position, such as RecyclerView's -1 for no position, are ignored;
     * others play the row and log a Play event.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584295853_97a78f0965");
    }

    /**
     * Each entry's group id is the action and its item id the row position, which
     * onContextItemSelected decodes. The track-info entry needs an item, and the ringtone entry
     * also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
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

    /**
     * Play hands over the activity's playlist and plays its current index (0 with no playlist).
     * Previous and next go through the service only when it plays this playlist; otherwise they
     * move the local index and redraw rows without starting playback. The mode buttons toggle
     * shuffle and cycle repeat OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584295853_97a78f0965");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                switch (getRepeatMode()) {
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
            }
        }
    }

    /**
     * The item id carries the row position and the group id the action, as set in
     * onCreateItemContextMenu. Groups 1 to 3 first need write-settings permission, 4 shares, 6
     * fetches track info, 11 to 13 and 19 manage cached files, and 14 to 18 control playback.
     * Groups 11, 14 and 15 log a Play event.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            // Set when the selection started playback, which is logged for analytics
            boolean logPlay = false;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Without write-settings permission, the request waits for the settings screen
                    // and resumes in onActivityResult.
                    if (canWriteSettings()) {
                        onTrackSelectedPermission(1, position);
                    } else {
                        requestSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        onTrackSelectedPermission(2, position);
                    } else {
                        requestSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        onTrackSelectedPermission(3, position);
                    } else {
                        requestSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);
                            // An item without title or URI gives empty text, so the app name is
                            // shared instead.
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
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item must be set before showDialog(3), because onPrepareDialog reads
                        // it to start the fetch.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(position);
                    // Only remote items that are not live streams are downloaded.
                    boolean cacheable = cacheItem != null &&
                        cacheItem.isRemote() && !cacheItem.type.isLiveStream();
                    if (cacheable) {
                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        // getService with an equal intent and the same code returns the existing
                        // PendingIntent with its old extras, and the track index lives only in the
                        // extras.
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = cacheItem.title;
                        // Handed to the cache service with the download, it carries the track
                        // index, playlist id, the manager's action prefix and the title, plus a
                        // PendingIntent asking the manager to load the saved playlist file.
                        Intent autoPlayIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null,
                                this, AudioService.class);
                        autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", playlist.id);
                        }
                        autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1584295853_97a78f0965_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                        }

                        // Also prepare a request to load the playlist
                        Intent loadPlaylistIntent = Audioplayer_1584295853_97a78f0965_PlaylistManager
                                .createLoadIntent(this, "Audioplayer_1584295853_97a78f0965_playlist.json");
                        autoPlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(),
                                loadPlaylistIntent, 0));

                        PendingIntent autoPlayPendingIntent =
                                PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
                        if (autoPlayPendingIntent != null) {
                            // With a bound cache service the download is requested directly;
                            // otherwise a DOWNLOAD intent carries the URI, the auto-play flag and
                            // the PendingIntent.
                            if (cacheService != null) {
                                String from = cacheItem.uri;
                                cacheService.download(from,
                                        false, true,
                                        autoPlayPendingIntent);
                            } else {
                                Intent service = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                String from = cacheItem.uri;
                                service.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", from);
                                service.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                service.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT",
                                        autoPlayPendingIntent);
                                startService(service);
                            }
                            logPlay = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(position);
                    boolean cacheable = cacheItem != null &&
                        cacheItem.isRemote() && !cacheItem.type.isLiveStream();
                    if (cacheable) {
                        Intent service;
                        if (cacheService != null) {
                            String from = cacheItem.uri;
                            cacheService.downloadFile(from);
                        } else {
                            service = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            String from = cacheItem.uri;
                            service.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", from);
                            service.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                            startService(service);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; there is no intent fallback for it.
                if (playlist != null && cacheService != null) {
                    final AudioItem cacheItem = playlist.getItem(position);
                    if (cacheItem != null) {
                        String from = cacheItem.uri;
                        cacheService.cancelDownload(from);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                logPlay = true;
                break;
            case 16:
                // Pause and stop act only on the row that is the service's current track in this
                // playlist, and reset retries and auto-play first.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    final Intent service;
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);

                    service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    final Intent service;
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);

                    service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                break;
            case 18:
                // Example: restarting the playing row seeks the service to 0 and zeroes that URI's
                // saved progress. For any other row only the saved progress is zeroed, which needs
                // the cache service. The rows are redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean playlistsSame = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    boolean updateListView = false;
                    if (playlistsSame) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);

                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(position), 0);
                        }

                        updateListView = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(position), 0);
                            updateListView = true;
                        }
                    }
                    if (updateListView) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem collectionItem = playlist.getItem(position);
                    if (collectionItem != null) {
                        Intent service;
                        if (cacheService != null) {
                            String from = collectionItem.uri;
                            cacheService.deleteCachedFile(from);
                        } else {
                            service = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            String from = collectionItem.uri;
                            service.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", from);
                            startService(service);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            if (logPlay) {
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584295853_97a78f0965");
            }
            // Handled groups consume the selection; -1 and unknown groups go to the superclass.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Synchronizes the cache states of the playlist items with the cached files
     * and the player state.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by whoever starts the task; doInBackground dereferences it without a check.
         */
        Audioplayer_1584295853_97a78f0965 activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Walks the playlist until cancelled and reconciles each tracked cache entry with the
         * files on disk and the player. It returns true if any entry changed, so onPostExecute
         * redraws, and does nothing without a playlist or cache service.
         */
        @Override
        protected final Object doInBackground(Object[] o) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean enableCaching = CacheSettings.isReadable();
                boolean allowQueuing = CacheSettings.isWritable();

                // With a service, the item it is playing (or an empty item when it plays another
                // playlist) also decides the playing states.
                if (activity.audioService != null) {
                    boolean playlistsSame = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingItem = playlistsSame ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int position = 0; position < count && !isCancelled(); position++) {
                        AudioItem item = activity.playlist.getItem(position);

                        if (item != null) {
                            String from = item.uri;
                            boolean itemPlaying = item.isSameAs(playingItem);

                            if (activity.cacheService.isTracked(from)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(from);

                                // An entry marked available loses the mark when caching is off or
                                // its file is gone. A DOWNLOADED entry not marked available
                                // regains it if its file exists, or drops to NONE otherwise.
                                if (cacheItem.available) {
                                    if (!(enableCaching && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setAvailable(from, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enableCaching && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setAvailable(from, true);
                                    } else {
                                        activity.cacheService.setStatus(from, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState currentState = cacheItem.state;
                                // Queue if missing
                                if (allowQueuing && currentState == CacheItem.CacheState.QUEUED) {
                                    // Queued entries are downloaded only when queuing is allowed
                                    // and the item is remote and not a live stream.
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                // Check if status playing is correct
                                } else if ((currentState == CacheItem.CacheState.PLAYING ||
                                        currentState == CacheItem.CacheState.STREAMING)
                                        && (!playlistsSame || !itemPlaying)) {
                                    // A PLAYING or STREAMING mark on any item other than the one
                                    // the service plays is corrected to STOPPED.
                                    activity.cacheService.setStatus(from, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // Update the status item to the correct status of the player
                            if (playlistsSame && itemPlaying) {
                                // The playing item becomes STREAMING or PLAYING while playing and
                                // PAUSED while paused; when neither applies, continue leaves its
                                // state alone.
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    status = activity.audioService.isStreaming() ?
                                            CacheItem.CacheState.STREAMING :
                                            CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setStatus(from, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only availability is reconciled, by the same rules as
                    // above; entries needing no change are skipped with continue.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int position = 0; position < count && !isCancelled(); position++) {
                        AudioItem item = activity.playlist.getItem(position);
                        if (item != null) {
                            String from = item.uri;

                            if (activity.cacheService.isTracked(from)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(from);
                                if (cacheItem.available) {
                                    if (enableCaching && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    // Not available - mark as streamable
                                    activity.cacheService.setAvailable(from, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (enableCaching && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setAvailable(from, true);
                                    } else {
                                        activity.cacheService.setStatus(from, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        /**
         * Redraws rows only when the task ran to completion and something changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!isCancelled() && changed && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Check the current shuffle and repeat modes before the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the repeat and shuffle submenu entries that match the current modes each time the
        // menu is about to show.
        MenuItem menuItem;
        SubMenu subMenu;

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuId = -1;
                switch (repeatMode) {
                case ALL_TRACKS:
                    menuId = R.id.repeat_mode_all;
                    break;
                case ONE_TRACK:
                    menuId = R.id.repeat_mode_single;
                    break;
                case OFF:
                default:
                    menuId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem subMenuItem = subMenu.findItem(menuId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem subMenuItem = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown, and dialog 3 starts the
     * fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2:
            // Filled only while showingTrackInfo is set and the view exists; a null or empty title
            // shows track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle :
                            getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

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

                        // The scroll is posted rather than applied at once, so it runs after the
                        // view has handled the new description; the offset is restored only when a
                        // description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
            break;
        case 3:
            // Live streams fetch their status page unless the URI is the last bad one, in which
            // case basic info is shown at once from empty metadata. Other items read tags from the
            // bundled asset or the remote file. A null item dismisses the progress dialog.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    boolean isNewHtml = isNewHtml(item.uri);
                    if (isNewHtml) {
                        this.trackInfoItem = item;
                        final StreamInfoListener listener =
                                new StreamInfoListener(this, item);
                        StreamMetadataTask task =
                                new StreamMetadataTask(listener);
                        this.infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        prepareTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    this.trackInfoItem = item;
                    final MetadataListener listener =
                            new MetadataListener(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask task =
                                new AssetMetadataTask(listener);
                        this.infoTask = task;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder, or a null playlist, uses the uri alone.
                            String path = folder != null && !"".equals(folder) ?
                                    folder + "/" + uri : uri;
                            // An openFd failure clears the fetch state and shows basic info
                            // through ErrorRunnable.
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteMetadataTask task =
                                new RemoteMetadataTask(listener);
                        this.infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new DismissRunnable(this));
                }
            }
            break;
        }
    }

    /**
     * A first colour of -1 leaves the control bar background alone. The second always goes to
     * applyThemeColors, where -1 means the theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(int color1, int color2) {
        if (color1 != -1) {
            toolbarColor = color1;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(color2);
    }

    /**
     * The share action is pinned to the toolbar when shareMenuVisible and removed otherwise. The
     * refresh item is kept only when refreshNeeded, and a spinner requested earlier starts now
     * that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = (menu.findItem(R.id.share));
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

        // The refresh action is only offered for expandable playlists
        if (refreshNeeded) {
            refreshItem = (menu.findItem(R.id.refresh));
            if (progressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Returns true for handled items; unhandled items and those marked false also go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean acknowledged;
        switch (item.getItemId()) {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            acknowledged = true;
            break;
        // The list position is saved before expanding so refreshPlaylistView can return to it when
        // the expanded playlist arrives.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584295853_97a78f0965");
            acknowledged = true;
            break;
        case R.id.repeat_mode_all:
            // Repeat entries need a playlist; without one the item falls through to the
            // superclass.
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                acknowledged = true;
            } else {
                acknowledged = false;
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                acknowledged = true;
            } else {
                acknowledged = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                acknowledged = true;
            } else {
                acknowledged = false;
            }
            break;
        case R.id.share:
            String nowPlayingText = "";
            // With a track in the service, the text is its now-playing line (unless that is the
            // no_track text) with a shareable URI appended after a space. Otherwise it is built
            // from the playlist's current item.
            if (audioService != null && audioService.hasTrack()) {
                String trackText = audioService.getNowPlayingText();
                if (trackText != null && trackText.length() > 0 &&
                   !trackText.equals(getString(R.string.no_track))) {
                    nowPlayingText = getString(R.string.listening_to, trackText);
                }
                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null && item2.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item2.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
            }
            // Empty when the prepared service offered neither text nor a shareable URI, when
            // there is no playlist or current index, or when the current item has neither title
            // nor URI. The app label is shared instead.
            if (nowPlayingText.length() == 0) {
                nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            startActivity(intent);
            acknowledged = true;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            acknowledged = false;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            acknowledged = false;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            acknowledged = true;
            break;
        default:
            acknowledged = false;
            break;
        }
        return acknowledged || super.onOptionsItemSelected(item);
    }

    /**
     * Show either the play or the pause button.
     */
    private void updatePlayButtons(boolean showPause) {
        // Can only show pause if this activity also has active controls
        boolean showingPause = showPause && isCurrentPlaylistPlaying();

        // Pause shows only when asked for and this playlist is the service's; afterwards exactly
        // one of the two buttons is visible when both exist.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Return the audio preferences.
     *
     * @return audio preferences
     */
    private SharedPreferences getAudioPreferences() {
        // A named preferences file for the shuffle and repeat modes, separate from the activity's
        // own file used for the list position; any code opening the same name sees the same
        // values.
        SharedPreferences sharedPrefs = getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", Context.MODE_PRIVATE);
        return sharedPrefs;
    }
}
