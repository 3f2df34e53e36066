/*
 * Runs an audio playlist screen: it builds a playlist from resource arrays, or gets one through
 * the PlaylistManager service, shows it in a RecyclerView, and drives playback by sending intents
 * to a bound AudioService. Progress, state and title changes come back as local broadcasts, and
 * PlaylistManager broadcasts replace the shown playlist once a load or expansion finishes. A
 * long-press menu on each row offers track info, setting the track as ringtone, notification or
 * alarm sound, sharing, and download or cache actions that go through AudioCacheService. Shuffle
 * and repeat modes are kept in SharedPreferences and win over the playlist's own modes. onStart
 * binds the service and registers the receivers, and onStop undoes both, so every piece of service
 * state is only live between those two callbacks.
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
import android.graphics.drawable.Drawable;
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

public class Audioplayer_1584290842_39a9ef1128 extends AndromoActivity implements View.OnClickListener,
    PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener
{
  private static boolean defaultEnabled = true;

  /**
   * Gives "audio_event", built by lower-casing "Audio" and adding the suffix.
   */
  private static String getEventName() { return "Audio".toLowerCase() + "_event"; }

  /**
   * Static, so one helper is shared by every instance of this screen; isParentReachable asks it
   * about the "material" parent.
   */
  private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

  protected boolean isDetailActivity() { return false; }

  protected boolean isParentReachable() { return activityHelper.isReachable(this, "material"); }

  protected String getActivityTypeForAnalytics() { return "Audio"; }
  protected String getActivityTitleForAnalytics() { return getString(R.string.Audioplayer_1584290842_39a9ef1128_activity_title); }

  protected boolean isToolbarEnabled() { return true; }
  protected boolean getHandleCustomWindowColor() { return false; }

  /**
   * -1 means the app name resource has not been looked up yet; onCreate fills it once, and the
   * share actions use it for the fallback text.
   */
  int appNameResId = -1;

  /**
   * A background of -1 means no swatch colour was found, so the toolbar colour and the controls
   * bar keep their current colour. The header colour is always passed on, and -1 there makes
   * applyThemeColor fall back to the toolbar theme's text colour.
   */
  protected void onToolbarSwatchReady(int backgroundColor, int headerColor)
  {
    if (backgroundColor != -1) {
      this.toolbarColor = backgroundColor;
      final LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (controlsLayout != null) {
        controlsLayout.setBackgroundColor(this.toolbarColor);
      }
    }
    applyThemeColor(headerColor);
  }

  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  private MenuItem refreshItem;

  /**
   * Set when a progress spinner is asked for before the refresh menu item exists;
   * onCreateOptionsMenu reads it and expands the item then. It is saved in the instance bundle so
   * the request survives recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * Keeps the refresh item in the options menu; it is only set when the playlist must be expanded
   * by PlaylistManager.
   */
  private boolean needRefreshAction;

  /**
   * True while the track-info dialog (id 2) is open; both its buttons clear it, and onCreate uses
   * it to choose the load age passed to PlaylistManager.
   */
  boolean showingTrackInfo;

  private int toolbarColor;

  private LocalBroadcastManager localBroadcastManager;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * True when the track arrays need PlaylistManager to expand them; it decides whether onStop
   * saves the list and whether onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * Set when a non-configuration instance is retained and cleared again in onPause.
   */
  private boolean retainingInstance;

  /**
   * Last text passed to setTrackTitle, including the no_track string; several handlers compare it
   * with that string to tell a real title from the placeholder.
   */
  private String statusText;

  /**
   * autoPlayTrack is the row index from the launch intent, -1 for none; it and autoPlayFirst are
   * consumed once, either on service connect or in refreshList.
   */
  private boolean autoPlayFirst;
  private int autoPlayTrack = -1;
  /**
   * Request code 1, 2 or 3 (ringtone, notification, alarm) and the row index that wait for a
   * settings or permission answer; -1 means nothing is pending, and every outcome resets both.
   */
  private int pendingRequestCode = -1;
  private int pendingItemIndex = -1;

  private PlayerType playerType = PlayerType.STREAM;

  /**
   * The list this screen shows; it may be swapped for the service's own instance on connect, or
   * for the list PlaylistManager publishes after a load or expansion.
   */
  private Playlist playlist;
  private MetadataTask cacheHelper;
  private AudioService audioService;

  private Toast toast = null;

  /**
   * Both tints start with the same value and are replaced by applyThemeColor at the end of
   * onCreate, before any icon is tinted by the mode updaters.
   */
  private int activeColor = -536870913;
  private int inactiveColor = -536870913;

  /**
   * serviceBound is set in onServiceConnected; serviceBinding is set before each bindService call
   * and is only cleared in onStop, so together they stop onStart from binding twice.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;

  /**
   * All menu flags start true; each one gates both adding a context-menu entry and acting on it.
   */
  private boolean showRingtoneMenu = true;
  private boolean showNotificationMenu = true;
  private boolean showAlarmMenu = true;
  private boolean showShareMenu = true;
  private boolean showShareOption = true;

  /**
   * Set only by cacheConnection; every caller checks it for null and falls back to starting
   * AudioCacheService with an intent.
   */
  private AudioCacheService audioCacheService;

  private boolean cacheBound;

  /**
   * Cancelled and cleared in onStop so the background pass does not outlive the visible screen.
   */
  private CacheUpdateTask cacheUpdateTask;

  /**
   * Holds the visibility the blink runnable applies next to the current-time view, not to the
   * title.
   */
  private boolean titleVisible = false;

  /**
   * Created with the activity, so runnables posted to it from task listeners run on the thread
   * that created the activity.
   */
  private final Handler handler = new Handler();

  private int lastRotation = -1;

  /**
   * The metadata task started for the progress dialog (id 3); the dialog's cancel listener and
   * onDestroy cancel it.
   */
  TrackInfoTask infoTask;

  /**
   * pendingItem is the row whose info is being fetched and is parcelled into the bundle so a
   * recreated screen knows a fetch was under way. lastBadHtml is the last stream URL whose
   * metadata page failed; isNewHtml refuses to fetch that URL again.
   */
  AudioItem pendingItem;
  volatile String lastBadHtml;
  /**
   * Values shown by the track-info dialog; they are written before showDialog(2), read in
   * onPrepareDialog and saved in the bundle so the dialog can be rebuilt after rotation.
   */
  String trackTitle;
  String trackArtist;
  String trackAlbum;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  int trackInfoScrollY;

  /**
   * Inflated in onCreateDialog for id 2 and kept so onPrepareDialog can fill it and
   * onSaveInstanceState can read its scroll position.
   */
  private View trackInfoView;

  /**
   * Reconciles this screen with the playback service once the bind completes: it updates the
   * controls, shares one playlist object with the service when both hold the same list, and then
   * carries out any pending auto-play.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {

    public void onServiceConnected(ComponentName className, IBinder service) {
      final ServiceBinder binder = (ServiceBinder) service;
      // The binder holds a reference to the service that may yield null, so the code below checks
      // audioService before using it.
      audioService = (AudioService) binder.serviceRef.get();
      serviceBound = true;

      // Runs first so the seek bar, times, title and play/pause buttons reflect what the service
      // is doing right now.
      updateSeekBar();

      // When the service is paused on this list, blinking stops so the paused time stays steady.
      if (audioService != null && isPlayingThis()) {
        AudioService.PlaybackState playbackState = audioService.getState();
        if (playbackState == AudioService.PlaybackState.Paused) {
          if (blinkTimer != null) {
            blinkTimer.stop();
          }
        }
      }
      // An empty service gets this screen's list. If the service already holds the same list, this
      // screen adopts the service's instance so current index and player state are shared; a
      // different list in the service is left alone.
      if (playlist != null && audioService != null) {
        final Playlist otherList = audioService.getPlaylist();
        if (otherList == null || otherList.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
        }
        else if (playlist.isSameAs(otherList)) {
          playlist = otherList;
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
          final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(otherList);
          }
        }

        // A track index from the launch intent wins over autoPlayFirst, and both are cleared after
        // one use so a later reconnect does not restart playback.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
        }
        else if (autoPlayFirst) {
          playTrack(0);
          autoPlayFirst = false;
        }
      }

      // Icons are redrawn now that the service can answer for the modes.
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
    }

    // Only the flag is cleared; audioService keeps its reference until onDestroy.
    public void onServiceDisconnected(ComponentName arg0) {
      serviceBound = false;
    }

  };

  /**
   * Connection for the cache service: when bound it points the service at the shared cache file
   * and merges this screen's own cache file into it.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {

    public void onServiceConnected(ComponentName className, IBinder service) {
      final ServiceBinder binder = (ServiceBinder) service;
      audioCacheService = (AudioCacheService) binder.serviceRef.get();
      cacheBound = true;

      audioCacheService.setCurrentFile("audio_cache.dat");
      audioCacheService.mergeFile("Audioplayer_1584290842_39a9ef1128_cache.dat");
    }

    // cacheHelper is dropped together with the binding.
    public void onServiceDisconnected(ComponentName arg0) {
      cacheBound = false;
      cacheHelper = null;
    }

  };

  /**
   * Each tick flips the current-time view: with titleVisible false the view becomes invisible and
   * the flag turns true, so the next tick shows it again.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
        titleVisible = !titleVisible;
      }
    }

  });

  /**
   * Polls the service once a second while it plays; it reposts itself only while isPlaying is
   * true, so pausing or stopping ends the loop without explicit removal.
   */
  private Runnable progressRunnable = new Runnable()
  {
    public void run()
    {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getCurrentPosition();
          // -1 is the service's answer for an unknown position and is shown as 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            String s = TimeFormatter.format(position);
            setCurrentTime(s);
          } else {
            seekBar.setProgress(position);
            String s = "0:00";
            setCurrentTime(s);
          }

          boolean b = audioService.isPlaying();
          if (b) {
            seekBar.postDelayed(this, 1000L);
          }
        }
      }
    }
  };

  /**
   * Order matters: the controls stub is inflated before buttons are looked up, the RecyclerView is
   * set up before any playlist can reach refreshList, and the saved bundle is read before the
   * playlist path is chosen because that choice depends on the restored flags.
   */
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1584290842_39a9ef1128_activity_title);

    // setInflatedId(NO_ID) lets the inflated controls keep the id from their own layout; if
    // inflation yields nothing the stub is hidden.
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.music_controls);
      controlsStub.setInflatedId(View.NO_ID);
      View controls = controlsStub.inflate();
      if (controls == null) {
        controlsStub.setVisibility(View.GONE);
      }
    }

    // Each control is optional; a layout without a button simply leaves it unwired.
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
    final ImageButton prev = (ImageButton) findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    final ImageButton next = (ImageButton) findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setOnClickListener(this);
    }
    final ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (appNameResId == -1) {
      appNameResId = AppInfo.getAppNameResId(this);
    }

    // True when the saved state shows that a track-info fetch was under way at save time.
    boolean gettingTrackInfo = false;

    if (bundle != null) {
      showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");

      // Keys read here must match the ones written in onSaveInstanceState exactly, including
      // "LastBad7Html".
      lastBadHtml = bundle.getString("LastBad7Html");

      pendingItem = bundle.getParcelable("GettingTrackInfo");
      gettingTrackInfo = pendingItem != null;

      trackTitle = bundle.getString("TrackInfoTitle");
      trackAlbum = bundle.getString("TrackInfoAlbum");
      trackArtist = bundle.getString("TrackInfoArtist");
      trackYear = bundle.getString("TrackInfoYear");
      trackShoutcast = bundle.getString("TrackInfoShoutcast");
      trackDescription = bundle.getString("TrackInfoDescription");

      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

      // The title text is restored straight onto the title view so the screen does not flash the
      // placeholder after rotation.
      statusText = bundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }

    final Intent intent = getIntent();
    // Launch extras are read only on a fresh start, so a rotation does not replay the auto-play
    // request.
    if (intent != null && bundle == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    // Forced off here, so only the AutoPlayTrack extra can start playback automatically.
    autoPlayFirst = false;

    // If PlaylistManager is already loading or expanding, no new request is sent; the broadcast
    // for the running job will deliver the list.
    boolean expanding = Audioplayer_1584290842_39a9ef1128_PlaylistManager.isLoadingOrExpanding(this);
    if (!expanding) {
      // An expandable list is loaded from the saved JSON file, with a maximum age of 24 * 60 * 60
      // * 1000 = 86,400,000 ms; while a track-info dialog is shown or being fetched, 0 is passed
      // instead.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584290842_39a9ef1128_track_types, R.array.Audioplayer_1584290842_39a9ef1128_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        boolean repairNeeded = !showingTrackInfo && !gettingTrackInfo;
        loadPlaylistFromFile(repairNeeded ? 24 * 60 * 60 * 1000L : 0L);
      }
      else {
        // A non-expandable list is built here from the four resource arrays; the fixed id lets
        // isSameAs match it against the list the service already holds, and modes come from the
        // saved preferences.
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584290842_39a9ef1128/playlist_2";
        final Playlist.PlaylistExpander builder = expander.addTracks(
            this,
            R.array.Audioplayer_1584290842_39a9ef1128_track_files,
            R.array.Audioplayer_1584290842_39a9ef1128_track_titles,
            R.array.Audioplayer_1584290842_39a9ef1128_track_descriptions,
            R.array.Audioplayer_1584290842_39a9ef1128_track_types
        );
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        playlist = builder.build();
        refreshList();
      }
    }
    else {
      // On a fresh start the expandable flag is computed here; after recreation it came from the
      // bundle.
      if (bundle == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584290842_39a9ef1128_track_types, R.array.Audioplayer_1584290842_39a9ef1128_track_files);
      }
      // Only an expansion shows the progress spinner; a plain load does not.
      if (Audioplayer_1584290842_39a9ef1128_PlaylistManager.isExpanding(this)) {
        startProgress();
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    final Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      lastRotation = defaultDisplay.getRotation();
    }

    // -1 makes applyThemeColor take the toolbar theme's text colour for the controls.
    applyThemeColor(-1);
  }

  /**
   * Builds the share text. For title "Song", album "Live" and artist "Band" it gives "Song (Live,
   * Band)", with the link appended after a space. With no title, the URI alone is used; with
   * neither, the result is an empty string.
   */
  private String getNowPlayingText(AudioItem item)
  {
    String titleText = "";
    if (item != null) {
      String trackTitle = item.title;
      if (trackTitle != null && trackTitle.length() > 0) {
        titleText = trackTitle;
        String trackAlbum = item.album;
        String trackArtist = item.artist;
        String trackYear = item.year;
        boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
        boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
        boolean hasYear = trackYear != null && trackYear.length() > 0;
        if (hasAlbum || hasArtist || hasYear) {
          titleText += " (";
          if (hasAlbum) {
            titleText += trackAlbum;
            if (hasArtist) {
              titleText = titleText + ", " + trackArtist;
            }
            if (hasYear) {
              titleText = titleText + ", " + trackYear;
            }
          }
          else if (hasArtist) {
            titleText += trackArtist;
            if (hasYear) {
              titleText = titleText + ", " + trackYear;
            }
          }
          else if (hasYear) {
            titleText += trackYear;
          }
          titleText += ")";
        }
        if (item.hasShareableUri()) {
          if (titleText.length() > 0) {
            titleText += " ";
          }
          titleText += item.uri;
        }
      }
      else {
        String link = item.uri;
        if (link != null && link.length() > 0) {
          titleText = item.uri;
        }
      }
    }
    // The text is wrapped in the listening_to format only when something was found, so callers can
    // test for an empty result and fall back to the app name.
    return titleText.length() > 0 ? getString(R.string.listening_to, titleText) : "";
  }

  protected void onUserLeaveHint() {}

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 50 is the write-settings screen opened by setRingtoneOrSound. With the grant in
    // place and a request pending, the flow continues to the storage-permission step; without it
    // the pending request is dropped.
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingItemIndex != -1) {
          setToneWithPermission(pendingRequestCode, pendingItemIndex);
        }
      }
      else {
        pendingRequestCode = -1;
        pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Managed dialogs: id 3 is the indeterminate progress dialog shown while track info is fetched,
   * and id 2 is the track-info dialog; onPrepareDialog fills both each time they are shown.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
      case 3: {
        final ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel(DialogInterface dialog)
          {
            // Cancelling drops the task and the pending item, and removeDialog forces the dialog
            // to be rebuilt on the next showDialog(3).
            if (infoTask != null) {
              infoTask.cancel(true);
              infoTask = null;
              pendingItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }

      case 2: {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Kept in a field because onPrepareDialog and onSaveInstanceState read from this view
        // after the dialog exists.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // Both closing paths clear the flag so the dialog is not reopened after the next
                // recreation.
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              @Override
              public void onCancel(DialogInterface dialog)
              {
                showingTrackInfo = false;
              }
            });
        dialog = builder.create();

        break;
      }

      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // Share is forced into the action bar with its own icon; without the option it is removed from
    // the menu.
    if (showShareOption) {
      final MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // The refresh item is kept only for an expandable playlist, and a spinner request made before
    // the menu existed is honoured now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startProgress();
      }
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels the metadata task and stops blinking; the service itself is unbound in onStop, and
   * only the reference is dropped here.
   */
  public void onDestroy()
  {
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingItem = null;
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
    audioService = null;
    super.onDestroy();
  }

  /**
   * Handled items return true; the shuffle items leave result false, so the base class also
   * receives them.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        result = true;
        break;

      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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

      case R.id.repeat_mode_off: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          result = true;
        }
        break;
      }

      case R.id.shuffle_mode_on: {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      }

      case R.id.shuffle_mode_off: {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      }

      // The list position is saved before expansion, which replaces the list and later restores
      // the scroll from that saved value.
      case R.id.refresh: {
        saveState();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584290842_39a9ef1128");
        result = true;
        break;
      }

      // This item always shows the no_current_track toast.
      case R.id.goto_current_track: {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
      }

      // Share text prefers the service's now-playing text when it has a track, skipping it if it
      // equals the no_track placeholder, and adds the item's URI when shareable. For "Song - Band"
      // and a shareable URI the text is the listening_to string for "Song - Band" followed by a
      // space and the URI.
      case R.id.share: {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, title);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.hasShareableUri()) {
            if (text.length() > 0) {
              text += " ";
            }
            text += currentItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
          // Without a service track, the playlist's current item is used through
          // getNowPlayingText.
          text = getNowPlayingText(playlist.getCurrentItem());
        }

        // Nothing to share falls back to the listening_to string with the app name.
        if (text.length() == 0) {
          text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);

        result = true;

        break;
      }
    }

    return result || super.onOptionsItemSelected(item);
  }

  /**
   * Saves scroll position, player state and current index each time the screen leaves the
   * foreground.
   */
  public void onPause()
  {
    super.onPause();

    saveState();

    retainingInstance = false;
  }

  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    // Each of the five sections (artist, album, year, stream status, description) is shown with
    // heading, rule and text only when its value is non-empty, otherwise all three are hidden; an
    // empty title shows the track_has_no_title string.
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        final TextView trackTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (trackTitleText != null) {
          trackTitleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
        }

        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
        final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackArtist != null && trackArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackArtist);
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
        if (trackAlbum != null && trackAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackAlbum);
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
        if (trackYear != null && trackYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackYear);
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
        if (trackShoutcast != null && trackShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackShoutcast);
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
        final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackDescription != null && trackDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll position is applied in a post so it runs after the dialog has laid out
            // its content.
            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
              scroll.post(new Runnable()
              {
                @Override
                public void run()
                {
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
    else if (id == 3) {
      // For id 3 the fetch is started here, and its listener later closes this dialog and opens
      // dialog 2.
      final AudioItem item = pendingItem;
      if (item != null) {
        // Live streams fetch station metadata unless the URL is the last one that failed, in which
        // case the dialog opens at once with empty metadata.
        if (item.type.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            final AudioItem milestoneItem = item;
            pendingItem = item;
            StreamMetadataTask.AudioItemListener streamMetadataListener = new StreamMetadataTask.AudioItemListener()
            {
              @Override
              public void onMetadata(StreamMetadata trackInfo)
              {
                showTrackInfo(milestoneItem, trackInfo);
              }

              @Override
              public void onError(String url, int code)
              {
                // Only a bad page or a non-server answer marks the URL as bad; other error codes
                // leave it eligible for another try.
                if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                  lastBadHtml = url;
                }
              }
            };
            StreamMetadataTask streamMetadataTask = new StreamMetadataTask(streamMetadataListener);
            infoTask = streamMetadataTask;
            streamMetadataTask.execute(new String[] { item.uri });
          }
          else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        }
        else {
          final AudioItem milestoneItem = item;
          final Playlist milestonePlaylist = this.playlist;
          final boolean useAssets = item.isAsset();
          pendingItem = item;
          final TrackInfoListener listener = new TrackInfoListener()
          {
            @Override
            public void onTrackInfo(TrackInfo info)
            {
              // A null result keeps the item's own title and leaves album, artist and year empty.
              final String title = info != null ? info.title : null;
              final String album = info != null ? info.album : "";
              final String artist = info != null ? info.artist : "";
              final String year = info != null ? info.year : "";
              pendingItem = null;
              infoTask = null;
              // The dialog changes are posted to the handler so they run on the handler's thread,
              // not in the task callback.
              if (handler != null) {
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    removeDialog(3);
                    trackTitle = title != null && title.length() > 0 ? title : milestoneItem.title;
                    trackAlbum = album;
                    trackArtist = artist;
                    trackYear = year;
                    trackShoutcast = "";
                    trackDescription = milestoneItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          };
          // Asset tracks are read from the playlist folder when one is set, so folder "audio" and
          // URI "a.mp3" open "audio/a.mp3".
          if (useAssets) {
            final AssetMetadataTask assetMetadataTask = new AssetMetadataTask(listener);
            infoTask = assetMetadataTask;
            try {
              String uri = milestoneItem.uri;
              String folder = milestonePlaylist != null ? milestonePlaylist.folder : null;
              if (folder != null && !"".equals(folder)) {
                uri = folder + "/" + uri;
              }
              final AssetFileDescriptor assetFileDescriptor = getAssets().openFd(uri);
              assetMetadataTask.execute(new AssetFileDescriptor[] { assetFileDescriptor });
            }
            catch (IOException e) {
              // A missing asset clears the fetch state, closes the progress dialog and reports the
              // failure with a toast.
              e.printStackTrace();
              infoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    removeDialog(3);
                    Toast.makeText(Audioplayer_1584290842_39a9ef1128.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
                });
              }
            }
          }
          else {
            final RemoteMetadataTask remoteMetadataTask = new RemoteMetadataTask(listener);
            infoTask = remoteMetadataTask;
            remoteMetadataTask.execute(new String[] { milestoneItem.uri });
          }
        }
      }
      else {
        // Without a pending item there is nothing to fetch, so the dialog is closed and an error
        // toast shown.
        if (handler != null) {
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              removeDialog(3);
              Toast.makeText(Audioplayer_1584290842_39a9ef1128.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          });
        }
      }
    }
  }

  /**
   * Checks the submenu entry matching the current modes each time the menu opens, so it tracks
   * changes made with the indicator buttons.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenu != null) {
      final SubMenu subMenu = shuffleMenu.getSubMenu();
      if (subMenu != null) {
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem item = subMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
    if (repeatMenu != null) {
      final SubMenu subMenu = repeatMenu.getSubMenu();
      if (subMenu != null) {
        int id;
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          // Any other repeat value checks the off entry.
          default:
            id = R.id.repeat_mode_off;
        }
        MenuItem item = subMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Request codes 1 to 3 come from setToneWithPermission and map to ringtone, notification and
   * alarm; a denial does nothing. The pending request is cleared after every answer, including
   * codes handled by the base class.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }

      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }

      case 3: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
    pendingRequestCode = -1;
    pendingItemIndex = -1;
  }

  /**
   * For an expandable list, PlaylistManager's stored status decides what happens on return:
   * EXPANDED triggers a fresh expansion, SAVED reloads the file with a 24-hour maximum age, and
   * any other status changes nothing.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable) {
      AdHelper.reset();
      PlaylistStatus status = Audioplayer_1584290842_39a9ef1128_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylistFromFile(24 * 60 * 60 * 1000L);
      }
    }
  }

  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }

  public void onResume()
  {
    super.onResume();
  }

  public Object onRetainCustomNonConfigurationInstance()
  {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * The pending item is written only when a fetch is running; the dialog's scroll offset is read
   * from the live view only while the dialog is showing, and otherwise the key is absent and
   * onCreate reads 0.
   */
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);

    if (pendingItem != null) {
      bundle.putParcelable("GettingTrackInfo", pendingItem);
    }
    bundle.putString("LastBad7Html", lastBadHtml);

    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    bundle.putString("TrackInfoTitle", trackTitle);
    bundle.putString("TrackInfoAlbum", trackAlbum);
    bundle.putString("TrackInfoArtist", trackArtist);
    bundle.putString("TrackInfoYear", trackYear);
    bundle.putString("TrackInfoShoutcast", trackShoutcast);
    bundle.putString("TrackInfoDescription", trackDescription);

    bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

    bundle.putString("StatusText", statusText);
  }

  public void onStart()
  {
    super.onStart();

    // Read on each start so a changed preference applies the next time the screen is visible.
    playerType = PodcastPreferences.getPlayerType(this);
    // The bind uses the START action with player type 0; BIND_AUTO_CREATE creates the service if
    // it is not running.
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      final Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers are registered only when their field is null, and onStop nulls the fields, so each
    // start registers exactly one of each.
    if (audioServiceReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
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
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Runs before the bind completes, so on a cold start the controls show the idle state until
    // onServiceConnected calls it again.
    updateSeekBar();
  }

  public void onStop()
  {
    super.onStop();

    // An expandable list is saved on stop unless PlaylistManager is already saving or expanding.
    if (playlistExpandable && !Audioplayer_1584290842_39a9ef1128_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheUpdateTask != null) {
      cacheUpdateTask.cancel(true);
      cacheUpdateTask = null;
    }
    // A bind still pending is undone as well, so both flags are reset and onStart binds again.
    if (serviceBound || serviceBinding) {
      unbindService(serviceConnection);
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

    // Cached views are dropped so they are looked up again later; a null seekBar also makes
    // POSITION_CHANGED updates a no-op until updateSeekBar runs again.
    trackTitleView = null;
    seekBar = null;

    // Collapses the spinner and clears any deferred spinner request.
    stopProgress();
  }

  public void onClick(View view)
  {
    if (view != null) {
      switch (view.getId()) {
        case R.id.play: {
          if (audioService != null) {
            // Play hands this playlist to the service, resets its retry count and sends the play
            // action with the current index, or 0 without a playlist.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            startService(intent);
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1584290842_39a9ef1128");
          }
          break;
        }

        case R.id.pause: {
          if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;
        }

        case R.id.stop: {
          if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;
        }

        case R.id.prev: {
          // While the service plays this list, previous and next go to the service; otherwise only
          // the selection in this playlist moves and the rows are redrawn, without starting
          // playback.
          if (isPlayingThis()) {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
          }
          else if (playlist != null) {
            playlist.previous();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        }

        case R.id.next: {
          if (isPlayingThis()) {
            startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
          }
          else if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        }

        // The shuffle indicator toggles between the two modes and shows a toast naming the new
        // one.
        case R.id.indicator_shuffle: {
          final Playlist.ShuffleMode shuffleMode = getShuffleMode();
          if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          }
          else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
          break;
        }

        // The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        case R.id.indicator_repeat: {
          final Playlist.RepeatMode repeatMode = getRepeatMode();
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
          }
          break;
        }
      }
    }
  }

  /**
   * From API 23 writing system settings needs the user's grant, checked with
   * Settings.System.canWrite; earlier levels report true.
   */
  private boolean canWriteSettings()
  {
    if (Build.VERSION.SDK_INT >= 23) {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  private boolean hasPhoneService() {
    final TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing telephony manager counts as having phone service; only a device reporting
    // PHONE_TYPE_NONE counts as lacking one, which hides the ringtone entry and refuses ringtone
    // setting.
    return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * First step of tone setting on devices that lack the write-settings grant: the request is
   * stored, the user is asked, and OK opens the system screen for this package with request code
   * 50, whose result onActivityResult handles. Cancel, back or any other button clears the
   * request.
   */
  private void setRingtoneOrSound(final int requestCode, final int itemIndex)
  {
    pendingRequestCode = requestCode;
    this.pendingItemIndex = itemIndex;
    showPermissionDialog(
        getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            switch (which) {
              case Dialog.BUTTON_POSITIVE: {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                startActivityForResult(intent, 50);
                break;
              }

              case Dialog.BUTTON_NEGATIVE: {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
                break;
              }

              default: {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
              }
            }
          }
        },
        new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            pendingRequestCode = -1;
            pendingItemIndex = -1;
          }
        }
    );
  }

  /**
   * Second step of tone setting: it needs external-storage write permission. When missing it
   * either explains first and then asks with the stored request code, or asks directly with type
   * as the request code, so onRequestPermissionsResult can map the code back to a tone type. When
   * already granted the tone is set now.
   */
  private void setToneWithPermission(final int type, final int position)
  {
    pendingRequestCode = type;
    this.pendingItemIndex = position;
    final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final int check = ContextCompat.checkSelfPermission(this, permission);
    if (check != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        showPermissionDialog(
            getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                switch (which) {
                  case Dialog.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(
                        Audioplayer_1584290842_39a9ef1128.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingRequestCode
                    );
                    break;

                  case Dialog.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                    break;

                  default: {
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                  }
                }
              }
            },
            new DialogInterface.OnCancelListener()
            {
              @Override
              public void onCancel(DialogInterface dialog)
              {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
              }
            }
        );
      }
      else {
        ActivityCompat.requestPermissions(this, new String[] { permission }, type);
      }
    }
    else {
      // Request codes 1-3 map to ringtone, notification and alarm tone types
      switch (type) {
        case 1:
          setTone(position, RingtoneManager.TYPE_RINGTONE);
          break;

        case 2:
          setTone(position, RingtoneManager.TYPE_NOTIFICATION);
          break;

        case 3:
          setTone(position, RingtoneManager.TYPE_ALARM);
          break;
      }
      pendingRequestCode = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * One listener serves both buttons; it tells them apart by the which argument.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this)
          .setMessage(message)
          .setPositiveButton(android.R.string.ok, listener)
          .setNegativeButton(android.R.string.cancel, listener)
          .setOnCancelListener(cancelListener)
          .create()
          .show();
  }

  /**
   * Context items carry the row position as item id and the action as group id, as
   * onCreateItemContextMenu adds them. Every handled group returns true even when its guard skips
   * the action; unknown groups and NO_ID go to the base class.
   */
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    final int position = menuItem.getItemId();
    if (position != View.NO_ID) {
      int menuGroup = menuItem.getGroupId();
      AudioItem item;
      switch (menuGroup) {
        case 1: {
          if (showRingtoneMenu) {
            // With the write-settings grant in place, the flow skips straight to the
            // storage-permission step.
            if (canWriteSettings()) {
              setToneWithPermission(1, position);
            }
            else {
              setRingtoneOrSound(1, position);
            }
          }
          break;
        }

        case 4: {
          if (showShareMenu) {
            Intent intent = null;
            if (playlist != null) {
              // The share text is built for the long-pressed row, not for the track that is
              // playing.
              item = playlist.getItem(position);
              if (item != null) {
                String text = getNowPlayingText(item);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        }

        // Storing the item and showing dialog 3 is enough: onPrepareDialog starts the fetch for
        // pendingItem.
        case 6: {
          if (playlist != null) {
            item = playlist.getItem(position);
            if (item != null) {
              pendingItem = item;
              showDialog(3);
            }
          }
          break;
        }

        // Rewinds a track to 0. If the service is playing this list and the position is current,
        // the live playback is sought too. The saved position is reset only when the cache service
        // is bound, and rows are redrawn only after a change.
        case 18: {
          if (audioService != null && playlist != null) {
            boolean refreshItem = false;
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              audioService.retryCount = 0;
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                final String key = playlist.getUri(position);
                audioCacheService.setProgress2(key, 0);
              }
              refreshItem = true;
            }
            else {
              if (audioCacheService != null) {
                final String key = playlist.getUri(position);
                audioCacheService.setProgress2(key, 0);
                refreshItem = true;
              }
            }
            if (refreshItem) {
              final RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }

        // Both play groups start the long-pressed row.
        case 14:
        case 15: {
          playTrack(position);
          getEventName();
          getActivityTitleForAnalytics();
          Analytics.logEvent("Audio", "Play", "Audioplayer_1584290842_39a9ef1128");
          break;
        }

        // Pause and stop act only when the row is the service's current track on this same list;
        // otherwise nothing happens.
        case 16: {
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              audioService.retryCount = 0;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }

        case 17: {
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              audioService.retryCount = 0;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }

        // Download-then-play for remote, non-live tracks: a PLAY intent carrying index, playlist
        // id, manager prefix, title and a PendingIntent that reloads the saved playlist JSON is
        // wrapped in a PendingIntent and handed to the cache service to fire when the file is
        // ready.
        case 11: {
          if (playlist != null) {
            item = playlist.getItem(position);
            final PendingIntent downloadIntent;
            if (item != null) {
              if (item.isRemote() && !item.type.isLiveStream()) {
                // Each PendingIntent gets a fresh request code, because PendingIntents with the
                // same target and request code would be treated as one and replace each other.
                final int requestCode = RequestCodes.next();
                final Playlist currentPlaylist = playlist;
                final Intent onlinePlayIntent = new Intent(
                    "com.ixlerel.dev5820.app630003.audio.action.PLAY",
                    null,
                    this,
                    AudioService.class
                );
                onlinePlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                onlinePlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null) {
                  onlinePlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                onlinePlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584290842_39a9ef1128_PlaylistManager.getActionPrefix());
                final String title = item.title;
                if (title != null && !title.isEmpty()) {
                  onlinePlayIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                }

                final Intent loadIntent = Audioplayer_1584290842_39a9ef1128_PlaylistManager.createLoadIntent(this, "Audioplayer_1584290842_39a9ef1128_playlist.json");
                onlinePlayIntent.putExtra(
                    "com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0)
                );

                downloadIntent = PendingIntent.getService(this, requestCode, onlinePlayIntent, 0);
                if (downloadIntent != null) {
                  // A bound cache service is called directly; otherwise a DOWNLOAD intent with the
                  // auto-play extras starts it.
                  if (audioCacheService != null) {
                    audioCacheService.download(item.uri, false, true, downloadIntent);
                  }
                  else {
                    final Intent intent = new Intent(
                        "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class
                    );
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", downloadIntent);
                    startService(intent);
                  }
                  getEventName();
                  getActivityTitleForAnalytics();
                  Analytics.logEvent("Audio", "Play", "Audioplayer_1584290842_39a9ef1128");
                }
                else {
                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
              }
            }
          }
          break;
        }

        // Plain download for remote, non-live tracks; the intent path sets AUTOPLAY false so the
        // file is only cached.
        case 12: {
          if (playlist != null) {
            item = playlist.getItem(position);
            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
              Intent intent = null;
              if (audioCacheService != null) {
                audioCacheService.downloadFile(item.uri);
              }
              else {
                intent = new Intent(
                    "com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class
                );
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
              }
              if (intent != null) {
                startService(intent);
              }
            }
          }
          break;
        }

        // Cancelling a download needs the bound cache service; without it the item is ignored.
        case 13: {
          if (playlist != null && audioCacheService != null) {
            item = playlist.getItem(position);
            if (item != null) {
              audioCacheService.cancelDownload(item.uri);
            }
          }
          break;
        }

        // Removes the cached copy, directly when bound or through a DELETE intent otherwise.
        case 19: {
          if (playlist != null) {
            item = playlist.getItem(position);
            if (item != null) {
              Intent intent = null;
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(item.uri);
              }
              else {
                intent = new Intent(
                    "com.ixlerel.dev5820.app630003.AudioCache.action.DELETE",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class
                );
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item.uri);
              }
              if (intent != null) {
                startService(intent);
              }
            }
          }
          break;
        }

        case 2: {
          if (showNotificationMenu) {
            if (canWriteSettings()) {
              setToneWithPermission(2, position);
            }
            else {
              setRingtoneOrSound(2, position);
            }
          }
          break;
        }

        case 3: {
          if (showAlarmMenu) {
            if (canWriteSettings()) {
              setToneWithPermission(3, position);
            }
            else {
              setRingtoneOrSound(3, position);
            }
          }
          break;
        }

        default: {
          return super.onContextItemSelected(menuItem);
        }
      }
      return true;
    }
    else {
      return super.onContextItemSelected(menuItem);
    }
  }

  /**
   * Applies the mode to the service and to this playlist, redraws the icon and stores the enum
   * name under REPEAT_MODE; commit writes synchronously, so the next getRepeatMode call sees it. A
   * toast shows only for a non-empty message.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    final Playlist currentPlaylist = playlist;
    if (currentPlaylist != null) {
      currentPlaylist.repeatMode = mode;
    }
    updateRepeatIcon(mode);
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void setShuffleMode(Playlist.ShuffleMode shuffle, String message)
  {
    final Playlist currentPlaylist = this.playlist;
    if (currentPlaylist != null) {
      currentPlaylist.shuffleMode = shuffle;
      // Choosing shuffle always reshuffles this screen's list.
      if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
        currentPlaylist.shuffle();
      }
    }
    final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffle;
      if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
        // Reshuffle the service's list only when it differs from this one
        boolean listChanged = currentPlaylist == null || !servicePlaylist.hasSameOrder(currentPlaylist);
        if (listChanged) {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIcon(shuffle);

    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored by enum name; getSavedShuffleMode parses it back with valueOf, so renaming a
        // constant makes stored values unreadable.
        editor.putString("PLAYLIST_MODE", shuffle.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OFF and ALL_TRACKS share the plain repeat icon and differ only by tint; ONE_TRACK swaps in the
   * repeat-one icon with the active tint.
   */
  private void updateRepeatIcon(Playlist.RepeatMode mode)
  {
    final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      Drawable drawable;
      switch (mode) {
        case OFF:
          drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
          repeat.setImageDrawable(drawable);
          repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          drawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
          repeat.setImageDrawable(drawable);
          repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
          repeat.setImageDrawable(drawable);
          repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
          repeat.setImageDrawable(drawable);
          repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
  {
    final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      Drawable drawable;
      switch (shuffleMode) {
        case SEQUENTIAL:
          drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
          shuffle.setImageDrawable(drawable);
          shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        // Shuffle on keeps whatever drawable is in place and changes only the tint.
        case SHUFFLE:
          shuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
          shuffle.setImageDrawable(drawable);
          shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * One Toast is reused, so quick taps replace its text instead of queueing several toasts.
   */
  private void showToast(String message)
  {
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
   * With -1 the active colour comes from the toolbar theme's primary text colour and stays
   * unchanged if the theme attribute is missing. The inactive colour is the theme's secondary text
   * colour derived from the active one, or equal to it without a theme.
   */
  private void applyThemeColor(int headerColor)
  {
    if (headerColor == -1) {
      final int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        this.activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
      }
    }
    else {
      this.activeColor = headerColor;
    }
    this.inactiveColor = activeColor;
    final int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (themeId != 0) {
      this.inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeId), activeColor);
    }
    final ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) {
      play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    final TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(activeColor);
    }
    final TextView currentTime = (TextView) findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(activeColor);
    }
    final ImageView prev = (ImageView) findViewById(R.id.prev);
    if (prev != null) {
      prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView next = (ImageView) findViewById(R.id.next);
    if (next != null) {
      next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    // Shuffle and repeat start with the inactive tint; the mode updaters retint them later.
    final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    final TextView totalTime = (TextView) findViewById(R.id.time_total);
    if (totalTime != null) {
      totalTime.setTextColor(activeColor);
    }
  }

  /**
   * Shuffle and repeat modes live in this named file, apart from the activity's own preferences
   * file that holds scroll and track state.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", MODE_PRIVATE);
  }

  /**
   * The saved preference wins; the playlist, the service and OFF are only consulted when no
   * preferences object is available, because the saved lookup defaults to OFF when the key is
   * missing.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode mode;
    final Playlist.RepeatMode savedMode = getSavedRepeatMode();
    if (savedMode == null) {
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
    else {
      mode = savedMode;
    }
    return mode;
  }

  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode mode;
    final Playlist.ShuffleMode savedMode = getSavedShuffleMode();
    if (savedMode == null) {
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
    else {
      mode = savedMode;
    }
    return mode;
  }

  private Playlist.ShuffleMode getSavedShuffleMode()
  {
    Playlist.ShuffleMode shuffle = null;
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final String shuffleMode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      // valueOf throws IllegalArgumentException when the stored string is not a constant name.
      shuffle = Playlist.ShuffleMode.valueOf(shuffleMode);
    }

    return shuffle;
  }

  private Playlist.RepeatMode getSavedRepeatMode()
  {
    Playlist.RepeatMode repeat = null;
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      String repeatMode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      repeat = Playlist.RepeatMode.valueOf(repeatMode);
    }

    return repeat;
  }

  /**
   * Scrolls to the row index saved by saveState, or to the top when nothing was saved.
   */
  private void restoreScroll()
  {
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  private void saveState()
  {
    if (layoutManager != null) {
      // The first fully visible row is saved; -1, when no row is fully visible, is stored as 0.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == -1) {
        listIndex = 0;
      }
      final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
          // Player state and current index are written only when a playlist exists.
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
   * True when the service holds the same list as this screen, whatever its play state.
   */
  private boolean isPlayingThis()
  {
    boolean playingThis = audioService != null && playlist != null;
    if (playingThis) {
      playingThis = playlist.isSameAs(audioService.getPlaylist());
    }
    return playingThis;
  }

  /**
   * Moves the service to newList while keeping the track that is playing. If the service's current
   * index no longer points at its current item, the item is looked up in newList, first as an item
   * and then by URI. The index is applied only when valid, and the service's playback state is
   * copied into newList.playerState.
   */
  private void setPlaylistOnService(Playlist newList) {
    if (audioService != null && newList != null) {
      final Playlist oldList = audioService.getPlaylist();
      if (oldList != null) {
        Playlist.prepare();
        // Index remapping runs only when the service's list differs from this screen's playlist
        // field; if it is not even the same list as newList, the method returns without touching
        // the service. Callers in this file assign the loaded list to that field before calling.
        if (!oldList.isEqualTo((Object) playlist)) {
          if (!oldList.isSameAs(newList)) {
            return;
          }
          int trackIndex = oldList.getCurrentIndex();
          if (trackIndex == -1 || !AudioItem.areSame(oldList.getItem(trackIndex), audioService.getCurrentItem())) {
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              trackIndex = newList.indexOf(currentItem);
              if (trackIndex == -1) {
                trackIndex = newList.indexOfUri(currentItem.uri);
              }
            }
            else {
              trackIndex = -1;
            }
          }
          if (newList.isValidIndex(trackIndex)) {
            newList.setCurrentIndex(trackIndex);
          }
        }
        // The service's playback state is copied so the adapter can mark the playing row in the
        // new list.
        newList.playerState = audioService.getState();
      }

      audioService.setPlaylist(newList);
      audioService.retryCount = 0;
    }
  }

  private void setCurrentTime(String currentTime)
  {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTime);
    }
  }

  private void setTotalTime(String totalTime)
  {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(totalTime);
    }
  }

  /**
   * The text is recorded even when the title view is missing, so onSaveInstanceState can still
   * save it.
   */
  private void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  private void updateSeekBar()
  {
    // The seek bar is looked up on every call, since onStop nulls the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // When the service plays this list the bar is enabled and sized to the duration, the title
      // is filled, position and total are shown, and polling starts if audio is playing; otherwise
      // the bar is reset, the placeholder title shown and the time starts blinking.
      if (audioService != null && isPlayingThis()) {
        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          // The service title is used only when the view was just re-found or the title is unset
          // or still the placeholder, so a message already shown is not overwritten.
          if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
            String title = audioService.getNowPlayingText();
            setTrackTitle(title);
          }
          String s;
          int progress = audioService.getCurrentPosition();
          if (progress != -1) {
            seekBar.setProgress(progress);
            s = TimeFormatter.format(progress);
            setCurrentTime(s);
          } else {
            seekBar.setProgress(0);
            s = "0:00";
            setCurrentTime(s);
          }

          int duration = audioService.getDuration();
          if (duration != -1) {
            s = TimeFormatter.format(duration);
          } else {
            s = "0:00";
          }

          setTotalTime(s);

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A fresh listener replaces the previous one on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
          {
            // Only user drags seek; setProgress calls from polling report fromUser false and are
            // ignored.
            if (fromUser) {
              if (audioService != null) {
                if (isPlayingThis()) {
                  audioService.seekTo(progress);
                }
                String s;
                s = TimeFormatter.format(progress);
                setCurrentTime(s);
              }
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar)
          {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar)
          {
          }
        });

        updatePlayControls(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);

        updatePlayControls(false);

        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));

        // Blinking starts only if the current-time view was already looked up.
        startBlinking();

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  private void updatePlayControls(boolean b)
  {
    // Exactly one of play and pause is visible: pause only when b is true and the service holds
    // this list.
    final boolean serviceActive = b && isPlayingThis();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (serviceActive) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (serviceActive) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void refreshList()
  {
    if (recyclerView == null) {
      return;
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

    // The adapter is created once, with this screen as click and context-menu listener; later
    // calls only swap its playlist.
    if (adapter == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584290842_39a9ef1128));
    }
    else {
      final PlaylistAdapter typedAdapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (typedAdapter != null) {
        typedAdapter.setPlaylist(playlist);
      }
    }

    restoreScroll();

    if (playlist != null) {
      if (audioService != null) {
        // Auto-play starts only when the service is stopped, or paused on a different list, so it
        // never interrupts the user's current listening.
        if (autoPlayTrack >= 0) {
          boolean sameList = playlist.isSameAs(audioService.getPlaylist());
          boolean activeService = audioService.isStopped() || (audioService.isPaused() && !sameList);
          if (activeService) {
            playTrack(autoPlayTrack);
          }
          // The track index is consumed even when playback was not started.
          autoPlayTrack = -1;
        }
        else if (autoPlayFirst) {
          boolean sameList = playlist.isSameAs(audioService.getPlaylist());
          boolean activeService = audioService.isStopped() || (audioService.isPaused() && !sameList);
          if (activeService) {
            playTrack(0);
          }
        }
        else {
          // With no auto-play request nothing else runs, including the reset of autoPlayFirst
          // below.
          return;
        }
        autoPlayFirst = false;
      }
    }
  }

  /**
   * Without a bound service only the current index changes. With one, the service receives this
   * list and a play intent for the row; if not yet bound, the same intent is used to bind, and
   * onServiceConnected updates the controls.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
        startService(intent);
        // Cleared so the next title update looks the view up again.
        trackTitleView = null;
        if (!serviceBound) {
          serviceBinding = true;
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
          updateSeekBar();
        }
      }
    }
  }

  private void expandPlaylist()
  {
    final Intent intent = new Intent(
        "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.EXPAND",
        null,
        getApplicationContext(),
        Audioplayer_1584290842_39a9ef1128_PlaylistManager.class);
    // The builder adds no tracks; the empty list with this screen's id and modes is published to
    // PlaylistManager, which fills it from the resource arrays passed as extras.
    final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.id = "Audioplayer_1584290842_39a9ef1128/playlist_2";
    builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.ownerClassName = getClass().getName();
    final Playlist newList = builder.build();
    Audioplayer_1584290842_39a9ef1128_PlaylistManager.setCurrentPlaylist(newList);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584290842_39a9ef1128_track_files);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584290842_39a9ef1128_track_titles);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584290842_39a9ef1128_track_descriptions);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584290842_39a9ef1128_track_types);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584290842_39a9ef1128_playlist.json");
    // The expanded list is saved to the JSON file, and the result arrives as PLAYLIST_EXPANDED.
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);

    startProgress();
  }

  private void loadPlaylistFromFile(long maxAgeMillis)
  {
    final Intent intent = new Intent(
        "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.LOAD",
        null,
        this,
        Audioplayer_1584290842_39a9ef1128_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584290842_39a9ef1128_playlist.json");
    // The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  private static boolean isStorageMounted()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Maps a RingtoneManager type to its display name and throws for any other value.
   */
  private String getToneName(int type)
  {
    final int stringId;
    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        stringId = R.string.alarm_sound;
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        stringId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        stringId = R.string.ringtone;
        break;

      default:
        Integer typeInt = type;
        throw new IllegalArgumentException("Invalid type: " + typeInt);
    }
    return getString(stringId);
  }

  /**
   * Checks, in order, mounted external storage, a playlist, a valid row, a non-live track and, for
   * ringtones only, phone service; each failure ends with its own toast. On success
   * SetRingtoneService receives the item, the playlist folder and the tone type.
   */
  private void setTone(int position, int type)
  {
    if (isStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (!item.type.isLiveStream()) {
            if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(
                  this,
                  R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            }
            else {
              final Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
          else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, getToneName(type)),
                Toast.LENGTH_LONG).show();
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage, getToneName(type)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * If the refresh item exists its action view is expanded as the spinner; otherwise the request
   * is deferred until onCreateOptionsMenu.
   */
  private void startProgress()
  {
    boolean handled = false;
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      handled = true;
    }
    startProgressWhenReady = !handled;
  }

  private void stopProgress()
  {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * False for null or for the URL that last failed; any other URL counts as new.
   */
  private boolean isNewHtml(String html)
  {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * Runs on the handler: closes the progress dialog and fills the info fields. Metadata other than
   * the empty instance, compared by reference, adds the stream's title after a blank line and a
   * block with online or offline status, listener counts and bitrate; status 0 shows as offline.
   */
  private void showTrackInfo(final AudioItem item, final StreamMetadata info)
  {
    infoTask = null;
    pendingItem = null;

    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          removeDialog(3);

          if (info != null && info != StreamMetadata.empty()) {
            String EOL = System.getProperty("line.separator");

            trackTitle = item.title;
            if (info.getTitle().length() > 0) {
              trackTitle += EOL + EOL + info.getTitle();
            }

            int statusMessage = info.status != 0
                ? R.string.metadata_status_online
                : R.string.metadata_status_offline;

            trackShoutcast = ""
                + getString(statusMessage)
                + EOL
                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                + EOL
                + getString(R.string.metadata_peak_listeners, info.peakListeners)
                + EOL
                + getString(R.string.metadata_max_listeners, info.maxListeners)
                + EOL
                + getString(R.string.metadata_bitrate, info.bitrate)
                ;
          }
          else {
            trackTitle = item.title;
            trackShoutcast = "";
          }
          // Streams have no artist, album or year, so those sections are hidden.
          trackArtist = "";
          trackAlbum = "";
          trackYear = "";
          trackDescription = item.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;

          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Shows the time immediately, then the timer toggles it.
   */
  private void startBlinking() {
    if (blinkTimer != null && currentTimeView != null) {
      blinkTimer.start();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onItemClick(int pos)
  {
    // Negative positions are ignored.
    if (pos < 0) {
      return;
    }
    playTrack(pos);
    getEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", "Audioplayer_1584290842_39a9ef1128");
  }

  /**
   * Entries are added only for a valid row; each uses the row index as item id and the group ids
   * that onContextItemSelected handles. Track info needs a non-null item, and the ringtone entry
   * also needs phone service.
   */
  @Override
  public void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    if (playlist != null) {
      if (playlist.isValidIndex(position)) {
        AudioItem item = playlist.getItem(position);

        if (item != null) {
          menu.setHeaderTitle(item.title);
          menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneMenu) {
          if (hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
          }
        }
        if (showNotificationMenu) {
          menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmMenu) {
          menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareMenu) {
          menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
      }
    }
  }

  private void savePlaylist()
  {
    final Intent intent = new Intent(
        "com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.action.SAVE",
        null,
        this,
        Audioplayer_1584290842_39a9ef1128_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584290842_39a9ef1128_playlist.json");

    // The list is published to PlaylistManager's shared slot before the SAVE request, which saves
    // that published list.
    Audioplayer_1584290842_39a9ef1128_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!"com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action);
      }
    }

  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
    }

  }

  /**
   * Applies PlaylistManager results. A loaded or expanded list replaces this screen's list, takes
   * the saved modes, is reconciled with the service and redrawn; a failed load starts an
   * expansion, and an expansion error stops the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the list is replaced: the service gets the new list only if it is empty
        // or still on this screen's old list.
        boolean shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist loadedPlaylist = Audioplayer_1584290842_39a9ef1128_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          setPlaylistOnService(playlist);

          refreshList();

          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());

          // The freshly loaded list is saved back at once.
          savePlaylist();

          if (shouldPlay) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

          updateSeekBar();

          // Paused playback on this list stops blinking, as on service connect.
          if (audioService != null && isPlayingThis()) {
            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.stop();
              }
            }
          }
        }
      }
      else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Not available, so expand it
        expandPlaylist();
      }
      else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same rule as for a loaded list, checked against the list before expansion.
        boolean shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist loadedPlaylist = Audioplayer_1584290842_39a9ef1128_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          setPlaylistOnService(playlist);

          refreshList();

          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());

          if (shouldPlay) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }
        // The spinner stops whether or not a list was published.
        stopProgress();
      }
      else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584290842_39a9ef1128.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
        if (status != null) {
          // valueOf throws IllegalArgumentException for a status string that is not a
          // PlaylistStatus name.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_EXPANDING:
              stopProgress();
              break;
            default:
              break;
          }
        }
      }
    }

  }

  /**
   * Applies playback broadcasts to the controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Broadcasts are ignored unless the service holds this screen's list, so another screen's
      // playback does not change these controls.
      if (!isPlayingThis()) {
        return;
      }

      if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
        final String stateString = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
        // The STATE extra must be present and name a PlaybackState constant; valueOf throws
        // otherwise.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
        switch (state) {
          case Playing: {
            updateSeekBar();

            updatePlayControls(true);

            startBlinking();

            break;
          }

          // While preparing, the title comes from the service, pause is shown and the position
          // resets to 0:00.
          case Preparing: {
            if (audioService != null) {
              String title = audioService.getNowPlayingText();
              setTrackTitle(title);
            }

            updatePlayControls(true);

            startBlinking();

            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");

            break;
          }

          // On stop the position resets, play is shown, and a real title is cleared while the
          // no_track placeholder is kept.
          case Stopped: {
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");

            updatePlayControls(false);

            startBlinking();

            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }

            break;
          }

          // Paused shows play and stops blinking so the paused time stays visible.
          case Paused: {
            updatePlayControls(false);

            if (blinkTimer != null) {
              blinkTimer.stop();
            }

            break;
          }
        }

        // Rows are redrawn after every state change so the adapter can update the playing row.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      }
      else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
        // Position updates apply only while a seek bar is held.
        if (seekBar != null) {
          final int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          String s = TimeFormatter.format(position);
          setCurrentTime(s);
        }

      }
      else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // An empty text becomes the no_track placeholder. A non-empty text arriving while the
        // service is stopped is blanked when the title already holds real text, so "Song" then
        // "Next" while stopped leaves the title empty.
        String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
        if (text != null && text.length() != 0) {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              text = "";
            }
          }
        }
        else {
          text = getString(R.string.no_track);
        }
        setTrackTitle(text);
      }
      else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
        // Error messages replace the title; a missing message leaves it as is.
        final String message = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }

  }

  /**
   * Reconciles cache records with files on disk and with the service's play state, for every
   * playlist row, off the main thread. owner has no constructor and must be set before execute;
   * the result tells onPostExecute whether rows need redrawing.
   */
  final class CacheUpdateTask extends AsyncTask
  {
    Audioplayer_1584290842_39a9ef1128 owner;

    protected Object doInBackground(Object[] parameters)
    {
      boolean dirty = false;

      if (owner.playlist != null && owner.audioCacheService != null) {
        // keepFiles gates every file check, so when it is false every available record is marked
        // unavailable; autoDownload gates downloads of queued tracks.
        boolean keepFiles = CacheSettings.isReadable();
        boolean autoDownload = CacheSettings.isWritable();
        if (owner.audioService != null) {
          final boolean isCurrentList = owner.playlist.isSameAs(owner.audioService.getPlaylist());
          // When the service is on another list, an empty item is used, so no row matches as
          // current.
          final AudioItem currentItem = isCurrentList ? owner.audioService.getCurrentItem() : AudioItem.empty();

          final int itemCount = owner.playlist.size();
          for (int i = 0; i < itemCount; i++) {
            if (isCancelled()) {
              return dirty;
            }
            final AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              final boolean isCurrentItem = item.isSameAs(currentItem);
              if (owner.audioCacheService.isTracked(uri)) {
                CacheItem cacheItem = owner.audioCacheService.getCacheItem(uri);
                // A record marked available whose file is gone becomes unavailable; a DOWNLOADED
                // record not marked available becomes available if its file exists, and otherwise
                // falls back to NONE.
                if (cacheItem.available) {
                  final boolean fileExists = keepFiles
                      && owner.audioCacheService != null
                      && cacheItem.fileName != null
                      && cacheItem.fileName.length() > 0
                      && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                  if (!fileExists) {
                    owner.audioCacheService.setAvailable(uri, false);
                    dirty = true;
                  }
                }
                else {
                  if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                    final boolean fileExists = keepFiles
                        && owner.audioCacheService != null
                        && cacheItem.fileName != null
                        && cacheItem.fileName.length() > 0
                        && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                    if (fileExists) {
                      owner.audioCacheService.setAvailable(uri, true);
                    }
                    else {
                      owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                    }
                    dirty = true;
                  }
                }
                CacheItem.CacheState state = cacheItem.state;
                // Queued remote, non-live tracks start downloading when auto-download is allowed.
                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                  if (item.isRemote() && !item.type.isLiveStream()) {
                    owner.audioCacheService.downloadFile(item.uri);
                  }
                }
                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                  // A PLAYING or STREAMING record on a row that is not the service's current track
                  // is left over, so it is set to STOPPED.
                  if (!isCurrentList || !isCurrentItem) {
                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                    dirty = true;
                  }
                }
              }
              // The current row is marked STREAMING or PLAYING while audio plays and PAUSED while
              // paused, and the pass reports a change each time.
              if (isCurrentList && isCurrentItem) {
                if (owner.audioService.isPlaying()) {
                  owner.audioCacheService.setStatus(
                      uri,
                      owner.audioService.isStreaming()
                          ? CacheItem.CacheState.STREAMING
                          : CacheItem.CacheState.PLAYING
                  );
                  dirty = true;
                }
                else if (owner.audioService.isPaused()) {
                  owner.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                  dirty = true;
                }
              }
            }
          }
        }
        else {
          // Without a service only the file checks run.
          final int itemCount = owner.playlist.size();
          for (int i = 0; i < itemCount; i++) {
            if (isCancelled()) {
              return dirty;
            }
            final AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              if (owner.audioCacheService.isTracked(uri)) {
                CacheItem cacheItem = owner.audioCacheService.getCacheItem(uri);
                if (cacheItem.available) {
                  final boolean fileExists = keepFiles
                      && owner.audioCacheService != null
                      && cacheItem.fileName != null
                      && cacheItem.fileName.length() > 0
                      && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                  if (!fileExists) {
                    owner.audioCacheService.setAvailable(uri, false);
                    dirty = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  final boolean fileExists = keepFiles
                      && owner.audioCacheService != null
                      && cacheItem.fileName != null
                      && cacheItem.fileName.length() > 0
                      && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                  if (fileExists) {
                    owner.audioCacheService.setAvailable(uri, true);
                  }
                  else {
                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                  dirty = true;
                }
              }
            }
          }
        }
      }
      else if (owner.playlist != null) {
        final AudioCacheService service = owner.audioCacheService;
      }

      return dirty;
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(Object result)
    {
      // doInBackground always returns a Boolean; rows are redrawn only for an uncancelled pass
      // that changed something.
      final boolean dirty = (Boolean) result;
      if (!isCancelled() && dirty && owner.recyclerView != null) {
        final RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

  }

}
