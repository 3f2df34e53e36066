/*
 * Runs one audio player screen: it shows a playlist in a RecyclerView, drives an AudioService
 * through intents and a bound connection, and reflects the service's state in the seek bar, title,
 * time labels and play/pause buttons. The playlist is either built on the spot from resource
 * arrays or loaded and expanded by the PlaylistManager service, which answers through local
 * broadcasts that PlaylistManagerReceiver turns into a new playlist for both the list and the
 * service. onStart binds the service and registers the three receivers, and onStop saves, cancels,
 * unbinds and unregisters them again. Most handlers therefore first check whether audioService is
 * non-null and whether it holds this screen's playlist. Long-press actions pass through
 * write-settings and storage permission prompts before SetRingtoneService is started, and track
 * info is fetched behind progress dialog 3 and then shown in dialog 2.
 */
package com.ixlerel.dev5820.app630003;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * The activity is its own listener for the control buttons and for the adapter's row clicks and
 * context menus. refreshPlaylistView passes this as all three listeners, so row taps arrive in
 * onItemClick and long-press menus in onCreateItemContextMenu and onContextItemSelected.
 */
public class Audioplayer_1584292918_74eefeb977 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean isEnabled = true;
    /**
     * Static, so every instance of this activity shares one helper. isParentReachable is the only
     * shown use.
     */
    private static AndromoActivity.ActivityHelper helper = new AndromoActivity.ActivityHelper();
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set in onCreate and used by onStart and onStop to register and unregister the receivers, so
     * those receivers depend on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Assigned when audioServiceConnection connects and cleared only in onDestroy.
     * onServiceDisconnected just lowers serviceBound, so the field can still point at the old
     * instance afterwards. Every use here checks it for null first.
     */
    private AudioService audioService;
    /**
     * Set by cacheServiceConnection. Several context actions start AudioCacheService with an
     * explicit intent when this is null, instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    /**
     * The activity's own playlist. It is null until onCreate builds it or a PlaylistManager
     * broadcast delivers it. It is compared with the service's playlist through isSameAs to decide
     * whether the UI should follow the service.
     */
    private Playlist playlist;
    /**
     * Cancelled and dropped in onStop, so a background cache walk never outlives the visible
     * screen.
     */
    private CacheSyncTask cacheTask;
    private MetadataTask metadataTask;
    /**
     * The last text passed to setTrackTitle. It is saved and restored across recreation, and it is
     * compared with the no_track string to decide whether newer service text may replace it.
     */
    private String statusText;
    /**
     * needRefreshAction decides whether the refresh menu item is kept. playlistExpandable decides
     * whether the playlist comes from PlaylistManager and whether onStop saves it.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Records a request to show the refresh spinner that came before the options menu existed.
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean isRetaining;
    /**
     * Resolved lazily in onCreate. It names the app in share text when a track gives no text of
     * its own.
     */
    int appNameResId = -1;
    /**
     * pendingRequestCode and pendingPosition form a pair: the context-menu group (1 ringtone, 2
     * notification, 3 alarm) and the row index. The pair survives the rationale dialog, the system
     * settings screen and the permission prompt, and -1 in either one means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Both tints start equal and are replaced by applyThemeColors, which onCreate calls with -1.
     */
    private int activeTint = -536870913;
    private int inactiveTint = -536870913;
    private int swatchColor;
    /**
     * serviceBinding is raised as soon as bindService is called, before the connection is
     * confirmed. Together with serviceBound it stops onStart from binding twice and lets onStop
     * unbind a connection that has not reported in yet.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    private boolean serviceBinding = false;
    /**
     * True while dialog 2 shows track info. It is saved so the dialog can be rebuilt after
     * rotation, and onCreate uses it to pick a reload age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareInMenu = true;
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start. It
     * is consumed once, either when the service connects or in refreshPlaylistView, whichever
     * finds both the playlist and the service first. -1 means no request.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * When this is true and no index is set, track 0 is started, in the same two places as
     * autoPlayTrackIndex.
     */
    private boolean autoPlayPending;
    /**
     * These six strings are the content of dialog 2. fetchTrackInfo or the TrackInfoListener fills
     * them, onPrepareDialog renders them, and they are saved and restored so the dialog survives
     * recreation.
     */
    String trackInfoShoutcast;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoTitle;
    String trackInfoDescription;
    /**
     * URL of a live stream whose metadata page was rejected. It is written from the metadata
     * task's error callback, and onPrepareDialog checks it so the same stream is not queried
     * again.
     */
    volatile String lastBadHtml;
    /**
     * pendingItem is the track whose info is being fetched, and pendingTask is the task fetching
     * it. Both are cleared when a result arrives, when the progress dialog is cancelled, or in
     * onDestroy. pendingItem is saved so the fetch restarts after recreation.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Vertical scroll of the info dialog's description. It is saved in onSaveInstanceState and
     * re-applied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    /**
     * Reconciles the bound service with this screen. The UI is refreshed first, then the two
     * playlists are merged, then any pending auto-play fires.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service. If get() returns null, audioService
            // stays null and the checks below skip all service work.
            Audioplayer_1584292918_74eefeb977.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Audioplayer_1584292918_74eefeb977.this.serviceBound = true;
            // Runs before the playlists are reconciled. updateSeekBar copes with a null service or
            // a different playlist by showing the disabled state.
            Audioplayer_1584292918_74eefeb977.this.updateSeekBar();
            if (Audioplayer_1584292918_74eefeb977.this.audioService != null && Audioplayer_1584292918_74eefeb977.this.isPlayingCurrentPlaylist()) {
                // Paused playback of this playlist shows up as a blinking time label. The blinker
                // only starts here because the receiver does not replay state changes missed while
                // unbound.
                if (Audioplayer_1584292918_74eefeb977.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1584292918_74eefeb977.this.blinker != null) {
                    Audioplayer_1584292918_74eefeb977.this.blinker.start();
                }
            }
            if (Audioplayer_1584292918_74eefeb977.this.playlist != null && Audioplayer_1584292918_74eefeb977.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1584292918_74eefeb977.this.audioService.getPlaylist();
                // A service that already holds a non-empty playlist wins when it is the same list
                // as ours. We adopt the service's instance so its current index and play state
                // show in the list.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1584292918_74eefeb977.this.playlist.isSameAs(servicePlaylist)) {
                        Audioplayer_1584292918_74eefeb977.this.playlist = servicePlaylist;
                        Audioplayer_1584292918_74eefeb977.this.audioService.retryCount = 0;
                        Audioplayer_1584292918_74eefeb977.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1584292918_74eefeb977.this.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audioplayer_1584292918_74eefeb977.this.audioService.setPlaylist(Audioplayer_1584292918_74eefeb977.this.playlist);
                    Audioplayer_1584292918_74eefeb977.this.audioService.retryCount = 0;
                    Audioplayer_1584292918_74eefeb977.this.audioService.setAutoPlay(false);
                }
                // Auto-play waits for the binding because playTrackAt does nothing without
                // audioService. Each request is cleared here so it fires at most once.
                if (Audioplayer_1584292918_74eefeb977.this.autoPlayTrackIndex >= 0) {
                    Audioplayer_1584292918_74eefeb977.this.playTrackAt(Audioplayer_1584292918_74eefeb977.this.autoPlayTrackIndex);
                    Audioplayer_1584292918_74eefeb977.this.autoPlayTrackIndex = -1;
                    Audioplayer_1584292918_74eefeb977.this.autoPlayPending = false;
                } else if (Audioplayer_1584292918_74eefeb977.this.autoPlayPending) {
                    Audioplayer_1584292918_74eefeb977.this.playTrackAt(0);
                    Audioplayer_1584292918_74eefeb977.this.autoPlayPending = false;
                }
            }
            // The icons are refreshed after the merge. getShuffleMode and getRepeatMode fall back
            // to the playlist or the service only when no preference object is available.
            Audioplayer_1584292918_74eefeb977.this.updateShuffleIcon(Audioplayer_1584292918_74eefeb977.this.getShuffleMode());
            Audioplayer_1584292918_74eefeb977.this.updateRepeatIcon(Audioplayer_1584292918_74eefeb977.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Audioplayer_1584292918_74eefeb977.this.serviceBound = false;
        }
    };
    /**
     * Points the cache service at a shared cache file, then merges this screen's own cache file
     * into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Audioplayer_1584292918_74eefeb977.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Audioplayer_1584292918_74eefeb977.this.cacheBound = true;
            Audioplayer_1584292918_74eefeb977.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1584292918_74eefeb977.this.audioCacheService.mergeFile("Audioplayer_1584292918_74eefeb977_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Audioplayer_1584292918_74eefeb977.this.cacheBound = false;
            // The metadata task is dropped along with the cache connection.
            Audioplayer_1584292918_74eefeb977.this.metadataTask = null;
        }
    };
    /**
     * Drives the paused-state blink of the current-time label by flipping it between visible (0)
     * and invisible (4) on each tick. Invisible keeps the label's space, so the controls do not
     * shift.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1584292918_74eefeb977.this.currentTimeView != null) {
                (Audioplayer_1584292918_74eefeb977.this.blinkVisible ? Audioplayer_1584292918_74eefeb977.this.currentTimeView : Audioplayer_1584292918_74eefeb977.this.currentTimeView).setVisibility(Audioplayer_1584292918_74eefeb977.this.blinkVisible ? 0 : 4);
                // Flips the phase for the next tick. resetBlinking puts the label back to visible
                // whatever the phase.
                Audioplayer_1584292918_74eefeb977.this.blinkVisible = Audioplayer_1584292918_74eefeb977.this.blinkVisible ? false : true;
            }
        }
    });
    /**
     * Polls the service once a second while it plays. When isPlaying turns false it stops
     * rescheduling itself, and updateSeekBar or a Playing broadcast starts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1584292918_74eefeb977.this.audioService != null && Audioplayer_1584292918_74eefeb977.this.seekBar != null) {
                int position = Audioplayer_1584292918_74eefeb977.this.audioService.getCurrentPosition();
                // -1 means the service has no position yet. The bar receives -1, which SeekBar
                // clamps to 0, and the label shows 0:00.
                if (position != -1) {
                    Audioplayer_1584292918_74eefeb977.this.seekBar.setProgress(position);
                    Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    Audioplayer_1584292918_74eefeb977.this.seekBar.setProgress(position);
                    Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText("0:00");
                }
                if (Audioplayer_1584292918_74eefeb977.this.audioService.isPlaying()) {
                    Audioplayer_1584292918_74eefeb977.this.seekBar.postDelayed(Audioplayer_1584292918_74eefeb977.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Background walk that reconciles the cache service's records with the files on disk and with
     * what the service is playing. It returns whether any record changed, and onPostExecute then
     * redraws the list. The constructor leaves owner unset, so owner must be assigned before
     * execute, because doInBackground dereferences it at once.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Audioplayer_1584292918_74eefeb977 owner;

        CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            boolean changed = false;
            if (owner.playlist != null && owner.audioCacheService != null) {
                // These two flags from CacheSettings gate the file-existence checks (autoCleanup)
                // and the starting of queued downloads (autoDownload).
                boolean autoCleanup = CacheSettings.isReadable();
                boolean autoDownload = CacheSettings.isWritable();
                if (owner.audioService != null) {
                    // Playback state is only meaningful when the service plays this playlist.
                    // Otherwise the loop compares every item with AudioItem.empty().
                    boolean isSamePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem currentItem = isSamePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int n = owner.playlist.size();
                    boolean changed2 = false;
                    // isCancelled is checked on every item, so cancelling in onStop ends the walk
                    // early and the partial result is discarded by onPostExecute.
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isSameItem = item.isSameAs(currentItem);
                            if (owner.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getCacheItem(uri);
                                if (cacheItem.available) {
                                    // An item marked available stays so only if autoCleanup is on,
                                    // it has a non-empty file name and that file exists. Any other
                                    // case flags it unavailable. For example, with autoCleanup off
                                    // every available tracked item is flagged unavailable on this
                                    // pass.
                                    if (!(autoCleanup && (owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists()))) {
                                        owner.audioCacheService.setAvailable(uri, false);
                                        changed2 = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = autoCleanup && (owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                                    if (fileExists) {
                                        owner.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed2 = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued remote tracks that are not live streams are downloaded
                                // when autoDownload is on. A PLAYING or STREAMING mark left on an
                                // item that is not the service's current track becomes STOPPED.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        owner.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isSamePlaylist || !isSameItem)) {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed2 = true;
                                }
                            }
                            // The service's current item gets its live state: STREAMING or PLAYING
                            // while it plays, PAUSED while it is paused. A stopped service leaves
                            // the record as it is.
                            if (isSamePlaylist && isSameItem) {
                                if (owner.audioService.isPlaying()) {
                                    CacheItem.CacheState newState = owner.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    owner.audioCacheService.setStatus(uri, newState);
                                    changed2 = true;
                                } else if (owner.audioService.isPaused()) {
                                    CacheItem.CacheState newState2 = CacheItem.CacheState.PAUSED;
                                    owner.audioCacheService.setStatus(uri, newState2);
                                    changed2 = true;
                                }
                            }
                        }
                    }
                    changed = changed2;
                } else {
                    int n2 = owner.playlist.size();
                    boolean changed3 = false;
                    for (int i2 = 0; i2 < n2 && !isCancelled(); i2++) {
                        AudioItem item2 = owner.playlist.getItem(i2);
                        if (item2 != null) {
                            String uri2 = item2.uri;
                            if (owner.audioCacheService.isTracked(uri2)) {
                                CacheItem cacheItem2 = owner.audioCacheService.getCacheItem(uri2);
                                if (cacheItem2.available) {
                                    boolean fileExists2 = autoCleanup && (owner.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem2.fileName)).exists());
                                    if (fileExists2) {
                                        continue;
                                    }
                                    owner.audioCacheService.setAvailable(uri2, false);
                                    changed3 = true;
                                } else if (cacheItem2.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists3 = autoCleanup && (owner.audioCacheService != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem2.fileName)).exists());
                                    if (fileExists3) {
                                        owner.audioCacheService.setAvailable(uri2, true);
                                    } else {
                                        owner.audioCacheService.setStatus(uri2, CacheItem.CacheState.NONE);
                                    }
                                    changed3 = true;
                                }
                            }
                        }
                    }
                    changed = changed3;
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheService = owner.audioCacheService;
            }
            // Boxed so it fits the AsyncTask's Object result type. onPostExecute casts it back.
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean changed = (Boolean) obj;
            // The list is redrawn only when the task was not cancelled, something changed and the
            // view still exists.
            if (!isCancelled() && changed.booleanValue() && owner.playlistView != null) {
                RecyclerView.Adapter adapter = owner.playlistView.getAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gate for live-stream metadata fetches. A null URL gives false, and so does the URL of a
     * stream that was last rejected. Every other URL gives true.
     */
    private boolean isDifferentFromLastBad(String s) {
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * Builds the share text for one track. Example: title "T", artist "A", no album and year "Y"
     * give "T (A, Y)". A shareable item then gets a space and its URI appended. Without a title
     * the URI alone is used. A null track, or one with neither title nor URI, gives an empty
     * string.
     */
    private String buildNowPlayingText(AudioItem track) {
        String text;
        String text2 = "";
        if (track != null) {
            String trackTitle = track.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String text5 = trackTitle;
                // The parenthesised details are only added when at least one of them is present.
                if (hasArtist || hasAlbum || hasYear) {
                    String text3 = trackTitle + " (";
                    if (hasArtist) {
                        String text4 = text3 + artist;
                        if (hasAlbum) {
                            text = text4 + ", " + album;
                        } else {
                            text = text4;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text3 + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text3 + year;
                    } else {
                        text = text3;
                    }
                    text5 = text + ")";
                }
                if (track.hasShareableUri()) {
                    if (text5.length() > 0) {
                        text5 = text5 + " ";
                    }
                    text2 = text5 + track.uri;
                } else {
                    text2 = text5;
                }
            } else if (track.uri != null && track.uri.length() > 0) {
                text2 = track.uri;
            }
        }
        // The text is wrapped in the listening_to string only when non-empty. An empty result
        // stays empty so share callers can test for length 0 and use the app name instead.
        return text2.length() > 0 ? getString(R.string.listening_to, text2) : "";
    }

    /**
     * Saves the group and row first, because the permission callback only receives a request code
     * and reads the row from pendingPosition. Without storage permission it either explains the
     * request in a dialog or asks directly. With the permission it sets the sound at once and
     * clears the pair.
     */
    private void requestSaveSoundPermission(int soundType, int itemIndex) {
        this.pendingRequestCode = soundType;
        this.pendingPosition = itemIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any choice but the two buttons, like a cancel, clears the pending pair
                            // as a refusal.
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                                Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored group doubles as the request code, so
                                // onRequestPermissionsResult can tell ringtone, notification and
                                // alarm apart.
                                ActivityCompat.requestPermissions(Audioplayer_1584292918_74eefeb977.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1584292918_74eefeb977.this.pendingRequestCode);
                                return;
                            default:
                                Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                                Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                        Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
                    }
                });
                return;
            } else {
                // The group number (1 to 3) is the request code that onRequestPermissionsResult
                // switches on.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
                return;
            }
        }
        // Group numbers map to link types: 1 to 1, 2 to 2, and 3 (alarm) to 4. getSoundTypeName
        // rejects 3, so the mapping must be applied before setAsRingtoneOrSound. Any other
        // soundType does nothing here and the pair is still cleared.
        switch (soundType) {
            case 1:
                setAsRingtoneOrSound(itemIndex, 1);
                break;
            case 2:
                setAsRingtoneOrSound(itemIndex, 2);
                break;
            case 3:
                setAsRingtoneOrSound(itemIndex, 4);
                break;
        }
        // Handled synchronously, so the pair is released right away.
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist. The answer comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the receiver expand
     * the playlist from resources. maxAge is passed through in milliseconds: onCreate passes 0
     * while track info is showing or pending and 86400000 (24 hours) otherwise, and onRestart
     * passes 86400000.
     */
    private void reloadPlaylistIfStale(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.action.LOAD", null, this, Audioplayer_1584292918_74eefeb977_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292918_74eefeb977_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows track info for a live stream. The pending pair is cleared at once so
     * onSaveInstanceState stops saving it. The dialog work is posted to handler, which was created
     * with the activity, so it runs on the main thread even when a task callback calls this
     * method.
     */
    private void fetchTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds a fresh one.
                    Audioplayer_1584292918_74eefeb977.this.removeDialog(3);
                    String shoutcast = "";
                    // StreamMetadata.empty() is compared by reference and counts as no metadata,
                    // the same as null. Only the item's own title and description are shown then.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // The stream's current title goes under the item title, separated by a
                        // blank line. Example: item "Radio" and stream title "Song" give "Radio",
                        // an empty line, then "Song".
                        Audioplayer_1584292918_74eefeb977.this.trackInfoTitle = metadata.getTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getTitle() : item.title;
                        // A status of 0 shows offline, and any other value shows online.
                        String status = Audioplayer_1584292918_74eefeb977.this.getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String current = Audioplayer_1584292918_74eefeb977.this.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        String peak = Audioplayer_1584292918_74eefeb977.this.getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        String max = Audioplayer_1584292918_74eefeb977.this.getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        // Five lines in order: status, current and unique listeners, peak, max,
                        // and bitrate.
                        shoutcast = status + lineSeparator + current + lineSeparator + peak + lineSeparator + max + lineSeparator + Audioplayer_1584292918_74eefeb977.this.getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        Audioplayer_1584292918_74eefeb977.this.trackInfoTitle = item.title;
                    }
                    Audioplayer_1584292918_74eefeb977.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so values left from an earlier file track
                    // are hidden by onPrepareDialog.
                    Audioplayer_1584292918_74eefeb977.this.trackInfoArtist = "";
                    Audioplayer_1584292918_74eefeb977.this.trackInfoAlbum = "";
                    Audioplayer_1584292918_74eefeb977.this.trackInfoYear = "";
                    Audioplayer_1584292918_74eefeb977.this.trackInfoDescription = item.description;
                    // A new track starts at the top of the description.
                    Audioplayer_1584292918_74eefeb977.this.trackInfoScrollY = 0;
                    Audioplayer_1584292918_74eefeb977.this.showingTrackInfo = true;
                    // onCreateDialog builds dialog 2 once, and onPrepareDialog fills it from the
                    // fields above every time it is shown.
                    Audioplayer_1584292918_74eefeb977.this.showDialog(2);
                    Audioplayer_1584292918_74eefeb977.this.isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE keeps the current drawable and applies the active tint. SEQUENTIAL and any other
     * mode reset the drawable and apply the inactive tint. A missing button is skipped quietly.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    button.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then to the icon,
     * the preferences and an optional toast. The service playlist is reshuffled only if its order
     * differs from ours. When both fields hold the same instance, which happens after
     * onServiceConnected adopts it, the list was just shuffled above and is not shuffled twice.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored. loadShuffleModePref reads it back with valueOf, so
                // renaming a constant breaks stored values with an IllegalArgumentException.
                // commit writes synchronously.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon with the inactive tint. ONE_TRACK shows the
     * repeat-one icon, and ALL_TRACKS the plain icon, both with the active tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the icon, stores the enum
     * name under REPEAT_MODE (read back with valueOf) and shows the message if one is given. A
     * null or empty message stays silent, which the options-menu path relies on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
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

    /**
     * One listener serves both buttons and switches on which. cancelListener covers back presses
     * and outside taps, which neither button sees.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible, where the button exists. Pause shows only when
     * playing is true and the service holds this playlist. Example: a service playing another
     * screen's playlist leaves play visible here. Visibility 8 is GONE.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isShown = playing && isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isShown) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isShown) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * Used when the app may not change system settings. Confirming opens the system write-settings
     * screen for this package with request code 50, and onActivityResult picks up the stored pair
     * from there. Declining or cancelling clears the pair.
     */
    private void requestWriteSettingsPermission(int soundType, int itemIndex) {
        this.pendingRequestCode = soundType;
        this.pendingPosition = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                        Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev5820.app630003"));
                        Audioplayer_1584292918_74eefeb977.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                        Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1584292918_74eefeb977.this.pendingRequestCode = -1;
                Audioplayer_1584292918_74eefeb977.this.pendingPosition = -1;
            }
        });
    }

    /**
     * Hands a freshly loaded playlist to the service, keeping the service's current track selected
     * when both playlists hold the same content.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Callers assign this.playlist to the loaded playlist before calling, so the isEqualTo
        // test below compares the service's list with the loaded one. If the service plays a
        // different playlist entirely, the method returns early and the service is left alone.
        if (this.audioService != null && loadedPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                if (!currentPlaylist.isEqualTo(this.playlist)) {
                    if (!currentPlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only if it points at the item the service is
                    // actually playing. Otherwise the item is looked up in the loaded list, first
                    // as an item and then by URI. Example: a reloaded list whose current track
                    // moved from row 2 to row 5 is matched at 5.
                    int loadedIndex = currentPlaylist.getCurrentIndex();
                    if (loadedIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(loadedIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            loadedIndex = loadedPlaylist.indexOf(currentItem);
                            if (loadedIndex == -1) {
                                loadedIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            loadedIndex = -1;
                        }
                    }
                    // An index that cannot be found (-1) or is out of range leaves the loaded
                    // playlist's current index unchanged.
                    if (loadedPlaylist.isValidIndex(loadedIndex)) {
                        loadedPlaylist.setCurrentIndex(loadedIndex);
                    }
                }
                // Copies the live player state so row indicators match the service after the swap.
                loadedPlaylist.playerState = this.audioService.getState();
            }
            // Reached when the service had no playlist or a matching one. Retries are reset
            // because the playlist object is new.
            this.audioService.setPlaylist(loadedPlaylist);
            this.audioService.retryCount = 0;
        }
    }

    /**
     * One Toast is reused, so quick repeated messages replace each other instead of queueing. Null
     * or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * themeColor -1 means derive the active tint from the toolbar theme's primary text color. If
     * the theme attribute is missing, activeTint keeps its old value. The inactive tint is the
     * theme's secondary text color derived from the active one, or equal to the active tint when
     * no toolbar theme resolves. Playback buttons and time labels take the active tint, and the
     * shuffle and repeat indicators start with the inactive tint.
     */
    private void applyThemeColors(int themeColor) {
        int id;
        if (themeColor == -1) {
            id = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                themeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, id));
                this.activeTint = themeColor;
            }
        } else {
            this.activeTint = themeColor;
        }
        this.inactiveTint = this.activeTint;
        id = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (id != 0) {
            this.inactiveTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, id), this.activeTint);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView view2 = (ImageView) findViewById(R.id.pause);
        if (view2 != null) {
            view2.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        }
        TextView view3 = (TextView) findViewById(R.id.track_title);
        if (view3 != null) {
            view3.setTextColor(this.activeTint);
        }
        TextView view4 = (TextView) findViewById(R.id.time_current);
        if (view4 != null) {
            view4.setTextColor(this.activeTint);
        }
        ImageView view5 = (ImageView) findViewById(R.id.prev);
        if (view5 != null) {
            view5.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView view6 = (ImageView) findViewById(R.id.next);
        if (view6 != null) {
            view6.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView view7 = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view7 != null) {
            view7.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView view8 = (ImageView) findViewById(R.id.indicator_repeat);
        if (view8 != null) {
            view8.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView view9 = (TextView) findViewById(R.id.time_total);
        if (view9 != null) {
            view9.setTextColor(this.activeTint);
        }
    }

    /**
     * Validates in order: storage mounted, playlist present, row valid, not a live stream, and
     * telephony present when linkType is 1 (ringtone). Only then does it start SetRingtoneService
     * with the item, the playlist folder and the type. Each failure shows a long toast instead.
     * linkType must be 1, 2 or 4, because getSoundTypeName throws on anything else.
     */
    private void setAsRingtoneOrSound(int position, int linkType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(linkType)), Toast.LENGTH_LONG).show();
        } else if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem soundItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
            if (soundItem != null) {
                if (soundItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(linkType)), Toast.LENGTH_LONG).show();
                } else if (hasTelephony() || linkType != 1) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_ITEM", soundItem);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_TYPE", linkType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached. onStop does not clear it, unlike titleView and
     * seekBar.
     */
    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * The index is set even when nothing can be played. The item is taken from the adapter, so
     * playlistView must already exist (onCreate sets it). With an item and a service, the service
     * gets our playlist with retries reset and auto-play off, then a play intent for the position.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.playlistView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.retryCount = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing titleView makes updateSeekBar's title check see no view and write the new
            // now-playing text.
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // Flag 1 is BIND_AUTO_CREATE. onServiceConnected calls updateSeekBar itself, so
                // returning here skips the direct call.
                bindService(intent, this.audioServiceConnection, 1);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Gives "audio_event". The analytics calls below use fixed strings instead.
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Accepts link types, not menu groups: 1 ringtone, 2 notification, 4 alarm. 3 and any other
     * value throw IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * statusText is recorded even when the view is not found, so the text survives into
     * onSaveInstanceState.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * Places a playlist descriptor carrying this screen's id, modes and owner class in
     * PlaylistManager's static slot. It then asks the manager to expand the resource arrays into
     * tracks and save them to the JSON file. The result comes back as PLAYLIST_EXPANDED, and the
     * refresh spinner shows until that or an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584292918_74eefeb977_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The same id as the synchronous build in onCreate.
        builder.id = "Audioplayer_1584292918_74eefeb977/playlist_8";
        builder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1584292918_74eefeb977_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584292918_74eefeb977_track_files);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584292918_74eefeb977_track_titles);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584292918_74eefeb977_track_descriptions);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584292918_74eefeb977_track_types);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292918_74eefeb977_playlist.json");
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    /**
     * Creates the adapter the first time and swaps the playlist into it later, then restores the
     * saved scroll. After that it consumes a pending auto-play request, but only while both
     * playlist and service exist. Otherwise the request waits for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (this.playlistView != null) {
            if (this.playlistView.getAdapter() == null) {
                this.playlistView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1584292918_74eefeb977));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            restoreListScroll();
            if (this.playlist != null && this.audioService != null) {
                // An auto-play request is honoured only if the service is stopped, or paused on
                // another playlist. Either way it is consumed, so it fires at most once.
                if (this.autoPlayTrackIndex >= 0) {
                    boolean isSamePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                        playTrackAt(this.autoPlayTrackIndex);
                    }
                    this.autoPlayTrackIndex = -1;
                } else {
                    if (!this.autoPlayPending) {
                        // Nothing was requested, so autoPlayPending needs no reset.
                        return;
                    }
                    boolean isSamePlaylist2 = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist2)) {
                        playTrackAt(0);
                    }
                }
                this.autoPlayPending = false;
            }
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. The file holds REPEAT_MODE and PLAYLIST_MODE, unlike getPreferences,
     * which keeps the list scroll.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev5820.app630003.AudioActivity", 0);
    }

    /**
     * The preference read supplies OFF when nothing is stored, so the playlist and service
     * fallbacks apply only when getPrefs returns null. Example: a fresh install reports OFF even
     * if the service repeats.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else {
                repeatMode = this.audioService != null ? this.audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else {
                shuffleMode = this.audioService != null ? this.audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * Same rule as loadRepeatModePref: a fresh install reads SEQUENTIAL, and a stored name that is
     * not a constant makes valueOf throw.
     */
    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads the row saved by saveListState from this activity's own preferences, where 0 is the
     * default, and scrolls there without animation.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index2 = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index2);
            }
        }
    }

    /**
     * Runs in onPause and before a refresh. If no row is fully visible the index is -1 and 0 is
     * stored instead. The player state and current track are saved next to it when a playlist
     * exists.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int index2 = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index2 == -1) {
                index2 = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index2);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service's playlist is the same list as ours, whether it is playing, paused
     * or stopped. Most handlers use it to decide whether the service or only the local playlist
     * should react.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 the app may write settings if it declares the permission, so the answer is
     * always true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE, which marks a device without telephony. A null manager
     * counts as having telephony. Without telephony the ringtone menu entry is hidden and ringtone
     * requests are refused.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService("phone");
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view, the spinner, if the menu exists. Otherwise the
     * request is kept in startProgressWhenReady until onCreateOptionsMenu.
     */
    private void showRefreshItem() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Also drops any deferred request, so a menu created later shows no spinner.
     */
    private void hideRefreshItem() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * The seek bar is looked up again on every call because onStop drops it. When the service is
     * absent or on another playlist, every control is reset to its idle state and the list is
     * redrawn. Otherwise the bar is sized to the track, filled with title and times, polled while
     * playing, and given a listener that lets the user seek.
     */
    private void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlinking();
                RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The service text replaces the title only when no view is cached, no text is
                // recorded, or the text is no_track. An error message or a deliberate blank is not
                // overwritten here.
                if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getCurrentPosition();
                String timeText = "";
                // -1 from getCurrentPosition means there is no position yet and shows as 0:00. The
                // duration is handled the same way below.
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    timeText = TimeFormatter.format(position);
                } else {
                    this.seekBar.setProgress(0);
                    timeText = "0:00";
                }
                setCurrentTimeText(timeText);
                int duration = this.audioService.getDuration();
                // Duration -1 shows 0:00. seekBar.setMax above takes the raw value.
                setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                if (this.audioService.isPlaying()) {
                    // Starts the once-a-second poll. progressRunnable keeps it going while
                    // playing.
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                // A bound service with no track leaves the bar enabled at 0, and the labels are
                // not touched.
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
                    // fromUser filters out the poller's own setProgress calls. A drag always moves
                    // the label, but it seeks only when the service holds this playlist.
                    if (fromUser && Audioplayer_1584292918_74eefeb977.this.audioService != null) {
                        if (Audioplayer_1584292918_74eefeb977.this.isPlayingCurrentPlaylist()) {
                            Audioplayer_1584292918_74eefeb977.this.audioService.seekTo(progress);
                        }
                        Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar2) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar2) {
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.action.SAVE", null, this, Audioplayer_1584292918_74eefeb977_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.FILENAME", "Audioplayer_1584292918_74eefeb977_playlist.json");
        Audioplayer_1584292918_74eefeb977_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Stops the blinker and leaves the time label visible, whatever phase the blink was in.
     */
    private void resetBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as -1, are ignored.
        if (position >= 0) {
            playTrackAt(position);
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1584292918_74eefeb977");
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int sel) {
        if (this.playlist != null && this.playlist.isValidIndex(sel)) {
            AudioItem item = this.playlist.getItem(sel);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, sel, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, sel, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, sel, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, sel, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, sel, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1584292918_74eefeb977_activity_title);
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
        // Delegates to the shared static helper.
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingPosition != -1) {
                    requestSaveSoundPermission(this.pendingRequestCode, this.pendingPosition);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingPosition = -1;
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
        if (v != null) {
            int id = v.getId();
            if (R.id.play == id) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.retryCount = 0;
                    Intent intent2 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    if (this.playlist != null) {
                        intent2.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", this.playlist.getCurrentIndex());
                    } else {
                        intent2.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", 0);
                    }
                    intent2.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                    startService(intent2);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584292918_74eefeb977");
                }
            } else if (R.id.pause == id) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (R.id.stop == id) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (R.id.prev == id) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (R.id.next == id) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter2 = this.playlistView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (R.id.indicator_shuffle == id) {
                // Toggles between the two modes and shows the matching confirmation toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (R.id.indicator_repeat == id) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row. -1 goes straight to the superclass. Every group listed below
        // returns true even when its checks fail and it does nothing. Unlisted groups go to the
        // superclass, whose result is returned.
        int index = item.getItemId();
        if (index != -1) {
            int cid = item.getGroupId();
            switch (cid) {
                case 1:
                    // Groups 1 to 3 need write-settings access first and storage permission
                    // second. Each branch enters whichever step is still missing, and a disabled
                    // feature does nothing.
                    if (this.ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestSaveSoundPermission(cid, index);
                            break;
                        } else {
                            requestWriteSettingsPermission(cid, index);
                            break;
                        }
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        if (canWriteSettings()) {
                            requestSaveSoundPermission(cid, index);
                            break;
                        } else {
                            requestWriteSettingsPermission(cid, index);
                            break;
                        }
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        if (canWriteSettings()) {
                            requestSaveSoundPermission(cid, index);
                            break;
                        } else {
                            requestWriteSettingsPermission(cid, index);
                            break;
                        }
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        // Sends plain text built from the row's track. When buildNowPlayingText
                        // gives nothing, the app name fills the listening_to string. Problems with
                        // the playlist or row show a toast and no chooser.
                        Intent intent2 = null;
                        if (this.playlist != null) {
                            AudioItem item2 = this.playlist.getItem(index);
                            if (item2 != null) {
                                String text = buildNowPlayingText(item2);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppInfo.getAppName(this, this.appNameResId));
                                }
                                Intent intent3 = new Intent("android.intent.action.SEND");
                                intent3.setType("text/plain");
                                intent3.putExtra("android.intent.extra.TEXT", text);
                                intent2 = intent3;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent2 != null) {
                            startActivity(intent2);
                            break;
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(index);
                        if (infoItem != null) {
                            // The row is recorded and the progress dialog is shown.
                            // onPrepareDialog for dialog 3 starts the actual fetch from
                            // pendingItem.
                            this.pendingItem = infoItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem item3 = this.playlist.getItem(index);
                        // Group 11 downloads a remote, non-live track and passes along a
                        // PendingIntent that plays it when started. Two request codes are drawn,
                        // because PendingIntents that differ only in extras match each other, and
                        // sharing a code would let the play and load intents overwrite one
                        // another.
                        if (item3 != null && item3.isRemote() && !item3.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = item3.title;
                            // The play intent names the track index, player type 0, the playlist
                            // id, the manager's action prefix, the title when non-empty, and a
                            // PendingIntent that reloads the saved playlist file.
                            Intent playIntent = new Intent("com.ixlerel.dev5820.app630003.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584292918_74eefeb977_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1584292918_74eefeb977_PlaylistManager.createLoadIntent(this, "Audioplayer_1584292918_74eefeb977_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // A bound cache service is called directly. Otherwise
                                // AudioCacheService is started with a DOWNLOAD intent carrying the
                                // URI, AUTOPLAY true and the PendingIntent.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(item3.uri, false, true, autoplayIntent);
                                } else {
                                    Intent intent4 = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent4.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", item3.uri);
                                    intent4.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", true);
                                    intent4.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(intent4);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1584292918_74eefeb977");
                                break;
                            }
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(index);
                        // Group 12 downloads a remote, non-live track without auto-play, directly
                        // or through a DOWNLOAD intent.
                        if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(trackItem.uri);
                                break;
                            } else {
                                Intent intent5 = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent5.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", trackItem.uri);
                                intent5.putExtra("com.ixlerel.dev5820.app630003.extra.AUTOPLAY", false);
                                startService(intent5);
                                break;
                            }
                        }
                    }
                    break;
                case 13:
                    // Group 13 cancels the row's download, but only when the cache service is
                    // bound. No intent fallback exists here.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                            break;
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Groups 14 and 15 both play the row, like a tap.
                    playTrackAt(index);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1584292918_74eefeb977");
                    break;
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        // Pause here, and stop in group 17, apply only when the service plays this
                        // playlist and the row is its current track.
                        boolean result = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (result) {
                            this.audioService.retryCount = 0;
                            this.audioService.setAutoPlay(false);
                            Intent intent6 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(intent6);
                            break;
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        // The same guard as pause: only the service's current track of this
                        // playlist can be stopped.
                        boolean result2 = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (result2) {
                            this.audioService.retryCount = 0;
                            this.audioService.setAutoPlay(false);
                            Intent intent7 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(intent7);
                            break;
                        }
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        // Group 18 rewinds. For the track the service is playing on this playlist,
                        // it seeks to 0 and also resets the cached progress. For any other row, it
                        // only resets the stored progress, which needs the cache service. The list
                        // is redrawn when anything changed.
                        boolean changed = false;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.retryCount = 0;
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress2(this.playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress2(this.playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem2 = this.playlist.getItem(index);
                        if (audioItem2 != null) {
                            if (this.audioCacheService != null) {
                                // Group 19 deletes the row's cached file, directly when bound or
                                // through a DELETE intent otherwise.
                                this.audioCacheService.deleteCachedFile(audioItem2.uri);
                                break;
                            } else {
                                Intent intent8 = new Intent("com.ixlerel.dev5820.app630003.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent8.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", audioItem2.uri);
                                startService(intent8);
                                break;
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
        // Order matters. The controls stub is inflated before the buttons are looked up, and the
        // list and layout manager exist before refreshPlaylistView may run below. Saved state is
        // restored before the playlist decision, because it chooses the reload age.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1584292918_74eefeb977_activity_title);
        ViewStub controlsContainer = (ViewStub) findViewById(R.id.music_controls);
        if (controlsContainer != null) {
            controlsContainer.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, which leaves the inflated root with the id its layout gives it.
            controlsContainer.setInflatedId(-1);
            View inflatedView = controlsContainer.inflate();
            if (inflatedView == null) {
                controlsContainer.setVisibility(8);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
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
        this.playlistView = (RecyclerView) findViewById(R.id.recycler);
        this.playlistView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.playlistView.setLayoutManager(this.layoutManager);
        if (this.appNameResId == -1) {
            this.appNameResId = AppInfo.getAppNameResId(this);
        }
        boolean pendingTrackInfo = false;
        // Restores the track-info dialog fields, the title and the refresh flags. A saved
        // pendingItem means a fetch was in progress, which forces a zero reload age below.
        if (savedInstanceState != null) {
            boolean booleanValue = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = booleanValue;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                pendingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so a rotation does not replay it.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the manager is not busy, an expandable playlist is loaded from its saved file, and
        // a fixed one is built right away from the four resource arrays. When it is busy, only the
        // flags are set up on a fresh start and the spinner shows during an expansion. The result
        // arrives later by broadcast.
        if (!Audioplayer_1584292918_74eefeb977_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584292918_74eefeb977_track_types, R.array.Audioplayer_1584292918_74eefeb977_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours. 0 is used while track info is showing or being fetched.
                long threshold = (showingTrackInfo || pendingTrackInfo) ? 0L : 86400000L;
                reloadPlaylistIfStale(threshold);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1584292918_74eefeb977/playlist_8";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Audioplayer_1584292918_74eefeb977_track_files, R.array.Audioplayer_1584292918_74eefeb977_track_titles, R.array.Audioplayer_1584292918_74eefeb977_track_descriptions, R.array.Audioplayer_1584292918_74eefeb977_track_types);
                resourceBuilder.origin = Playlist.PlaylistOrigin.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584292918_74eefeb977_track_types, R.array.Audioplayer_1584292918_74eefeb977_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1584292918_74eefeb977_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys control music volume on this
        // screen.
        setVolumeControlStream(3);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors derive the tints from the toolbar theme until
        // onToolbarSwatchReady provides a color.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog2, int which) {
                        Audioplayer_1584292918_74eefeb977.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog2) {
                        Audioplayer_1584292918_74eefeb977.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog2) {
                        // Cancelling the wait stops the running fetch and forgets the item.
                        // Removing the dialog makes the next request build a new one.
                        if (Audioplayer_1584292918_74eefeb977.this.pendingTask != null) {
                            Audioplayer_1584292918_74eefeb977.this.pendingTask.cancel(true);
                            Audioplayer_1584292918_74eefeb977.this.pendingTask = null;
                            Audioplayer_1584292918_74eefeb977.this.pendingItem = null;
                            Audioplayer_1584292918_74eefeb977.this.removeDialog(3);
                        }
                    }
                });
                dialog = pd;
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
        if (this.shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        if (this.blinker != null) {
            this.blinker.stop();
        }
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1584292918_74eefeb977");
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.share:
                String text = "";
                // With a track in the service, the share text is its now-playing text (skipped
                // when it reads no_track), followed by the item's URI when shareable. Without one,
                // it uses the playlist's current item, or nothing when there is no current index.
                // Empty text falls back to the app name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem soundItem = this.audioService.getCurrentItem();
                    if (soundItem != null && soundItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + soundItem.uri;
                    }
                } else if (this.playlist == null || this.playlist.getCurrentIndex() == -1) {
                    text = "";
                } else {
                    AudioItem pendingSoundItem = this.playlist.getCurrentItem();
                    text = buildNowPlayingText(pendingSoundItem);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, this.appNameResId));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", text);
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
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The list position and player state are saved on every pause, not only at exit.
        super.onPause();
        saveListState();
        this.isRetaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty title shows the track_has_no_title string instead of a blank.
                    titleTextView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View heading1 = this.trackInfoView.findViewById(R.id.artist_heading);
                View line1 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading1 != null) {
                        heading1.setVisibility(0);
                    }
                    if (line1 != null) {
                        line1.setVisibility(0);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(0);
                    }
                } else {
                    if (heading1 != null) {
                        heading1.setVisibility(8);
                    }
                    if (line1 != null) {
                        line1.setVisibility(8);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(8);
                    }
                }
                View heading2 = this.trackInfoView.findViewById(R.id.album_heading);
                View line2 = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading2 != null) {
                        heading2.setVisibility(0);
                    }
                    if (line2 != null) {
                        line2.setVisibility(0);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(0);
                    }
                } else {
                    if (heading2 != null) {
                        heading2.setVisibility(8);
                    }
                    if (line2 != null) {
                        line2.setVisibility(8);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(8);
                    }
                }
                View heading3 = this.trackInfoView.findViewById(R.id.year_heading);
                View line3 = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading3 != null) {
                        heading3.setVisibility(0);
                    }
                    if (line3 != null) {
                        line3.setVisibility(0);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(0);
                    }
                } else {
                    if (heading3 != null) {
                        heading3.setVisibility(8);
                    }
                    if (line3 != null) {
                        line3.setVisibility(8);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(8);
                    }
                }
                View heading4 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View line4 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading4 != null) {
                        heading4.setVisibility(0);
                    }
                    if (line4 != null) {
                        line4.setVisibility(0);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(0);
                    }
                } else {
                    if (heading4 != null) {
                        heading4.setVisibility(8);
                    }
                    if (line4 != null) {
                        line4.setVisibility(8);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(8);
                    }
                }
                View heading5 = this.trackInfoView.findViewById(R.id.description_heading);
                View line5 = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading5 != null) {
                        heading5.setVisibility(0);
                    }
                    if (line5 != null) {
                        line5.setVisibility(0);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(0);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted because the description's height is only known
                            // after layout, and an earlier scrollTo would be clamped.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1584292918_74eefeb977.this.trackInfoScrollY);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (heading5 != null) {
                    heading5.setVisibility(8);
                }
                if (line5 != null) {
                    line5.setVisibility(8);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(8);
                    return;
                }
                return;
            }
            return;
        }
        if (id == 3) {
            if (this.pendingItem != null) {
                final AudioItem currentItem = this.pendingItem;
                if (currentItem.type.isLiveStream()) {
                    // A stream whose metadata page was rejected before is not queried again. Its
                    // own title and description are shown with empty metadata.
                    if (isDifferentFromLastBad(currentItem.uri)) {
                        this.pendingItem = currentItem;
                        StreamMetadataTask.AudioItemListener callbacks = new StreamMetadataTask.AudioItemListener() {
                            @Override
                            public void onMetadata(StreamMetadata metadata) {
                                Audioplayer_1584292918_74eefeb977.this.fetchTrackInfo(currentItem, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Only a bad page or a non-server reply records the URL in
                                // lastBadHtml for the next request.
                                if (code == StreamMetadataTask.ERROR_BAD_PAGE || code == StreamMetadataTask.ERROR_NOT_SERVER) {
                                    Audioplayer_1584292918_74eefeb977.this.lastBadHtml = url;
                                }
                            }
                        };
                        StreamMetadataTask streamTask = new StreamMetadataTask(callbacks);
                        this.pendingTask = streamTask;
                        streamTask.execute(new String[]{currentItem.uri});
                        return;
                    }
                    fetchTrackInfo(currentItem, StreamMetadata.empty());
                    return;
                }
                this.pendingItem = currentItem;
                TrackInfoListener callbacks2 = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // A null result shows the item's own title and blank artist, album and
                        // year. An empty title in the result also falls back to the item title.
                        final String title = info != null ? info.title : null;
                        final String artist = info != null ? info.artist : "";
                        final String album = info != null ? info.album : "";
                        final String year = info != null ? info.year : "";
                        Audioplayer_1584292918_74eefeb977.this.pendingTask = null;
                        Audioplayer_1584292918_74eefeb977.this.pendingItem = null;
                        Audioplayer_1584292918_74eefeb977.this.removeDialog(3);
                        Audioplayer_1584292918_74eefeb977.this.trackInfoTitle = title != null && title.length() > 0 ? title : currentItem.title;
                        Audioplayer_1584292918_74eefeb977.this.trackInfoArtist = artist;
                        Audioplayer_1584292918_74eefeb977.this.trackInfoAlbum = album;
                        Audioplayer_1584292918_74eefeb977.this.trackInfoYear = year;
                        Audioplayer_1584292918_74eefeb977.this.trackInfoShoutcast = "";
                        Audioplayer_1584292918_74eefeb977.this.trackInfoDescription = currentItem.description;
                        Audioplayer_1584292918_74eefeb977.this.trackInfoScrollY = 0;
                        Audioplayer_1584292918_74eefeb977.this.showingTrackInfo = true;
                        Audioplayer_1584292918_74eefeb977.this.showDialog(2);
                    }
                };
                // Assets are read through a file descriptor. openFd throws IOException for missing
                // or compressed assets, and the catch then shows the item's own details through
                // fetchTrackInfo.
                if (currentItem.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(callbacks2);
                    this.pendingTask = assetTask;
                    try {
                        String uri = currentItem.uri;
                        // Asset paths are relative to the playlist folder when one is set.
                        // playlist may still be null here after a recreation.
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3". A null or
                        // empty folder leaves the uri as it is.
                        if (folder != null && !"".equals(folder)) {
                            uri = folder + "/" + uri;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1584292918_74eefeb977.this.fetchTrackInfo(currentItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteMetadataTask remoteTask = new RemoteMetadataTask(callbacks2);
                this.pendingTask = remoteTask;
                remoteTask.execute(new String[]{currentItem.uri});
                return;
            }
            // The progress dialog was rebuilt with no item to fetch, for example after recreation,
            // so it is closed on the next loop turn.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1584292918_74eefeb977.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu sub = mi.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem subItem = sub.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem ri = menu.findItem(R.id.repeat_mode);
        if (ri != null) {
            SubMenu sub2 = ri.getSubMenu();
            if (sub2 != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem2 = sub2.findItem(id);
                if (subItem2 != null) {
                    subItem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingPosition, 1);
                    break;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingPosition, 2);
                    break;
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingPosition, 4);
                    break;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to an expandable playlist resets the ads helper and asks the manager for its
        // status. EXPANDED expands again, and SAVED reloads the file if it is older than 24 hours.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus playlistState = Audioplayer_1584292918_74eefeb977_PlaylistManager.readStatus(this);
            if (playlistState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistState == PlaylistStatus.SAVED) {
                reloadPlaylistIfStale(86400000L);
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
        // Marks that the instance is being retained across a configuration change. onPause clears
        // the flag.
        this.isRetaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev5820.app630003.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev5820.app630003.broadcast.ERROR");
            audioServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev5820.app630003.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev5820.app630003.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1584292918_74eefeb977_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
        if (bgColor != -1) {
            this.swatchColor = bgColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(fgColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every broadcast is ignored unless the service holds this playlist. The STATE extra must
         * be a PlaybackState name, because valueOf throws on null or an unknown name.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1584292918_74eefeb977.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the new title and the pause button, stops any blink, and
                    // resets the bar and the time label to zero.
                    case Preparing:
                        if (Audioplayer_1584292918_74eefeb977.this.audioService != null) {
                            Audioplayer_1584292918_74eefeb977.this.setTrackTitle(Audioplayer_1584292918_74eefeb977.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1584292918_74eefeb977.this.updatePlayPauseButtons(true);
                        Audioplayer_1584292918_74eefeb977.this.resetBlinking();
                        if (Audioplayer_1584292918_74eefeb977.this.seekBar != null) {
                            Audioplayer_1584292918_74eefeb977.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updateSeekBar refreshes max, position and title and restarts the poll.
                        Audioplayer_1584292918_74eefeb977.this.updateSeekBar();
                        Audioplayer_1584292918_74eefeb977.this.updatePlayPauseButtons(true);
                        Audioplayer_1584292918_74eefeb977.this.resetBlinking();
                        break;
                    // Paused shows play and makes the time label blink.
                    case Paused:
                        Audioplayer_1584292918_74eefeb977.this.updatePlayPauseButtons(false);
                        if (Audioplayer_1584292918_74eefeb977.this.blinker != null) {
                            Audioplayer_1584292918_74eefeb977.this.blinker.start();
                            break;
                        }
                        break;
                    case Stopped:
                        // Stopped resets the bar and the time label. The title is blanked unless
                        // it already reads no_track, so a stopped player shows an empty title
                        // rather than the last track.
                        if (Audioplayer_1584292918_74eefeb977.this.seekBar == null) {
                            Audioplayer_1584292918_74eefeb977.this.seekBar = (SeekBar) Audioplayer_1584292918_74eefeb977.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1584292918_74eefeb977.this.seekBar != null) {
                            Audioplayer_1584292918_74eefeb977.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText("0:00");
                        Audioplayer_1584292918_74eefeb977.this.updatePlayPauseButtons(false);
                        Audioplayer_1584292918_74eefeb977.this.resetBlinking();
                        if (Audioplayer_1584292918_74eefeb977.this.statusText != null && !Audioplayer_1584292918_74eefeb977.this.statusText.equals(Audioplayer_1584292918_74eefeb977.this.getString(R.string.no_track))) {
                            Audioplayer_1584292918_74eefeb977.this.setTrackTitle("");
                            break;
                        }
                        break;
                }
                // Redrawn after every state change so row indicators follow the service.
                RecyclerView.Adapter adapter = Audioplayer_1584292918_74eefeb977.this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1584292918_74eefeb977.this.seekBar != null) {
                    // A missing position extra moves the bar to 0.
                    int position = intent.getIntExtra("com.ixlerel.dev5820.app630003.extra.SEEK_POSITION", 0);
                    Audioplayer_1584292918_74eefeb977.this.seekBar.setProgress(position);
                    Audioplayer_1584292918_74eefeb977.this.setCurrentTimeText(TimeFormatter.format(position));
                    return;
                }
                return;
            }
            if ("com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text is blanked while the service is
                // stopped and the title shows anything but no_track. Example: stopped with title
                // "Song A", so new text "Song B" leaves the title blank.
                if (text == null || text.length() == 0) {
                    text = Audioplayer_1584292918_74eefeb977.this.getString(R.string.no_track);
                } else if (Audioplayer_1584292918_74eefeb977.this.audioService != null && Audioplayer_1584292918_74eefeb977.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1584292918_74eefeb977.this.statusText != null && !Audioplayer_1584292918_74eefeb977.this.statusText.equals(Audioplayer_1584292918_74eefeb977.this.getString(R.string.no_track))) {
                    text = "";
                }
                Audioplayer_1584292918_74eefeb977.this.setTrackTitle(text);
                return;
            }
            if (!"com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.ixlerel.dev5820.app630003.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title, while a null message changes nothing.
                    String message = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE");
                    if (message != null) {
                        Audioplayer_1584292918_74eefeb977.this.setTrackTitle(message);
                    }
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * LOADED adopts the manager's playlist, keeps the user's repeat and shuffle modes, syncs
         * the service, redraws the list and icons, and saves the result. EXPANDED does the same
         * without saving and then hides the spinner. NOT_LOADED falls back to expanding from
         * resources.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it asks whether the service had no
                // playlist or held the previous one. Only then is the new list pushed to the
                // service below.
                boolean updateService = Audioplayer_1584292918_74eefeb977.this.audioService != null && (Audioplayer_1584292918_74eefeb977.this.audioService.getPlaylist() == null || Audioplayer_1584292918_74eefeb977.this.audioService.getPlaylist().isSameAs(Audioplayer_1584292918_74eefeb977.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1584292918_74eefeb977.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1584292918_74eefeb977.this.getShuffleMode();
                Playlist loadPlaylist = Audioplayer_1584292918_74eefeb977_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    Audioplayer_1584292918_74eefeb977.this.playlist = loadPlaylist;
                    Audioplayer_1584292918_74eefeb977.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1584292918_74eefeb977.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1584292918_74eefeb977.this.syncServicePlaylist(Audioplayer_1584292918_74eefeb977.this.playlist);
                    Audioplayer_1584292918_74eefeb977.this.refreshPlaylistView();
                    Audioplayer_1584292918_74eefeb977.this.updateShuffleIcon(Audioplayer_1584292918_74eefeb977.this.getShuffleMode());
                    Audioplayer_1584292918_74eefeb977.this.updateRepeatIcon(Audioplayer_1584292918_74eefeb977.this.getRepeatMode());
                    Audioplayer_1584292918_74eefeb977.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1584292918_74eefeb977.this.audioService.setPlaylist(Audioplayer_1584292918_74eefeb977.this.playlist);
                        Audioplayer_1584292918_74eefeb977.this.audioService.retryCount = 0;
                    }
                    Audioplayer_1584292918_74eefeb977.this.updateSeekBar();
                    // Restarts the paused blink that the list swap and updateSeekBar would
                    // otherwise have cleared.
                    if (Audioplayer_1584292918_74eefeb977.this.audioService != null && Audioplayer_1584292918_74eefeb977.this.isPlayingCurrentPlaylist() && Audioplayer_1584292918_74eefeb977.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1584292918_74eefeb977.this.blinker != null) {
                        Audioplayer_1584292918_74eefeb977.this.blinker.start();
                    }
                }
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1584292918_74eefeb977.this.expandPlaylist();
            } else if ("com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService2 = Audioplayer_1584292918_74eefeb977.this.audioService != null && (Audioplayer_1584292918_74eefeb977.this.audioService.getPlaylist() == null || Audioplayer_1584292918_74eefeb977.this.audioService.getPlaylist().isSameAs(Audioplayer_1584292918_74eefeb977.this.playlist));
                Playlist.RepeatMode repeatMode2 = Audioplayer_1584292918_74eefeb977.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode2 = Audioplayer_1584292918_74eefeb977.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1584292918_74eefeb977_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1584292918_74eefeb977.this.playlist = loadedPlaylist;
                    Audioplayer_1584292918_74eefeb977.this.playlist.repeatMode = repeatMode2;
                    Audioplayer_1584292918_74eefeb977.this.playlist.shuffleMode = shuffleMode2;
                    Audioplayer_1584292918_74eefeb977.this.syncServicePlaylist(Audioplayer_1584292918_74eefeb977.this.playlist);
                    Audioplayer_1584292918_74eefeb977.this.refreshPlaylistView();
                    Audioplayer_1584292918_74eefeb977.this.updateShuffleIcon(Audioplayer_1584292918_74eefeb977.this.getShuffleMode());
                    Audioplayer_1584292918_74eefeb977.this.updateRepeatIcon(Audioplayer_1584292918_74eefeb977.this.getRepeatMode());
                    if (updateService2) {
                        Audioplayer_1584292918_74eefeb977.this.audioService.setPlaylist(Audioplayer_1584292918_74eefeb977.this.playlist);
                        Audioplayer_1584292918_74eefeb977.this.audioService.retryCount = 0;
                    }
                }
                // Runs even when the manager had no playlist, so the spinner never stays up after
                // an expansion broadcast.
                Audioplayer_1584292918_74eefeb977.this.hideRefreshItem();
            } else if (!"com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev5820.app630003.Audioplayer_1584292918_74eefeb977.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev5820.app630003.PlaylistManager.extra.STATUS");
                if (statusName == null) {
                    return;
                }
                // Only ERROR_EXPANDING has an effect, hiding the spinner. valueOf throws on a
                // status name that is not a PlaylistStatus constant.
                switch (PlaylistStatus.valueOf(statusName)) {
                    case ERROR_EXPANDING:
                        Audioplayer_1584292918_74eefeb977.this.hideRefreshItem();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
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
}
