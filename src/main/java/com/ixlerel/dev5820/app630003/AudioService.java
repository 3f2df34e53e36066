package com.ixlerel.dev5820.app630003;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the screens' playlists on a MediaPlayer. Screens bind to it (START) and start it with the
 * play, pause, stop, next and previous actions. It reports its state by local broadcasts and, while
 * a track is loaded, shows a notification whose buttons come back through AudioIntentReceiver.
 * The playlist it is handed is kept as the very object, so the screens see its current index move.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    public enum PlaybackState { Preparing, Stopped, Playing, Paused }

    private static final String ACTION_PLAY = "com.ixlerel.dev5820.app630003.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev5820.app630003.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev5820.app630003.audio.action.STOP";
    private static final String ACTION_NEXT = "com.ixlerel.dev5820.app630003.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev5820.app630003.audio.action.PREVIOUS";

    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev5820.app630003.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev5820.app630003.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.ixlerel.dev5820.app630003.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev5820.app630003.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev5820.app630003.broadcast.ERROR";

    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev5820.app630003.extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev5820.app630003.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev5820.app630003.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX =
            "com.ixlerel.dev5820.app630003.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_TITLE = "com.ixlerel.dev5820.app630003.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev5820.app630003.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = "com.ixlerel.dev5820.app630003.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev5820.app630003.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev5820.app630003.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE";

    /** Times a failed track is tried again before the service moves on. */
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MILLIS = 2000;
    private static final String CHANNEL_ID = "audio_playback";

    /** The running service, for the PlaylistManager hooks; null when there is none. */
    private static volatile AudioService instance;

    /** Times the current track has failed in a row. */
    public int retryCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new ServiceBinder<>(this);
    private LocalBroadcastManager broadcaster;
    private MediaPlayer player;
    private Playlist playlist;
    /** The track last loaded into the player; it stays while paused or stopped. */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /** The player holds a prepared track, so its duration and position are valid. */
    private boolean prepared;
    /** A failed track is loaded again when its retry delay ends; cleared, the retry stops instead. */
    private boolean autoPlay;
    private String nowPlayingText = "";
    private int playerType;
    /** Playlist id and track of a PLAY that waits for the PlaylistManager to load its list. */
    private String pendingPlaylistId;
    private int pendingTrackIndex;
    private BroadcastReceiver loadFailedReceiver;
    /** Files of the offline cache by source URI, as AudioCacheService reports them. */
    private final Map<String, String> cachedFiles = new HashMap<>();
    /** The current track plays from its file in the offline cache. */
    private boolean playingCachedFile;
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String uri = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI");
            if ("com.ixlerel.dev5820.app630003.AudioCache.broadcast.DELETED".equals(intent.getAction())) {
                cachedFiles.remove(uri);
            } else {
                cachedFiles.put(uri, intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.TO_PATH"));
            }
        }
    };

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            if (autoPlay) {
                autoPlay = false;
                loadTrack();
            } else {
                stop();
            }
        }
    };

    /**
     * Called by a PlaylistManager on its worker thread after a FRESH load. A service waiting for
     * this list (a PLAY with its id) plays it; one busy with the same list takes the new object.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        handOver(playlist);
    }

    /**
     * Called by a PlaylistManager on its worker thread after EXPANDED, with the expanded
     * playlist.
     */
    public static void onPlaylistExpanded(final Playlist playlist) {
        handOver(playlist);
    }

    private static void handOver(final Playlist playlist) {
        final AudioService service = instance;
        if (service != null && playlist != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.takePlaylist(playlist);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        final IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev5820.app630003.AudioCache.broadcast.DOWNLOADED");
        cacheFilter.addAction("com.ixlerel.dev5820.app630003.AudioCache.broadcast.ALREADY_IN_CACHE");
        cacheFilter.addAction("com.ixlerel.dev5820.app630003.AudioCache.broadcast.DELETED");
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.registerReceiver(cacheReceiver, cacheFilter);
        instance = this;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                retryCount = 0;
                loadTrack();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                retryCount = 0;
                loadTrack();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        handler.removeCallbacksAndMessages(null);
        clearPendingLoad();
        broadcaster.unregisterReceiver(cacheReceiver);
        player.release();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * PLAY: the track index of the held list, else the current one, else the first in play order.
     * A paused track resumes; one already playing goes on. With a playlist id the service does
     * not hold, the load PendingIntent asks the PlaylistManager for the list (onPlaylistLoaded).
     */
    private void play(final Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
            loadPlaylist(playlistId, index, intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX),
                    intent.getStringExtra(EXTRA_TITLE), loadIntent);
            return;
        }
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        final int track = trackIndex(index);
        final boolean loaded = AudioItem.areSame(playlist.getItem(track), currentItem);
        if (loaded && state == PlaybackState.Paused) {
            if (prepared) {
                player.start();
                setState(PlaybackState.Playing);
            } else {
                loadTrack();
            }
        } else if (!loaded || state == PlaybackState.Stopped) {
            playlist.setCurrentIndex(track);
            retryCount = 0;
            loadTrack();
        }
    }

    /** A valid index of the playlist: the given one, the current one, or the first in play order. */
    private int trackIndex(final int index) {
        if (playlist.isValidIndex(index)) {
            return index;
        }
        if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
        }
        return playlist.getCurrentIndex();
    }

    private void pause() {
        handler.removeCallbacks(retry);
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        handler.removeCallbacks(retry);
        clearPendingLoad();
        prepared = false;
        player.reset();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    /** Loads the playlist's current item into the player; it starts once prepared. */
    private void loadTrack() {
        handler.removeCallbacks(retry);
        final AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        if (item == null) {
            stop();
            return;
        }
        currentItem = item;
        playingCachedFile = false;
        prepared = false;
        player.reset();
        setNowPlayingText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        setState(PlaybackState.Preparing);
        try {
            if (item.isAsset()) {
                // Assets live under the playlist folder when one is set.
                final String folder = playlist.folder;
                final AssetFileDescriptor fd = getAssets().openFd(
                        folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                // A remote file that the offline cache holds plays from there.
                final String cached = cachedFiles.get(item.uri);
                playingCachedFile = cached != null && new File(cached).isFile();
                player.setDataSource(playingCachedFile ? cached : item.uri);
            }
            player.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            e.printStackTrace();
            onTrackFailed();
        }
    }

    /**
     * The current track could not be opened or played: it is tried again after a delay, and
     * after MAX_RETRIES the error is reported and the next track in play order is played.
     */
    private void onTrackFailed() {
        prepared = false;
        player.reset();
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            autoPlay = true;
            handler.postDelayed(retry, RETRY_DELAY_MILLIS);
            return;
        }
        retryCount = 0;
        broadcast(new Intent(BROADCAST_ERROR)
                .putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_unable_to_play, nowPlayingText)));
        if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
            loadTrack();
        } else {
            stop();
        }
    }

    /**
     * Waits for the PlaylistManager to load the playlist of a PLAY; the manager's NOT_LOADED or
     * ERROR broadcast (under its prefix) ends the wait.
     */
    private void loadPlaylist(final String playlistId, final int index, final String managerPrefix,
                              final String title, final PendingIntent loadIntent) {
        handler.removeCallbacks(retry);
        clearPendingLoad();
        prepared = false;
        player.reset();
        currentItem = null;
        pendingPlaylistId = playlistId;
        pendingTrackIndex = index;
        setNowPlayingText(title != null ? title : "");
        setState(PlaybackState.Preparing);
        if (managerPrefix != null) {
            final IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(managerPrefix + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loadFailedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
                            getString(R.string.audio_unable_to_play, nowPlayingText)));
                    stop();
                }
            };
            broadcaster.registerReceiver(loadFailedReceiver, filter);
        }
        try {
            loadIntent.send();
        } catch (final PendingIntent.CanceledException e) {
            stop();
        }
    }

    private void clearPendingLoad() {
        pendingPlaylistId = null;
        if (loadFailedReceiver != null) {
            broadcaster.unregisterReceiver(loadFailedReceiver);
            loadFailedReceiver = null;
        }
    }

    /**
     * A loaded or expanded list from a PlaylistManager. The list a PLAY waits for is played; a
     * service that is busy with the same list takes the new object, keeping its track.
     */
    private void takePlaylist(final Playlist loaded) {
        if (loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            final int index = pendingTrackIndex;
            clearPendingLoad();
            playlist = loaded;
            if (playlist.size() == 0) {
                stop();
                return;
            }
            playlist.setCurrentIndex(trackIndex(index));
            retryCount = 0;
            if (state == PlaybackState.Paused) {
                setState(PlaybackState.Paused);
                return;
            }
            loadTrack();
        } else if (playlist != loaded && playlist != null && playlist.isSameAs(loaded)
                && state != PlaybackState.Stopped) {
            int index = loaded.indexOf(currentItem);
            if (index < 0 && currentItem != null) {
                index = loaded.indexOfUri(currentItem.uri);
            }
            if (loaded.isValidIndex(index)) {
                loaded.setCurrentIndex(index);
            }
            loaded.playerState = state;
            playlist = loaded;
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        prepared = true;
        if (state == PlaybackState.Preparing) {
            mp.start();
            setState(PlaybackState.Playing);
        }
    }

    /** A finished track is followed by the next one in play order, as the repeat mode says. */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            retryCount = 0;
            loadTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        onTrackFailed();
        return true;
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition()));
    }

    private void setState(final PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        updateNotification();
        broadcast(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void setNowPlayingText(final String text) {
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, text));
        }
    }

    private void broadcast(final Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The service is in the foreground while it prepares or plays; paused, the notification
     * stays without it; stopped, it goes.
     */
    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            return;
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentText(playlist != null ? playlist.title : null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous,
                        getString(R.string.audio_notification_previous), buttonIntent(ACTION_PREVIOUS));
        if (state == PlaybackState.Paused) {
            builder.addAction(android.R.drawable.ic_media_play,
                    getString(R.string.audio_notification_play), buttonIntent(ACTION_PLAY));
        } else {
            builder.addAction(android.R.drawable.ic_media_pause,
                    getString(R.string.audio_notification_pause), buttonIntent(ACTION_PAUSE));
        }
        builder.addAction(android.R.drawable.ic_media_next,
                getString(R.string.audio_notification_next), buttonIntent(ACTION_NEXT));
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                getString(R.string.audio_notification_stop), buttonIntent(ACTION_STOP));
        // A tap opens the screen that owns the playlist.
        if (playlist != null && playlist.ownerClassName != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0,
                    new Intent().setClassName(this, playlist.ownerClassName), 0));
        }
        final Notification notification = builder.build();
        if (state == PlaybackState.Paused) {
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(R.id.audio_playback_notification, notification);
        } else {
            startForeground(R.id.audio_playback_notification, notification);
        }
    }

    /** A notification button: a broadcast that AudioIntentReceiver hands on to this service. */
    private PendingIntent buttonIntent(final String action) {
        return PendingIntent.getBroadcast(this, 0, new Intent(action, null, this, AudioIntentReceiver.class), 0);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Hands a playlist over; the loaded track goes on until a play action picks another. */
    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
    }

    public void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** A track is loaded: duration and position are valid. */
    public boolean hasTrack() {
        return prepared;
    }

    /** Milliseconds; -1 when unknown (no track, or a live stream). */
    public int getDuration() {
        return prepared && !currentItem.type.isLiveStream() ? player.getDuration() : -1;
    }

    /** Milliseconds; -1 when no track is loaded. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(final int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The track comes from the network rather than from the app's assets or the offline cache. */
    public boolean isStreaming() {
        return currentItem != null && currentItem.isRemote() && !playingCachedFile;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(final Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
