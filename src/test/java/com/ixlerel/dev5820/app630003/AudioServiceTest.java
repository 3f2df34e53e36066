/*
 * Drives AudioService under Robolectric the way the screens do: it binds the service, sends it
 * action intents through onStartCommand, and moves the main looper's clock so that simulated
 * players prepare, play and finish. setUp makes every data source a 1000 ms tone that prepares in
 * 10 ms. It also records each ShadowMediaPlayer as it is created and listens on
 * LocalBroadcastManager for the service's state and error broadcasts, so tests check the states,
 * errors and players lists. Time moves only through idle, so the order and length of idle calls in
 * each test decide when preparation, completion and retries happen.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every action, extra and broadcast name the service uses; each name is built by
     * appending to it.
     */
    private static final String P = "com.ixlerel.dev5820.app630003.";
    /**
     * Length in ms of every simulated track: idling this long after a track starts playing lets it
     * complete.
     */
    private static final int DURATION = 1000;
    /**
     * Simulated preparation delay in ms; a track reaches Playing only after the looper has idled
     * this long past the play request.
     */
    private static final int PREPARATION = 10;

    private final Application context = RuntimeEnvironment.getApplication();
    /** The STATE extras and ERROR messages the service broadcast, in order. */
    private final List<String> states = new ArrayList<>();
    /**
     * Messages from ERROR broadcasts, in arrival order; the tests expect text such as "Unable to
     * play missing.wav".
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Shadow of every MediaPlayer created, in creation order, so players.get(0) is the first
     * player made during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source the service opens (asset fds included) is a short tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARATION));
        // Set before any service is bound, so every player the service creates lands in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.ERROR");
        // Every category an intent carries must appear in the filter, so adding CATEGORY_DEFAULT
        // lets broadcasts carrying that category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The filter admits only the two actions, so anything that is not a state change
                // is an ERROR broadcast; valueOf throws on an unknown state name, which fails the
                // test instead of recording it.
                if (intent.getAction().endsWith("STATE_CHANGED")) {
                    // The screens valueOf this extra.
                    states.add(AudioService.PlaybackState.valueOf(intent.getStringExtra(P + "extra.STATE")).name());
                } else {
                    errors.add(intent.getStringExtra(P + "extra.ERROR_MESSAGE"));
                }
            }
        }, filter);
    }

    /**
     * Builds a playlist whose file names double as titles, with no descriptions and every track
     * typed asset; that is why getNowPlayingText equals the file name.
     */
    private static Playlist playlist(String id, String... files) {
        final String[] types = new String[files.length];
        Arrays.fill(types, "asset");
        final Playlist playlist = new Playlist.PlaylistExpander(id, "Tones").expand(files, files, new String[0], types).build();
        playlist.folder = "music";
        return playlist;
    }

    /** A bound service, reached the way the screens reach it: START, ServiceBinder, serviceRef. */
    private static AudioService bind() {
        // onBind must return a ServiceBinder whose serviceRef points back at the service,
        // otherwise the cast or the get fails here.
        final Intent start = new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 0);
        final AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        return (AudioService) ((ServiceBinder) created.onBind(start)).serviceRef.get();
    }

    /**
     * Delivers an action as the system would, with start id 1, then runs main-looper work that is
     * already due without moving the clock; -1 is passed when the action names no track.
     */
    private static void send(AudioService service, String action, int trackIndex) {
        service.onStartCommand(new Intent(action, null, service, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", trackIndex), 0, 1);
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
     * only tasks that are already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsPausesResumesAdvancesAndEndsAsTheRepeatModeSays() {
        final AudioService service = bind();
        final Playlist playlist = playlist("tones", "tone_a.wav", "tone_b.wav");
        service.setPlaylist(playlist);

        send(service, service.getPlayAction(), 0);
        // Play sends Preparing at once; after the 10 ms preparation the player is ready and
        // Playing follows.
        idle(PREPARATION);
        assertEquals(Arrays.asList("Preparing", "Playing"), states);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertEquals("tone_a.wav", service.getNowPlayingText());
        assertEquals(DURATION, service.getDuration());
        assertTrue(players.get(0).isReallyPlaying());

        // Plays 300 ms so the resumed position can be compared against it.
        idle(300);
        send(service, service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        assertFalse(players.get(0).isReallyPlaying());
        // 5000 ms is far past the 1000 ms track, which shows that a paused player does not
        // complete.
        idle(5000);
        assertTrue("no completion while paused", service.isPaused());

        // The play button sends the current index: the paused track goes on where it was.
        send(service, service.getPlayAction(), playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        // A resume from the same point reports at least the 300 ms already played, not a restart
        // at 0.
        assertTrue(service.getCurrentPosition() >= 300);

        send(service, service.getNextAction(), -1);
        idle(PREPARATION);
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        // Repeat OFF: the last track ends the list.
        idle(DURATION);
        assertTrue(service.isStopped());
        assertFalse(service.hasTrack());
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playerState);

        // Repeat ALL_TRACKS: it wraps to the first.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, playlist.repeatMode);
        send(service, service.getPlayAction(), 1);
        // 10 ms to prepare track 1 plus 1000 ms to play it: completion wraps the index to 0 at
        // once, but the new player needs another 10 ms before the item is current and playing.
        idle(PREPARATION + DURATION);
        assertEquals(0, playlist.getCurrentIndex());
        idle(PREPARATION);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertTrue(service.isPlaying());

        send(service, service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // Stopping also leaves the foreground and asks for the notification to be removed.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void shuffleModePlaysTheListInItsShuffledOrder() {
        final AudioService service = bind();
        final Playlist playlist = playlist("tones", "tone_a.wav", "tone_b.wav", "tone_c.wav");
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        service.setPlaylist(playlist);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());

        final List<String> sequential = Arrays.asList("tone_a.wav", "tone_b.wav", "tone_c.wav");
        List<String> played = sequential;
        for (int attempt = 0; attempt < 30 && played.equals(sequential); attempt++) {
            // Clearing the index makes play start at the first track in play order rather than at
            // a remembered one.
            playlist.setCurrentIndex(-1);
            playlist.shuffle();
            played = new ArrayList<>();
            // No valid index: the first track in play order.
            send(service, service.getPlayAction(), -1);
            // Each pass waits for one track to prepare, records it and lets it finish; with repeat
            // off the service stops after the third.
            while (!service.isStopped()) {
                idle(PREPARATION);
                played.add(service.getCurrentItem().uri);
                idle(DURATION);
            }
            assertEquals(3, played.size());
            assertTrue(played.containsAll(sequential));
        }
        assertNotEquals(sequential, played);
    }

    @Test
    public void aFailingTrackIsRetriedThenReportedAndSkipped() {
        final AudioService service = bind();
        final Playlist playlist = playlist("tones", "missing.wav", "tone_b.wav");
        service.setPlaylist(playlist);

        // The missing asset fails at once, so the first retry is counted before any time passes.
        send(service, service.getPlayAction(), 0);
        assertEquals(1, service.retryCount);
        // Two 2000 ms waits bring two more attempts, so retryCount is 3 while the failing track is
        // still current and nothing is reported yet.
        idle(2 * 2000);
        assertEquals(3, service.retryCount);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertTrue(errors.isEmpty());

        // After a third wait the service gives up: it sends one error naming the track, resets
        // retryCount to 0 and moves on to track 1.
        idle(2000);
        assertEquals(Arrays.asList("Unable to play missing.wav"), errors);
        assertEquals(0, service.retryCount);
        idle(PREPARATION);
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertTrue(service.isPlaying());

        // A player error while playing is retried too, not taken for the end of the track.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(1, service.retryCount);
        assertFalse(service.isStopped());
        // One 2000 ms retry wait plus preparation brings the same track back to Playing.
        idle(2000 + PREPARATION);
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aNotificationButtonReachesTheServiceThroughAudioIntentReceiver() throws Exception {
        final AudioService service = bind();
        service.setPlaylist(playlist("tones", "tone_a.wav"));
        send(service, service.getPlayAction(), 0);
        idle(PREPARATION);

        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        PendingIntent pause = null;
        for (Notification.Action action : notification.actions) {
            // action.title is a CharSequence, hence contentEquals; with no Pause action, pause
            // stays null and shadowOf fails.
            if ("Pause".contentEquals(action.title)) {
                pause = action.actionIntent;
            }
        }
        assertTrue(shadowOf(pause).isBroadcastIntent());
        pause.send();
        idle(0);

        final Intent handedOn = shadowOf(context).getNextStartedService();
        assertEquals(AudioService.class.getName(), handedOn.getComponent().getClassName());
        service.onStartCommand(handedOn, 0, 2);
        assertTrue(service.isPaused());
    }

    @Test
    public void playlistManagerHooksHandTheLoadedListToTheService() throws Exception {
        // No service: nothing to hand over.
        AudioService.onPlaylistLoaded(playlist("tones", "tone_a.wav"));

        final AudioService service = bind();
        final Intent load = new Intent(P + "Screen.PlaylistManager.action.LOAD").setClassName(context, P + "Screen_PlaylistManager");
        // A PLAY that names a playlist id, manager prefix, title and load PendingIntent while the
        // service has no list: the service shows the title at once and fires the load intent,
        // which Robolectric records as a started service.
        service.onStartCommand(new Intent(P + "audio.action.PLAY", null, context, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYLIST_ID", "tones")
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", P + "Screen.PlaylistManager.")
                .putExtra(P + "extra.TITLE", "tone_b.wav")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 0, load, 0)), 0, 1);
        idle(0);
        assertEquals("tone_b.wav", service.getNowPlayingText());
        assertEquals(load.getAction(), shadowOf(context).getNextStartedService().getAction());

        // The PlaylistManager loads the list on its worker thread.
        final Playlist loaded = playlist("tones", "tone_a.wav", "tone_b.wav");
        // The hook runs on another thread, as in the manager; the assertions come only after
        // idling the main looper, by which time track 1 of the loaded list is playing.
        runOnWorker(() -> AudioService.onPlaylistLoaded(loaded));
        idle(PREPARATION);
        assertSame(loaded, service.getPlaylist());
        assertSame(loaded.getItem(1), service.getCurrentItem());
        assertTrue(service.isPlaying());

        // Another copy of the same list is taken over with the playing track; another list is not.
        final Playlist copy = playlist("tones", "tone_a.wav", "tone_b.wav");
        // A list with the same id "tones" replaces the current one and keeps index 1; the list
        // "other" leaves the service unchanged.
        runOnWorker(() -> AudioService.onPlaylistExpanded(copy));
        runOnWorker(() -> AudioService.onPlaylistExpanded(playlist("other", "tone_c.wav")));
        idle(0);
        assertSame(copy, service.getPlaylist());
        assertEquals(1, copy.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    /**
     * Sends a PLAY with no track index while the service has no list, so the service waits for the
     * list "tones" and fires the load intent.
     */
    private static void playPending(AudioService service) {
        service.onStartCommand(new Intent(P + "audio.action.PLAY", null, service, AudioService.class)
                .putExtra(P + "extra.PLAYLIST_ID", "tones")
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", P + "Screen.PlaylistManager.")
                .putExtra(P + "extra.TITLE", "tone_b.wav")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(service, 0,
                        new Intent("LOAD").setClassName(service, P + "Screen_PlaylistManager"), 0)), 0, 1);
    }

    @Test
    public void aPendingPlayEndsWhenItsListDoesNotLoadAndStaysPausedWhenPaused() throws Exception {
        final AudioService service = bind();
        playPending(service);
        // The manager's not-loaded broadcast, under the prefix given in PLAYLIST_MANAGER_PREFIX,
        // ends the pending play with Preparing then Stopped and one error naming the title.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(P + "Screen.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        idle(0);
        assertEquals(Arrays.asList("Preparing", "Stopped"), states);
        assertEquals(Arrays.asList("Unable to play tone_b.wav"), errors);

        // Paused while the list loads: the list arrives, and nothing plays until PLAY.
        playPending(service);
        // A pause sent before the list arrives must hold once the list is loaded and prepared.
        send(service, service.getPauseAction(), -1);
        runOnWorker(() -> AudioService.onPlaylistLoaded(playlist("tones", "tone_a.wav")));
        idle(PREPARATION);
        assertTrue(service.isPaused());
        assertFalse(players.get(0).isReallyPlaying());
        send(service, service.getPlayAction(), -1);
        idle(PREPARATION);
        assertTrue(service.isPlaying());
    }

    /**
     * Runs the runnable on a new thread and joins it, so hooks are called off the main thread but
     * have returned before the test goes on.
     */
    private static void runOnWorker(Runnable runnable) throws InterruptedException {
        final Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }
}
