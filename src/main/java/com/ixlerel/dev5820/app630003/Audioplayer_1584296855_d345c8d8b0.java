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

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for every control-bar button and also the adapter's
 * item-click and context-menu listener, which is why refreshAdapter passes this three times to the
 * PlaylistAdapter constructor.
 */
public class Audioplayer_1584296855_d345c8d8b0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * -1 means the app-name string resource has not been looked up yet; onCreate resolves it once
     * through AppInfo, and the share paths use it as the fallback text when a track yields no
     * listening text.
     */
    int appNameResId = -1;
    /**
     * Shared seed for the five per-instance feature flags below, so every menu entry they gate
     * starts enabled.
     */
    private static boolean defaultEnabled = true;
    /**
     * One helper shared by all instances; isParentReachable asks it whether a parent activity can
     * be reached with the "material" key.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    private int toolbarSwatchColor;
    /**
     * Set to true when the framework asks for a non-configuration instance, which happens during a
     * configuration change; onPause sets it back to false.
     */
    private boolean retainingConfig;
    /**
     * Whether the track resource arrays must be expanded by the playlist manager rather than built
     * directly. It decides whether onStop saves the playlist to file and whether onRestart reloads
     * or re-expands it, and it survives recreation through the instance state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshAdapter or service connection starts track 0, provided the
     * service is not already busy with this list. Both places clear it once it has been handled;
     * onCreate starts it at false.
     */
    private boolean resumePending;
    /**
     * Extra key for the player type. Every intent built here that carries it sends 0.
     */
    private static final String ARG_PLAYER_TYPE = "com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE";
    /**
     * Together with pendingTrackIndex, remembers which sound type (the request code) and which row
     * were asked for while the permission dialogs, the system settings screen and the permission
     * callback are in progress. Both fields use -1 for nothing pending and are reset to -1 on
     * every exit from that chain.
     */
    private int pendingRequestMode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Every receiver in this class registers through this process-local manager, so only
     * broadcasts sent through LocalBroadcastManager inside the app reach them.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * One reused Toast, so that quickly toggling shuffle or repeat replaces the visible message
     * instead of queueing a new toast per tap.
     */
    private Toast toast = null;
    /**
     * Starting tints for the control bar; applyColorTheme overwrites both from the toolbar theme
     * or from the swatch text color. normalTint is used for play, pause, previous, next and the
     * text labels, and activeTint for the shuffle and repeat indicators.
     */
    private int normalTint = -536870913, activeTint = -536870913;

    /**
     * playerBound becomes true in onServiceConnected. playerBinding is set before each bindService
     * call so that onStart does not bind a second time while a bind is still in flight. onStop
     * unbinds when either flag is set and clears both.
     */
    private boolean playerBound = false;
    private boolean playerBinding = false;
    /**
     * Null until onServiceConnected delivers it, and set back to null in onDestroy; the callbacks
     * check it before each use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Filled in by cacheConnection, which also sets cacheBound; the context menu falls back to
     * starting AudioCacheService with an intent whenever this is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The text last passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the receivers compare it with the no-track string to decide whether
     * the title may be overwritten or cleared.
     */
    private String statusText;

    /**
     * These flags gate the ringtone, notification, alarm and share context-menu entries and
     * whether the toolbar share action is shown.
     */
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean alarmEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuVisible = defaultEnabled;
    /**
     * The toolbar refresh item whose action view acts as the progress indicator. It is null before
     * the menu is created or when refresh was removed from the menu; startRefreshProgress then
     * records a pending request instead.
     */
    private MenuItem refreshItem;
    /**
     * True when progress was requested before refreshItem existed; onCreateOptionsMenu replays it,
     * and it is saved in the instance state so a rotation during an expansion still shows
     * progress.
     */
    private boolean startProgressPending;
    /**
     * Whether the refresh item stays in the options menu; it is set only for expandable playlists.
     */
    private boolean refreshPending;

    /**
     * The playlist shown by the adapter. onServiceConnected may replace it with the service's own
     * instance when both are isSameAs, so that index and state changes are shared with the
     * service.
     */
    private Playlist playlist;
    /**
     * Cancelled and dropped in onStop.
     */
    private PlaylistCacheSyncTask cacheSyncTask;
    private MetadataTask cacheLoader;
    private SeekBar seekBar;

    private TextView currentTimeView, totalTimeView, trackTitleView;
    private ImageButton playButton, pauseButton;

    /**
     * Visibility used on the next blink tick; it flips after each tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run there;
     * track-info code uses it to defer dialog changes.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Each tick of the BlinkTimer toggles the current-time label, so the time blinks while
     * playback is paused; resetTimeBlink stops it and forces the label visible again.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                // Starting from false, the first tick hides the label and sets the flag to true,
                // and the second tick shows it again.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Display rotation captured in onCreate, -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Track index requested by the launching intent, or -1. Either refreshAdapter or
     * onServiceConnected consumes it and sets it back to -1, so it plays at most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Hooks read by the base activity: this is a list screen rather than a detail screen, it uses
     * a toolbar, and it leaves the window color to the base class.
     */
    @Override protected boolean isDetailActivity() { return false; }
    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Title and type reported to analytics; the title comes from the same string resource the
     * toolbar shows.
     */
    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584296855_d345c8d8b0_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set-up order: inflate and wire the control bar, prepare the list, restore saved state, read
     * the auto-play extra only on a first launch, then choose between building the playlist here
     * and asking the playlist manager. The service is not bound yet; onStart does that.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1584296855_d345c8d8b0_activity_title);

        // The control bar is a ViewStub replaced by the music_controls layout. With NO_ID as the
        // inflated id, the inflated root keeps the id declared in its own layout instead of taking
        // one from the stub.
        final ViewStub playerControlsView = (ViewStub) findViewById(R.id.music_controls);
        if (playerControlsView != null) {
            playerControlsView.setLayoutResource(R.layout.music_controls);
            playerControlsView.setInflatedId(View.NO_ID);
            final View inflated = playerControlsView.inflate();

            // If nothing was inflated the stub is hidden so that no empty space is left.
            if (inflated == null) {
                playerControlsView.setVisibility(View.GONE);
            }
        }

        // The button fields may already be set, so each is looked up only while still null; every
        // lookup result is null-checked because a layout may leave a control out.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The recycler view is used without a null check here and in several later methods, so the
        // layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // Becomes true when a track-info request was in flight when the state was saved; it makes
        // the playlist load below pass a maximum age of 0.
        boolean forceRefresh = false;
        // Restores the track-info dialog contents, the status line, the refresh flags and whether
        // the playlist is expandable after a recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            mGettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (mGettingTrackInfo != null) {
                forceRefresh = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_INFO_SCROLL_Y, 0);
            // Re-applies the saved status text at once so the title does not flash the no-track
            // text before the service connects.
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean(ACTION_INIT_READY);
            refreshPending = savedInstanceState.getBoolean(REFRESH_PENDING);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        final Intent intent = getIntent();
        // The auto-play extra is read only when there is no saved state, so rotating the screen
        // does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(ARG_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Nothing in onCreate requests a resume; only the auto-play extra can start playback after
        // creation.
        resumePending = false;

        // create/load playlist
        if (!Audioplayer_1584296855_d345c8d8b0_PlaylistManager.isLoadingOrExpanding(this)) {
            // Runs only when the playlist manager is neither loading nor expanding for this
            // screen. An expandable playlist is loaded from its saved file and the refresh item is
            // enabled.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1584296855_d345c8d8b0_track_types,
                    R.array.Audioplayer_1584296855_d345c8d8b0_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // Maximum age 86400000 ms, which is 24 × 60 × 60 × 1000, one day. It is 0 while
                // the track-info dialog is showing or a track-info request was pending.
                loadPlaylist((!showingTrackInfo && !forceRefresh) ? 86400000L : 0L);
            }
            else {
                // A playlist that needs no expansion is built synchronously from the files,
                // titles, descriptions and types arrays. It takes the same id as expandPlaylist,
                // the current shuffle and repeat modes, and the owning class name, and it goes
                // straight into the adapter.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Fixed id also used by expandPlaylist, so the directly built list and the
                // manager-built list carry the same id.
                expander.id = "Audioplayer_1584296855_d345c8d8b0/playlist_31";
                final Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_files,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_titles,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_descriptions,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_types);
                tracks.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();
                refreshAdapter();
            }
        }
        else {
            // The manager is already busy, for example after a recreation during a load. On a
            // fresh start, whether the list is expandable is worked out again here; after a
            // recreation the restored value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_types,
                        R.array.Audioplayer_1584296855_d345c8d8b0_track_files);
                refreshPending = playlistExpandable;
            }
            // Shows refresh progress only for an expansion; a plain load gives no progress.
            if (Audioplayer_1584296855_d345c8d8b0_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // load the content ad into its layout
        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Places the content ad in contentAdLayout; onDelayedAdLoad repeats this when a delayed ad
        // load is signalled.
        AdHelper.loadContentAd(this, layout);

        // The rotation is stored so later code can compare against it.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColorTheme to take the tint colors from the toolbar theme until
        // onToolbarSwatchReady supplies a color.
        applyColorTheme(-1);
    }

    /**
     * Binds to AudioService and registers the three local receivers. A receiver field that is null
     * means it is not registered, and onStop sets them back to null, so each start registers each
     * receiver exactly once.
     */
    @Override public void onStart() {
        super.onStart();

        // Re-read each start so changes made in the preferences elsewhere apply when returning.
        playerType = PodcastPreferences.getPlayerType(this);

        // playerBinding is set before bindService so a second onStart before the connection
        // arrives does not bind again.
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this,
                    AudioService.class);
            // The START action and player type 0 go to the service in the bind intent.
            intent.putExtra(ARG_PLAYER_TYPE, 0);

            // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later
            // in playerConnection.onServiceConnected.
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Playback broadcasts: state changes, now-playing text, seek position, track changes and
        // errors.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        // Results from the set-ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Load, not-loaded, save, expand and error results from this screen's playlist manager.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Usually runs before the service is connected, so it shows the idle state (disabled seek
        // bar, 0:00, no track); onServiceConnected calls it again with the real state.
        updateSeekBar();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; the base class still
     * supplies the returned object.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Saves everything the track-info dialog needs to reappear, plus the refresh and status flags
     * read back in onCreate.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A non-null pending item here makes the recreated activity force a playlist reload with
        // maximum age 0.
        if (mGettingTrackInfo != null) {
            outState.putParcelable(GETTING_TRACK_INFO, mGettingTrackInfo);
        }
        outState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing; otherwise the last
        // stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(ACTION_INIT_READY, startProgressPending);
        outState.putBoolean(REFRESH_PENDING, refreshPending);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Empty body without a super call, so nothing happens when the user leaves through Home.
     */
    @Override protected void onUserLeaveHint() {
    }

    /**
     * Reloads the content ad once the base class signals that ads may load.
     */
    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // load the content ad into its layout
        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, layout);
    }

    /**
     * -1 means no swatch color was found, so the control bar keeps its background; the text color
     * is applied in either case, and applyColorTheme treats -1 there as a request to read the
     * toolbar theme.
     */
    @Override protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarSwatchColor = color;
            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyColorTheme(textColor);
    }

    /**
     * The candidate parent activity classes come from a string-array resource.
     */
    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Asks the shared helper whether a parent is reachable, using the "material" key.
     */
    @Override protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Tear-down order: save an expandable playlist, cancel the cache sync, unbind from the
     * service, unregister the receivers, drop the cached views and close the refresh progress. The
     * matching set-up happens in onStart.
     */
    @Override public void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding, so that a save does
        // not overlap another write of the same file.
        if (playlistExpandable && !Audioplayer_1584296855_d345c8d8b0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        // cancel(true) also interrupts the background thread; doInBackground checks isCancelled
        // once per item.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Also unbinds when a bind is still in flight, since bindService was already called with
        // this connection.
        if (playerBound || playerBinding) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These two views are forgotten so they are looked up again on the next start;
        // setTrackTitle and updateSeekBar call findViewById when the fields are null.
        trackTitleView = null;
        seekBar = null;

        // Also clears a pending progress request.
        stopRefreshProgress();
    }

    /**
     * Saves the list position and the playlist's player state and current track index to the
     * activity's preferences whenever the screen loses focus.
     */
    @Override public void onPause() {
        super.onPause();

        saveScrollPosition();

        retainingConfig = false;
    }

    /**
     * Stops any metadata fetch and the blinking before the activity goes, and drops the service
     * reference, which onStop has already unbound.
     */
    @Override public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Clearing the pending item means a later save will not force a reload.
        mGettingTrackInfo = null;

        if (timeBlinker != null) {
            timeBlinker.stop();
        }

        audioService = null;

        super.onDestroy();
    }

    /**
     * On returning from the background, an expandable playlist is refreshed based on the status
     * the manager last recorded: EXPANDED is expanded again, SAVED is loaded with a one-day
     * maximum age, and any other status does nothing.
     */
    @Override protected void onRestart() {
        super.onRestart();

        // reload or expand the playlist depending on its last status
        if (playlistExpandable) {
            // Resets the ad helper before the playlist work.
            AdHelper.reset();
            final PlaylistStatus status = Audioplayer_1584296855_d345c8d8b0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Negative adapter positions, such as NO_POSITION, are ignored. Otherwise the track plays and
     * a play event is logged with the fixed category, action and screen label.
     */
    @Override public final void onItemClick(int position) {
        if (position < 0) { return; }
        playTrack(position);
        // send analytics play event
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584296855_d345c8d8b0");
    }

    /**
     * Always returns "audio_event", the lower-cased type followed by "_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Keys for the instance-state bundle. Each value is written in onSaveInstanceState and read
     * back in onCreate under the same key.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Intent extra carrying the index to auto-play on launch.
     */
    private static final String ARG_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    /**
     * These three keys hold the refresh-progress pending flag, the refresh-item flag and the
     * expandable flag.
     */
    private static final String ACTION_INIT_READY = "StartProgressWhenActionReady";
    private static final String REFRESH_PENDING = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Starts an expansion: a playlist with no tracks but with the screen's id, modes and owner is
     * placed in the manager's current-playlist slot, then the EXPAND action carries the four
     * resource array ids and the file name. The manager is asked to save after expanding, and the
     * result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584296855_d345c8d8b0_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584296855_d345c8d8b0/playlist_31";
        expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        // The manager reads this slot while expanding, so it must be set before startService.
        Audioplayer_1584296855_d345c8d8b0_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584296855_d345c8d8b0_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584296855_d345c8d8b0_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584296855_d345c8d8b0_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584296855_d345c8d8b0_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296855_d345c8d8b0_playlist.json");
        // Because of this flag the expanded list is written to the same JSON file that
        // loadPlaylist reads.
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Progress stays on until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshProgress();
    }

    /**
     * Binds the playlist to the list view, restores the saved scroll position, and then handles a
     * pending auto-play or resume. Returns at once if the recycler view is missing.
     */
    private void refreshAdapter() {
        if (recyclerView == null) { return; }

        // The first call creates the adapter with this activity as item-click, context-menu and
        // general listener; later calls only swap the playlist so scrolling state is kept.
        final RecyclerView.Adapter a = recyclerView.getAdapter();
        if (a == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584296855_d345c8d8b0));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) a;
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the row stored by saveScrollPosition, or to row 0 when none was stored.
        restoreScrollPosition();

        // optionally auto play selected track
        if ((playlist != null) && (audioService != null)) {
            // An auto-play track starts only when the service is stopped, or paused on a different
            // playlist, so a track paused in this same list is not restarted. For example, with
            // autoPlayTrack 3 and the service paused on this list, nothing plays, but
            // autoPlayTrack still becomes -1.
            if (autoPlayTrack >= 0) {
                final boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (resumePending) {
                final boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            else {
                // Nothing pending: returns without touching resumePending.
                return;
            }
            resumePending = false;
        }
    }

    private static final String ARG_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String ARG_REPEAT_MODE = "REPEAT_MODE";

    /**
     * A separate named preferences file holding the shuffle and repeat modes; the scroll position
     * goes to the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored text is the enum constant's name and defaults to SEQUENTIAL. Enum valueOf throws
     * IllegalArgumentException when the stored text matches no constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        return (prefs != null) ? Playlist.ShuffleMode.valueOf(prefs.getString(ARG_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        return (prefs != null) ? Playlist.RepeatMode.valueOf(prefs.getString(ARG_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * The saved preference wins. The fallback chain (the playlist's mode, then the service's mode,
     * then SEQUENTIAL) is used only when getSavedShuffleMode gives null. getRepeatMode below
     * follows the same order with OFF as the last default.
     */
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

    /**
     * Reads the row index stored under "listIndex", defaulting to 0, and scrolls the layout
     * manager there.
     */
    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, and, when a playlist exists, the name of its player
     * state and its current index. commit writes synchronously before onPause returns.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible (an empty list, for example), so row 0 is
            // stored.
            if (firstPos == RecyclerView.NO_POSITION) {
                firstPos = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPos);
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
     * Connection to AudioService. On connect it reconciles this screen's playlist with the
     * service's playlist, starts any pending auto-play, and brings the controls and mode icons up
     * to date.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder, and the service is taken from its serviceRef.
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            playerBound = true;

            // Now that the service is known, the controls show the real track, position and
            // duration instead of the idle state.
            updateSeekBar();

            // blink the time while the current track is paused
            if ((audioService != null) && isCurrentTrackPlaying()) {
                // Restarts blinking if the service is paused on this playlist when the activity
                // reconnects.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (timeBlinker != null) {
                        timeBlinker.start();
                    }
                }
            }

            // make sure the current playlist is associated with the audioService
            if ((playlist != null) && (audioService != null)) {
                // When the service has a non-empty playlist that isSameAs this one, the activity
                // adopts the service's instance so both share one current index and state. When
                // the service has no playlist or an empty one, this playlist is handed over
                // instead. A different non-empty list is left alone.
                final Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        // update the adapter after possibly changing the playlist
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // Playback is not started here: retries are reset and auto-play is turned off.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }

                // auto play a track if specified
                if (autoPlayTrack >= 0) {
                    // On connection the auto-play track plays without the stopped-or-paused check
                    // that refreshAdapter applies.
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePending = false;
                }
                else if (resumePending) {
                    // A pending resume starts from track 0.
                    playTrack(0);
                    resumePending = false;
                }
            }

            // initialize current shuffle and repeat modes (always after possibly switching playlists)
            updateShuffleIcon(getShuffleMode());
            // Runs after the playlist may have been replaced, because the mode fallbacks read the
            // playlist when no mode is saved.
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its last value until onDestroy.
            playerBound = false;
        }
    };

    /**
     * Stops the blink and forces the time label visible, so a blink tick cannot leave it hidden
     * after playback resumes or stops.
     */
    private void resetTimeBlink() {
        if ((timeBlinker != null) && (currentTimeView != null)) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label is looked up lazily. If the layout has no time_current view the text is dropped.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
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
     * statusText is recorded before the view lookup, so the text survives recreation even when the
     * title view is not found. playTrack and onStop null trackTitleView so the next call looks it
     * up again.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMillis. The
     * answer comes as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion from
     * the resources.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.action.LOAD", null, this, Audioplayer_1584296855_d345c8d8b0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296855_d345c8d8b0_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * The save intent carries only the file name, so the playlist to save is passed through the
     * manager's static current-playlist slot, which must be set before startService.
     */
    private void savePlaylistToFile() {
        final Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.action.SAVE", null, this, Audioplayer_1584296855_d345c8d8b0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296855_d345c8d8b0_playlist.json");
        Audioplayer_1584296855_d345c8d8b0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Marks the row as current in the playlist, then plays it only when the adapter has an item at
     * that position and the service is known. If the service is not bound yet, the same play
     * intent is also used to bind, and the seek bar update waits for onServiceConnected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // A missing adapter item or a null service makes this a no-op apart from the current-index
        // change above.
        if ((((adapter != null) ? (AudioItem) adapter.getItem(position) : null) != null) && (audioService != null)) {
            // The service always gets this screen's playlist before playing, which moves it off
            // any other list it was playing.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
            startService(intent);
            // The title view is looked up again on the next title update.
            trackTitleView = null;
            // Binding with the play intent also creates the service when it is not running;
            // playerBinding stops onStart from binding a second time.
            if (!playerBound) {
                playerBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    // hands the new playlist to the AudioService, keeping its current track where possible
    private void updateServicePlaylist(Playlist newPlaylist) {
        // With no service or no new list nothing changes. If the service has no playlist, the new
        // one is simply set.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The current-track merge below runs only when the service's list is not equal to
                // this screen's current list. Even then it goes ahead only if the service's list
                // isSameAs the new one; otherwise the service keeps playing its unrelated list
                // untouched.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // merge the AudioService's current item
                    int pos = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when the item at that index is still the
                    // item it is playing. Otherwise the playing item is found in the new list by
                    // item equality, then by uri. For example, if the playing item moved from row
                    // 2 to row 5 after an expansion, indexOf finds 5 and that becomes the new
                    // current index.
                    if ((pos == -1)
                            || !AudioItem.areSame(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // check positional match, then uri match in another position
                            pos = newPlaylist.indexOf(item);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            pos = -1;
                        }
                    }
                    // Position -1 or an out-of-range position leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // Copies the service's playback state so the rows show the right playing or paused
                // marker.
                newPlaylist.playerState = audioService.getState();
            }
            // switch to the updated playlist
            audioService.setPlaylist(newPlaylist);
            // Retries are reset each time the service gets a new list.
            audioService.retryCount = 0;
        }
    }

    /**
     * Applies the playlist manager's results to the screen. Each result refers to the playlist the
     * manager currently holds in its static slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The loaded list replaces this screen's list, is reconciled with the service, shown,
            // saved back to file with the current modes, and the controls are refreshed.
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // the service gets the new playlist when it has none or plays the old one
                final boolean wasPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));

                // preserve the repeat and shuffle mode settings
                final Playlist.RepeatMode repeat = getRepeatMode();
                // The modes are captured before the swap so that, when no mode is saved, they come
                // from the outgoing playlist rather than from the file just loaded.
                final Playlist.ShuffleMode shuffle = getShuffleMode();

                // Null means the manager holds no playlist, and the result is then ignored.
                final Playlist newPlaylist = Audioplayer_1584296855_d345c8d8b0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    // Must run after playlist is reassigned, because it compares against the
                    // field.
                    updateServicePlaylist(playlist);

                    // The adapter, scroll position and any pending auto-play follow the new list.
                    refreshAdapter();

                    // update the users repeat and shuffle preferences on the UI
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Writes the list back so the saved file carries the modes just applied.
                    savePlaylistToFile();

                    // wasPlaying was worked out against the old list, so the service is moved to
                    // the new one even when updateServicePlaylist returned early.
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    // The seek bar, times and title are refreshed for the new list.
                    updateSeekBar();

                    // blink the time while the current track is paused
                    if ((audioService != null) && isCurrentTrackPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (timeBlinker != null) {
                                timeBlinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is built again from the resource arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that nothing is saved here (expandPlaylist already
                // asked the manager to save after expanding) and the refresh progress is closed.
                final boolean wasPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));

                // preserve the repeat and shuffle mode settings
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.ShuffleMode shuffle = getShuffleMode();

                final Playlist newPlaylist = Audioplayer_1584296855_d345c8d8b0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    updateServicePlaylist(playlist);

                    refreshAdapter();

                    // update the repeat and shuffle mode settings on the UI
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // even when no items, just cancel the progress notification
                stopRefreshProgress();
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do once the playlist is saved
            }
            else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296855_d345c8d8b0.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status names a PlaylistStatus constant, and valueOf throws for any other
                // text. Only a failed expansion needs the progress indicator closed; other error
                // statuses are ignored.
                final String statusString = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
     * started; neither branch changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Connection to AudioCacheService. On connect it selects the shared cache file and merges in
     * this screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // The current file is selected first so the merge goes into it.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeFile("Audioplayer_1584296855_d345c8d8b0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // cacheBound and cacheLoader are cleared, but audioCacheService keeps its last value.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Background pass that reconciles the cache records for every playlist row with the files on
     * disk and with what the service is playing, and queues pending downloads. It returns true
     * when any record changed, so the adapter is redrawn on the main thread. All state is read
     * through activity, which must be set before execute.
     */
    final class PlaylistCacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
        Audioplayer_1584296855_d345c8d8b0 activity;

        @Override protected final Boolean doInBackground(Void... unused) {
            // Stays false when there is no playlist or no cache service.
            boolean dataChanged = false;
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                // Cache readable means downloaded files may be used; writable means queued items
                // may be downloaded now.
                final boolean cacheEnabled = CacheSettings.isReadable();
                final boolean autoQueueForDownload = CacheSettings.isWritable();
                if (activity.audioService != null) {
                    // True when the service is playing this same list; only then can a row be the
                    // playing row.
                    final boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService
                            .getPlaylist());
                    // AudioItem.empty() stands in when the service plays another list, so
                    // isSameAs() is false for every row.
                    final AudioItem currentItem = isCurrentPlaylist ? activity.audioService
                            .getCurrentItem() : (AudioItem.empty());
                    // The cancel flag is checked before each row, so cancel(true) in onStop stops
                    // the pass between rows.
                    final int len = activity.playlist.size();
                    for (int i = 0; i < len; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            // Compared with the service's current item, or with the empty item
                            // when the service plays another list.
                            final boolean isCurrentItem = item.isSameAs(currentItem);

                            // sync cache status with file availability
                            if (activity.audioCacheService.isTracked(uri)) {
                                // Only tracked uris have a record to fix.
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A record marked available is checked against its file: caching
                                // must be readable, the file name must be non-empty, and the file
                                // must exist. If any check fails, the record is marked
                                // unavailable.
                                if (cacheItem.available) {
                                    // cached, check if file still available
                                    final boolean available = cacheEnabled
                                            && (activity.audioCacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)))
                                            .exists();
                                    if (!available) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        dataChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // downloaded, check if file still available
                                    final boolean available = cacheEnabled
                                            && (activity.audioCacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)))
                                            .exists();
                                    // A downloaded record that is not yet marked available becomes
                                    // available when its file exists, or goes back to NONE when it
                                    // does not. Either way the record has changed.
                                    if (available) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    dataChanged = true;
                                }

                                // process any queued for download items
                                final CacheItem.CacheState status = cacheItem.state;
                                // A queued item is downloaded only when caching is writable and
                                // the item is remote and not a live stream; a queued local or live
                                // item stays queued.
                                if (autoQueueForDownload && (status == CacheItem.CacheState.QUEUED)) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                }
                                else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING))
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    // not the item the service plays, so mark it stopped
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // service's current row is set to STOPPED.
                                    dataChanged = true;
                                }
                            }

                            // If this is the AudioService playlist and current item,
                            // update the CacheItem status to STREAMING/PLAYING/PAUSED.
                            if (isCurrentPlaylist && isCurrentItem) {
                                // The current row's status follows the service even when its uri
                                // has no record yet. A stopped service leaves it unchanged;
                                // playing sets STREAMING or PLAYING, and paused sets PAUSED.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    dataChanged = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service only the file checks run; play states and queued downloads
                    // are left for a later pass.
                    final int len = activity.playlist.size();
                    for (int i = 0; i < len; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;

                            // sync cache status with file availability
                            if (activity.audioCacheService.isTracked(uri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.available) {
                                    // cached, check if file still available
                                    final boolean available = cacheEnabled
                                            && (activity.audioCacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)))
                                            .exists();
                                    if (!available) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        dataChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // downloaded, check if file still available
                                    final boolean available = cacheEnabled
                                            && (activity.audioCacheService != null)
                                            && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0)
                                            && (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)))
                                            .exists();
                                    if (available) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                // Without a cache service nothing is checked and the pass reports no change.
                final AudioCacheService service = activity.audioCacheService;
            }
            return dataChanged;
        }

        @Override protected final void onCancelled() {
        }

        /**
         * Runs on the main thread; a cancelled or unchanged pass leaves the list alone.
         */
        @Override protected final void onPostExecute(Boolean dataChanged) {
            if (!isCancelled() && dataChanged) {
                if (activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Mirrors the service's broadcasts on the control bar and list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are ignored unless the service holds a playlist isSameAs this one, so
            // playback of another screen's list never changes these controls.
            if (!isCurrentTrackPlaying()) { return; }

            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of a PlaybackState constant; valueOf throws on
                // null or on an unknown name.
                final String stateStr = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra(ARG_PLAYER_TYPE, 0);
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new track's text, switches to the pause button and
                    // resets the position to 0:00 before playback begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again because onStop sets the field to null.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeBlink();

                        // After a stop the title is blanked, unless it already shows the no-track
                        // text. For example, "Song A" becomes "", while the no-track text stays.
                        if ((statusText != null)
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    // Playing re-reads duration and position and restarts the once-per-second
                    // progress updates.
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    // Paused shows the play button and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);

                        // start the blinking time seconds animation
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows so the playing marker follows.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions arrive in the same unit as the seek bar maximum, getDuration, and are
                // formatted for the label. They are dropped while the seek bar is not known.
                if (seekBar != null) {
                    final int pos = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows the no-track string. While the service is stopped, any other
                // text blanks the title unless it already shows the no-track text.
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                }
                else if ((audioService != null)
                        && (audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // Service errors replace the title line; an error without a message is ignored.
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Brings the seek bar, time labels, title and play/pause buttons in line with the service. The
     * seek bar is looked up on every call, since onStop drops the cached view.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // With no service, or a service on another list, everything shows the idle state:
            // disabled seek bar, 0:00 / 0:00, the no-track title, the play button and no blinking.
            if ((audioService == null) || !isCurrentTrackPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                // stop blinking the time code
                resetTimeBlink();

                // update adapter in case it was playing
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            seekBar.setEnabled(true);

            // The seek bar maximum is the track duration. The title is replaced only when the view
            // was never set, or when it shows nothing or the no-track text, so an error or stream
            // title already shown is kept.
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if ((trackTitleView == null) || (statusText == null)
                        || statusText.equals(getString(R.string.no_track))) {
                    final String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                final int pos = audioService.getCurrentPosition();
                // -1 from the service means no position is known, and 0:00 is shown.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                final int duration = audioService.getDuration();
                // A duration of -1 also shows 0:00.
                setTotalTime((duration != -1) ? TimeFormatter.format(duration) : "0:00");
                if (audioService.isPlaying()) {
                    // Starts the once-per-second refresh; progressRunnable keeps posting itself
                    // while the service is playing.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                seekBar.setProgress(0);
            }

            // A new listener is attached on each call. Only moves made by the user seek; progress
            // set from code has fromUser false.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public final void onProgressChanged(SeekBar seek, int i, boolean fromUser) {
                    // seek only when the user moves the slider
                    if (fromUser && (audioService != null)) {
                        // The service seeks only when it is on this list, though the time label
                        // follows the slider either way.
                        if (isCurrentTrackPlaying()) {
                            audioService.seekTo(i);
                        }
                        setCurrentTime(TimeFormatter.format(i));
                    }
                }

                @Override public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The pause button shows only while the service is playing this list.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Updates the slider and current time once per second and reposts itself only while the
     * service is playing, so the chain ends on pause or stop. A position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    protected static final int REQUEST_WRITE_SETTINGS = 50;
    protected static final int REQUEST_WRITE_STORAGE = 1;
    /**
     * The storage request codes double as the ringtone, notification and alarm menu group ids (1,
     * 2 and 3), so onContextItemSelected passes the group id of the chosen item straight on as the
     * permission request code.
     */
    protected static final int CONTEXT_MENU_RINGTONE = REQUEST_WRITE_STORAGE;
    protected static final int REQUEST_WRITE_STORAGE_2 = 2;
    protected static final int CONTEXT_MENU_NOTIFICATION = REQUEST_WRITE_STORAGE_2;
    protected static final int REQUEST_WRITE_STORAGE_3 = 3;
    protected static final int CONTEXT_MENU_ALARM = REQUEST_WRITE_STORAGE_3;
    /**
     * The remaining group ids are 4 and 11 to 19, plus 6 for track info, so none collides with 1,
     * 2 or 3.
     */
    protected static final int CONTEXT_MENU_SHARE = 4;
    protected static final int CONTEXT_MENU_DOWNLOAD = 11;
    protected static final int CONTEXT_MENU_STREAM = 12;
    protected static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    protected static final int CONTEXT_MENU_PLAY = 14;
    protected static final int CONTEXT_MENU_PLAY_LOCAL = 15;
    protected static final int CONTEXT_MENU_PAUSE = 16;
    protected static final int CONTEXT_MENU_STOP = 17;
    protected static final int CONTEXT_MENU_RESET = 18;
    protected static final int CONTEXT_MENU_DEL_CACHE = 19;
    protected static final int CONTEXT_MENU_TRACK_INFO = 6;
    /**
     * Dialog ids live in their own namespace, so 2 and 3 do not clash with the menu group ids of
     * the same value.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_PROGRESS_TRACK_INFO = 3;

    /**
     * Each entry is added with its action as the group id and the row position as the item id;
     * onContextItemSelected reads both back. Nothing is added for an invalid position.
     */
    @Override public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                final AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    // Track info is offered only when the row has an item; otherwise the header
                    // falls back to the generic title.
                    menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Ringtone is offered only when the device has telephony, as judged by
                // hasTelephony.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CONTEXT_MENU_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CONTEXT_MENU_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The row position is recovered from the item id and the action from the group id. Every group
     * handled here returns true, even when its preconditions fail and nothing happens.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        // -1 marks an item not added by onCreateItemContextMenu, so it goes to the base class.
        if (position == -1) { return super.onContextItemSelected(item); }
        final int type = item.getGroupId();
        switch (type) {
            // Setting a sound needs system write-settings access first (asked through the settings
            // screen), then storage permission; applyWithStoragePermission does the second step
            // and the actual work.
            case CONTEXT_MENU_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_WRITE_STORAGE, position);
                    }
                    else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE, position);
                    }
                }
                break;
            case CONTEXT_MENU_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_WRITE_STORAGE_2, position);
                    }
                    else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE_2, position);
                    }
                }
                break;
            case CONTEXT_MENU_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_WRITE_STORAGE_3, position);
                    }
                    else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE_3, position);
                    }
                }
                break;
            case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // An empty listening text (no title and no uri) is replaced by the
                            // listening text built from the app name.
                            String text = buildListeningText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            final String toastMessage = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        final String toastMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Downloads a remote, non-live track and has it played when the download ends. The
            // play intent carries the row index, player type 0, the playlist id, the manager's
            // action prefix, the title and a pending load of the saved playlist file, so the
            // service can find the list again without this activity.
            case CONTEXT_MENU_DOWNLOAD:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next, so
                        // the load and play PendingIntents are not merged with each other or with
                        // earlier ones.
                        final int reqCode = RequestCodes.next();
                        final Playlist p = playlist;
                        final String track = audioItem.title;
                        final Intent playIntent = new Intent(
                                "com.ixlerel.dev5820.app630003.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                        playIntent.putExtra(ARG_PLAYER_TYPE, 0);
                        // the playlist id lets the AudioService find the playlist again
                        if (p != null) {
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", p.id);
                        }
                        playIntent
                                .putExtra(
                                        "com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1584296855_d345c8d8b0_PlaylistManager
                                                .getActionPrefix());
                        if (track != null && !track.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", track);
                        }
                        final Intent loadIntent = Audioplayer_1584296855_d345c8d8b0_PlaylistManager
                                .createLoadIntent(this,
                                        "Audioplayer_1584296855_d345c8d8b0_playlist.json");
                        final PendingIntent loadAction = PendingIntent.getService(this,
                                RequestCodes.next(), loadIntent, 0);
                        playIntent
                                .putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", loadAction);

                        final PendingIntent autoPlayIntent = PendingIntent.getService(this,
                                reqCode, playIntent, 0);
                        // With a bound cache service the download is requested directly; otherwise
                        // AudioCacheService is started with the DOWNLOAD action, the uri,
                        // auto-play true and the pending play intent.
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true,
                                        autoPlayIntent);
                            }
                            else {
                                final Intent intent = new Intent(
                                        "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT",
                                        autoPlayIntent);
                                startService(intent);
                            }
                            // send analytics play event
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1584296855_d345c8d8b0");
                        }
                        else {
                            final String toastMessage = getString(R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads a remote, non-live track without auto-play. The intent is built only when
            // no cache service is bound, since a bound service is called directly.
            case CONTEXT_MENU_STREAM:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            final Intent intent = (audioCacheService == null) ? new Intent(
                                    "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class)
                                    : null;
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                            else if (intent != null) {
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it this item does nothing.
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both play entries play the row the same way and log a play event.
            case CONTEXT_MENU_PLAY:
            case CONTEXT_MENU_PLAY_LOCAL:
                playTrack(position);
                // send analytics play event
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296855_d345c8d8b0");
                break;
            // Pause and stop act only when the service holds this list and the row is its current
            // track; for any other row they do nothing.
            case CONTEXT_MENU_PAUSE:
                if ((audioService != null) && (playlist != null)
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case CONTEXT_MENU_STOP:
                if ((audioService != null) && (playlist != null)
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            // For the playing row, playback seeks to 0 and the cached progress is set to 0. For
            // any other row only the cached progress is reset, and only with a bound cache
            // service. The list is redrawn only if something was reset.
            case CONTEXT_MENU_RESET:
                if ((audioService != null) && (playlist != null)) {
                    boolean update = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(position), 0);
                        }
                        update = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(position), 0);
                        update = true;
                    }
                    if (update) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file directly through a bound cache service, or by starting it
            // with the DELETE action and the uri.
            case CONTEXT_MENU_DEL_CACHE:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        final Intent intent = (audioCacheService == null) ? new Intent(
                                "com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(),
                                AudioCacheService.class) : null;
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                        else if (intent != null) {
                            intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The fetch itself starts in onPrepareDialog for the progress dialog,
                        // which reads this item.
                        mGettingTrackInfo = audioItem;
                        showDialog(DIALOG_PROGRESS_TRACK_INFO);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The share action is pinned to the toolbar or removed. The refresh item is kept only when
     * refreshPending is set, and a progress request made before the menu existed is replayed now
     * that refreshItem is known.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshProgress();
            }
        }
        else {
            // Clearing refreshItem makes later progress requests wait as pending.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Items reported as not handled fall through to the base class; the repeat items do so only
     * when there is no playlist.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This screen only shows a message for the go-to-current-track item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position so the list returns to it after the expanded playlist
                // arrives.
                saveScrollPosition();
                expandPlaylist();
                // send analytics refresh event
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584296855_d345c8d8b0");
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
                String text = "";
                // With a service track, the text is the listening text for the now-playing string
                // (unless it is empty or the no-track text), followed by a space and the item's
                // uri when that uri is shareable. Without one, it is built from the playlist's
                // current item. When the result is empty, the app name is used.
                if ((audioService != null) && audioService.hasTrack()) {
                    final String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0)
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = buildListeningText(playlist.getCurrentItem());
                }
                final String shareText = (text.length() == 0)
                        ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId)) : text;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            // Both shuffle entries set the mode but report the item as not handled, so the base
            // class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Stop is sent only when the service is known, but the item counts as handled either
            // way.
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
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * From API 23 on, writing system settings needs a runtime grant; on older versions it always
     * counts as allowed.
     */
    private boolean canWriteSettings() {
        return ((Build.VERSION.SDK_INT >= 23) ? Settings.System.canWrite(this) : true);
    }

    /**
     * A missing TelephonyManager counts as telephony present, so only a reported phone type of
     * NONE disables ringtones.
     */
    private boolean hasTelephony() {
        final TelephonyManager telMngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((telMngr == null) || (telMngr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * The request code picks the sound type and pendingTrackIndex supplies the row stored before
     * the request. The pending fields are cleared for every result, including codes passed to the
     * base class.
     */
    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_STORAGE_2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_STORAGE_3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestMode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request before anything else so the rationale dialog and the permission callback
     * can finish it. If storage access is already granted the sound is set at once; otherwise a
     * rationale dialog or a direct permission request follows and onRequestPermissionsResult
     * completes the work.
     */
    private void applyWithStoragePermission(int requestCode, int position) {
        pendingRequestMode = requestCode;
        pendingTrackIndex = position;

        final int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request uses the stored mode, which equals requestCode
                                // unless a cancel has reset it.
                                ActivityCompat.requestPermissions(Audioplayer_1584296855_d345c8d8b0.this, new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, pendingRequestMode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestMode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestMode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionDialog(message, clickListener, cancelListener);
                return;
            }
            // No rationale needed, so the system prompt is shown directly; the result arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
            return;
        }

        // Permission is granted: the request code chooses the sound type. An unknown code does
        // nothing, and the pending state is still cleared.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_WRITE_STORAGE_2:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_WRITE_STORAGE_3:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRequestMode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int strResId = 0;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                strResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                strResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                strResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return getString(strResId);
    }

    /**
     * Stores the request and asks the user to allow system-settings writes. OK opens the system
     * write-settings screen for this app's package, and onActivityResult picks the request up
     * again; Cancel or dismissing the dialog drops it.
     */
    private void requestWriteSettings(int requestCode, int position) {
        pendingRequestMode = requestCode;
        pendingTrackIndex = position;

        final String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final Intent intent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the settings screen open directly on this app's
                        // entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestMode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestMode = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionDialog(message, clickListener, cancelListener);
    }

    /**
     * On return from the write-settings screen the permission is checked again. If granted and a
     * request is still pending, the flow continues with the storage permission step; if not, the
     * request is dropped.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    // permission was granted
                    if ((pendingRequestMode != -1) && (pendingTrackIndex != -1)) {
                        applyWithStoragePermission(pendingRequestMode, pendingTrackIndex);
                    }
                }
                else {
                    pendingRequestMode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; a back
     * press or touch outside goes to the cancel listener.
     */
    private void showPermissionDialog(final String message,
                                      DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener);

        builder.create().show();
    }

    /**
     * Compares playlists only: it is true whenever the service holds a playlist isSameAs this one,
     * even while that playback is paused or stopped.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Hands one row to SetRingtoneService as the given sound type, with the playlist folder for
     * locating assets. It refuses with a toast when external storage is not mounted, there is no
     * playlist, the row has no item, the item is a live stream, or a ringtone is asked for on a
     * device without telephony.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageReady()) {
            if (playlist != null) {
                final AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        final String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        final String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else {
                    final String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
            else {
                final String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
        else {
            final String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Title "Song" with artist "Art" and album "Alb" gives "Song (Art, Alb)". A year alone gives
     * "Song (Y)". A web URL appends a space and the uri. With no title, the uri alone is used.
     * With neither title nor uri, the result is empty.
     */
    private String buildListeningText(final AudioItem audioItem) {
        // Starts empty; the final return turns any non-empty result into the formatted listening
        // text.
        String nowListeningToText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else {
                        // Without an artist: an album with a year gives "Song (Alb, Y)", and an
                        // album alone gives "Song (Alb)". With an artist and a year but no album
                        // the result is "Song (Art, Y)".
                        if (hasAlbum) {
                            title += album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        }
                        else {
                            if (hasYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }

                if (audioItem.hasShareableUri()) {
                    // Title is never empty inside this branch, so the separating space is always
                    // added before the uri.
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.uri;
                }

                nowListeningToText = title;
            }
            else {
                if ((audioItem.uri != null) && (audioItem.uri.length() > 0)) {
                    nowListeningToText = audioItem.uri;
                }
            }
        }
        // An empty result stays empty so callers can put in their own fallback text.
        return nowListeningToText.length() > 0 ? getString(R.string.listening_to, nowListeningToText) : "";
    }

    /**
     * Fills the track-info dialog from the saved trackInfo fields, or, for the progress dialog,
     * starts the metadata fetch for the pending item. Both run on each showDialog call, so they
     * also run when a restored activity shows the dialog again.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Only a dialog that is showing and whose view exists is filled.
            if (showingTrackInfo && (trackInfoView != null)) {
                // provide details to prepared dialog from a saved instance
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title shows the "track has no title" text.
                    String title = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                // Artist, album, year, stream status and description each come with a heading, a
                // divider line and a text view, all shown when the value is non-empty and all set
                // to GONE otherwise, so no empty section takes space.
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                }
                else {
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
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                }
                else {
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
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                }
                else {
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
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                }
                else {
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
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has been laid out;
                        // scrolling before layout would have no effect. trackInfoScrollY is the
                        // offset saved in onSaveInstanceState, or 0 for new info.
                        final ScrollView scroll = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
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
        }
        else if (id == DIALOG_PROGRESS_TRACK_INFO) {
            // For a live stream the stream metadata is fetched, unless this uri was the last one
            // to fail with a bad page or not-server error, in which case the dialog opens at once
            // with empty metadata.
            final AudioItem pendingItem = mGettingTrackInfo;
            if (pendingItem != null) {
                if (pendingItem.type.isLiveStream()) {
                    if (hasNewHtml(pendingItem.uri)) {
                        mGettingTrackInfo = pendingItem;
                        final StreamMetadataTask.AudioItemListener liveListener = new StreamMetadataTask.AudioItemListener() {
                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                showTrackInfo(pendingItem, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Only these two error codes mark the uri, so other failures such
                                // as timeouts allow another attempt next time.
                                if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                                    lastBadHtml = url;
                                }
                            }
                        };
                        // The running task is stored so onDestroy and cancelling the progress
                        // dialog can stop it.
                        final StreamMetadataTask liveTask = new StreamMetadataTask(liveListener);
                        metadataTask = liveTask;
                        liveTask.execute(new String[] { pendingItem.uri });
                        return;
                    }
                    showTrackInfo(pendingItem, StreamMetadata.empty());
                    return;
                }
                mGettingTrackInfo = pendingItem;
                // Completion for asset and remote tracks; a null info gives blank artist, album
                // and year.
                final TrackInfoListener listener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // The file's tags fill artist, album and year; without tags they are
                        // blanked so that an earlier track's values are not shown.
                        metadataTask = null;
                        mGettingTrackInfo = null;
                        // The progress dialog is removed rather than dismissed so it is created
                        // fresh for the next request, then the info dialog is shown with the
                        // collected fields.
                        removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                        trackInfoTitle = pendingItem.title;
                        trackInfoArtist = (info != null) ? info.artist : "";
                        trackInfoAlbum = (info != null) ? info.album : "";
                        trackInfoYear = (info != null) ? info.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = pendingItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                // The asset path is prefixed with playlist.folder when set: folder "music"
                // and uri "a.mp3" give "music/a.mp3". An IOException closes the progress dialog
                // and shows the basic info (title and description).
                if (pendingItem.isAsset()) {
                    // openFd needs the asset path relative to the assets root, built below from
                    // the playlist folder and the item's uri.
                    final AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                    metadataTask = assetTask;
                    try {
                        final String uri = pendingItem.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        final String path = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        mGettingTrackInfo = null;
                        if (uiHandler != null) {
                            // Posted so the dialog changes happen after onPrepareDialog returns
                            // rather than inside the showDialog call that is preparing the
                            // progress dialog.
                            uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    listener.onTrackInfo(null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Anything neither a live stream nor an asset is read from its uri by the remote
                // metadata task.
                final RemoteMetadataTask urlTask = new RemoteMetadataTask(listener);
                metadataTask = urlTask;
                urlTask.execute(new String[] { pendingItem.uri });
                return;
            }
            // no item to get the track info for
            if (uiHandler != null) {
                // No item is pending, for example after onDestroy cleared it, so the progress
                // dialog is closed on the next loop pass.
                uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Builds the two dialogs. The progress dialog's cancel stops the running fetch. The info
     * dialog keeps its inflated view in trackInfoView, where onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public final void onCancel(DialogInterface dialog) {
                        // The dialog is removed here only when a fetch was running.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            mGettingTrackInfo = null;
                            removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                Dialog dlg = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                // Closing the info dialog either way clears the flag, so a later
                                // recreation does not show it again.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();

                return dlg;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * False for a null uri or for the uri that last failed with a bad page, so that page is not
     * queried again.
     */
    private boolean hasNewHtml(String nextUrl) {
        return (nextUrl != null) && !nextUrl.equals(lastBadHtml);
    }

    /**
     * The item whose info is being fetched; non-null while a fetch or its dialog is pending, and
     * cleared when the result arrives or the fetch is cancelled.
     */
    AudioItem mGettingTrackInfo;
    /**
     * True while the info dialog is open; saved across recreation together with the fields below,
     * which hold the dialog's contents and its scroll offset.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The one metadata fetch tracked at a time; a new request replaces the reference.
     */
    TrackInfoTask metadataTask;
    /**
     * volatile so a write made on another thread is seen by the next hasNewHtml check.
     */
    volatile String lastBadHtml;

    /**
     * Shows stream metadata in the info dialog. The pending fetch is cleared at once, and the
     * dialog work is posted to the main-thread handler, so this may be called from a task
     * callback.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        metadataTask = null;
        mGettingTrackInfo = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                    StringBuilder statusMetadata = null;
                    // Compared by reference with StreamMetadata.empty(), which marks the case with
                    // nothing to show.
                    if ((metadata != null) && (metadata != StreamMetadata.empty())) {
                        final String newLine = System.getProperty("line.separator");
                        // With a stream title, the dialog title is the item title, two line
                        // separators, then the stream title; "Radio" with "Live Set" gives
                        // "Radio", a blank line, then "Live Set". Without one, the item title
                        // alone is used.
                        trackInfoTitle = metadata.getTitle().length() > 0 ? item.title
                                + newLine
                                + newLine
                                + metadata.getTitle() : item.title;
                        // Status block: online or offline, current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, one line each.
                        statusMetadata = new StringBuilder()
                                .append(
                                        getString((metadata.status != 0) ? R.string.metadata_status_online
                                                : R.string.metadata_status_offline))
                                .append(newLine)
                                .append(
                                        getString(R.string.metadata_current_listeners, metadata.currentListeners,
                                                metadata.uniqueListeners))
                                .append(newLine)
                                .append(
                                        getString(R.string.metadata_peak_listeners, metadata.peakListeners))
                                .append(newLine)
                                .append(
                                        getString(R.string.metadata_max_listeners, metadata.maxListeners))
                                .append(newLine)
                                .append(getString(R.string.metadata_bitrate, metadata.bitrate));
                    }
                    else {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = (statusMetadata != null) ? statusMetadata.toString() : "";
                    // A stream has no artist, album or year, so those sections are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Expands the refresh item's action view as the progress indicator. Before the menu exists,
     * the request is recorded in startProgressPending and replayed by onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressPending = false;
        }
        else {
            startProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared even when there is no menu item, so a finished expansion is not
     * shown as running after the menu is created.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressPending = false;
    }

    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        // Handles the control-bar buttons; each one that talks to the service needs audioService
        // set.
        switch (view.getId()) {
            // Play always moves the service to this playlist and plays its current index, or index
            // 0 when there is no playlist.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    final int trackPosition = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackPosition);

                    intent.putExtra(ARG_PLAYER_TYPE, 0);
                    startService(intent);

                    // send analytics play event
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584296855_d345c8d8b0");
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // When the service holds this list it changes the track; otherwise only the playlist's
            // current index moves back and the rows are redrawn, without starting playback.
            case R.id.prev:
                if (isCurrentTrackPlaying()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        final RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                    else {
                        final String toastMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Same as previous, moving forward with a MANUAL advance reason.
            case R.id.next:
                if (isCurrentTrackPlaying()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                    else {
                        final String toastMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a short toast for the new
            // state.
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    final String msg = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, msg);
                }
                else {
                    final String msg = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, msg);
                }
                break;
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, with a toast naming each new
            // mode.
            case R.id.indicator_repeat:
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        final String msg1 = getString(R.string.repeating_current_song);
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, msg1);
                        break;
                    case ONE_TRACK:
                        final String msg2 = getString(R.string.repeating_all_songs);
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, msg2);
                        break;
                    case ALL_TRACKS:
                        final String msg3 = getString(R.string.repeat_is_off);
                        setRepeatMode(Playlist.RepeatMode.OFF, msg3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the repeat drawable and tint: OFF ends with activeTint, and ONE_TRACK and ALL_TRACKS
     * end with normalTint through the shared call after the switch. Any other value gets the plain
     * drawable with activeTint and returns early.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        final ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            int color = normalTint;
            switch (repeatMode) {
                case OFF:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    color = activeTint;
                    break;
                case ONE_TRACK:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));

                    img.setColorFilter(ThemeUtils.resolveColor(
                            this,
                            R.attr.colorPrimary));
                    break;
                default:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(activeTint,
                            PorterDuff.Mode.SRC_IN);
                    return;
            }
            img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service, the playlist, the icon and the saved preference, in
     * that order, then shows the message if there is one. A null message, as used by the options
     * menu, shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // store the repeat mode
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(ARG_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Tints the shuffle button: SEQUENTIAL sets the plain drawable with activeTint; SHUFFLE keeps
     * the current drawable with normalTint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        final ImageButton img = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (img != null) {
            int color = normalTint;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = activeTint;
                    break;
                case SHUFFLE:
                    break;
                default:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    img.setColorFilter(activeTint,
                            PorterDuff.Mode.SRC_IN);
                    return;
            }
            img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to this playlist and the service's playlist, then to the icon and the
     * saved preference. Choosing SHUFFLE reshuffles this playlist each time.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // store the shuffle mode
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when its order differs from this
                // playlist's. When both share one instance, as after onServiceConnected adopts it,
                // the order already matches and it is not shuffled a second time.
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(ARG_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Checks the shuffle and repeat radio items that match the current modes each time the menu is
     * about to show.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {

        // turn shuffle mode on and off
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final MenuItem subMenuItem = shuffleMenu
                        .findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        // turn repeat mode on and off
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            final SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF, and any value other than ONE_TRACK or ALL_TRACKS, checks the off item.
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
                final MenuItem subMenuItem = repeatMenu.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Exactly one of play and pause is visible. Pause is shown only when the caller says playback
     * is active and the service holds this list; for example, true while the service plays another
     * list still shows play.
     */
    private void updatePlayPauseButtons(boolean visible) {
        final boolean playingCurrent = visible && isCurrentTrackPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrent) {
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
            if (playingCurrent) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the control-bar tints. A color of -1 takes the primary text color of the toolbar
     * theme, leaving normalTint unchanged if there is no such theme; any other color becomes
     * normalTint directly.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            // no color given, take it from the toolbar theme
            final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                normalTint = color;
            }
        }
        else {
            normalTint = color;
        }

        // activeTint starts equal to normalTint and becomes the toolbar theme's secondary text
        // color, with normalTint passed in as the second argument.
        activeTint = normalTint;
        final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            activeTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), normalTint);
        }

        // The play, pause, previous and next buttons and the three text labels use normalTint; the
        // shuffle and repeat indicators use activeTint.
        final ImageView imgPlay = (ImageView) findViewById(R.id.play);
        if (imgPlay != null) {
            imgPlay.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }

        final ImageView imgPause = (ImageView) findViewById(R.id.pause);
        if (imgPause != null) {
            imgPause.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(normalTint);
        }

        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(normalTint);
        }

        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView playbackControl = (ImageView) findViewById(R.id.indicator_shuffle);
        if (playbackControl != null) {
            playbackControl.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatControl = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatControl != null) {
            repeatControl.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(normalTint);
        }
    }

    /**
     * Empty or null messages are skipped. The single Toast is created once and then has its text
     * replaced, so a new message cuts off the previous one.
     */
    private void showToast(final String message) {
        if ((message == null) || (message.length() <= 0)) { return; }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }
}
