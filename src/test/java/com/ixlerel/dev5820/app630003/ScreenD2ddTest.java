/*
 * Drives the d2dd screen end to end under Robolectric against two local HTTP servers that the
 * tests start and stop. Each server reply records the port and path it served, so a test can count
 * how often the screen fetched something. A test opens the screen through the launcher and waits
 * with AppHost.runUntil for background work. It then checks rows, controls, toasts, dialogs and
 * the state of the AudioService. After each test the activity is torn down and both servers stop,
 * which frees the fixed port for the next test.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The d2dd screen opened from the launcher. Its remote file, live stream and station playlist are
 * served on 127.0.0.1:8712 (the port its track arrays name); the station playlist lists one more
 * live stream, on a relay server that has no status page, and one more remote file.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenD2ddTest {
    /**
     * Must equal the port in the screen's track resources. HttpServer.create throws if another
     * socket already holds it.
     */
    private static final int PORT = 8712;
    /**
     * Used to build a DataSource equal to the URL the screen uses for its remote file.
     */
    private static final String BASE = "http://127.0.0.1:" + PORT + "/d2dd/";

    private HttpServer server;
    private HttpServer relay;
    /**
     * Entries look like "8712/d2dd/station.m3u". Handler threads add to the list and the test
     * thread counts it, so both lock on the list itself.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * volatile because the server thread reads it while the refresh step extends it on the test
     * thread.
     */
    private volatile String stationPlaylist;
    private AppHost host;
    /**
     * Kept so stopServers can tear down the activity. It is null if open never got that far.
     */
    private ActivityController<Audioplayer_1584290280_d2ddf59c88> controller;

    @Before
    public void startServers() throws IOException {
        // Port 0 lets the system pick a free port. The relay URL is only known after binding, so
        // the station playlist is built from it.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path, the status page included, gets 404.
        relay.createContext("/", exchange -> reply(exchange, 404, "text/plain", "Not found"));
        relay.start();
        String relayStream = "http://127.0.0.1:" + relay.getAddress().getPort() + "/relay";
        // Extended M3U: the first entry, with duration -1, is the relay stream, and the second is
        // a relative file name with a 95-second duration.
        stationPlaylist = "#EXTM3U\n#EXTINF:-1,Night Relay\n" + relayStream + "\n#EXTINF:95,Shanty Hour\nshanty_hour.wav\n";

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/d2dd/station.m3u", exchange -> reply(exchange, 200, "audio/x-mpegurl", stationPlaylist));
        // Status page as comma-separated fields. The track info test expects 17 current listeners,
        // 1 for online, peak 42, maximum 250, 9 unique, bitrate 128 kbps, then the stream title.
        server.createContext("/7.html", exchange -> reply(exchange, 200, "text/html",
                "<html><body>17,1,42,250,9,128,Harbour Lights - Night Shift</body></html>"));
        server.createContext("/d2dd/evening_tide.wav", exchange -> reply(exchange, 200, "audio/wav", "RIFF-evening-tide"));
        server.start();
        host = new AppHost();
    }

    @After
    public void stopServers() {
        // Destroying the activity lets it unregister its receivers before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // A delay of 0 closes the sockets at once, so the next test can bind port 8712 again.
        server.stop(0);
        relay.stop(0);
    }

    private void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        // The request is recorded before the response goes out, so once the screen has its reply
        // the count already includes it.
        synchronized (requests) {
            requests.add(exchange.getLocalAddress().getPort() + exchange.getRequestURI().getPath());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is in bytes, not characters, and must match what is written below. Closing
        // the body stream ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Matches by suffix. "/7.html" would match the status page on either server, so tests prefix
     * the port to count only one of them.
     */
    private int count(String path) {
        synchronized (requests) {
            int n = 0;
            for (String request : requests) {
                if (request.endsWith(path)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Opens the screen from the launcher and waits until the station playlist is in its list. */
    private Audioplayer_1584290280_d2ddf59c88 open() {
        MainActivity launcher = MainActivityTest.launch();
        // The class's position in SCREENS is its row in the launcher list, so clicking that row
        // starts this screen.
        int entry = Arrays.asList(MainActivity.SCREENS).indexOf(Audioplayer_1584290280_d2ddf59c88.class);
        MainActivityTest.findList(launcher).performItemClick(null, entry, entry);
        // Built from the intent the launcher started, so the screen gets that intent's extras.
        controller = Robolectric.buildActivity(Audioplayer_1584290280_d2ddf59c88.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        // Waits for all 6 rows: the first four tracks plus the two entries that the station
        // playlist adds once it is fetched.
        assertTrue(host.runUntil(() -> tracks().getAdapter() != null && tracks().getAdapter().getItemCount() == 6));
        return controller.get();
    }

    private RecyclerView tracks() {
        return controller.get().findViewById(R.id.recycler);
    }

    /**
     * Measures and lays out the list on every call so rows have view holders. The 4000 px height
     * makes room for every row; a row with no holder would give null here.
     */
    private View row(int position) {
        RecyclerView list = tracks();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private AudioService service() {
        return host.service(AudioService.class);
    }

    private boolean playing(String title) {
        // Playing alone is not enough, because the service may still hold the previous track.
        return service().isPlaying() && title.equals(service().getCurrentItem().title);
    }

    @Test
    public void opensWithItsTitleAndListsItsTracks() {
        Audioplayer_1584290280_d2ddf59c88 activity = open();

        assertEquals("Harbour Lights Radio", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        String[] expected = {"Morning Bell", "Lantern Walk", "Evening Tide", "Harbour Lights Live", "Night Relay",
                "Shanty Hour"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) row(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("A bright chime to open the day on the quay.",
                ((TextView) row(0).findViewById(R.id.description)).getText().toString());
        assertEquals(1, count("/d2dd/station.m3u"));
    }

    @Test
    public void tapPlaysTheTrackAndTheControlsFollow() {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        View play = activity.findViewById(R.id.play);
        View pause = activity.findViewById(R.id.pause);

        row(0).performClick();
        assertTrue(host.runUntil(() -> playing("Morning Bell")));
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals("Morning Bell", text(R.id.track_title));
        assertEquals("1:00", text(R.id.time_total));

        pause.performClick();
        assertTrue(host.runUntil(() -> service().isPaused()));
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(host.runUntil(() -> playing("Morning Bell")));

        activity.findViewById(R.id.next).performClick();
        assertTrue(host.runUntil(() -> playing("Lantern Walk")));
        assertEquals("Lantern Walk", text(R.id.track_title));
        activity.findViewById(R.id.prev).performClick();
        assertTrue(host.runUntil(() -> playing("Morning Bell")));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        assertEquals(AppHost.TRACK_MILLIS, seekBar.getMax());
        ShadowSeekBar shadowSeekBar = shadowOf(seekBar);
        // Calls the listener directly with fromUser true, as a drag would, and host.run lets the
        // seek reach the service.
        shadowSeekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.run();
        // The position is cut to whole seconds because playback may have moved a little past 30000
        // ms.
        assertEquals(30000, service().getCurrentPosition() / 1000 * 1000);
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void remoteTrackIsDownloadedToTheCacheThenPlayed() throws IOException {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        // The player cannot open the remote file from the network: only its cached copy plays.
        DataSource remote = DataSource.toDataSource(BASE + "evening_tide.wav");
        // Any other source opens with a duration of AppHost.TRACK_MILLIS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(remote)
                ? null : new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MILLIS, 0));
        // The screen's "download, then play" entry (context group 11; its menu does not list it).
        RoboMenuItem downloadAndPlay = new RoboMenuItem(2);
        downloadAndPlay.setGroupId(11);
        activity.onContextItemSelected(downloadAndPlay);

        assertTrue(host.runUntil(() -> playing("Evening Tide")));
        // The track plays from the cached file, not as a stream, after exactly one download.
        assertFalse(service().isStreaming());
        assertEquals(1, count("/d2dd/evening_tide.wav"));
        // The cached copy lives under cacheDir/audio with a name ending in the remote file's name,
        // and it holds the bytes the server sent.
        File[] cached = new File(activity.getCacheDir(), "audio").listFiles((dir, name) -> name.endsWith("evening_tide.wav"));
        assertEquals(1, cached.length);
        assertEquals("RIFF-evening-tide", new String(Files.readAllBytes(cached[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upReturnsToTheLauncher() {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        // Up starts the launcher and finishes this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuSetsModesAndRunsItsActions() {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        row(0).performClick();
        assertTrue(host.runUntil(() -> playing("Morning Bell")));
        ImageButton shuffle = activity.findViewById(R.id.indicator_shuffle);
        ImageButton repeat = activity.findViewById(R.id.indicator_repeat);
        ImageButton play = activity.findViewById(R.id.play);

        // Shuffle and repeat from the menu: the indicators light up, the service follows.
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        // When shuffle is on, its indicator uses the same color filter as the play button.
        assertEquals(play.getColorFilter(), shuffle.getColorFilter());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
        // A tap on an indicator moves the mode on and says so.
        repeat.performClick();
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        shuffle.performClick();
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertNotEquals(play.getColorFilter(), shuffle.getColorFilter());
        shuffle.performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        // Both are kept when the screen is recreated.
        controller.recreate();
        host.run();
        activity = controller.get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertEquals(((ImageButton) activity.findViewById(R.id.play)).getColorFilter(),
                ((ImageButton) activity.findViewById(R.id.indicator_shuffle)).getColorFilter());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());

        // Go to current track: this screen only says that none is shown.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());

        // Refresh expands the station playlist again through the playlist manager.
        stationPlaylist += "#EXTINF:120,Pier Session\npier_session.wav\n";
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh item's action view stays expanded while the playlist loads and collapses
        // when the list is updated.
        assertTrue(menu.findItem(R.id.refresh).isActionViewExpanded());
        assertTrue(host.runUntil(() -> tracks().getAdapter().getItemCount() == 7));
        assertFalse(menu.findItem(R.id.refresh).isActionViewExpanded());
        assertEquals(2, count("/d2dd/station.m3u"));

        // Share sends what is playing; stop stops it.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Morning Bell is still current, since the mode changes did not change the track.
        assertEquals("Listening to Morning Bell", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.stop);
        assertTrue(host.runUntil(() -> service().isStopped()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    /** Long-presses a row and picks the context menu entry with that title. */
    private void contextMenu(int position, int titleRes) {
        // Under Robolectric the long-pressed row's context menu shows as an AlertDialog listing
        // its entries by title.
        row(position).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = controller.get().getString(titleRes);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // Robolectric prepares a managed dialog only when it creates it, Android on every
                // show: a fresh track info dialog is prepared as Android would.
                controller.get().removeDialog(2);
                items.performItemClick(null, i, i);
                // Runs the work started by the picked entry before the caller checks what it did.
                host.run();
                return;
            }
        }
        // Reached only if no entry has that title.
        throw new AssertionError("No " + title + " in the context menu of row " + position);
    }

    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        // Gives null when there is no dialog, no such view, or the view is not VISIBLE, so a
        // hidden status line reads as null.
        return view == null || view.getVisibility() != View.VISIBLE ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void contextMenuShowsTrackInfo() throws IOException {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        AssetFileDescriptor afd = activity.getAssets().openFd("music/tone_a.wav");
        // Tags are keyed by data source, so this uses the asset's file descriptor, offset and
        // length.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Quay Chimes");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Harbour Mornings");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");

        // An asset: its tags.
        contextMenu(0, R.string.audio_context_menu_track_info);
        assertTrue(host.runUntil(() -> "Quay Chimes".equals(shown(R.id.artist_text))));
        assertEquals("Morning Bell", shown(R.id.title_text));
        // Album and year are shown in separate views and joined here for one check.
        assertEquals("Harbour Mornings 2019", shown(R.id.album_text) + " " + shown(R.id.year_text));
        ShadowDialog.getLatestDialog().dismiss();

        // The live stream: the status numbers from its server's status page.
        contextMenu(3, R.string.audio_context_menu_track_info);
        // The status line appears only after the status page has been read.
        assertTrue(host.runUntil(() -> shown(R.id.shoutcast_text) != null));
        // The title view shows the track title, a blank line, then the title from the status page.
        assertEquals("Harbour Lights Live\n\nHarbour Lights - Night Shift", shown(R.id.title_text));
        assertEquals("Stream is online\nListeners: 17 now (9 unique)\nPeak listeners: 42\nMaximum listeners: 250"
                + "\nBitrate: 128 kbps", shown(R.id.shoutcast_text));
        // Exactly one request went to the status page on the main server.
        assertEquals(1, count(PORT + "/7.html"));
        ShadowDialog.getLatestDialog().dismiss();

        // A stream whose server has no status page: unable_to_get_track_info, then the dialog
        // without status; that stream is not asked again.
        String relayPage = relay.getAddress().getPort() + "/7.html";
        // Two passes: on the second the relay's status page is not fetched again and no new toast
        // appears, so both counts stay at 1.
        for (int i = 0; i < 2; i++) {
            contextMenu(4, R.string.audio_context_menu_track_info);
            assertTrue(host.runUntil(() -> "Night Relay".equals(shown(R.id.title_text))));
            assertEquals(null, shown(R.id.shoutcast_text));
            assertEquals(1, count(relayPage));
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void setsATrackAsRingtoneNotificationAndAlarmSound() throws IOException {
        Audioplayer_1584290280_d2ddf59c88 activity = open();
        // External storage is reported as mounted before the sound entries are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] tone;
        // The asset's bytes, to compare with each sound the screen installs.
        try (InputStream in = activity.getAssets().open("music/tone_a.wav")) {
            tone = in.readAllBytes();
        }

        // Without storage permission the alarm waits for the grant: request code 3, alarm type 4.
        contextMenu(0, R.string.audio_context_menu_alarm_sound);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the test delivers the grant, and
        // host.run lets the waiting alarm entry finish.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        contextMenu(0, R.string.audio_context_menu_ringtone);
        contextMenu(0, R.string.audio_context_menu_notification_sound);
        for (int type : new int[]{RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_RINGTONE,
                RingtoneManager.TYPE_NOTIFICATION}) {
            // Each default sound URI must open to exactly the bytes of the asset.
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
            try (InputStream in = activity.getContentResolver().openInputStream(sound)) {
                assertArrayEquals(tone, in.readAllBytes());
            }
        }

        // Row 3 is the live stream, which the screen refuses to set as a sound.
        contextMenu(3, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
    }

}
