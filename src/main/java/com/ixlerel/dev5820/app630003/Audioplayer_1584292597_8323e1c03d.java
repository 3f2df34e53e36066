/*
 * Presents a list of audio tracks with play, pause, stop, seek, shuffle and repeat controls.
 * Playback runs through a bound AudioService, cache downloads go to AudioCacheService, and
 * playlist loading, expansion and saving go to a playlist manager service. onCreate either builds
 * the playlist from resource arrays or asks the manager to load it; the manager's local broadcasts
 * later install the result here and in the service. onStart binds the player and registers three
 * receivers, and onStop undoes both. Shuffle and repeat modes persist in shared preferences and
 * are mirrored into both the activity's list and the service's list.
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
 * Implements the click listener for the control buttons and the adapter's row-click and
 * context-menu callbacks. Context menus built in onCreateItemContextMenu carry the action in the
 * menu group id and the playlist position in the item id, and onContextItemSelected decodes both.
 * Most playback actions are sent to AudioService as started-service intents. Those intents are
 * built from the action strings the bound service reports, so the bound instance is needed to send
 * them.
 */
public class Audioplayer_1584292597_8323e1c03d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Shared by every instance; isParentReachable asks it whether a parent screen can be reached,
     * passing the fixed key "material".
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    private static boolean firstLaunch = true;

    /**
     * Resource id of the app name, -1 until onCreate looks it up once. The share handlers use it
     * for the fallback text when a track yields no title.
     */
    int appNameResId = -1;

    /**
     * While a permission request or the system settings screen is outstanding, this holds the
     * requested sound type (1 ringtone, 2 notification, 3 alarm) and the next field holds the
     * playlist index. Both return to -1 once the request is answered, refused or cancelled, and
     * onActivityResult resumes only when both are set.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;

    /**
     * Set when cacheConnection connects. Callers check it for null and, where a fallback exists,
     * send the same request to AudioCacheService as an intent instead of a direct call.
     */
    private AudioCacheService cacheService;

    private boolean cacheServiceBound;

    /**
     * Filled from the binder in playerConnection and cleared in onDestroy. Nearly every playback
     * path tests it for null, because the play, pause, stop, next and previous intents are built
     * from the actions it reports.
     */
    private AudioService audioService;

    /**
     * Read again from PodcastPreferences each time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Together with serviceBinding, this decides whether onStart binds and whether onStop unbinds:
     * binding happens only when both are false, and unbinding when either is true.
     */
    private boolean serviceBound = false;

    private boolean serviceBinding = false;

    /**
     * True when the resource arrays hold expandable entries. It switches the activity to the
     * manager-driven path: the list is loaded or expanded in the background, saved in onStop and
     * reloaded in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Request to start playing from the first track once a playlist and the service are both
     * present. refreshList and playerConnection each clear it after acting, and onCreate resets it
     * to false.
     */
    private boolean autoPlayPending;

    /**
     * Cancelled and cleared in onStop.
     */
    private MetadataRefreshTask metadataTask;

    /**
     * Track index to start automatically, read from the "AutoPlayTrack" extra of a fresh launch;
     * -1 means none. Whichever of refreshList and playerConnection first sees both a playlist and
     * the service consumes it and resets it to -1, so the track starts at most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * The list shown in the RecyclerView. It is replaced when the playlist manager broadcasts a
     * loaded or expanded list, and replaced by the service's instance when the service already
     * holds the same list.
     */
    private Playlist playlist;

    private MetadataTask metadataLoader;

    /**
     * Feature switches for the context menu. Each one hides the matching entry in
     * onCreateItemContextMenu and makes the matching case in onContextItemSelected do nothing.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;

    private boolean shareAllowed = true;
    private boolean shareMenuShown = true;

    /**
     * Each receiver is non-null only while registered with broadcastManager, from onStart to
     * onStop. The null checks keep onStart from registering a second copy.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;

    static final String EVENT_CATEGORY = "Audio";

    /**
     * Created on the thread that constructs the activity, so Runnables posted from the metadata
     * callbacks touch dialogs and fields on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * True while the track-info dialog (id 2) should be visible. The OK button and cancel clear
     * it, onPrepareDialog fills the dialog only while it is set, and it is saved across
     * recreation.
     */
    private boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the description view. It is saved in onSaveInstanceState and applied again
     * after layout when the dialog is prepared; new dialogs start at 0.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track-info dialog. They are filled just before showDialog(2) and saved in
     * the instance state, so a recreated activity can redraw the dialog without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) is up. It is saved as a
     * Parcelable, and onCreate treats its presence as an interrupted fetch.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task; the progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * URI of the last live stream whose metadata request failed with ERROR_BAD_PAGE or
     * ERROR_NOT_SERVER. isNewBadHtml compares against it so the same stream is not queried again,
     * and the value survives recreation through the instance state. It is declared volatile, so a
     * write made by the error callback is visible to later reads on the main thread.
     */
    volatile String lastBadHtml;

    /**
     * The refresh action found in onCreateOptionsMenu. It is null when the menu is not built yet
     * or has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before refreshMenuItem exists, so that
     * onCreateOptionsMenu can start it later.
     */
    private boolean refreshAnimating;
    /**
     * Whether the menu keeps its refresh action. It is set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared helper for the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the screens that can act as parent, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does nothing.
    }

    /**
     * Inflates the options menu, then shows share as an always-visible icon or removes it, and
     * keeps refresh only for expandable playlists. The three-argument superclass call finishes the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuShown) {
            // Use an icon to show the share menu item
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
        // Keeping the item lets startRefreshAnimation and stopRefreshAnimation expand and collapse
        // its action view later.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested while the menu did not exist yet is started now.
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs before each display of the menu, so the radio items in the shuffle and repeat submenus
     * mark the current modes. The modes come from getShuffleMode and getRepeatMode, so the saved
     * preferences take priority over the playlist's own fields.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the shuffle mode options menu...
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the shuffle-on item.
                item = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Update the repeat mode options menu...
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Starts at the off item, so an unmatched mode still checks something.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Decodes a context-menu choice: the item id is the playlist position and the group id picks
     * the action. For example, choosing Share on the third row arrives as group 4, item 2. Unknown
     * groups go to the superclass. Every handled group returns true, even when its feature flag
     * blocked the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // An item id of -1 cannot be a playlist position, so the item came from some other menu.
        if (index == -1) {
            // Not one of our menu items...
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // The three sound types share one chain. On API 23 and later, write-settings access is
            // checked first and, if missing, requested through the system screen; onActivityResult
            // then calls requestSoundPermission, which checks storage access and finally calls
            // setAsSound. The group number doubles as the permission request code.
            case 1: // Ringtone
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;

            case 2: // Notification sound
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;

            case 3: // Alarm sound
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;

            // Shares the chosen row, not the playing track. formatTrackTitle already wraps the
            // text in the listening_to string; when it returns empty, the text names the app
            // instead. A missing row shows an error toast and sends nothing.
            case 4: { // Share
                if (shareAllowed) {
                    AudioItem audioItem;
                    Intent intent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String msg = formatTrackTitle(audioItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }

            // Stores the row and opens the progress dialog. onPrepareDialog for id 3 then starts
            // the matching metadata task, whose callback replaces the progress dialog with the
            // info dialog.
            case 6: { // Track info
                AudioItem track;
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrackItem = track;
                        showDialog(3);
                    }
                }
                break;
            }

            // Deletes the row's cached file directly when the cache service is bound, and
            // otherwise through a DELETE intent carrying the row's URI.
            case 19: { // Delete the cached file
                AudioItem track;
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(track.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            // Downloads a remote, non-live track and asks for playback once the download is
            // complete. A PLAY intent for AudioService, carrying the row index, player type 0,
            // playlist id, manager prefix and title, is wrapped in a PendingIntent that the cache
            // service receives with the download. A second PendingIntent, nested inside it, would
            // make the playlist manager load the saved list file. Live streams and local files do
            // nothing.
            case 11: {
                // This option starts the download and starts playing when download is complete
                AudioItem track;
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        if (track.isRemote() && !track.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from RequestCodes.next,
                            // so neither one matches, and reuses, an earlier PendingIntent that
                            // has the same code and an equal intent.
                            int requestId = RequestCodes.next();
                            Playlist localPlaylist = playlist;
                            String playlistTitle = track.title;
                            Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                            if (localPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", localPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584292597_8323e1c03d_PlaylistManager.getActionPrefix());
                            // The track title goes in only when it is non-empty.
                            if (playlistTitle != null && !playlistTitle.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", playlistTitle);
                            }
                            Intent loadIntent = Audioplayer_1584292597_8323e1c03d_PlaylistManager.createLoadIntent(this, "Audioplayer_1584292597_8323e1c03d_playlist.json");
                            int loadId = RequestCodes.next();
                            PendingIntent playlistLoadIntent = PendingIntent.getService(this, loadId, loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                            // When PendingIntent.getService yields nothing, the user gets an error
                            // toast and no download starts.
                            if (autoplayIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(track.uri, false, true, autoplayIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", track.uri);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1584292597_8323e1c03d");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }

            // Cancelling works only with the bound cache service. Unlike delete and download, no
            // intent is sent when the service is not bound.
            case 13: { // Cancel the download
                AudioItem track;
                if (playlist != null) {
                    if (cacheService != null) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            cacheService.cancelDownload(track.uri);
                        }
                    }
                }
                break;
            }

            // Queues a download of a remote, non-live track with no playback afterwards, either
            // directly or through a DOWNLOAD intent with AUTOPLAY false.
            case 12: { // Download without playing
                AudioItem track;
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        if (track.isRemote() && !track.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(track.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", track.uri);
                                intent.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            }

            // Both codes play the row through playTrack, which makes it current and, when the
            // service is bound, starts it.
            case 14:
            case 15: { // Play the track
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584292597_8323e1c03d");
                break;
            }

            case 16: { // Pause
                if (audioService != null && playlist != null) {
                    // Pause, stop and reset act only when the service is on this list and the row
                    // is the current one; otherwise the choice is ignored without feedback.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        // Before the pause is sent, the service's retry counter is zeroed and auto
                        // play is turned off.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }

            case 17: { // Stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }

            // Sets the row's playback position to zero. For the service's current track on this
            // list, the player seeks to 0 and the stored progress is cleared; for any other row,
            // only the stored progress in the cache service is cleared. The list is redrawn only
            // when something changed, so with no cache service a non-current row is left as it
            // was.
            case 18: { // Reset the playback position
                boolean changed = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Handles toolbar and overflow actions. handled stays false for the two shuffle items, and for
     * the repeat items when there is no playlist, so those also reach the superclass after the
     * local change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            // The scroll position is saved first so refreshList can restore it when the expanded
            // list arrives. expandPlaylist then rebuilds the list in the background and starts the
            // spinner.
            case R.id.refresh: {
                // Tell the service to refresh the list
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584292597_8323e1c03d");
                handled = true;
                break;
            }
            // Shares what is playing. With a service track, the text is listening_to wrapped
            // around the now-playing text, unless that text is empty or the no_track string. For
            // example, now-playing "Song" on a web link gives the listening_to text for "Song",
            // then a space and the link. Without a service track, the playlist's current item goes
            // through formatTrackTitle, and when everything is empty the app name is used.
            case R.id.share: {
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, track);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        // For web links, a space and the link URI follow the title, so the shared
                        // text carries the link.
                        title += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = formatTrackTitle(playlist.getCurrentItem());
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(intent);
                handled = true;
                break;
            }
            // This action only shows a toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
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
            // Each repeat item needs a playlist. setRepeatMode updates the service, the list, the
            // indicator and the saved preference.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            }
            // Counts as handled even when the service is not bound and nothing is sent.
            case R.id.stop: {
                if (audioService != null) {
                    // Stop the service
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Records the sound type and row so the asynchronous permission result can act on them. With
     * storage access already granted, it applies the sound at once and clears the record.
     * Otherwise it either explains first through a confirm dialog, when the platform says a
     * rationale should be shown, or requests the permission directly. The type is used as the
     * request code, which onRequestPermissionsResult maps back to a RingtoneManager type.
     */
    private void requestSoundPermission(final int type, final int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasPermission = ContextCompat.checkSelfPermission(this, permission);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        } else {
            // Need to ask for permission now...
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the field at click time, so it
                                // holds the type recorded above unless another request replaced
                                // it.
                                ActivityCompat.requestPermissions(Audioplayer_1584292597_8323e1c03d.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Refusing or dismissing clears the pending request, so a later
                                // settings result does nothing.
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        }
    }

    /**
     * True for a non-null URI that is not the last failing stream. A null URI gives false, which
     * makes the caller show empty info instead of querying.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Builds the share text. Example: title "Song", artist "A", album "B", mix "M" gives "Song (A,
     * B, M)". With no artist it gives "Song (B, M)"; with only a mix, "Song (M)"; with nothing but
     * the title, "Song". Web links get a space and their URI appended. An item without a title falls
     * back to its URI. The result is wrapped in the listening_to string, or is empty when there is
     * neither.
     */
    private String formatTrackTitle(AudioItem item) {
        String msg = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                // The third part inside the parentheses comes from the item's year field.
                String mix = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasMix = mix != null && mix.length() > 0;
                if (hasArtist || hasAlbum || hasMix) {
                    msg = title + " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasMix) {
                            msg += ", " + mix;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasMix) {
                            msg += ", " + mix;
                        }
                    } else {
                        if (hasMix) {
                            msg += mix;
                        }
                    }
                    msg += ")";
                } else {
                    msg = title;
                }
                if (item.hasShareableUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    msg = item.uri;
                }
            }
        }
        return msg.length() > 0 ? getString(R.string.listening_to, msg) : "";
    }

    /**
     * Builds the managed dialogs. Id 2 is the track-info dialog; its inflated view is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields. Id 3 is an
     * indeterminate progress dialog shown while metadata loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                Context context = this;
                LayoutInflater factory = LayoutInflater.from(context);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                Dialog alert = builder
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so the dialog is not filled
                                // again or saved as visible.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                dialog = alert;
                break;
            case 3:
                Context context2 = this;
                ProgressDialog progressDialog = new ProgressDialog(context2);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the task and removes the dialog, so the
                // next showDialog(3) builds a fresh one and onPrepareDialog starts a new fetch.
                // Without a pending task, the dialog just closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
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
     * Runs every time a managed dialog is shown, including when the platform shows it again after
     * recreation. For id 2 it copies the trackInfo fields into the views; for id 3 it starts the
     * fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // The views are filled only while the info dialog is meant to be visible. Each
                // optional section's heading, divider line and text are shown together when its
                // value is non-empty, and hidden together otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    View section;
                    View line;
                    TextView titleText;
                    titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String text;
                        // An empty or missing title shows the track_has_no_title string.
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            text = getString(R.string.track_has_no_title);
                        } else {
                            text = trackInfoTitle;
                        }
                        titleText.setText(text);
                    }
                    section = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    section = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    section = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    section = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    section = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The saved offset is applied in a posted Runnable, after the
                            // description has been laid out. scrollTo is clamped to the content
                            // height, and that height is not known before layout.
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
                        if (section != null) {
                            section.setVisibility(View.GONE);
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
            // Starts fetching info for pendingTrackItem from one of three sources. Live streams
            // are queried for stream metadata, asset files are read from the app's assets through
            // a file descriptor, and other items go to RemoteMetadataTask with their URI. The
            // success paths remove the progress dialog and show dialog 2.
            case 3:
                // Captured in a final local so the callbacks report on this item even if the field
                // changes.
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // A stream that last failed with a bad page or non-server error is not
                        // queried again. Its dialog shows only the item's own title and
                        // description.
                        if (isNewBadHtml(audioItem.uri)) {
                            pendingTrackItem = audioItem;
                            StreamMetadataTask.AudioItemListener callback = new StreamMetadataTask.AudioItemListener() {
                                @Override
                                public void onMetadata(final StreamMetadata metadata) {
                                    showTrackInfo(audioItem, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only these two error codes are remembered, so other failures
                                    // are tried again the next time info is requested.
                                    if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                                        lastBadHtml = url;
                                    }
                                }
                            };
                            StreamMetadataTask task = new StreamMetadataTask(callback);
                            pendingTask = task;
                            task.execute(new String[] { audioItem.uri });
                        } else {
                            showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                    } else {
                        pendingTrackItem = audioItem;
                        TrackInfoListener metadataCallback = new TrackInfoListener() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                // The file's artist, album and year are shown with the item's own
                                // title and description. A null result blanks them, so values from
                                // an earlier item are not shown.
                                pendingTask = null;
                                pendingTrackItem = null;
                                removeDialog(3);
                                trackInfoTitle = audioItem.title;
                                trackInfoArtist = info != null ? info.artist : "";
                                trackInfoAlbum = info != null ? info.album : "";
                                trackInfoYear = info != null ? info.year : "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = audioItem.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        };
                        // Asset tracks go through AssetMetadataTask with a descriptor from the
                        // asset manager.
                        if (audioItem.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(metadataCallback);
                            pendingTask = task;
                            try {
                                String songName = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Asset paths are relative to the playlist's folder when it has
                                // one. For example, folder "music" and URI "a.mp3" open
                                // "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    songName = folder + "/" + songName;
                                }
                                task.execute(new AssetFileDescriptor[] { getAssets().openFd(songName) });
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = audioItem.title;
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
                                            trackInfoShoutcast = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = "";
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                            isNewBadHtml(audioItem.uri);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteMetadataTask task = new RemoteMetadataTask(metadataCallback);
                            pendingTask = task;
                            task.execute(new String[] { audioItem.uri });
                        }
                    }
                } else {
                    // With no pending item, the progress dialog is removed and any running task is
                    // cancelled. The work is posted, so removeDialog does not run inside the
                    // prepare call for the same dialog.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                if (pendingTask != null) {
                                    if (pendingTask instanceof StreamMetadataTask) {
                                        pendingTask.cancel(true);
                                    } else if (pendingTask instanceof AssetMetadataTask) {
                                        pendingTask.cancel(true);
                                    } else if (pendingTask instanceof RemoteMetadataTask) {
                                        pendingTask.cancel(true);
                                    }
                                    pendingTask = null;
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Completes a live-stream lookup. The pending state is cleared at once; then, on the handler's
     * thread, the progress dialog is removed, the info fields are filled and dialog 2 is shown.
     * Album, artist and year are left blank for streams, and the description comes from the item.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // A null result, or the object returned by StreamMetadata.empty(), means no
                    // data, so only the item title is shown. Otherwise a non-empty stream title is
                    // added after a blank line: for example "Radio", a blank line, then "Now
                    // Song".
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = metadata.getTitle().length() > 0 ? item.title + newLine + newLine + metadata.getTitle() : item.title;
                        // The stream section has five lines joined with the system line separator:
                        // online or offline (from a non-zero status), current and unique
                        // listeners, peak listeners, maximum listeners, and bitrate.
                        trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newLine +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to the activity's list and the service's list, redraws the indicator,
     * saves the mode name under PLAYLIST_MODE and shows msg when it is non-empty. Turning shuffle
     * on reshuffles the activity's list every time.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, final String msg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            boolean shuffle = mode == Playlist.ShuffleMode.SHUFFLE;
            svcPlaylist.shuffleMode = mode;
            if (shuffle) {
                // The activity list has just been shuffled above. The service list is reshuffled
                // only when its order differs from the activity list.
                boolean skipShuffle = playlist != null ? svcPlaylist.hasSameOrder(playlist) : false;
                if (!skipShuffle) {
                    svcPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getShuffleMode call, which reads this
                // preference first, already sees the new mode.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Applies a repeat mode to the service and the activity's list, redraws the indicator and
     * saves the mode name under REPEAT_MODE. With no service and no list, the saved preference
     * still changes, and getRepeatMode will return it.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, final String msg) {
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
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Tints the shuffle button with the active color for SHUFFLE and the inactive color otherwise.
     * SHUFFLE keeps whatever drawable is present, while SEQUENTIAL and other modes reset it to the
     * plain shuffle icon.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the repeat state by icon and color. OFF uses the plain repeat icon in the inactive
     * color, ONE_TRACK the repeat-one icon in the active color, and ALL_TRACKS the plain icon in
     * the active color. Unlisted modes look like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            int resId;
            int color;
            switch (mode) {
                case OFF:
                    resId = R.drawable.ic_repeat_black_24dp;
                    indicatorView.setImageDrawable(getResources().getDrawable(resId));
                    color = inactiveColor;
                    indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    resId = R.drawable.ic_repeat_one_black_24dp;
                    indicatorView.setImageDrawable(getResources().getDrawable(resId));
                    color = activeColor;
                    indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    resId = R.drawable.ic_repeat_black_24dp;
                    indicatorView.setImageDrawable(getResources().getDrawable(resId));
                    color = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    indicatorView.setColorFilter(color);
                    color = activeColor;
                    indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    resId = R.drawable.ic_repeat_black_24dp;
                    indicatorView.setImageDrawable(getResources().getDrawable(resId));
                    color = inactiveColor;
                    indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Routes clicks from the control bar. Pause and stop need the bound service, since their
     * intents are built from the actions it reports. Next and previous go to the service only when
     * it is playing this list, and otherwise move the selection in the list shown here.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.play) {
                // Hand the current playlist to the service and start playing it...
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The index is the list's current index, which can be -1 when nothing is
                    // selected, or 0 when there is no playlist.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584292597_8323e1c03d");
                }
            } else if (id == R.id.prev) {
                // Previous goes to the service only while it is playing this list; otherwise only
                // the highlighted row moves.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    // Advance to previous track in the UI...
                    if (playlist != null) {
                        playlist.previous();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent pauseIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                } else {
                    // Advance to next track in the UI...
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode, with a toast
                // naming the new state.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF, with a toast for the new mode.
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
                }
            }
        }
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE. The list position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the effective repeat mode, with the saved preference first. Because
     * getSavedRepeatMode supplies OFF when nothing was saved, the playlist, service and OFF
     * fallbacks are used only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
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

    /**
     * Uses the same order for shuffle: saved preference, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        // The stored text is an enum name. A value that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Connection for AudioCacheService. On connect it takes the service from the binder's
     * reference, points it at audio_cache.dat and merges this activity's own cache file into it.
     * On disconnect it clears the bound flag and metadataLoader.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeFile("Audioplayer_1584292597_8323e1c03d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            metadataLoader = null;
        }
    };

    /**
     * Background pass that reconciles the cache records of this list's tracks with the files on
     * disk and with the player's state. doInBackground returns whether any record changed, and
     * onPostExecute then redraws the list. The activity field has to be set before execute, since
     * doInBackground reads through it. Cancelling stops the loop before the next track.
     */
    final class MetadataRefreshTask extends AsyncTask {
        Audioplayer_1584292597_8323e1c03d activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                // When cache tracking is not readable, every file counts as missing: available
                // records become unavailable and downloaded ones fall back to NONE.
                boolean tracking = CacheSettings.isReadable();
                // When caching is writable, queued tracks start downloading during the pass.
                boolean cacheQueuedItems = CacheSettings.isWritable();
                boolean playingThisList = false;
                if (activity.audioService != null) {
                    playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another list, comparisons are made against the empty
                    // placeholder item.
                    AudioItem currentTrack = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentTrack);
                            if (activity.cacheService.isTracked(uri)) {
                                boolean fileExists;
                                CacheItem item = activity.cacheService.getCacheItem(uri);
                                // A record marked available whose file is gone is marked
                                // unavailable.
                                if (item.available) {
                                    fileExists = (tracking && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists());
                                    if (!fileExists) {
                                        activity.cacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    fileExists = (tracking && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists());
                                    if (fileExists) {
                                        activity.cacheService.setAvailable(uri, true);
                                    } else {
                                        CacheItem.CacheState state = CacheItem.CacheState.NONE;
                                        activity.cacheService.setStatus(uri, state);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = item.state;
                                // Queued records of remote, non-live tracks are handed to the
                                // downloader again.
                                if (cacheQueuedItems && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(track.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playingThisList || !isCurrentTrack) {
                                        CacheItem.CacheState state2 = CacheItem.CacheState.STOPPED;
                                        activity.cacheService.setStatus(uri, state2);
                                        changed = true;
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while it
                            // plays, and PAUSED while paused. Other player states leave its record
                            // unchanged.
                            if (playingThisList && isCurrentTrack) {
                                boolean playing = activity.audioService.isPlaying();
                                if (playing) {
                                    boolean streaming = activity.audioService.isStreaming();
                                    CacheItem.CacheState state3 = streaming ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    activity.cacheService.setStatus(uri, state3);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    CacheItem.CacheState state4 = CacheItem.CacheState.PAUSED;
                                    activity.cacheService.setStatus(uri, state4);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the file checks run and no playback states are
                    // touched.
                    int n3 = activity.playlist.size();
                    for (int j = 0; j < n3; j++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = activity.playlist.getItem(j);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.isTracked(uri)) {
                                boolean fileExists;
                                CacheItem item = activity.cacheService.getCacheItem(uri);
                                if (item.available) {
                                    fileExists = (tracking && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists());
                                    if (!fileExists) {
                                        activity.cacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    fileExists = (tracking && activity.cacheService != null && item.fileName != null && item.fileName.length() > 0 && new File(activity.cacheService.getFilePath(item.fileName)).exists());
                                    if (fileExists) {
                                        activity.cacheService.setAvailable(uri, true);
                                    } else {
                                        CacheItem.CacheState state5 = CacheItem.CacheState.NONE;
                                        activity.cacheService.setStatus(uri, state5);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object tracksChanged) {
            Boolean changed = (Boolean) tracksChanged;
            // Cancelled passes and passes with no changes leave the list alone.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
     * Asks the playlist manager to load this activity's saved JSON list if it is no older than
     * maxAgeMillis. The answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.action.LOAD", null, this, Audioplayer_1584292597_8323e1c03d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292597_8323e1c03d_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Hands a newly loaded list to the service without disturbing a different list it is playing.
     * If the service's list is neither equal to the activity's old list nor the same as the new
     * one, the method returns and the service keeps its list. Otherwise the service's player state
     * is copied into the new list, and the new list is installed with the retry counter zeroed. A
     * service with no list gets the new list directly, without the state copy.
     */
    private void movePlaylistToService(Playlist packetPlaylist) {
        if (audioService != null && packetPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service's list equals the old one, the new list keeps its own current
                // index.
                if (!currentPlaylist.isEqualTo((Object) playlist)) {
                    if (!currentPlaylist.isSameAs(packetPlaylist)) {
                        // Current playlist is different from both old and new playlists..
                        return;
                    }
                    // Current playlist is the same as the new one..
                    int index = currentPlaylist.getCurrentIndex();
                    // The new list's current row is found again when the service's index is -1 or
                    // no longer points at the item actually playing: first by item, then by URI.
                    // For example, if the playing item sits at index 7 in the new list, index
                    // becomes 7.
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = packetPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = packetPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is still -1, or out of range for the new list, leaves the new
                    // list's current index as it was.
                    if (packetPlaylist.isValidIndex(index)) {
                        packetPlaylist.setCurrentIndex(index);
                    }
                }
                packetPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(packetPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Follows local broadcasts from the audio service and mirrors them in the control bar. Every
     * broadcast is dropped while the service is not bound or is playing another list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignore state changes that don't apply to this activity
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // A missing or unknown state extra makes valueOf throw. States other than the four
                // listed only trigger the list redraw below.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Playing refreshes the whole bar, shows pause and stops the blinking time.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    // Paused shows play and starts the current time blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped resets the seek bar and time and blanks the title, unless the title
                    // currently shows the no_track text.
                    case Stopped:
                        // The seek bar may have been cleared by onStop, so it is looked up again.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the new track's text, the pause button and a zeroed
                    // position.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                }
                // The adapter is redrawn after every state change, so the rows' state icons follow
                // the player.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored until updatePlaybackUi has found the seek bar.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. While the player is stopped, an incoming title is
                // replaced by an empty string unless the bar currently shows no_track.
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                // Error messages replace the track title; a broadcast without a message changes
                // nothing.
                String msg = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Installs lists produced by the playlist manager. LOADED and EXPANDED both replace the
     * activity's list, apply the saved shuffle and repeat modes, pass the list to the service,
     * redraw, and update the indicators. LOADED also writes the list back and restarts the paused
     * blink, while EXPANDED stops the refresh spinner. NOT_LOADED falls back to expanding from the
     * resource arrays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the list is replaced: the service counts as active for this
                // screen when it has no list or holds the same list as the old one. isActive stays
                // false without a service, so the setPlaylist call below never runs on a null
                // service.
                boolean isActive = false;
                if (audioService != null) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    isActive = svcPlaylist == null || svcPlaylist.isSameAs(playlist);
                }
                // Modes are read before the swap, so the incoming list takes the user's saved
                // modes rather than its own.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager passes the list through its static current playlist, not through the
                // broadcast. A null there leaves the activity's list unchanged.
                Playlist currentPlaylist = Audioplayer_1584292597_8323e1c03d_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    movePlaylistToService(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylist();
                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was usable, so it is rebuilt from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isActive = false;
                if (audioService != null) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    isActive = svcPlaylist == null || svcPlaylist.isSameAs(playlist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1584292597_8323e1c03d_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    movePlaylistToService(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops even when no list was delivered.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner. An unknown status name makes valueOf
                // throw.
                String status = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Gives "audio_event": the lower-cased category plus "_event".
     */
    private static String getEventName() {
        return EVENT_CATEGORY.toLowerCase() + "_event";
    }

    /*
     * Returns the name of this activity to be used by the Analytics library.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584292597_8323e1c03d_activity_title);
    }

    /*
     * Returns the name that describes the type of activity that we use.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_CATEGORY;
    }

    /**
     * Views looked up once and cached. onStop clears the title view and the seek bar, so those are
     * found again on the next start.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private SeekBar seekBar;
    /**
     * Flips on each blink tick; the next tick shows the time when this is true and hides it when
     * false.
     */
    private boolean blinkVisible = false;

    /**
     * Text last put in the title bar through setTrackTitle. It is compared with no_track to tell
     * an empty bar from a real title, and saved across recreation.
     */
    private String statusText;

    /**
     * Tints for controls that are on and off. Both start with the same value, so active and
     * inactive look alike until applyColorTheme sets them.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * One Toast, reused by showToast.
     */
    private Toast toast = null;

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
     * Saves the track-info dialog state along with the refresh and title state. onCreate reads the
     * same keys back, so the names must match there, including "LastBad7Html". The scroll offset
     * is read from the live dialog view only while it is showing; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        // refreshAnimating is stored under the key StartProgressWhenActionReady.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Restoration happens in onCreate; nothing extra is read here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Connection for AudioService. On connect it refreshes the control bar, starts the blink if
     * this list is paused, and then reconciles lists: an empty service gets the activity's list, a
     * service holding the same list gives its instance to the activity and adapter, and a service
     * on another list is left alone. A pending auto-play is then consumed, and the indicators are
     * redrawn.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    // A service with no list, or an empty one, gets this list with auto play off,
                    // without starting anything.
                    if (svcPlaylist == null || svcPlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSameAs(svcPlaylist)) {
                        // The activity and adapter switch to the playlist returned by getPlaylist,
                        // so both show the service's current index and state.
                        playlist = svcPlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                    // A pending auto-play starts here when refreshList did not consume it first. A
                    // specific track takes priority over the first-track request.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * True only with a bound service and a playlist that isSameAs the service's list.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
    }

    /**
     * Shows an OK/Cancel dialog. Both buttons call the same listener, which tells them apart by
     * its which argument; cancelling the dialog goes to the separate listener.
     */
    private void showConfirmDialog(final String message, DialogInterface.OnClickListener clickListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        Dialog alert = builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create();
        alert.show();
    }

    /**
     * Negative positions are ignored, so no play request or analytics event is sent for them.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584292597_8323e1c03d");
    }

    /**
     * Makes the row current and plays it. The row is first checked through the adapter, and
     * nothing more happens when it has no item. With a bound service, the list is handed over,
     * retry and auto play are reset, and a PLAY intent with the position is started. Without the
     * service, only the current index changes.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem anItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (anItem == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // If the connection had dropped, the activity binds again with the same play intent
            // and lets playerConnection refresh the bar.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Sets the control colors. A toolbarColor of -1 takes the active color from the toolbar
     * theme's primary text color; any other value is used as given. The inactive color is derived
     * from the theme's secondary text color relative to the active one, and then all controls are
     * tinted. Shuffle and repeat start in the inactive color until their indicators are redrawn.
     */
    private void applyColorTheme(int toolbarColor) {
        if (toolbarColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            activeColor = toolbarColor;
        }
        inactiveColor = activeColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeId), activeColor);
        }
        ImageView playButtonView = (ImageView) findViewById(R.id.play);
        if (playButtonView != null) {
            playButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButtonView = (ImageView) findViewById(R.id.pause);
        if (pauseButtonView != null) {
            pauseButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(activeColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(activeColor);
        }
        ImageView prevButtonView = (ImageView) findViewById(R.id.prev);
        if (prevButtonView != null) {
            prevButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButtonView = (ImageView) findViewById(R.id.next);
        if (nextButtonView != null) {
            nextButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(activeColor);
        }
    }

    /**
     * Shows the current playlist, creating the adapter on first use and otherwise swapping the
     * list in, then restores the saved scroll position. A pending auto-play starts only when the
     * service is stopped, or paused on a different list; a playing service is left alone. The
     * pending request is cleared either way, but only when both the playlist and the service
     * exist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584292597_8323e1c03d);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist svcPlaylist = audioService.getPlaylist();
                boolean appPlaying = playlist.isSameAs(svcPlaylist);
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused()) {
                    if (!appPlaying) {
                        playTrack(autoPlayTrack);
                    }
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                Playlist svcPlaylist = audioService.getPlaylist();
                boolean appPlaying = playlist.isSameAs(svcPlaylist);
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!appPlaying) {
                        playTrack(0);
                    }
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Shows pause and hides play when visible is true and the service is playing this list; any
     * other case shows play and hides pause. The buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean visible) {
        boolean ready = false;
        if (visible) {
            ready = isPlayingPlaylist();
        }
        ImageButton view = playButton;
        if (view == null) {
            view = (ImageButton) findViewById(R.id.play);
            playButton = view;
        }
        if (view != null) {
            if (ready) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        view = pauseButton;
        if (view == null) {
            view = (ImageButton) findViewById(R.id.pause);
            pauseButton = view;
        }
        if (view != null) {
            if (ready) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolls to the first row recorded by saveListPosition, or to the top when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, using 0 when no row is fully visible (-1), plus the
     * list's player state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int current = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (current == -1) {
                current = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", current);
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

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A vibrant color of -1 keeps the bar's background. The text color is passed on, where -1
     * again means it is taken from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int textColor) {
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(textColor);
    }

    /**
     * Background color taken from the toolbar swatch.
     */
    private int toolbarColor;

    /**
     * Setup runs in a fixed order: inflate the controls, attach click listeners, prepare the
     * RecyclerView, read back saved state, take the auto-play request, then obtain the playlist
     * and apply colors. The playlist is either built at once from resources or requested from the
     * playlist manager, which replies by broadcast to PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        boolean trackInfoDismissed = false;

        setToolbarTitle(R.string.Audioplayer_1584292597_8323e1c03d_activity_title);

        // Inflate the music controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            // If inflation yields no view, the stub is hidden.
            if (inflatedView == null) {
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
        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorView != null) {
            shuffleIndicatorView.setOnClickListener(this);
        }
        ImageButton repeatIndicatorView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicatorView != null) {
            repeatIndicatorView.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size lets RecyclerView skip remeasuring itself when its rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        if (savedInstanceState != null) {
            // Restore state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a metadata fetch was interrupted by recreation, and it
            // forces a fresh load below.
            if (pendingTrackItem != null) {
                trackInfoDismissed = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title text is put back into the bar at once.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check for instructions from our intent...
        Intent intent = getIntent();
        // Auto-play is read only on a fresh launch, so recreating the activity does not replay the
        // track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // Set the current playlist...
        if (!Audioplayer_1584292597_8323e1c03d_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable returns true when the resource arrays contain expandable entries.
            // Such lists are restored from disk or expanded in the background, and they get a
            // refresh action.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584292597_8323e1c03d_track_types, R.array.Audioplayer_1584292597_8323e1c03d_track_files);
            if (playlistExpandable) {
                // Since we've got expandable playlist items, attempt to restore the expanded list from the filesystem...
                needRefreshAction = true;
                // The age limit is 0 when a track-info fetch or dialog was in progress, and
                // otherwise 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAgeMillis;
                if (trackInfoDismissed || showingTrackInfo) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = 24L * 60L * 60L * 1000L;  // 24 hours
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A list without expandable entries is built directly from the four resource
                // arrays under a fixed id, using the effective modes, and shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1584292597_8323e1c03d/playlist_6";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Audioplayer_1584292597_8323e1c03d_track_files, R.array.Audioplayer_1584292597_8323e1c03d_track_titles, R.array.Audioplayer_1584292597_8323e1c03d_track_descriptions,
                        R.array.Audioplayer_1584292597_8323e1c03d_track_types);
                resourceBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // The manager is already loading or expanding, so no new request is sent. On a fresh
            // launch, the flags are still set from the arrays.
            if (savedInstanceState == null) {
                // Check whether the playlist has expandable items...
                if (Playlist.isExpandable(this, R.array.Audioplayer_1584292597_8323e1c03d_track_types, R.array.Audioplayer_1584292597_8323e1c03d_track_files)) {
                    playlistExpandable = true;
                    needRefreshAction = true;
                }
            }
            if (Audioplayer_1584292597_8323e1c03d_PlaylistManager.isExpanding(this)) {
                // Show refresh progress while the playlist is being expanded.
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        applyColorTheme(-1);
    }

    /**
     * The list position is saved every time the screen goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept through a configuration change.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On API 23 and later, writing system settings needs the grant from the system screen; earlier
     * versions need no grant.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Explains the need for system-settings access. OK opens the system screen for this package
     * with request code 50, and onActivityResult continues the chain; refusing or dismissing
     * clears the pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                        startActivityForResult(intent, 50);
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
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used for the settings screen. resultCode is not consulted: the
        // grant is checked directly. If access was granted and a request is pending, the storage
        // permission step runs next; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    requestSoundPermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * False when the device reports PHONE_TYPE_NONE, and true when it has a phone type or no
     * telephony manager is returned. The result hides the ringtone entry and blocks setting a
     * ringtone.
     */
    private boolean hasPhoneService() {
        Context context = this;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            return telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Reuses one Toast, so quick successive messages replace the text on screen instead of
     * stacking up.
     */
    private void showToast(final String message) {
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
     * Loads the content ad again when the superclass reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * True only when external storage is in the MEDIA_MOUNTED state.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Updates the title and remembers it in statusText for save and restore and for comparisons.
     * The view is looked up again when the cached one was cleared.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the total time label, looking the view up once and caching it.
     */
    private void setTotalTime(final String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid row, a non-live track
     * and, for ringtones only, phone capability, showing a toast at the first failure. It then
     * starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(final int index, final int type) {
        boolean externalStorageAvailable = isExternalStorageMounted();
        if (!externalStorageAvailable) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        Playlist localPlaylist = playlist;
        if (localPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (localPlaylist != null && localPlaylist.isValidIndex(index)) {
            item = localPlaylist.getItem(index);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhoneService()) {
            if (type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", localPlaylist.folder);
        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Throws IllegalArgumentException for anything other than the three RingtoneManager types;
     * every caller in this class passes one of those.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Request codes 1 to 3 are the sound types sent by requestSoundPermission. An empty result
     * array, which the platform returns when the request is interrupted, counts as a refusal. The
     * pending request is cleared after every result, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * Asks the manager to rebuild the list from the resource arrays and save it to the JSON file.
     * First, a list built here without tracks, with the same id, modes and owner, is set as the
     * manager's current list. The spinner starts at once, and PLAYLIST_EXPANDED or an ERROR
     * broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584292597_8323e1c03d_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1584292597_8323e1c03d/playlist_6";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Playlist thisPlaylist = builder.build();
        Audioplayer_1584292597_8323e1c03d_PlaylistManager.setCurrentPlaylist(thisPlaylist);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584292597_8323e1c03d_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584292597_8323e1c03d_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584292597_8323e1c03d_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584292597_8323e1c03d_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292597_8323e1c03d_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.action.SAVE", null, this, Audioplayer_1584292597_8323e1c03d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292597_8323e1c03d_playlist.json");
        // The manager saves its static current list, so that list is set before the service is
        // started.
        Audioplayer_1584292597_8323e1c03d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Only expandable lists are refreshed on return. An EXPANDED status rebuilds from resources, a
     * SAVED status reloads a file up to 24 hours old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584292597_8323e1c03d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand the playlist again.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist if it is not older than 24 hours.
                loadPlaylist(24L * 60L * 60L * 1000L);  // 24 hours
            }
        }
    }

    /**
     * Binds to the audio service unless it is already bound or binding, registers the three local
     * receivers once each, and draws the control bar. Until the connection arrives,
     * updatePlaybackUi sees no service and shows the idle state.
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292597_8323e1c03d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Redraws the control bar from the service. With no service, or a service on another list, the
     * bar is reset to the idle state. Otherwise the seek bar gets the duration as its maximum and
     * the current position, times of -1 show as 0:00, a one-second progress update is scheduled
     * while playing, and a listener is attached that seeks the player when the user drags.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                // The service is busy with another activity...
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The service's text is used only when no title is shown yet or the bar shows
                // no_track.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                String text;
                if (position != -1) {
                    seekBar.setProgress(position);
                    text = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                    text = "0:00";
                }
                setCurrentTime(text);
                position = audioService.getDuration();
                if (position != -1) {
                    text = TimeFormatter.format(position);
                } else {
                    text = "0:00";
                }
                setTotalTime(text);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A drag seeks only while this list is playing; the time label follows the
                    // thumb either way.
                    if (fromUser && audioService != null) {
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Stops the blink and leaves the time visible. It does nothing until the time view has been
     * looked up.
     */
    private void resetBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible while the player is
     * paused.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time once a second while the player plays. It reschedules itself
     * only while isPlaying is true, and stops when the service is gone or onStop has cleared the
     * seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }
            String text;
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                text = TimeFormatter.format(position);
            } else {
                seekBar.setProgress(position);
                text = "0:00";
            }
            setCurrentTime(text);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Releases what onStart acquired. An expandable list is saved first unless the manager is
     * busy, the refresh task is cancelled, the service is unbound and all three receivers are
     * unregistered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Save the current playlist to the file system, but don't replace it if we're already saving it.
            if (!Audioplayer_1584292597_8323e1c03d_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding is done only while bound or binding, because unbinding a connection that is not
        // bound throws IllegalArgumentException.
        if (serviceBound || serviceBinding) {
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
        // Cached views are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels any metadata fetch and the blinker, and drops the service reference before the
     * superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise it leaves
     * refreshAnimating set so onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshAnimation() {
        refreshAnimating = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        }
    }

    /**
     * Collapses the refresh view if present, and clears the pending flag in any case.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Builds the long-press menu for a valid row. Each entry's group id is the action and its item
     * id is the row, matching onContextItemSelected: 6 info, 1 ringtone, 2 notification sound, 3
     * alarm sound, 4 share. Info appears only for a row with an item, and ringtone needs both its
     * flag and phone capability.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, final int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            int itemIndex = position;
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasPhoneService()) {
                    contextMenu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                contextMenu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }
}
