/*
 * Shows an audio playlist with a control bar and drives a bound AudioService by sending it play,
 * pause, stop, previous and next intents, reading its state directly and through local broadcasts.
 * Expandable track arrays are loaded, expanded and saved by the PlaylistManager service, whose
 * broadcasts replace the activity's playlist; other arrays are turned into a playlist at once. Row
 * context menus fetch track info behind a loading dialog, share, manage cache downloads, and set
 * ringtone, notification or alarm sounds after a permission flow. onStart binds the service and
 * registers receivers; onStop undoes both and saves an expandable list.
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

import com.ixlerel.dev5820.app630003.Playlist.RepeatMode;
import com.ixlerel.dev5820.app630003.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as click listener for the control buttons and as the PlaylistAdapter's row click and
 * context menu listener, so every user action on the list or the control bar lands in a method of
 * this class.
 */
public class Audioplayer_1584296352_b7673b1360 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Context menu group ids. Each entry added in onCreateItemContextMenu carries the playlist
     * position as its item id, and onContextItemSelected reads the group to choose the action. The
     * ringtone, notification and alarm groups 1, 2 and 3 are also the request codes handed to
     * setSoundWithPermission and expected back in onRequestPermissionsResult.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Managed dialog ids for showDialog: DIALOG_LOADING starts a metadata fetch in
     * onPrepareDialog, and DIALOG_TRACK_INFO shows the fields that fetch filled in.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING = 3;

    private static boolean sFirstRun = true;
    /**
     * Shared by every instance; isParentReachable asks it whether a parent activity can be reached
     * under the "material" key.
     */
    private static AndromoActivity.ActivityHelper sParentChecker = new AndromoActivity.ActivityHelper();
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; saved in the
     * instance state and compared with the no_track string to decide whether the title needs
     * reloading from the service.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background reconciliation of cache records with files on disk; cancelled in onStop.
     */
    private PlaylistCacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Track info dialog contents, filled by showTrackInfo or the TrackInfoListener callback, read
     * by onPrepareDialog, and saved and restored across recreation so the dialog reappears with
     * the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched while DIALOG_LOADING is up; saved as a parcelable so
     * a recreated activity still knows a fetch was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, cancelled when the loading dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask pendingTask;
    /**
     * URL of the stream whose metadata page last failed with a bad-page or not-server error;
     * isNewHtml compares against it, so a second request for that stream opens the dialog at once
     * without stream metadata.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays describe a playlist the PlaylistManager has to load or expand; it
     * drives the refresh action, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set and the service is connected, refreshList or onServiceConnected start track 0.
     */
    private boolean pendingAutoPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set when a refresh spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu starts it once the item is there.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh action; the item is removed from the menu when
     * false.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog is shown; cleared by its OK button or by cancelling, and
     * saved across recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private MetadataTask loadTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate resolves the app name resource used in the fallback share text.
     */
    int appNameResId = -1;
    /**
     * Sound request waiting on a permission: the request code (1 ringtone, 2 notification, 3
     * alarm) and the playlist position, -1 when none. They survive the trip to the system settings
     * screen or the permission prompt and are reset once the request is finished or refused.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tints for active and inactive control icons; replaced by applyColors before the controls are
     * shown.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBinding is set as soon as bindService is called, so onStart does not bind twice while
     * a connection is still pending; serviceBound is set when the connection arrives. onStop
     * unbinds if either is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches checked both when the context menu is built and again when one of its
     * entries is selected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Current phase of the paused-time blink, flipped on every BlinkTimer tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted from metadata callbacks run on the main
     * thread, where dialogs and toasts can be touched.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra on a fresh start, -1 when none;
     * consumed by refreshList or onServiceConnected, whichever first sees both a service and a
     * playlist.
     */
    private int autoPlayTrack = -1;

    /**
     * Lowercases the literal type, giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584296352_b7673b1360_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Reconciles the cache record of every playlist item with the files on disk and with the
     * service's playback state, and reports whether anything changed. It reads the activity
     * through its field, which has to be assigned before execute; cancelling stops the item loop
     * and suppresses the list refresh.
     */
    final class PlaylistCacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1584296352_b7673b1360 activity;

        @Override
        protected Boolean doInBackground(Void... v) {
            // Two branches: with a bound AudioService the playback statuses are corrected as well,
            // without it only the file checks are done.
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // Cache settings are read once per run; when cache reading is off, every file
                // check below fails, so every item flagged available gets flagged unavailable.
                final boolean cacheEnabled = CacheSettings.isReadable();
                final boolean autoDownload = CacheSettings.isWritable();
                boolean updated = false;
                if (activity.audioService != null) {
                    // When the service plays some other list, currentItem is the empty item, so no
                    // row counts as the current track and any PLAYING or STREAMING status below is
                    // turned into STOPPED.
                    boolean playingOurList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingOurList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    // The loop checks isCancelled on every pass so onStop can end a long scan
                    // early.
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uriString = item.uri;
                        boolean currentTrack = item.isSameAs(currentItem);

                        // Untracked URIs have no cache record and are only considered by the
                        // current-track block further down.
                        if (activity.audioCacheService.isTracked(uriString)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(uriString);
                            // An entry flagged available must still have a named file on disk; if
                            // the name is empty or the file is gone, the flag is cleared.
                            if (cacheItem.available) {
                                boolean fileExists = cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!fileExists) {
                                    activity.audioCacheService.setAvailable(uriString, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (fileExists) {
                                    activity.audioCacheService.setAvailable(uriString, true);
                                } else {
                                    activity.audioCacheService.setStatus(uriString, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued downloads are started only when automatic downloading is
                            // allowed, and only for remote items that are not live streams.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.downloadFile(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!playingOurList || !currentTrack) {
                                    activity.audioCacheService.setStatus(uriString, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current track of this list mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused; a stopped service leaves the status
                        // alone.
                        if (playingOurList && currentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(uriString, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(uriString, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(uriString, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the availability checks of the first branch are
                    // repeated; playback statuses are not touched.
                    int n = activity.playlist.size();
                    boolean updated2 = false;
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item2 = activity.playlist.getItem(i);
                        if (item2 == null) {
                            continue;
                        }
                        String s = item2.uri;
                        if (!activity.audioCacheService.isTracked(s)) {
                            continue;
                        }
                        CacheItem cacheItem2 = activity.audioCacheService.getCacheItem(s);
                        if (cacheItem2.available) {
                            boolean b4 = cacheEnabled && activity.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem2.fileName)).exists();
                            if (!b4) {
                                activity.audioCacheService.setAvailable(s, false);
                                updated2 = true;
                            }
                        } else if (cacheItem2.state == CacheItem.CacheState.DOWNLOADED) {
                            final boolean b5 = cacheEnabled && activity.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem2.fileName)).exists();
                            if (b5) {
                                activity.audioCacheService.setAvailable(s, true);
                            } else {
                                activity.audioCacheService.setStatus(s, CacheItem.CacheState.NONE);
                            }
                            updated2 = true;
                        }
                    }
                    updated = updated2;
                }
                // True means at least one record changed, which onPostExecute turns into a full
                // list redraw.
                return updated;
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return false;
        }

        // Refreshes the list when any cache status changed.
        @Override
        protected void onPostExecute(Boolean updated) {
            if (!isCancelled()) {
                if (updated && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored; any other position is
     * played and logged as a Play event.
     */
    @Override
    public void onItemClick(final int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1584296352_b7673b1360");
    }

    /**
     * Builds the per-row menu; the position goes into every entry's item id so
     * onContextItemSelected can find the track again. Invalid positions get no entries, track info
     * needs a non-null item, and the ringtone entry also needs hasPhoneService to report a phone.
     */
    @Override
    public void onCreateItemContextMenu(final ContextMenu menu, final int position) {
        final Playlist playlist = this.playlist;
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(MENU_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(MENU_GROUP_SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activities come from the activity_000_classes array resource.
     */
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
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // Returning from the system's write settings screen.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the one requestWriteSettingsPermission passes to
        // startActivityForResult. The result code is not used; canWriteSettings is asked instead.
        // When writing is allowed now, the stored request continues into the storage permission
        // step, otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view id: play, pause and stop go to the service as intents,
     * previous and next go to the service only while it holds this list, and shuffle and repeat
     * change the stored modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();
        final Intent intent;
        if (id == R.id.play) {
            // The activity's playlist is handed to the service first so that TRACK_INDEX, the
            // playlist's current index or 0 without a playlist, refers to the right list; the
            // retry count starts again from 0.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296352_b7673b1360");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1584296352_b7673b1360.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, Audioplayer_1584296352_b7673b1360.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // With the service holding this list, the service steps back; otherwise only the
            // playlist cursor moves and the rows are redrawn, without starting playback.
            if (isPlaylistActive()) {
                intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1584296352_b7673b1360.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlaylistActive()) {
                intent = new Intent(audioService.getNextAction(), null, Audioplayer_1584296352_b7673b1360.this, audioService.getClass());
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
            // Two-state toggle between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            ShuffleMode shuffleMode = resolveShuffleMode();
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            RepeatMode repeatMode = resolveRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position set in onCreateItemContextMenu; -1 marks entries
        // not built there, which go to super unchanged.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final boolean handled;
        final int groupId = item.getGroupId();
        // Only records the item and shows the loading dialog; onPrepareDialog starts the actual
        // fetch.
        if (groupId == MENU_GROUP_TRACK_INFO) {
            handled = true;
            if (playlist != null) {
                final AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    pendingTrackItem = audioItem;
                    showDialog(DIALOG_LOADING);
                }
            }
        } else {
            switch (groupId) {
                // When system settings can already be written, the flow continues straight to the
                // storage permission check; otherwise the user is first asked to allow writing
                // settings. The request code passed equals the group id, and setSound later maps
                // it to a RingtoneManager type.
                case MENU_GROUP_SET_RINGTONE: {
                    handled = true;
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                }
                case MENU_GROUP_SET_ALARM_SOUND: {
                    handled = true;
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                }
                case MENU_GROUP_SET_NOTIFICATION_SOUND: {
                    handled = true;
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                }
                // Shares the row's formatted now-playing text; an item with neither title nor URI
                // yields an empty text, which is replaced by the listening_to string with the app
                // name.
                case MENU_GROUP_SHARE:
                    handled = true;
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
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
                // Groups 14 and 15 both play the selected row and log it like a row click.
                case 14:
                case 15:
                    handled = true;
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584296352_b7673b1360");
                    break;
                // Pause, stop and rewind act on the service only when it holds this list and the
                // position is that list's current track; automatic play is switched off first.
                case 16:
                    handled = true;
                    if (audioService != null && playlist != null) {
                        final boolean isManagedTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isManagedTrack) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    handled = true;
                    if (audioService != null && playlist != null) {
                        final boolean isManagedTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isManagedTrack) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                // Rewind: for the service's current track the player seeks to 0 and the stored
                // progress is cleared; for any other row only the stored progress is cleared.
                // Without a cache service on another row, break leaves before the list redraw.
                case 18:
                    handled = true;
                    if (audioService != null && playlist != null) {
                        final boolean isManagedTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isManagedTrack) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String uri = playlist.getUri(position);
                                audioCacheService.setProgress2(uri, 0);
                            }
                        } else if (audioCacheService != null) {
                            String uri = playlist.getUri(position);
                            audioCacheService.setProgress2(uri, 0);
                        } else {
                            break;
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Download then play: for a remote, non-live item it builds a PLAY intent for
                // AudioService with the position, playlist id, manager prefix and title, plus a
                // PendingIntent that makes the PlaylistManager load the saved playlist file. The
                // PLAY intent is wrapped in a PendingIntent and given to the cache service,
                // directly when bound or through a DOWNLOAD intent with AUTOPLAY set, to be sent
                // after the download.
                case 11:
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        final boolean canDownload = audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream();
                        if (canDownload) {
                            final int reqCode = RequestCodes.next();
                            final Playlist p = playlist;
                            final String title = audioItem.title;
                            final Intent intent2 = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, Audioplayer_1584296352_b7673b1360.this, AudioService.class);
                            intent2.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
                            intent2.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                            if (p != null) {
                                intent2.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", p.id);
                            }
                            intent2.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584296352_b7673b1360_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent2.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                            }
                            final Context context = Audioplayer_1584296352_b7673b1360.this;
                            final Intent playIntent = Audioplayer_1584296352_b7673b1360_PlaylistManager.createLoadIntent(context, "Audioplayer_1584296352_b7673b1360_playlist.json");
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next().
                            intent2.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), playIntent, 0));
                            final PendingIntent menuEntry = PendingIntent.getService(Audioplayer_1584296352_b7673b1360.this, reqCode, intent2, 0);
                            if (menuEntry != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, menuEntry);
                                } else {
                                    final Intent intent3 = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent3.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                    intent3.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                    intent3.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", menuEntry);
                                    startService(intent3);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1584296352_b7673b1360");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only, with the same remote and non-live check; without a bound cache
                // service a DOWNLOAD intent with AUTOPLAY false starts it.
                case 12:
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        final boolean canDownload = audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream();
                        if (canDownload) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri);
                            } else {
                                final Intent intent2 = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                intent2.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    handled = true;
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Deletes the cached copy, through the bound service when present, otherwise with
                // a DELETE intent carrying the URI.
                case 19:
                    handled = true;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            } else {
                                final Intent clearCacheIntent = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                clearCacheIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem.uri);
                                startService(clearCacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return handled;
    } // onContextItemSelected()

    /**
     * Sets up the views, then restores saved state, then builds or requests the playlist; the
     * playlist step reads flags restored just before it, so this order matters.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1584296352_b7673b1360_activity_title);

        // The control bar comes from a stub and is inflated before any button lookup below,
        // because the buttons live in music_controls; with NO_ID as the inflated id, the inflated
        // view keeps the id from its own layout.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are kept in fields so updateControls can switch their visibility without
        // searching again.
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

        // The layout is expected to contain the recycler view; it is used here without a null
        // check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Change in content does not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // A pending track info fetch also counts as showing info, which makes the playlist load
        // below ask for data of any age.
        boolean showingInfo = false;
        if (state != null) {
            // Restore the saved state
            showingInfo = state.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = state.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) state.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                showingInfo = true;
            }
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = state.getBoolean("StartProgressWhenActionReady");
            needRefresh = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // Intent extras are read only on a fresh start, so a rotation does not repeat the auto
        // play request.
        if (intent != null && state == null) {
            int trackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlayTrack = trackIndex;
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // While the playlist manager is idle: an expandable list is loaded through the playlist
        // manager and the refresh action is shown. Otherwise the list is built at once from the
        // resource arrays, with modes taken from preferences.
        final boolean isLoadingOrExpanding = Audioplayer_1584296352_b7673b1360_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584296352_b7673b1360_track_types, R.array.Audioplayer_1584296352_b7673b1360_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Age limit for the saved playlist: 0 while track info is shown or being fetched,
                // otherwise 86400000 ms, which is one day.
                long maxAgeMillis = showingTrackInfo || showingInfo ? 0L : 86400000L;
                startPlaylistLoad(maxAgeMillis);
            } else {
                // A non-expandable list is built right here with modes taken from preferences; the
                // fixed id is the same one expandPlaylist uses, so both paths produce a playlist
                // under one id.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1584296352_b7673b1360/playlist_28";
                final Playlist.PlaylistExpander expanded = expander.addTracks(this, R.array.Audioplayer_1584296352_b7673b1360_track_files, R.array.Audioplayer_1584296352_b7673b1360_track_titles, R.array.Audioplayer_1584296352_b7673b1360_track_descriptions, R.array.Audioplayer_1584296352_b7673b1360_track_types);
                expanded.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                expanded.shuffleMode = resolveShuffleMode();
                expanded.repeatMode = resolveRepeatMode();
                expanded.ownerClassName = getClass().getName();
                playlist = expanded.build();
                // No service connection can have arrived yet, since binding starts in onStart, so
                // refreshList only attaches the adapter and the scroll position and leaves auto
                // play to onServiceConnected.
                refreshList();
            }
        } else {
            // While the manager is busy, the expandable flag is recomputed only on a fresh start.
            // After recreation the restored value is kept.
            if (state == null) {
                // This only gets called at startup, not during screen rotations (etc.)
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584296352_b7673b1360_track_types, R.array.Audioplayer_1584296352_b7673b1360_track_files);
                needRefresh = playlistExpandable;
            }
            final boolean isExpanding = Audioplayer_1584296352_b7673b1360_PlaylistManager.isExpanding(this);
            // A running expansion shows the spinner now, or defers it until the menu exists.
            if (isExpanding) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the text color from the toolbar theme.
        applyColors(-1);
    } // onCreate()

    /**
     * Called once per id by the managed dialog mechanism; removeDialog discards the instance so
     * the next showDialog builds it again.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                final LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear showingTrackInfo so the dialog is not
                                // brought back after recreation.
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
            }
            case DIALOG_LOADING: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the loading dialog stops the fetch and forgets the item; removeDialog
                // runs only when a task was pending.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_LOADING);
                        }
                    }
                });
                break;
            }
            default: dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * When enabled, the share action is always shown as a toolbar icon, otherwise removed; the
     * refresh action is kept only for expandable lists, and a spinner requested earlier is started
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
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
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            final boolean startProgressWhenActionReady = refreshing;
            if (startProgressWhenActionReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * A delayed ad load fills the same content ad layout used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);
    }

    /**
     * Cancels a pending metadata fetch, stops the blink timer and drops the service reference
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handled items return true; anything else, including the shuffle entries, is also passed to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.share: {
                // Share text: with a service track, listening_to plus its title unless that title
                // is empty or the no_track string, then a space and the item's URI when it is
                // shareable. Without one, the playlist's current item is formatted by
                // buildNowPlayingText. An empty result falls back to the app name.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    final AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasShareableUri()) {
                        final String station = item2.uri;
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += station;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    final AudioItem audioItem = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(audioItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt by the expansion.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584296352_b7673b1360");
                handled = true;
                break;
            }
            // Shuffle entries change the mode but report unhandled, so super sees them too.
            case R.id.shuffle_mode_off: {
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            // Repeat entries need a playlist; without one they are left to super.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1584296352_b7673b1360.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                // Always answers with the no_current_track toast.
                Toast.makeText(Audioplayer_1584296352_b7673b1360.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and current track every time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * For the track info dialog, fills each section from the stored fields; a section whose value
     * is null or empty has its heading, divider and text hidden together. For the loading dialog,
     * starts the fetch for pendingTrackItem.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        final boolean hasTitle = trackInfoTitle != null && trackInfoTitle.length() > 0;
                        // A track without a title shows the track_has_no_title string instead of
                        // an empty line.
                        final String s = hasTitle ? trackInfoTitle : getString(R.string.track_has_no_title);
                        titleTextView.setText(s);
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the description text has been
                            // laid out and the saved offset can be reached.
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_LOADING) {
            final AudioItem audioItem = this.pendingTrackItem;
            if (audioItem != null) {
                // Live streams query a metadata page, unless that exact URL failed last time; then
                // the dialog opens at once without stream data.
                final boolean isStream = audioItem.type.isLiveStream();
                if (isStream) {
                    final String pageUrl = audioItem.uri;
                    final boolean isOldHtml = !isNewHtml(pageUrl);
                    if (isOldHtml) {
                        showTrackInfo(audioItem, StreamMetadata.empty());
                    } else {
                        pendingTrackItem = audioItem;
                        final StreamMetadataTask.AudioItemListener callback = new StreamMetadataTask.AudioItemListener() {

                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                showTrackInfo(audioItem, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Only bad-page and not-server errors mark the URL, so other
                                // failures are tried again on the next request.
                                if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                                    lastBadHtml = url;
                                }
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    // The toast is posted to the handler so it runs on the main
                                    // thread. The handler is created with the activity.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            String msg = getString(R.string.error_not_connected_to_metadata_site);
                                            Toast.makeText(Audioplayer_1584296352_b7673b1360.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        };
                        // Kept in pendingTask so cancelling the loading dialog or destroying the
                        // activity can stop it.
                        final StreamMetadataTask task = new StreamMetadataTask(callback);
                        this.pendingTask = task;
                        String s = audioItem.uri;
                        task.execute(s);
                    }
                } else {
                    // Non-stream items have their tags read: packaged assets through an
                    // AssetFileDescriptor, anything else by URI.
                    pendingTrackItem = audioItem;
                    final TrackInfoListener callback = new TrackInfoListener() {

                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            // A null result means the tags could not be read: the loading dialog
                            // is removed and an error toast shown.
                            if (info == null) {
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_LOADING);
                                            String msg = getString(R.string.error_could_not_get_metadata);
                                            Toast.makeText(Audioplayer_1584296352_b7673b1360.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The file's tags are shown; an empty tag title falls
                                            // back to the playlist title.
                                            removeDialog(DIALOG_LOADING);
                                            trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : audioItem.title;
                                            trackInfoArtist = info.artist;
                                            trackInfoAlbum = info.album;
                                            trackInfoYear = info.year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                    };

                    final boolean isAssetFile = audioItem.isAsset();
                    if (isAssetFile) {
                        final AssetMetadataTask task = new AssetMetadataTask(callback);
                        this.pendingTask = task;
                        try {
                            String audioUri = audioItem.uri;
                            // The asset path is the playlist folder plus the URI, for example
                            // folder "music" and URI "a.mp3" give "music/a.mp3"; an empty or
                            // missing folder leaves the URI as is.
                            String audioFolder = playlist != null ? playlist.folder : null;
                            String path;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + audioUri;
                            } else {
                                path = audioUri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            task.execute(fd);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_LOADING);
                                        String msg = getString(R.string.error_unable_to_access_audio_metadata);
                                        Toast.makeText(Audioplayer_1584296352_b7673b1360.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        final RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        this.pendingTask = task;
                        String uri = audioItem.uri;
                        task.execute(uri);
                    }

                }
            } else {
                // With no item pending, the loading dialog is dismissed and the
                // preparing_track_info toast shown.
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOADING);
                            Toast.makeText(Audioplayer_1584296352_b7673b1360.this, R.string.preparing_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the submenu entries matching the current shuffle and repeat modes, each resolved
     * preference first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu submenu = shuffle.getSubMenu();
            if (submenu != null) {
                int shuffleItem;
                ShuffleMode shuffleMode = resolveShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleItem = R.id.shuffle_mode_off;
                } else {
                    shuffleItem = R.id.shuffle_mode_on;
                }
                MenuItem subItem = submenu.findItem(shuffleItem);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        final MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu submenu = repeat.getSubMenu();
            if (submenu != null) {
                int repeatItem = R.id.repeat_mode_off;
                RepeatMode repeatMode = resolveRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatItem = R.id.repeat_mode_off;
                        break;
                    case ALL_TRACKS:
                        repeatItem = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatItem = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem subItem = submenu.findItem(repeatItem);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are those of setSoundWithPermission; a grant applies the stored
     * position as ringtone, notification or alarm sound. The pending request is cleared for every
     * code, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // reset pending
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * Returning to a stopped activity re-syncs an expandable list from the manager's saved status:
     * EXPANDED expands again from resources, SAVED reloads the file with a one-day age limit, and
     * any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus playlistStatus = Audioplayer_1584296352_b7673b1360_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long maxAgeMillis = 86400000L;
                startPlaylistLoad(maxAgeMillis);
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
     * Marks that the instance is being retained for a configuration change; the next onPause
     * clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys read back in onCreate; the scroll offset is taken from the live dialog view,
     * so it is only refreshed while the dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    final int scrollY = scrollView.getScrollY();
                    trackInfoScrollY = scrollY;
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the service, registers the three local receivers and refreshes
     * the controls. Each receiver field is nulled in onStop, so registration happens once per
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // bind and start the audio service
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // BIND_AUTO_CREATE creates the service if needed; playbackConnection then sets
            // audioService.
            Intent service = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, Audioplayer_1584296352_b7673b1360.this, AudioService.class);
            service.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(service, playbackConnection, Context.BIND_AUTO_CREATE);
        }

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
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Runs before the connection arrives, with whatever service reference is still held;
        // onServiceConnected refreshes again.
        refreshPlaybackUi();
    }

    /**
     * Writes an expandable list back out unless the manager is already saving or expanding, then
     * cancels the cache scan, unbinds, unregisters receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is written out before the activity stops, unless the manager is
        // already saving or expanding.
        if (playlistExpandable && !Audioplayer_1584296352_b7673b1360_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A binding still in progress is unbound as well, since bindService already registered the
        // connection.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Dropping these references makes refreshPlaybackUi and setTrackTitle look the views up
        // again after the next start, and the null seek bar stops progressUpdater from
        // rescheduling itself.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * -1 means no swatch color: the control bar keeps its background and only the text colors are
     * applied.
     */
    @Override
    protected void onToolbarSwatchReady(final int bgColor, final int primaryTextColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            final LinearLayout playbackControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (playbackControlsLayout != null) {
                playbackControlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(primaryTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the share text from the title, then any album, artist and year in parentheses, then a
     * web URI. For example, title "Song", album "LP" and artist "Band" give "Song (LP, Band)".
     * Without a title, the URI alone is used. A non-empty result is wrapped in the listening_to
     * string, and an empty one is returned as is.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            String itemTitle = audioItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                trackTitle = itemTitle;
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses list only the parts present, in album, artist, year order:
                // artist "Band" and year "2001" without an album give "Song (Band, 2001)".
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
                    String station = audioItem.uri;
                    trackTitle = trackTitle.length() > 0 ? trackTitle + " " : trackTitle;
                    trackTitle += station;
                }
            } else {
                // Without a title, a non-empty URI is the whole text.
                String station = audioItem.uri;
                if (station != null && station.length() > 0) {
                    trackTitle = audioItem.uri;
                }
            }
        }
        return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
    }

    /**
     * Records the request so the asynchronous permission paths can finish it later, then checks
     * write access to external storage. Without it, a rationale dialog or the system prompt is
     * shown and onRequestPermissionsResult completes the request; with it, the sound is set at
     * once, for example request code 2 becomes RingtoneManager.TYPE_NOTIFICATION, and the pending
     * pair is reset.
     */
    private void setSoundWithPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored request code is reused so the result comes back under
                                // the same code.
                                ActivityCompat.requestPermissions(Audioplayer_1584296352_b7673b1360.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                };
                String permissionRequest = getString(R.string.file_save_permission_request);
                showPermissionDialog(permissionRequest, okListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1: {
                    setSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }

            // reset pending
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Explains the need to the user first; OK opens the system screen for this package with
     * request code 50, and onActivityResult picks up the stored request. Cancel, the negative
     * button or dismissal drop the stored request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), okListener, cancelListener);
    }

    /** Asks the playlist manager to load the saved playlist. */
    private void startPlaylistLoad(final long maxAgeMillis) {
        // The file name and age limit travel as extras; PlaylistManagerReceiver handles the
        // broadcasts that answer the request.
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.LOAD", null, this, Audioplayer_1584296352_b7673b1360_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296352_b7673b1360_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /** Shows the track info dialog, with stream metadata if there is any. */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // The pending fields are cleared at once; the dialog changes are posted to the handler,
        // which runs them on the main thread.
        this.pendingTask = null;
        this.pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING);
                    String scMetaData = "";
                    // A real result differs from the shared empty instance by reference. The
                    // stream title then follows the item title after a blank line, so "Radio" and
                    // "Song" give "Radio", an empty line, "Song". The stream section lists status,
                    // listeners, peak, maximum and bitrate, one per line.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        trackInfoTitle = metadata.getTitle().length() > 0 ? item.title + separator + separator + metadata.getTitle() : item.title;

                        scMetaData = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + separator +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + separator +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + separator +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = scMetaData;
                    // Stream items have no tags, so artist, album and year are cleared and their
                    // sections hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Null URLs count as failed; any other URL is new unless it equals lastBadHtml.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The time views are looked up once and cached; when a view is missing the text is skipped.
     */
    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Moves the playlist cursor first, then takes the item from the adapter; play is only
     * requested when both the item and the service exist. Nulling trackTitleView makes
     * refreshPlaybackUi reload the title from the service. When the connection is not up, the play
     * intent is also used to bind, and onServiceConnected refreshes the controls.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(position);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null; // null signals a refresh
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * a phone for ringtones; each failure shows its own toast. On success SetRingtoneService gets
     * the item, the playlist folder and the RingtoneManager type.
     */
    private void setSound(final int position, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String typeLabel = getTypeLabel(type);
                        String str = getString(R.string.unable_to_set_live_stream, typeLabel);
                        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean canSet = hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE;
                    if (canSet) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        String str = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String msg = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                String msg = getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeLabel = getTypeLabel(type);
            String str = getString(R.string.unable_to_set_no_external_storage, typeLabel);
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to the label used in error messages; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(final int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }
        return getString(resId);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the
     * scroll. With a playlist and a service, an auto play request plays only if the service is
     * stopped, or paused on another list; a service paused on this same list keeps its place and
     * the request is dropped. autoPlayTrack plays its index, pendingAutoPlay track 0. Without a
     * service nothing is consumed, leaving the request to onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1584296352_b7673b1360);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        if (playlist != null && audioService != null) {
            boolean invalidState = false;
            if (autoPlayTrack >= 0) {
                boolean isActivePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    invalidState = true;
                } else if (audioService.isPaused()) {
                    if (!isActivePlaylist) {
                        invalidState = true;
                    }
                }
                if (invalidState) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean isActivePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    invalidState = true;
                } else if (audioService.isPaused()) {
                    if (!isActivePlaylist) {
                        invalidState = true;
                    }
                }
                if (invalidState) {
                    final int trackIndex = 0;
                    playTrack(trackIndex);
                }
            } else {
                return;
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Preference file for the shuffle and repeat modes; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", 0);
    }

    /**
     * A stored preference wins; the playlist's mode, then the service's, then OFF are used only
     * when no preference is returned.
     */
    private RepeatMode resolveRepeatMode() {
        RepeatMode mode = readRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order for shuffle, ending at SEQUENTIAL.
     */
    private ShuffleMode resolveShuffleMode() {
        ShuffleMode mode = readShuffleModePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * An absent key reads as OFF; a stored name that is not a RepeatMode constant makes valueOf
     * throw.
     */
    private RepeatMode readRepeatPref() {
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return null;
    }

    private ShuffleMode readShuffleModePref() {
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * The scroll position lives in this activity's own preferences under listIndex, defaulting to
     * the first row.
     */
    private void restoreListIndex() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            final int position = listIndex;
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's player
     * state and current index; commit writes synchronously.
     */
    private void saveListState() {
        if (layoutManager != null) {
            final int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int position = firstVisible == RecyclerView.NO_POSITION ? 0 : firstVisible;
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * True only when the service holds this very list, as judged by isSameAs; previous, next,
     * seeking, control visibility and the service receiver depend on it.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The write-settings permission exists from Android 6.0 (M); older versions can always write.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A missing telephony manager counts as a phone; only PHONE_TYPE_NONE rules out setting a
     * ringtone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        final String s = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(s);
    }

    /**
     * With the refresh item present its action view is expanded at once; otherwise refreshing
     * remembers the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshing = false;
        } else {
            // We need to begin spinning when the refresh menu is ready.
            refreshing = true;
        }
    }

    /**
     * Collapses the action view if present and forgets any deferred request.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshing = false;
    }

    /**
     * Looks the seek bar up afresh each time and does nothing without it. When the service holds
     * this list the bar is enabled, its maximum set to the duration, the title reloaded if the
     * view was dropped or shows no_track, a position of -1 shown as 0:00, and progressUpdater
     * scheduled one second ahead while playing. Otherwise bar, times and title return to the idle
     * state and the rows redraw.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    final int maxDuration = audioService.getDuration();
                    seekBar.setMax(maxDuration);
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        final String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int seekPosition = audioService.getCurrentPosition();
                    String timeStr;
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        timeStr = TimeFormatter.format(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                        timeStr = "0:00";
                    }
                    setCurrentTimeText(timeStr);

                    int totalPosition = audioService.getDuration();
                    timeStr = totalPosition != -1 ? TimeFormatter.format(totalPosition) : "0:00";
                    setTotalTimeText(timeStr);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // User drags seek the player only while this list is active; the time text follows
                // the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlaylistActive()) {
                                audioService.seekTo(progress);
                            }
                            String timeStr = TimeFormatter.format(progress);
                            setCurrentTimeText(timeStr);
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
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updateControls(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Playing counts only when the service holds this list; play and pause then swap visibility so
     * one of the two is shown.
     */
    private void updateControls(boolean playing) {
        playing = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissal
     * goes to the cancel listener.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener okClickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, okClickListener).setNegativeButton(android.R.string.cancel, okClickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The playlist is handed to the manager through its static current playlist before the SAVE
     * intent is sent, since the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.SAVE", null, this, Audioplayer_1584296352_b7673b1360_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296352_b7673b1360_playlist.json");
        Audioplayer_1584296352_b7673b1360_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Seeds the manager with a playlist built from an expander with no tracks added here, carrying
     * the fixed id, the resolved modes and the owner class, and sends the resource array ids for
     * files, titles, descriptions and types, with saving requested afterwards. The spinner runs
     * until PLAYLIST_EXPANDED or an ERROR broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.action.EXPAND", null, Audioplayer_1584296352_b7673b1360.this.getApplicationContext(), Audioplayer_1584296352_b7673b1360_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1584296352_b7673b1360/playlist_28";
        expander.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1584296352_b7673b1360_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584296352_b7673b1360_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584296352_b7673b1360_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584296352_b7673b1360_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584296352_b7673b1360_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584296352_b7673b1360_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * -1 takes the primary text color of the toolbar theme; if that theme does not resolve,
     * activeColor keeps its previous value. The inactive color is the theme's secondary text color
     * derived from it. Transport icons and times get the active color, shuffle and repeat the
     * inactive one until updateShuffleIcon and updateRepeatIcon retint them.
     */
    private void applyColors(int primaryTextColor) {
        if (primaryTextColor == -1) {
            int themeAttr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                primaryTextColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeAttr));
                activeColor = primaryTextColor;
            }
        } else {
            activeColor = primaryTextColor;
        }
        inactiveColor = activeColor;
        int themeAttr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeAttr), activeColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Redraws both mode icons from the resolved modes, preference first.
     */
    private void shuffleAndRepeatIcons() {
        final ShuffleMode shuffleMode = resolveShuffleMode();
        updateShuffleIcon(shuffleMode);
        final RepeatMode repeatMode = resolveRepeatMode();
        updateRepeatIcon(repeatMode);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist playlist) {
        // Without a service or an incoming playlist nothing happens; a service holding no list
        // receives the incoming one directly.
        if (audioService != null && playlist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                // If the service holds a list that differs from the activity's and is also not the
                // incoming one, nothing is handed over.
                if (!activePlaylist.isEqualTo(this.playlist)) {
                    if (!activePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service list's cursor is trusted only if it points at the item the
                    // service is playing; otherwise that item is looked up in the incoming list by
                    // instance, then by URI, and the index is -1 when the service has no item.
                    int activeTrackIndex = activePlaylist.getCurrentIndex();
                    if (activeTrackIndex == -1 || !AudioItem.areSame(activePlaylist.getItem(activeTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // First try to match on instance:
                            activeTrackIndex = playlist.indexOf(currentItem);
                            if (activeTrackIndex == -1) {
                                // Match on URL:
                                activeTrackIndex = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            activeTrackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(activeTrackIndex)) {
                        playlist.setCurrentIndex(activeTrackIndex);
                    }
                }
                // The player state is copied so the incoming list reflects what the service is
                // doing.
                playlist.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Sets the mode on the activity's list, shuffling it when turned on, then on the service's
     * list, which is shuffled only if its order differs from the activity's list. The mode is
     * stored under PLAYLIST_MODE, where resolveShuffleMode reads it first, and a non-empty message
     * is toasted.
     */
    private void setShuffleMode(ShuffleMode value, String feedbackMsg) {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.shuffleMode = value;
            if (value == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = value;
            if (value == ShuffleMode.SHUFFLE) {
                boolean sameFiles = this.playlist != null && playlist.hasSameOrder(this.playlist);
                if (!sameFiles) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIcon(value);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                editor.commit();
            }
        }
        if (feedbackMsg != null && feedbackMsg.length() > 0) {
            showToast(feedbackMsg);
        }
    }

    /**
     * SHUFFLE only retints the current drawable with the active color; every other mode resets the
     * shuffle drawable and uses the inactive color.
     */
    private void updateShuffleIcon(ShuffleMode value) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (value) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The repeat mode goes to the service and the activity's playlist, then to the REPEAT_MODE
     * preference, which resolveRepeatMode reads first.
     */
    private void setRepeatMode(RepeatMode value, String feedbackMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.repeatMode = value;
        }
        updateRepeatIcon(value);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if (feedbackMsg != null && feedbackMsg.length() > 0) {
            showToast(feedbackMsg);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable and ALL_TRACKS the plain repeat drawable, both in
     * the active color; OFF and anything else use the plain drawable in the inactive color.
     */
    private void updateRepeatIcon(RepeatMode value) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (value) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is created lazily and reused, so each message updates the same toast's text.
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

    // Updates the current playback time
    private Runnable progressUpdater = new Runnable() {
        // Reschedules itself every 1000 ms while the service plays and the seek bar is still held;
        // a pause, or onStop nulling the bar, ends the loop. A position of -1 is passed to the bar
        // as is and shown as 0:00.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        final String timeStr = TimeFormatter.format(seekPosition);
                        setCurrentTimeText(timeStr);
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Repeat every second...
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Needs the time view already found; it is made visible again so the blink never ends in the
     * hidden phase.
     */
    private void stopTimeBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick sets the visibility from blinkVisible, then flips the flag, alternating visible
     * and invisible.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Toggle the current time's visibility:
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
     * On connection: stores the service from the binder's reference, refreshes the controls,
     * starts the blink when this list is paused, then reconciles playlists. A service with an
     * empty list gets the activity's list; a service holding the same list has its instance
     * adopted by the activity and the adapter, so both share one object. Auto play requests are
     * served after that, and the mode icons are redrawn last.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlaybackUi();

            if (audioService != null) {
                if (isPlaylistActive()) {
                    final AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        // Blink the time for the cue to resume.
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist playlist = audioService.getPlaylist();
                    if (playlist == null || playlist.size() == 0) {
                        audioService.setPlaylist(Audioplayer_1584296352_b7673b1360.this.playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                    } else {
                        if (Audioplayer_1584296352_b7673b1360.this.playlist.isSameAs(playlist)) {
                            Audioplayer_1584296352_b7673b1360.this.playlist = playlist;
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playlist);
                            }
                        }
                    }

                    // Start playing if requested:
                    if (autoPlayTrack >= 0) {
                        int trackIndex = autoPlayTrack;
                        playTrack(trackIndex);
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                    } else if (pendingAutoPlay) {
                        int trackIndex = 0;
                        playTrack(trackIndex);
                        pendingAutoPlay = false;
                    }
                }
            }

            shuffleAndRepeatIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Once bound, the cache service's current file is set and this activity's own cache file is
     * merged into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeFile("Audioplayer_1584296352_b7673b1360_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            loadTask = null;
        }
    };

    /**
     * Ignores every broadcast while the service does not hold this list. STATE_CHANGED maps the
     * state to controls, time text, blink and title, then redraws the rows; POSITION_CHANGED moves
     * the bar; NOW_PLAYING_TEXT_CHANGED updates the title; ERROR shows a non-null message as the
     * title; TRACK_CHANGED changes nothing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) {
                return;
            }

            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                // valueOf throws if the name is not an AudioService.PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi(); // show current position, etc.
                        updateControls(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updateControls(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updateControls(false);
                        stopTimeBlink();
                        // On stop, a title other than no_track is blanked rather than left showing
                        // the last track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the playback time as the song plays:
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; while the service is stopped, a title that is not
                // no_track is blanked instead of showing the new text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    } // AudioServiceReceiver

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    } // SetRingtoneReceiver

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    } // AudioCacheServiceReceiver

    /**
     * Applies the PlaylistManager's load, expansion and error results to this activity.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service with the
                // old list; a service holding no list counts as active.
                boolean isActivePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                final RepeatMode specifiedRepeatMode = resolveRepeatMode();
                final ShuffleMode specifiedShuffleMode = resolveShuffleMode();
                // The loaded list takes the stored modes, which win over any mode it carries, is
                // synced with the service, shown and saved back; paused playback on it starts the
                // blink.
                Playlist tempPlaylist = Audioplayer_1584296352_b7673b1360_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = specifiedRepeatMode;
                    playlist.shuffleMode = specifiedShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    shuffleAndRepeatIcons();
                    savePlaylist();
                    if (isActivePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null) {
                        if (isPlaylistActive()) {
                            final AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                // Blink the time for the cue to resume.
                                if (blinkHelper != null) {
                                    blinkHelper.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list: the playlist is built again from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as a load, but without saving, since the expansion was sent with saving
                // requested, and the spinner stops even when no playlist is available.
                boolean isActivePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                final RepeatMode specifiedRepeatMode = resolveRepeatMode();
                final ShuffleMode specifiedShuffleMode = resolveShuffleMode();
                Playlist tempPlaylist = Audioplayer_1584296352_b7673b1360_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = specifiedRepeatMode;
                    playlist.shuffleMode = specifiedShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    shuffleAndRepeatIcons();
                    if (isActivePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // saved OK
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584296352_b7673b1360.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING gets a reaction, stopping the spinner; valueOf throws for a
                // status name that is not a PlaylistStatus constant.
                String responseStatus = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (responseStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(responseStatus);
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
}
