/*
 * Shows one audio playlist in a RecyclerView with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The list is either built straight
 * from resource arrays or, when expandable, loaded or expanded by the playlist manager service,
 * whose broadcasts PlaylistManagerReceiver turns into a new `playlist`. AudioServiceReceiver turns
 * player broadcasts into seek bar, title and button updates, but only while the service holds a
 * list that `isSameAs` this one. onStart binds the player and registers the three local receivers,
 * and onStop saves the list, unbinds and unregisters them, so service-driven UI updates arrive
 * only between those two calls. Per-track context menu entries carry the action in their group id
 * and the track position in their item id.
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
 * Passed three times as `this` to PlaylistAdapter in refreshPlaylistView: as the activity context,
 * as the row click listener (onItemClick) and as the context menu builder
 * (onCreateItemContextMenu).
 */
public class Audioplayer_1584293543_72eeb77d95 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    // tells whether the parent activity can be reached
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();


    private static boolean enabled = true;
    /**
     * Lower-cases the type name and appends a suffix, so it returns "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds `playlist` to the list and then handles any pending auto-play. The first call creates
     * the adapter; later calls only swap the adapter's playlist, so the RecyclerView keeps its
     * adapter. After the scroll position is restored, auto-play runs only when the player service
     * is bound. A requested track (`autoPlayTrack`) wins over `autoPlayFirst`. If the service is
     * not yet bound, the same auto-play request is handled later in
     * playerConnection.onServiceConnected.
     */
    private void refreshPlaylistView() {
        // `recyclerView` is assigned in onCreate; a broadcast or connection callback arriving
        // before that finds it null and is ignored here.
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    com.ixlerel.dev5820.app630003.R.layout.audio_list_row_audioplayer_1584293543_72eeb77d95);

            recyclerView.setAdapter(adapter);

        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());

                // Starting playback here must not cut off something already playing. Example: the
                // service is playing another list, so it is neither stopped nor paused and nothing
                // starts. If it is paused on this same list, playlistChanged is false and the
                // paused track stays paused. Only a stopped player, or one paused on a different
                // list, switches to the requested track.
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrackAt(autoPlayTrack);
                }
                // Cleared whether or not playback started, so a requested track is tried once and
                // is not replayed on the next refresh.
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrackAt(0);
                }
            }
            else {
                // With no auto-play request, this returns early and skips the `autoPlayFirst`
                // reset below, which is already false in that case.
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Reads the row saved by saveListState from the activity's own preferences file
     * (getPreferences). It defaults to row 0 when nothing was saved, and it only scrolls, without
     * selecting anything.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Records the first fully visible row so that restoreListIndex can return to it after a
     * refresh or a restart. It also writes the list's player state name and current index next to
     * it.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            // NO_POSITION comes back when no row is completely visible, for example on an empty
            // list. Storing 0 keeps the later scrollToPosition in range.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit() writes synchronously on the calling thread. The value is therefore
                    // on disk before a refresh that follows at once reads it back.
                    editor.commit();
                }
            }
        }
    }

    // -------------------
    // player functionality
    // -------------------

    // properties
    private AudioService audioService;
    /**
     * Set only by cacheConnection. Every path that uses it checks for null, and most fall back to
     * starting AudioCacheService with an explicit intent instead.
     */
    private AudioCacheService cacheService;

    /**
     * The list shown by the adapter. It is replaced by lists from the playlist manager and, in
     * onServiceConnected, by the service's own instance when both are `isSameAs`, so that the two
     * sides share one object.
     */
    private Playlist playlist;
    /**
     * The view inflated for the track info dialog in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog. It is saved across restarts and reapplied in
     * onPrepareDialog, and showTrackInfo resets it to 0 for a new track.
     */
    int trackInfoScrollY;

    /**
     * True while the info dialog is meant to be on screen. onPrepareDialog fills the dialog only
     * when this is set, and OK or cancel clears it. Its restored value also makes onCreate load
     * the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * -1 means "not yet resolved"; onCreate resolves it once through AppInfo, and the share
     * fallbacks use it for the app name.
     */
    int appNameResId = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) kept across the permission dialog, the
     * system permission request and the write-settings screen. -1 means nothing is pending, and
     * each exit from that flow sets it back to -1.
     */
    private int permissionRequestCode = -1;
    /**
     * Track position paired with permissionRequestCode; onRequestPermissionsResult and
     * onActivityResult use it once the permission answer arrives.
     */
    private int permissionTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single reused Toast, so that quick successive messages replace each other's text instead
     * of queueing behind one another.
     */
    private Toast toast = null;

    private int toolbarColor;
    /**
     * Tint for transport icons and time labels. applyToolbarColors recomputes it from the theme or
     * the toolbar swatch.
     */
    private int inactiveTint = 0xDFFFFFFF;
    /**
     * Second tint, taken from the theme's secondary text colour. The shuffle and repeat indicators
     * switch between the two tints to show their mode.
     */
    private int activeTint = 0xDFFFFFFF;

    /**
     * In-process broadcast bus. All three receivers register on it in onStart and unregister in
     * onStop.
     */
    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True once onServiceConnected has run, and false again after onStop unbinds or the service
     * disconnects.
     */
    private boolean serviceBound = false;
    /**
     * True from the bindService call until onStop. onStart checks both flags so that it does not
     * bind a second time while a bind is still pending.
     */
    private boolean serviceBinding = false;
    private boolean cacheBound;

    /**
     * Feature switches for the per-track context menu and the share action. They are initialised
     * true and not changed in this class.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Which phase the blink is in: it is flipped on each blink tick and decides the current-time
     * label's visibility on the next tick.
     */
    private boolean titleBlinkOn = false;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private TextView titleView;
    /**
     * The last text passed to setTitleText. It is saved in the instance state, and the receivers
     * compare it with the no_track string to decide whether to blank the title.
     */
    private String statusText;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private SeekBar seekBar;

    /**
     * Created while the activity is constructed on the main thread, so the Runnables it posts from
     * metadata callbacks run on the UI thread, where dialogs can be shown.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation taken once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Contents of the track info dialog. They are filled either by showTrackInfo for live streams
     * or by trackInfoRead from file tags, and they are kept in the saved Bundle so the dialog can
     * be rebuilt after a restart.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose info is being fetched. It must be set before
     * showDialog(TRACK_INFO_PROGRESS), because onPrepareDialog reads it to start the fetch. The
     * retry dialogs set it again so that a retry finds the same item.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared when a result arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * URI of a stream whose status page returned a bad page or a non-server error. It is written
     * from metadata callbacks, hence volatile. hasNewHtml returns false for it, so no new fetch is
     * started for that URI until a successful fetch clears it.
     */
    volatile String lastBadHtml;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns player service broadcasts into seek bar, time, title and button updates.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every action is dropped unless the service's playlist `isSameAs` this one.
            // Broadcasts about a list this screen is not showing never move its controls.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold an exact PlaybackState name; valueOf throws
                // IllegalArgumentException for any other string and NullPointerException when the
                // extra is missing.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        // onStop nulls `seekBar`, so it is looked up again before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.ixlerel.dev5820.app630003.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetBlink();

                        // for live streams, set title to nothing unless we already
                        // set a non-error metadata status
                        if (statusText != null && !(statusText.equals(getString(com.ixlerel.dev5820.app630003.R.string.no_track)))) {
                            setTitleText("");
                        }
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // A paused player starts the blink of the current-time label; each of the
                        // other states below calls resetBlink to stop it.
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    // Preparing shows the now-playing text and the pause button at once and
                    // rewinds the bar to 0:00 before the first position broadcast arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // The rows draw per-track state, so every state change redraws the whole list.
                // This line relies on `recyclerView` being set, which onCreate does before any
                // receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar sets from getDuration, so it is used unchanged as both
                    // progress and time label.
                    int progress = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");

                // An empty or missing text becomes the no_track placeholder. A non-empty text that
                // arrives while the player is stopped is blanked unless the title already shows
                // the placeholder. Example: the player is stopped, the title shows "Song A" and
                // "Song B" arrives, so the title becomes "". If the title shows no_track, "Song B"
                // is shown.
                if (text == null || text.length() == 0) {
                    text = getString(com.ixlerel.dev5820.app630003.R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    // only allow an empty string when we are stopped
                    if (statusText != null && !(statusText.equals(getString(com.ixlerel.dev5820.app630003.R.string.no_track)))) {
                        text = "";
                    }
                }
                setTitleText(text);
            } else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place instead of clearing
                // it.
                if (text != null) {
                    setTitleText(text);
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

    /**
     * Each tick flips the current-time label between visible and invisible. The pause broadcast
     * and the connection callbacks start it, and resetBlink stops it and forces the label visible
     * so it cannot be left hidden.
     */
    private BlinkTimer blinkController = new BlinkTimer(
            new Runnable() {
                public void run() {
                    // The label is found lazily by setCurrentTimeText, so ticks before that lookup
                    // do nothing.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                        titleBlinkOn = !titleBlinkOn;
                    }
                }
            });

    // state save index
    private static final String STATUS_TEXT = "StatusText";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Together with NEED_REFRESH_ACTION, this lets a refresh spinner requested before the menu
     * existed be started again after a restart.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // dialog IDs
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Managed-dialog ids. onCreateDialog builds and onPrepareDialog fills the dialog for each id,
     * and removeDialog drops it so the next showDialog builds it again.
     */
    private static final int TRACK_INFO_PROGRESS = 3;

    // views
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
     * removed. startRefreshIndicator falls back to a deferred flag while it is null.
     */
    private MenuItem refreshMenuItem;

    // running state vars
    private boolean startProgressWhenReady;
    /**
     * True for expandable playlists. It decides whether onCreateOptionsMenu keeps the refresh
     * item.
     */
    private boolean needRefreshAction;

    // list state vars
    private boolean playlistExpandable;

    // flag used to ask that a particular track be auto-played when activity starts
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;

    private boolean retainingInstance;

    // context menu handler
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // `i` is set only by the branches that build an intent. The share branch checks it before
        // starting an activity, because an unknown item or a missing playlist leaves it null.
        Intent i = null;

        int id = item.getItemId();

        // An item without a track position in its id is not one of the per-track entries and goes
        // to the superclass.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        // The group picks the action and the item id is the track position, both set in
        // onCreateItemContextMenu. Groups 1 to 4 are GROUP_RINGTONE, GROUP_NOTIFICATION, GROUP_ALARM
        // and GROUP_SHARE.
        switch(item.getGroupId()) {
            // Track info: the item is stored in pendingTrackItem before showDialog, because
            // onPrepareDialog reads that field to choose and start the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null) {
                        pendingTrackItem = audioItem;

                        showDialog(TRACK_INFO_PROGRESS);
                    }
                }
                break;
            // Setting a sound needs two grants in turn. First the system write-settings right is
            // needed (from API 23); without it, showWriteSettingsDialog opens the settings screen
            // and onActivityResult resumes the flow. Then setSoundWithPermission checks storage
            // permission. Groups 2 and 3 follow the same path.
            case 1:
                // ringtone
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, id);
                    } else {
                        showWriteSettingsDialog(1, id);
                    }
                }
                break;
            case 2:
                // notification sound
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, id);
                    } else {
                        showWriteSettingsDialog(2, id);
                    }
                }
                break;
            case 3:
                // alarm sound
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, id);
                    } else {
                        showWriteSettingsDialog(3, id);
                    }
                }
                break;
            case 4:
                // share menu group
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            // An item with neither title nor URI gives an empty text, which is
                            // replaced by the listening_to message with the app name.
                            String text = describeItem(audioItem);

                            if (text.length() == 0) {
                                text = getString(com.ixlerel.dev5820.app630003.R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    // if share intent construction failed, "i" is null
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            // Download, then play: only for remote tracks that are not live streams. A PLAY intent
            // for AudioService, naming the track, playlist id and manager prefix, is wrapped in a
            // PendingIntent and handed to the cache service. Either the bound cache service or a
            // DOWNLOAD intent with AUTOPLAY set receives it, so it can be sent once the file is
            // ready.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null && audioItem.isRemote() && !(audioItem.type.isLiveStream())) {
                        // Each PendingIntent gets a fresh request code. With flags 0, getService
                        // returns any existing PendingIntent whose code and intent already match
                        // (extras are not compared), so a reused code could carry an earlier track
                        // index.
                        int playRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String itemTitle = audioItem.title;

                        i = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                        i.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", id);
                        i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

                        if (currentPlaylist != null) {
                            i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1584293543_72eeb77d95_PlaylistManager.getActionPrefix());

                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            i.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", itemTitle);
                        }

                        // intent the player service can use to load this playlist
                        Intent loadIntent = Audioplayer_1584293543_72eeb77d95_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1584293543_72eeb77d95_playlist.json");

                        PendingIntent loadPendingIntent = PendingIntent.getService(
                                this, RequestCodes.next(), loadIntent, 0);

                        i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT",
                                loadPendingIntent);

                        PendingIntent pendingIntent = PendingIntent.getService(this, playRequestCode, i, 0);

                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                // The bound cache service is called directly. Without it, the same
                                // request goes to AudioCacheService as a DOWNLOAD intent with
                                // AUTOPLAY true and the pending play intent.
                                cacheService.download(audioItem.uri, false, true, pendingIntent);

                            } else {
                                i = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                i.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                i.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", pendingIntent);

                                startService(i);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1584293543_72eeb77d95");
                        } else {
                            Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    // download only
                    AudioItem audioItem = playlist.getItem(id);

                    // Download only: the same remote, non-live filter as group 11, but with
                    // AUTOPLAY false and no play intent, so the track is fetched without starting
                    // playback.
                    if (audioItem != null && audioItem.isRemote() && !(audioItem.type.isLiveStream())) {
                        if (cacheService == null) {
                            i = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            i.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                            startService(i);
                        } else {
                            cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // dequeue or cancel current download
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups only call playTrackAt, so any caching done on play is left to the player
            // service.
            case 14:
            case 15:
                // download plus play (group 14) or plain old play (group 15)
                playTrackAt(id);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584293543_72eeb77d95");
                break;
            // Pause applies only when the chosen row is the service's current track on this same
            // list; for any other row the entry does nothing. retryCount and auto-play are reset
            // before the PAUSE intent is sent.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());

                        if (playlistMatches && playlist.isCurrentIndex(id)) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());

                        if (playlistMatches && playlist.isCurrentIndex(id)) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                }
                break;
            // Restart from the beginning. If the row is the service's current track on this list,
            // the player seeks to 0 and the cached progress is zeroed too. For any other row only
            // the cached progress is zeroed, and only when the cache service is bound. Example:
            // row 3 of a list the player is not using, cache unbound, so nothing changes and no
            // redraw happens.
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                        boolean needRefresh = false;

                        if (playlistMatches && playlist.isCurrentIndex(id)) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);

                            audioService.seekTo(0);
                            // ensure cache metadata is also updated, if we're caching information for this track
                            if (cacheService != null) {
                                String uri = playlist.getUri(id);
                                cacheService.setProgress2(uri, 0);
                            }
                            needRefresh = true;
                        } else if (cacheService != null) {
                            String uri = playlist.getUri(id);
                            cacheService.setProgress2(uri, 0);
                            needRefresh = true;
                        }
                        // ensure cache indicator is updated if service state was changed
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Deletes the cached copy of the track, through the bound service or through a DELETE
            // intent when none is bound.
            case 19:
                // resets cache entry and deletes local files
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            i = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                            startService(i);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Returns true for every handled group, even when a guard (no playlist, no service,
        // feature switched off) skipped the action, so the menu closes without passing the item
        // on.
        return true;
    }

    /**
     * The pending type and index are stored first, because the permission answer comes back later
     * through the dialog, onRequestPermissionsResult or onActivityResult. The sound type doubles
     * as the permission request code, which is how onRequestPermissionsResult knows which sound to
     * set. Once storage permission is already granted, the sound is set at once and the pending
     * values are cleared.
     */
    private void setSoundWithPermission(int type, int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;

        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(com.ixlerel.dev5820.app630003.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request uses the stored type as its request code;
                                // onRequestPermissionsResult matches codes 1 to 3.
                                ActivityCompat.requestPermissions(Audioplayer_1584293543_72eeb77d95.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            // Declining or dismissing the rationale dialog clears the pending
                            // request, so a later onActivityResult or permission result cannot act
                            // on it.
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                        }
                    });
            } else {
                // Without a rationale to show, the system request goes out straight away with the
                // type as request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            switch (type) {
                case 1:
                    setSoundForTrack(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSoundForTrack(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSoundForTrack(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * Codes 1 to 3 come from setSoundWithPermission. An empty grantResults array, which the system
     * returns when the request is interrupted, counts as denied. The pending values are cleared
     * after every result, including codes that are passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForTrack(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForTrack(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForTrack(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * The same listener is used for both buttons; it tells OK from Cancel by the `which` argument
     * it receives.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Applies the mode to this activity's list and to the service's list, and shuffles them when
     * the mode is SHUFFLE. The enum name is then saved under PLAYLIST_MODE in the getPrefs file,
     * which getShuffleMode reads first from then on. The menu path passes a null message and shows
     * no toast; the indicator button passes a text.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusMessage) {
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
            // only shuffle the service playlist if it isn't a copy of this one
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);

        // save shuffle setting as preference for next invocation
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Sets the mode on the service first, then on this list. It then redraws the indicator and
     * stores the enum name under REPEAT_MODE so getRepeatMode returns it on the next start.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        // save repeat setting as preference for next invocation
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Rebuilds the whole player bar from the service. When the service holds this list, the bar is
     * enabled, its maximum is set to the duration, and the position, labels, listener and buttons
     * follow the player. Otherwise everything falls back to disabled, 0:00 and the no_track title.
     * The seek bar is looked up again each time because onStop clears the reference.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) this.findViewById(com.ixlerel.dev5820.app630003.R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The maximum equals the track duration, so a progress value is a playback
                    // position and can be passed unchanged to seekTo.
                    seekBar.setMax(audioService.getDuration());

                    // The now-playing text replaces the title only when there is no title yet or
                    // it shows the no_track placeholder, so a title set by a broadcast is kept.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(com.ixlerel.dev5820.app630003.R.string.no_track))) {
                        setTitleText(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getCurrentPosition();
                    String label = null;

                    // A position of -1 is shown as progress 0 and 0:00 instead of being formatted.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        label = TimeFormatter.format(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                        label = "0:00";
                    }
                    setCurrentTimeText(label);

                    int length = audioService.getDuration();
                    if (length != -1) {
                        label = TimeFormatter.format(length);
                    } else {
                        label = "0:00";
                    }
                    setTotalTimeText(label);

                    if (audioService.isPlaying()) {
                        // Starts the one-second refresh; progressUpdater posts itself again while
                        // the player keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each call. Only user drags seek, and only while this
                // list is the service's; programmatic setProgress calls are ignored because
                // fromUser is false.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) { }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (!fromUser) {
                                return;
                            }

                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }

                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    });
                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTitleText(getString(com.ixlerel.dev5820.app630003.R.string.no_track));

                resetBlink();

                // update item as well
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True when the service is bound and its playlist `isSameAs` this one, whatever the playback
     * state. A paused or stopped player on the same list also returns true.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Runs once a second while the player is playing. Each run copies the position into the bar
     * and the label, and the loop ends on its own the first time isPlaying() is false. A -1
     * position is passed to setProgress, which ProgressBar clamps to 0, and the label shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();

                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);

                        String s = TimeFormatter.format(seekPosition);

                        setCurrentTimeText(s);
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Empty or null text shows nothing. Otherwise the one cached Toast is given the new text and
     * shown again.
     */
    private void showToast(String text) {
        if (text == null || text.length() <= 0) return;

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Called from the stream metadata callback, so the task fields are cleared at once and all
     * dialog work is posted to the UI thread handler. With real metadata, the title becomes the
     * item title, a blank line and the stream title. The listener figures become five lines:
     * status, current and unique listeners, peak, maximum and bitrate. Artist, album and year stay
     * empty for streams, and the description comes from the playlist entry.
     */
    private void showTrackInfo(final AudioItem item, StreamMetadata data) {
        metadataTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            final StreamMetadata theData = data;

            handler.post(new Runnable() {
                public void run() {
                    // The progress dialog is removed, not just dismissed, so a later showDialog
                    // builds it fresh and onPrepareDialog starts a new fetch.
                    removeDialog(TRACK_INFO_PROGRESS);

                    String shoutcast = "";

                    // The `empty()` sentinel is compared by reference. Passing it, as the
                    // known-bad-page path does, gives the plain item title with no listener lines,
                    // just as null does.
                    if (theData != null && (theData != StreamMetadata.empty())) {
                        String newLine = System.getProperty("line.separator");

                        if (theData.getTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + theData.getTitle();

                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status of 0 shows the offline status; any other value shows
                        // online.
                        shoutcast = getString(theData.status == 0 ? com.ixlerel.dev5820.app630003.R.string.metadata_status_offline : com.ixlerel.dev5820.app630003.R.string.metadata_status_online)
                                + newLine
                                + getString(com.ixlerel.dev5820.app630003.R.string.metadata_current_listeners, theData.currentListeners, theData.uniqueListeners)
                                + newLine
                                + getString(com.ixlerel.dev5820.app630003.R.string.metadata_peak_listeners, theData.peakListeners)
                                + newLine
                                + getString(com.ixlerel.dev5820.app630003.R.string.metadata_max_listeners, theData.maxListeners)
                                + newLine
                                + getString(com.ixlerel.dev5820.app630003.R.string.metadata_bitrate, theData.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // Set before showDialog because onPrepareDialog only fills the views when this
                    // flag is true.
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    hasNewHtml(item.uri);
                }
			});
        }
    }

    /**
     * Builds the share text: the title, then "(album, artist, year)" with only the non-empty
     * parts, then the uri for web links. With no title, the uri is used alone. For example, title
     * "Intro" with artist "Band" gives "Intro (Band)", and adding album "Live" gives "Intro (Live,
     * Band)". The result goes through the listening_to format, or is empty with neither title nor
     * uri.
     */
    private String describeItem(AudioItem item) {
        String title = "";

        if (item != null) {
            String itemTitle = item.title;

            if (itemTitle != null
                && itemTitle.length() > 0) {

                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean have_album = (album != null && album.length() > 0);
                boolean have_artist = (artist != null && artist.length() > 0);
                boolean have_year = (year != null && year.length() > 0);

                if (have_album || have_artist || have_year) {
                    itemTitle = itemTitle + " (";
                    if (have_album) {
                        itemTitle = itemTitle + album;
                        if (have_artist) {
                            itemTitle = itemTitle + ", " + artist;
                        }
                        if (have_year) {
                            itemTitle = itemTitle + ", " + year;
                        }
                    } else if (have_artist) {
                        itemTitle = itemTitle + artist;
                        if (have_year) {
                            itemTitle = itemTitle + ", " + year;
                        }
                    } else if (have_year) {
                        itemTitle = itemTitle + year;
                    }

                    itemTitle = itemTitle + ")";
                }
                if (item.hasShareableUri()) {
                    if (itemTitle.length() > 0) {
                        title = itemTitle + " ";
                    }
                    title = title + item.uri;
                }
                else {
                    title = itemTitle;
                }
            } else {
                String text = item.uri;
                if (text != null && text.length() > 0) {
                    title = item.uri;
                }
            }
        }
        title = title.length() > 0 ? getString(com.ixlerel.dev5820.app630003.R.string.listening_to, title) : "";
        return title;
    }

    /**
     * Turns a RingtoneManager type into its display name for error toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId = 0;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = com.ixlerel.dev5820.app630003.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = com.ixlerel.dev5820.app630003.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = com.ixlerel.dev5820.app630003.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and, for ringtones only, telephony. The first failing check shows its toast and returns.
     * When all checks pass, the item, the playlist folder and the type go to SetRingtoneService,
     * which reports back through ringtoneReceiver.
     */
    private void setSoundForTrack(int index, int type) {
        if (!isExternalStorageMounted()) {
            String name = getSoundTypeName(type);
            Toast.makeText(this, getString(com.ixlerel.dev5820.app630003.R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;

            if (playlist.isValidIndex(index)) {
                audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    String name = getSoundTypeName(type);
                    Toast.makeText(this, getString(com.ixlerel.dev5820.app630003.R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
                    return;
                }
                // hasTelephony also returns true when no TelephonyManager is available, so this
                // check blocks only devices that report PHONE_TYPE_NONE.
                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(this, SetRingtoneService.class);
                i.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", audioItem);
                i.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                i.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
                startService(i);
            } else {
                Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // the pause button only shows while this activity's playlist is playing
        boolean showPause = playing && isCurrentPlaylistPlaying();

        // Exactly one of the two buttons is visible: play when showPause is false, pause when it
        // is true. Both views are looked up lazily and cached.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text is stored even when the view cannot be found yet, so that it is still saved in
     * onSaveInstanceState and compared by the receivers.
     */
    private void setTitleText(String text) {
        statusText = text;

        if (titleView == null) {
            titleView = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Looked up once and cached; the blink runnable and resetBlink use the same cached reference.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Stops the blink and forces the label visible, because the blink may have stopped during its
     * invisible phase. Before the label has been looked up, this does nothing.
     */
    private void resetBlink() {
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like showPermissionDialog, one listener handles both buttons and reads `which` to tell them
     * apart.
     */
    private void showMetadataDialog(String message,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The list's current index is set first, so the adapter and the service see the new track.
     * Playback starts only when the adapter returns an item at that index and the service is
     * bound. The list is handed to the service with retries reset and auto-play off, and a PLAY
     * intent names the index. Sending it through startService keeps the service running after this
     * activity unbinds.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem audioItem = null;

        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(index);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);

            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
            startService(i);

            // Dropping the cached title view makes the next setTitleText look it up again.
            titleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // When already bound, the seek bar is rebuilt at once; otherwise
                // onServiceConnected does it.
                updateSeekBar();
            }
        }
    }

    /**
     * The music controls ViewStub must be inflated before the play, pause and other buttons can be
     * found, and `recyclerView` must be set before any refreshPlaylistView call. The saved Bundle
     * then restores track info and refresh state. After that the playlist is built inline, loaded,
     * or left to a manager job already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(com.ixlerel.dev5820.app630003.R.string.Audioplayer_1584293543_72eeb77d95_activity_title);

        ViewStub stub = (ViewStub) findViewById(com.ixlerel.dev5820.app630003.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.ixlerel.dev5820.app630003.R.layout.music_controls);
            // NO_ID leaves the inflated root's own id in place instead of giving it the stub's id.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(com.ixlerel.dev5820.app630003.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // true when track info was showing or being fetched before a restart
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            // A saved pending item means a fetch was underway, which counts as pending track info
            // just like a showing dialog.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so a rotation does not start the requested
        // track a second time; -1 means no request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // When the manager is not already loading or expanding, this activity starts the work
        // itself; otherwise it waits for the manager's broadcast and shows the spinner if an
        // expansion is running.
        if (!Audioplayer_1584293543_72eeb77d95_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_types,
                    com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86400000 ms (one day) on a normal start. When the info dialog was
                // showing or being fetched before the restart, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A list that is not expandable is built at once from four parallel resource
                // arrays: files, titles, descriptions and types. It uses the same id string as
                // expandPlaylist, with the saved shuffle and repeat modes.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1584293543_72eeb77d95/playlist_12";
                expander = expander.addTracks(
                        this,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_files,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_titles,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_descriptions,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_types);
                expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();

                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On a restart these flags already came from the Bundle, so they are worked out again
            // only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_types,
                        com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_files);
            }
            if (Audioplayer_1584293543_72eeb77d95_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(com.ixlerel.dev5820.app630003.R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 is the same int as 0xFFFFFFFF, so applyToolbarColors takes its theme branch and reads
        // the text colour from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * A named preferences file for shuffle and repeat modes. It is separate from getPreferences,
     * which holds the list scroll row.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to OFF when nothing is saved; a stored name that is not a RepeatMode makes valueOf
     * throw. It returns null only when the preferences object is null.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * The saved preference wins. The playlist's, then the service's, then OFF are used only when
     * loadSavedRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();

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
     * Same pattern as loadSavedRepeatMode, with SEQUENTIAL as the default name.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Saved preference first, then the playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();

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
     * False for a null URI and for the URI last remembered as a bad status page. Example:
     * lastBadHtml is "u1", so hasNewHtml("u1") is false and onPrepareDialog shows the title
     * without fetching; hasNewHtml("u2") is true.
     */
    private boolean hasNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Asynchronous: the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * PlaylistManagerReceiver expands the list after NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.action.LOAD", null, this, Audioplayer_1584293543_72eeb77d95_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293543_72eeb77d95_playlist.json");
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Registers an empty list with this activity's id and modes as the manager's current playlist,
     * then starts EXPAND with the four resource array ids and asks for a save afterwards. The
     * spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584293543_72eeb77d95_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584293543_72eeb77d95/playlist_12";
        expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        Playlist currentPlaylist = expander.build();
        Audioplayer_1584293543_72eeb77d95_PlaylistManager.setCurrentPlaylist(currentPlaylist);

        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_files);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_titles);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_descriptions);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.ixlerel.dev5820.app630003.R.array.Audioplayer_1584293543_72eeb77d95_track_types);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293543_72eeb77d95_playlist.json");
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        startRefreshIndicator();
    }

    /* Defines callbacks for player service binding, passed to bindService() */
    private ServiceConnection playerConnection = new ServiceConnection() {

        // Runs on the main thread once the bind completes. It takes the service from the binder,
        // rebuilds the bar and starts the blink when this list is paused. The two lists are then
        // reconciled: an empty service list gets this one, and a same list replaces this
        // activity's instance with the service's. Any auto-play request that arrived before
        // binding is then handled, and the indicators are redrawn.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The reference from `serviceRef` can be null, which is why the steps below check
            // `audioService` again.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            updateSeekBar();

            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // if service playlist is empty, make sure it switches over to
                // the one being shown by this activity instead
                if (servicePlaylist == null || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    // Adopting the service's instance means track changes made by the service show
                    // up in this activity's list and its rows.
                    playlist = servicePlaylist;
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);

                    // since our playlist was replaced, make sure the new one is
                    // the one being used by our adapter
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // The auto-play requests are cleared after use so that a later reconnection does
                // not replay them.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }
            Playlist.ShuffleMode mode = getShuffleMode();
            updateShuffleIndicator(mode);

            Playlist.RepeatMode repeatMode = getRepeatMode();
            updateRepeatIndicator(repeatMode);
        }

        // Only the flag changes; `audioService` keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Names the shared cache data file on the service and then merges this player's own cache
        // file into it.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");

            cacheService.mergeFile("Audioplayer_1584293543_72eeb77d95_cache.dat");
        }

        // Clears `pendingLoad` with the binding.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            pendingLoad = null;
        }
    };

    /**
     * Shows the spinner as the refresh item's expanded action view. If the menu does not exist
     * yet, the request is remembered in startProgressWhenReady and onCreateOptionsMenu starts it
     * later. Example: called from onCreate before the menu is built, the item is null, so the flag
     * becomes true and the spinner starts in onCreateOptionsMenu.
     */
    private void startRefreshIndicator() {
        boolean itemNowVisible = true;

        if (refreshMenuItem != null) {
            itemNowVisible = false;
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        startProgressWhenReady = itemNowVisible;
    }

    /**
     * Collapses the spinner if the item exists and always clears the deferred request, so a later
     * menu build does not start it again.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Below API 23, writing system settings is granted at install time, so only newer versions ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= 23) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * Stores the pending sound first. OK opens the system screen for granting write-settings to
     * this package with request code 50, and onActivityResult picks up the stored type and index
     * on return. Cancel, dismiss and back all clear them.
     */
    private void showWriteSettingsDialog(int type, int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;

        showPermissionDialog(
            getString(com.ixlerel.dev5820.app630003.R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // need to show manage activity to grant permission
                            Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent2.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                            startActivityForResult(intent2, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                            break;
                        default:
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                }
            });
    }

    /**
     * Treats a missing TelephonyManager as telephony present; only a reported PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or absent storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (state != null && state.equals(Environment.MEDIA_MOUNTED));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584293543_72eeb77d95_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // super disabled
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code 50 comes from showWriteSettingsDialog. When the grant was given, the stored
     * request goes back through setSoundWithPermission, which now asks for storage permission.
     * When it was refused, the pending values are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    setSoundWithPermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 0xFFFFFFFF (int -1) is treated as "no swatch": the controls keep their background and only
     * the text colour is passed on.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarTextColor) {
        if (swatchColor != 0xFFFFFFFF) {
            toolbarColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(com.ixlerel.dev5820.app630003.R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(toolbarTextColor);
    }

    /**
     * An input of 0xFFFFFFFF (-1) takes the inactive tint from the toolbar theme's primary text
     * colour; any other value is used as given. The active tint starts equal to it and becomes the
     * theme's secondary text colour, with the inactive tint as fallback, when a toolbar theme is
     * defined. The transport icons and time labels get the inactive tint, and the shuffle and
     * repeat icons start with the active one.
     */
    private void applyToolbarColors(int textColor) {
        if (textColor == 0xFFFFFFFF) {
            // not set programmatically, load from theme
            int toolbarTheme = ThemeUtils.resolveResourceId(this, com.ixlerel.dev5820.app630003.R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                inactiveTint = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            inactiveTint = textColor;
        }
        activeTint = inactiveTint;

        // modify active tint to match theme, if defined
        int toolbarTheme = ThemeUtils.resolveResourceId(this, com.ixlerel.dev5820.app630003.R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            activeTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), inactiveTint);
        }
        // adjust control colors
        ImageView icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.play);
        if (icon != null) {
            icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.pause);
        if (icon != null) {
            icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView name = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.track_title);
        if (name != null) {
            name.setTextColor(inactiveTint);
        }
        name = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.time_current);
        if (name != null) {
            name.setTextColor(inactiveTint);
        }
        icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.prev);
        if (icon != null) {
            icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.next);
        if (icon != null) {
            icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_shuffle);
        if (icon != null) {
            icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_repeat);
        if (icon != null) {
            icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        name = (TextView) findViewById(com.ixlerel.dev5820.app630003.R.id.time_total);
        if (name != null) {
            name.setTextColor(inactiveTint);
        }
    }

    /**
     * OFF shows the plain repeat icon with activeTint. ONE_TRACK shows the repeat-one icon and
     * ALL_TRACKS the plain icon, both with inactiveTint, so the two repeating modes share one tint
     * and differ by icon.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView icon = (ImageView) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_repeat);

        if (icon != null) {
            switch (mode) {
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_repeat_black_24dp));
                    icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_repeat_one_black_24dp));
                    icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    icon.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_repeat_black_24dp));
                    icon.setColorFilter(ThemeUtils.resolveColor(this, com.ixlerel.dev5820.app630003.R.attr.colorPrimary));
                    icon.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    icon.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_repeat_black_24dp));
                    icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * SEQUENTIAL resets the shuffle icon and uses activeTint. SHUFFLE keeps whatever drawable is
     * shown and switches to inactiveTint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(com.ixlerel.dev5820.app630003.R.id.indicator_shuffle);

        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    // mute if shuffle is OFF
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    // highlight if SHUFFLE is on
                    button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev5820.app630003.R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The manager saves the list passed to setCurrentPlaylist, so that is set before its service is
     * started.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.action.SAVE", null, this, Audioplayer_1584293543_72eeb77d95_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584293543_72eeb77d95_playlist.json");

        // The manager's PLAYLIST_SAVED reply is ignored by PlaylistManagerReceiver.
        Audioplayer_1584293543_72eeb77d95_PlaylistManager.setCurrentPlaylist(playlist);

        startService(i);
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog; onPrepareDialog fills
     * them before each display. The info dialog's view is kept in `trackInfoView` so
     * onPrepareDialog and onSaveInstanceState can reach it, and OK or cancel clears
     * showingTrackInfo. The progress dialog's cancel stops a running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);

                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            case TRACK_INFO_PROGRESS:
                // show progress box until track info is returned
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(com.ixlerel.dev5820.app630003.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without a running task, cancelling only closes the dialog.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;

                            removeDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * For the info dialog, each of artist, album, year, listener figures and description has a
     * heading, a rule and a text. The three are shown together when the field is non-empty and
     * hidden together otherwise, and an empty title shows track_has_no_title. For the progress
     * dialog, this is where the fetch starts, chosen by the kind of track in pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleText;
        ScrollView scrollView;
        TextView artistText;
        TextView albumText;
        TextView yearText;
        TextView shoutcastText;
        TextView descriptionText;
        View heading;
        View line;

        switch (id) {
            case TRACK_INFO_DIALOG:
                if (showingTrackInfo && trackInfoView != null) {
                    titleText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.title_text);
                    if (titleText != null) {
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(com.ixlerel.dev5820.app630003.R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.artist_heading);
                    line = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.artist_line);
                    artistText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.album_heading);
                    line = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.album_line);
                    albumText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.year_heading);
                    line = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.year_line);
                    yearText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.shoutcast_line);
                    shoutcastText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.description_heading);
                    line = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.description_line);
                    descriptionText = (TextView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            scrollView = (ScrollView) trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.scrollview);

                            if (scrollView != null) {
                                final ScrollView descriptionScroller = scrollView;

                                // The scroll is posted so that it runs after layout has measured
                                // the new description; scrolling before that has no content height
                                // to move through.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        descriptionScroller.scrollTo(0, trackInfoScrollY);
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
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case TRACK_INFO_PROGRESS:
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    // Live streams read the station's status page with StreamMetadataTask. A URI
                    // already remembered as bad skips the network and shows the entry with
                    // `empty()` metadata.
                    if (audioItem.type.isLiveStream()) {
                        if (hasNewHtml(audioItem.uri)) {

                            pendingTrackItem = audioItem;

                            StreamMetadataTask.AudioItemListener listener = new StreamMetadataTask.AudioItemListener() {
                                @Override
                                public void onError(String url, int code) {
                                    // Remembering a bad status page stops further fetches for it
                                    // until a later fetch succeeds and clears it.
                                    if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) lastBadHtml = url;
                                }

                                @Override
                                public void onMetadata(StreamMetadata result) {
                                    metadataTask = null;

                                    StreamMetadata data = result;
                                    if (data != null) lastBadHtml = null;

                                    // A failure (null) still opens the info dialog, filled from
                                    // the playlist entry.
                                    showTrackInfo(audioItem, data);
                                }
                            };
                            StreamMetadataTask task = new StreamMetadataTask(listener);
                            metadataTask = task;

                            task.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                    } else {
                        // Files go through TrackInfoListener: tags found lead to trackInfoRead,
                        // and none lead to a retry dialog. Bundled assets are read with
                        // AssetMetadataTask from an opened file descriptor, and other URIs with
                        // RemoteMetadataTask.
                        pendingTrackItem = audioItem;

                        TrackInfoListener listener = new TrackInfoListener() {
                            @Override
                            public void onTrackInfo(TrackInfo result) {
                                // Tags fill the dialog; none (null) offers a retry.
                                if (result != null) {
                                    trackInfoRead(result);
                                    return;
                                }
                                // The progress dialog and the task are cleared before the retry
                                // dialog is posted, so only one of the two dialogs is up.
                                removeDialog(TRACK_INFO_PROGRESS);
                                metadataTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // Set again so that OK, which removes both dialogs and
                                            // shows the progress dialog afresh, makes
                                            // onPrepareDialog fetch the same item once more.
                                            pendingTrackItem = audioItem;

                                            showMetadataDialog(
                                                    getString(com.ixlerel.dev5820.app630003.R.string.retry_getting_track_info),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            switch (whichButton) {
                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                    removeDialog(TRACK_INFO_DIALOG);
                                                                    removeDialog(TRACK_INFO_PROGRESS);
                                                                    showDialog(TRACK_INFO_PROGRESS);
                                                                    break;
                                                                case DialogInterface.BUTTON_NEGATIVE:
                                                                    removeDialog(TRACK_INFO_PROGRESS);

                                                                    // Declining leaves pendingTrackItem set, so it is
                                                                    // still saved in onSaveInstanceState.
                                                                    pendingTrackItem = audioItem;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    },
                                                    new DialogInterface.OnCancelListener() {
                                                        public void onCancel(DialogInterface dialog) {
                                                            removeDialog(TRACK_INFO_PROGRESS);

                                                            pendingTrackItem = audioItem;
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }

                            // Each tag falls back to the playlist entry's value, and then to ""
                            // for artist, album and year. Example: tags.artist "" and entry artist
                            // "Band" give "Band"; both null give "". The title is not reduced to
                            // "", because onPrepareDialog supplies track_has_no_title. The
                            // description always comes from the entry, and the listener section is
                            // blanked.
                            public void trackInfoRead(TrackInfo result) {
                                removeDialog(TRACK_INFO_PROGRESS);
                                metadataTask = null;
                                TrackInfo tags = result;

                                String itemTitle = tags.title;
                                if (itemTitle == null || itemTitle.length() <= 0) {
                                    itemTitle = audioItem.title;
                                }
                                trackInfoTitle = itemTitle;

                                String artist = tags.artist;
                                if (artist == null || artist.length() <= 0) {
                                    artist = audioItem.artist;
                                }
                                if (artist == null) {
                                    artist = "";
                                }
                                trackInfoArtist = artist;

                                String album = tags.album;
                                if (album == null || album.length() <= 0) {
                                    album = audioItem.album;
                                }
                                if (album == null) {
                                    album = "";
                                }
                                trackInfoAlbum = album;

                                String year = tags.year;
                                if (year == null || year.length() <= 0) {
                                    year = audioItem.year;
                                }
                                if (year == null) {
                                    year = "";
                                }
                                trackInfoYear = year;

                                String description = audioItem.description;
                                if (description == null) {
                                    description = "";
                                }
                                trackInfoDescription = description;
                                trackInfoShoutcast = "";

                                // The old info dialog is removed first, so the dialog is built
                                // again and onPrepareDialog refills it from the new fields.
                                removeDialog(TRACK_INFO_DIALOG);
                                showingTrackInfo = true;
                                showDialog(TRACK_INFO_DIALOG);
                            }
                        };
                        if (audioItem.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(listener);
                            metadataTask = task;

                            try {
                                String assetName = audioItem.uri;

                                String audioFolder = playlist != null ? playlist.folder : null;

                                // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a
                                // null or "" folder opens "a.mp3".
                                if (audioFolder != null && !("".equals(audioFolder))) {
                                    assetName = audioFolder + "/" + assetName;
                                }
                                // openFd throws an IOException when the asset is missing or stored
                                // compressed; the catch below then offers the same retry dialog as
                                // an empty tag result.
                                AssetFileDescriptor fd = getAssets().openFd(assetName);

                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();

                                metadataTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            pendingTrackItem = audioItem;

                                            showMetadataDialog(
                                                    getString(com.ixlerel.dev5820.app630003.R.string.retry_getting_track_info),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            switch (whichButton) {
                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                    removeDialog(TRACK_INFO_DIALOG);
                                                                    removeDialog(TRACK_INFO_PROGRESS);
                                                                    showDialog(TRACK_INFO_PROGRESS);
                                                                    break;
                                                                case DialogInterface.BUTTON_NEGATIVE:
                                                                    removeDialog(TRACK_INFO_PROGRESS);

                                                                    pendingTrackItem = audioItem;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    },
                                                    new DialogInterface.OnCancelListener() {
                                                        public void onCancel(DialogInterface dialog) {
                                                            removeDialog(TRACK_INFO_PROGRESS);

                                                            pendingTrackItem = audioItem;
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteMetadataTask task = new RemoteMetadataTask(listener);
                            metadataTask = task;

                            task.execute(audioItem.uri);
                        }
                    }
                } else {
                    // The progress dialog was shown with no item to fetch, for example when a
                    // restart saved no pending item. The posted Runnable closes it, stops any task
                    // and shows an error whose buttons only remove the progress dialog.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(TRACK_INFO_PROGRESS);
                                if (metadataTask != null) {
                                    metadataTask.cancel(true);
                                    metadataTask = null;
                                }
                                pendingTrackItem = null;

                                showMetadataDialog(
                                        getString(com.ixlerel.dev5820.app630003.R.string.unable_to_get_track_info_detail),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                switch (whichButton) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        removeDialog(TRACK_INFO_PROGRESS);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        },
                                        new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                removeDialog(TRACK_INFO_PROGRESS);
                                            }
                                        });
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pending item is written only when present. The info dialog's scroll offset is read live
     * from its view only while the dialog is showing; otherwise no offset is stored, and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        View scrollView;

        if (pendingTrackItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            scrollView = trackInfoView.findViewById(com.ixlerel.dev5820.app630003.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Runs before each menu display, so the checked radio items follow the saved modes. Example: a
     * saved ONE_TRACK checks repeat_mode_single; OFF falls to the default and checks
     * repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();

                item = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? com.ixlerel.dev5820.app630003.R.id.shuffle_mode_off : com.ixlerel.dev5820.app630003.R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(com.ixlerel.dev5820.app630003.R.id.repeat_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int resId = com.ixlerel.dev5820.app630003.R.id.repeat_mode_off;

                switch (mode) {
                    case ONE_TRACK:
                        resId = com.ixlerel.dev5820.app630003.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = com.ixlerel.dev5820.app630003.R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share is either forced into the toolbar as an action or removed. Refresh is kept only for
     * expandable playlists, and a spinner deferred by startRefreshIndicator starts here, once the
     * item exists. The base class's three-argument onCreateOptionsMenu gives the final result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(com.ixlerel.dev5820.app630003.R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem action = menu.findItem(com.ixlerel.dev5820.app630003.R.id.share);

            if (action != null) {
                action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (action != null) {
                    action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    action.setIcon(com.ixlerel.dev5820.app630003.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.ixlerel.dev5820.app630003.R.id.share);
        }

        boolean result;

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.ixlerel.dev5820.app630003.R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.ixlerel.dev5820.app630003.R.id.refresh);
        }

        result = super.onCreateOptionsMenu(inflater, menu, true);
        return result;
    }

    /**
     * Share prefers the player's now-playing text, unless it is the no_track placeholder, and
     * appends the current item's shareable URI. Example: now playing "Song" with shareable URI U
     * gives the listening_to text for "Song", a space, then U. With no current track it uses
     * describeItem on the list's current item, and with nothing at all the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case com.ixlerel.dev5820.app630003.R.id.share:
                String text = "";

                if (audioService != null && audioService.hasTrack()) {
                // prefer the current title to the current source
                    String itemTitle = audioService.getNowPlayingText();

                    if (itemTitle != null && itemTitle.length() > 0 && !itemTitle.equals(getString(com.ixlerel.dev5820.app630003.R.string.no_track))) {
                        text = getString(com.ixlerel.dev5820.app630003.R.string.listening_to, itemTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        text = describeItem(audioItem);
                    }
                }
                if (text.length() == 0) {
                    text = getString(com.ixlerel.dev5820.app630003.R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(i);
                handled = true;
                break;
            case com.ixlerel.dev5820.app630003.R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            // The scroll row is saved before expanding, because refreshPlaylistView restores it
            // after PLAYLIST_EXPANDED replaces the list.
            case com.ixlerel.dev5820.app630003.R.id.refresh:
                // saves current list index so it can be restored later
                saveListState();

                // forces a reload of complete list contents
                expandPlaylist();

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584293543_72eeb77d95");

                handled = true;
                break;
            case com.ixlerel.dev5820.app630003.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                // Returns false, so the superclass still sees the shuffle items after the mode is
                // applied.
                handled = false;
                break;
            case com.ixlerel.dev5820.app630003.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case com.ixlerel.dev5820.app630003.R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; without one, the
                // mode is not changed and the superclass gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Unhandled items, including the shuffle ones, are passed to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Play hands this list to the service and plays its current index, or 0 without a list.
     * Previous and next go to the service only when it holds this list; otherwise they just move
     * the list's cursor and redraw the rows without starting playback. The repeat indicator cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        switch (view.getId()) {
            case com.ixlerel.dev5820.app630003.R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

                    startService(i);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584293543_72eeb77d95");
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.pause:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.prev:
                if (isCurrentPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.next:
                if (isCurrentPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, com.ixlerel.dev5820.app630003.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(com.ixlerel.dev5820.app630003.R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.ixlerel.dev5820.app630003.R.string.audio_shuffle_is_off));
                }
                break;
            case com.ixlerel.dev5820.app630003.R.id.indicator_repeat:
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev5820.app630003.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev5820.app630003.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(com.ixlerel.dev5820.app630003.R.string.repeat_is_off));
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
     * Hook the base activity calls to set the layout, which must contain the music_controls stub
     * and the recycler that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(com.ixlerel.dev5820.app630003.R.layout.audio_main);
    }

    // ---------------
    // lifecycle methods
    // ---------------

    @Override
    public void onPause() {
        super.onPause();

        // save list index so we can return to this point later
        saveListState();
        // Cleared here and set again by onRetainCustomNonConfigurationInstance when a
        // configuration change retains the instance.
        retainingInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning to the screen reloads an expandable list according to the manager's saved status:
     * EXPANDED expands again, and SAVED loads with a one-day (86400000 ms) max age. Any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.reset();

            PlaylistStatus status = Audioplayer_1584293543_72eeb77d95_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Binds the player with a START intent unless a bind is done or pending. The receivers are
     * registered only when their fields are null, so they are not registered twice. The closing
     * updateSeekBar usually runs before the connection exists and shows the stopped state, and
     * onServiceConnected then rebuilds the bar.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent i = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);

            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter brc = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            brc.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            brc.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            brc.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            brc.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            brc.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, brc);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter brc = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            brc.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            brc.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, brc);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter brc = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_LOADED");
            brc.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            brc.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_SAVED");
            brc.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            brc.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.ERROR");
            brc.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, brc);
            }
        }
        updateSeekBar();
    }

    /**
     * An expandable list is saved unless the manager is already saving or expanding. Any cache
     * sync is then cancelled, the player unbound, the receivers unregistered and cleared so
     * onStart registers them again, and the cached views and the spinner dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1584293543_72eeb77d95_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // the binding flags guard the call.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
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

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // release reference on TextView so it doesn't hang around when it shouldn't
        titleView = null;

        // same thing for seekbar
        seekBar = null;

        stopRefreshIndicator();
    }

    /**
     * Called by the base class when a deferred ad load is due; it loads the content ad into the
     * same container as onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(com.ixlerel.dev5820.app630003.R.id.contentAdLayout));
    }

    /**
     * Stops the metadata fetch and the blink timer so neither touches views after destruction, and
     * drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        if (blinkController != null) {
            blinkController.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    private MetadataTask pendingLoad;
    private CacheSyncTask cacheTask;

    /**
     * Background pass that reconciles cache entries with the files on disk and with the player. A
     * file counts as present only when CacheSettings.isReadable() is true, the entry has a
     * non-empty file name and that file exists. Changes are made through cacheService, and the
     * returned flag tells onPostExecute whether to redraw the rows. isCancelled is checked on each
     * loop pass, so onStop's cancel ends the pass early.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1584293543_72eeb77d95 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean hasChanges = false;

            if (activity.playlist != null && activity.cacheService != null) {
                boolean autoDelete = CacheSettings.isReadable();
                boolean saveOnCompletion = CacheSettings.isWritable();

                if (activity.audioService != null) {
                    boolean listMatchesService = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is not on this list, the `empty()` item is used as the
                    // current track, so no row matches it.
                    AudioItem current = listMatchesService ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.playlist.size();
                    String fromUri = null;

                    // run through playlist and synchronize status information with cached items
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        fromUri = item.uri;
                        boolean isCurrentTrack = item.isSameAs(current);

                        if (activity.cacheService.isTracked(fromUri)) {
                            CacheItem presentCacheItem = activity.cacheService.getCacheItem(fromUri);

                            // An entry marked available whose file is not present is marked
                            // unavailable.
                            if (presentCacheItem.available) {
                                boolean localFileMissing = false;

                                if (!((autoDelete) && (activity.cacheService != null)
                                        && (presentCacheItem.fileName != null) && (presentCacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getFilePath(presentCacheItem.fileName)).exists()))) {
                                    localFileMissing = true;
                                }
                                if (localFileMissing) {
                                    activity.cacheService.setAvailable(fromUri, false);
                                    hasChanges = true;
                                }
                            } else if ((presentCacheItem.state == CacheItem.CacheState.DOWNLOADED)) {
                                boolean localFileMissing = false;

                                if (!((autoDelete) && (activity.cacheService != null)
                                        && (presentCacheItem.fileName != null) && (presentCacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getFilePath(presentCacheItem.fileName)).exists()))) {
                                    localFileMissing = true;
                                }
                                if (!localFileMissing) {
                                    activity.cacheService.setAvailable(fromUri, true);
                                } else {
                                    activity.cacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                }
                                hasChanges = true;
                            }
                            CacheItem.CacheState currentState = presentCacheItem.state;

                            // With CacheSettings.isWritable(), a queued remote, non-live track is
                            // downloaded. Otherwise a PLAYING or STREAMING entry that is not the
                            // player's current track is set to STOPPED.
                            if (saveOnCompletion && currentState == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !(item.type.isLiveStream())) {
                                    activity.cacheService.downloadFile(item.uri);
                                }
                            } else {
                                if ((currentState == CacheItem.CacheState.PLAYING) || (currentState == CacheItem.CacheState.STREAMING)) {
                                    if (!(listMatchesService && isCurrentTrack)) {
                                        // track is no longer the current one, downgrade it
                                        activity.cacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                        hasChanges = true;
                                    }
                                }
                            }
                        }
                        // the current track takes the player's state
                        if (listMatchesService && isCurrentTrack) {
                            CacheItem.CacheState toState;

                            // Example: the current track while the player streams becomes
                            // STREAMING, while it plays a local file PLAYING, and while paused
                            // PAUSED.
                            if (activity.audioService.isPlaying()) {

                                if (activity.audioService.isStreaming()) {
                                    toState = CacheItem.CacheState.STREAMING;
                                } else {
                                    toState = CacheItem.CacheState.PLAYING;
                                }

                            } else if (activity.audioService.isPaused()) {
                                toState = CacheItem.CacheState.PAUSED;
                            } else {
                                // A stopped or preparing player leaves the current track's entry
                                // as it is, and the loop moves to the next track.
                                continue;
                            }
                            activity.cacheService.setStatus(fromUri, toState);
                            hasChanges = true;
                        }
                    }
                } else {
                    // With no player bound, only the file checks run; playback states are left
                    // untouched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String fromUri = item.uri;

                        if (activity.cacheService.isTracked(fromUri)) {
                            CacheItem presentCacheItem = activity.cacheService.getCacheItem(fromUri);

                            if (presentCacheItem.available) {
                                boolean localFileMissing = false;

                                if (!((autoDelete) && (activity.cacheService != null)
                                        && (presentCacheItem.fileName != null) && (presentCacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getFilePath(presentCacheItem.fileName)).exists()))) {
                                    localFileMissing = true;
                                }
                                if (localFileMissing) {
                                    activity.cacheService.setAvailable(fromUri, false);
                                    hasChanges = true;
                                }

                            } else if ((presentCacheItem.state == CacheItem.CacheState.DOWNLOADED)) {
                                boolean localFileMissing = false;

                                if (!((autoDelete) && (activity.cacheService != null)
                                        && (presentCacheItem.fileName != null) && (presentCacheItem.fileName.length() > 0)
                                        && (new File(activity.cacheService.getFilePath(presentCacheItem.fileName)).exists()))) {
                                    localFileMissing = true;
                                }
                                if (!localFileMissing) {
                                    activity.cacheService.setAvailable(fromUri, true);
                                } else {
                                    activity.cacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cache = activity.cacheService;
            }
            return hasChanges;
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (isCancelled()) {
                return;
            } else {

                // doInBackground always returns a Boolean, so the cast cannot fail here.
                boolean hasChanges = (Boolean) result;

                if (hasChanges && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
            return;
        }
    }

    /**
     * Each entry uses the action as its group and the row position as its item id;
     * onContextItemSelected decodes both. An invalid position gives an empty menu. The info entry
     * needs a real item, and the ringtone entry needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, com.ixlerel.dev5820.app630003.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.ixlerel.dev5820.app630003.R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled) {
                if (hasTelephony()) {
                    menu.add(GROUP_RINGTONE, position, 0, com.ixlerel.dev5820.app630003.R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(GROUP_NOTIFICATION, position, 0, com.ixlerel.dev5820.app630003.R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(GROUP_ALARM, position, 0, com.ixlerel.dev5820.app630003.R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(GROUP_SHARE, position, 0, com.ixlerel.dev5820.app630003.R.string.audio_context_menu_share);
            }
        }
    }

    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Keys in the getPrefs file; the stored values are enum names read back with valueOf.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;

        playTrackAt(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584293543_72eeb77d95");
    }

    // hands the newly loaded playlist to the player service, keeping the current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing changes unless both the service and the new list exist. Every hand-over in this
        // class also sets retryCount back to 0.
        if (audioService != null && newPlaylist != null) {
            // A service without a playlist skips the index mapping and simply receives the new
            // list below.
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                // When the service list `isEqualTo` this activity's old list, the index is kept as
                // is. Otherwise the service must be playing the same logical list (`isSameAs`), or
                // nothing is handed over. The service's index is then checked against its current
                // item; if they differ, the item is searched for in the new list, first as an item
                // and then by URI. Example: index 4 does not hold current item X; X is found at 2,
                // so the new list's index becomes 2. Not found gives -1, and the index is left
                // unchanged.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied onto the new list, so saveListState stores the
                // player's actual state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED both adopt the manager's current list,
     * reapply the saved modes, sync the service and refresh the view, including auto-play. LOADED
     * also saves the list and rebuilds the seek bar, and EXPANDED stops the spinner. NOT_LOADED
     * starts an expansion. ERROR stops the spinner when its status is ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean updateService = true;

                // `&&` binds tighter than `||`, so updateService is false when the service is
                // unbound, or when it has a list that is not `isSameAs` the old list. Example: the
                // service plays another screen's list, so updateService is false and that list is
                // not replaced by the extra setPlaylist below.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands its result over through a static getter rather than through
                // the broadcast's extras.
                Playlist loaded = Audioplayer_1584293543_72eeb77d95_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving right after loading writes the list again with the modes and index
                    // just applied.
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBar();

                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;

                // Same precedence as in the LOADED branch: an unbound service, or one on a
                // different list, is left alone.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expanded = Audioplayer_1584293543_72eeb77d95_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // Runs even when the manager returned no list, so the spinner never stays up after
                // an expansion finishes.
                stopRefreshIndicator();
            } else if (!"com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev5820.app630003.Audioplayer_1584293543_72eeb77d95.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // The status extra must be an exact PlaylistStatus name, or valueOf throws;
                    // only ERROR_EXPANDING has an effect here.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
