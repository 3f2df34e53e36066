/*
 * Tests the Audioplayer_1584290280_d2ddf59c88 PlaylistManager IntentService by giving it intents
 * and recording every broadcast it sends under the PM prefix. A local HttpServer on a free port
 * serves an M3U list. Manager answers the four array ids that the EXPAND intent names from the
 * ARRAYS map, which setUp fills with an asset, the served M3U and a stream. handle runs one intent
 * on the test thread and then idles the main looper, so broadcasts are delivered before
 * assertions, and action strips the prefix so tests compare short names.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives a screen's PlaylistManager through its own intents and broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the manager's actions and broadcasts; action() removes it from received
     * broadcasts.
     */
    private static final String PM = "com.ixlerel.dev5820.app630003.Audioplayer_1584290280_d2ddf59c88.PlaylistManager.";
    /**
     * Extras use this shorter prefix, which differs from PM.
     */
    private static final String EXTRA = "com.ixlerel.dev5820.app630003.PlaylistManager.extra.";
    private static final String FILE = "Audioplayer_1584290280_d2ddf59c88_playlist.json";
    private static final int FILES = 1, TITLES = 2, DESCRIPTIONS = 3, TYPES = 4;
    /** The screen's four track arrays, by the ids the EXPAND intent names. */
    static final Map<Integer, String[]> ARRAYS = new HashMap<>();

    private HttpServer server;
    private String base;
    private final List<Intent> broadcasts = new ArrayList<>();
    private Context context;

    /** The manager with the test's track arrays as its resources. */
    public static class Manager extends Audioplayer_1584290280_d2ddf59c88_PlaylistManager {
        @Override
        public Resources getResources() {
            return arrays(super.getResources());
        }
    }

    static Resources arrays(final Resources resources) {
        // Wraps the real resources but answers getStringArray from ARRAYS, so an id missing from
        // the map gives null.
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String[] getStringArray(final int id) {
                return ARRAYS.get(id);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/list.m3u", exchange -> {
            // Two entries: a relative path with duration 123 titled "First song" and an absolute
            // URL with duration -1 titled "Radio". The test expects the first resolved against the
            // list's URL as a remote file and the second treated as a live stream.
            final byte[] body = ("#EXTM3U\n#EXTINF:123,First song\nsongs/one.mp3\n"
                    + "#EXTINF:-1,Radio\n" + base + "radio\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Row 1 is the served M3U, which expands into two tracks, so the expanded list holds 4.
        ARRAYS.put(FILES, new String[]{"intro.mp3", base + "list.m3u", base + "live"});
        ARRAYS.put(TITLES, new String[]{"Intro", "Served list", "Live"});
        ARRAYS.put(DESCRIPTIONS, new String[]{"An asset", "An M3U file", "A stream"});
        ARRAYS.put(TYPES, new String[]{Playlist.TRACK_TYPE_ASSET, Playlist.TRACK_TYPE_M3U, Playlist.TRACK_TYPE_STREAM});

        context = RuntimeEnvironment.getApplication();
        final IntentFilter filter = new IntentFilter();
        for (final String event : new String[]{"PLAYLIST_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED",
                "PLAYLIST_NOT_LOADED", "ERROR"}) {
            filter.addAction(PM + "broadcast." + event);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context c, final Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    private void handle(final Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so by the next line the manager's
        // work and its broadcasts are queued.
        Robolectric.buildIntentService(Manager.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent expandIntent() {
        // Sets the manager's current playlist to one built from an expander given the screen's
        // playlist id; the EXPAND intent then names the four array ids and the file to save to.
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.id = "Audioplayer_1584290280_d2ddf59c88/playlist_0";
        Audioplayer_1584290280_d2ddf59c88_PlaylistManager.setCurrentPlaylist(expander.build());
        final Intent intent = new Intent(PM + "action.EXPAND", null, context, Manager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", FILES);
        intent.putExtra(EXTRA + "TITLES_RES_ID", TITLES);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", DESCRIPTIONS);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", TYPES);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // Asks for a save after expanding, so PLAYLIST_SAVED follows PLAYLIST_EXPANDED.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private String action(final int index) {
        return broadcasts.get(index).getAction().substring(PM.length());
    }

    @Test
    public void expandsServedM3uSavesItAndLoadsItBackFresh() {
        final Context resourcesContext = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return arrays(super.getResources());
            }
        };
        // True here because the type array holds an M3U entry.
        assertTrue(Playlist.isExpandable(resourcesContext, TYPES, FILES));

        handle(expandIntent());
        assertEquals("broadcast.PLAYLIST_EXPANDED", action(0));
        assertEquals("broadcast.PLAYLIST_SAVED", action(1));
        final Playlist expanded = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.id, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        // Asset, two tracks from the M3U, then the stream: 1 + 2 + 1 = 4, in the order of the
        // arrays.
        assertEquals(4, expanded.size());
        assertEquals("intro.mp3", expanded.getUri(0));
        assertTrue(expanded.getItem(0).isAsset());
        assertEquals(base + "songs/one.mp3", expanded.getUri(1));
        assertEquals("First song", expanded.getItem(1).title);
        assertEquals(AudioItem.Type.REMOTE_FILE, expanded.getItem(1).type);
        assertEquals(base + "radio", expanded.getUri(2));
        assertTrue(expanded.getItem(2).type.isLiveStream());
        assertEquals(base + "live", expanded.getUri(3));
        assertTrue(expanded.getItem(3).type.isLiveStream());

        handle(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.createLoadIntent(context, FILE));
        assertEquals("broadcast.PLAYLIST_LOADED", action(2));
        final Playlist loaded = Audioplayer_1584290280_d2ddf59c88_PlaylistManager.getCurrentPlaylist();
        // The load builds a new object equal to the expanded list in items and order.
        assertTrue(loaded != expanded && loaded.isEqualTo(expanded) && loaded.hasSameOrder(expanded));
        assertEquals("First song", loaded.getItem(1).title);
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(new ContextWrapper(context)));
    }

    @Test
    public void loadReportsMissingStaleAndBrokenFiles() throws Exception {
        // The file was never written, so the status is NOT_FOUND.
        handle(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.createLoadIntent(context, "none.json"));
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", action(0));
        assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

        // This expand adds broadcasts 1 and 2 (EXPANDED and SAVED), so the next LOAD result is at
        // index 3.
        handle(expandIntent());
        // Two days old; a LOAD without MAX_AGE allows one day.
        final File file = new File(context.getFilesDir(), FILE);
        final JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Backdates the saved timestamp by 2 × 86,400,000 ms, two days, past the one-day limit.
        json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        final Intent load = new Intent(PM + "action.LOAD", null, context, Manager.class);
        load.putExtra(EXTRA + "FILENAME", FILE);
        handle(load);
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", action(3));
        assertEquals("STALE", broadcasts.get(3).getStringExtra(EXTRA + "STATUS"));

        // Content that is not a playlist gives ERROR_LOADING, and afterwards the manager reports
        // neither loading nor expanding.
        Files.write(file.toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
        handle(load);
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", action(4));
        assertEquals("ERROR_LOADING", broadcasts.get(4).getStringExtra(EXTRA + "STATUS"));
        assertFalse(Audioplayer_1584290280_d2ddf59c88_PlaylistManager.isLoadingOrExpanding(new ContextWrapper(context)));
    }

    @Test
    public void expandAfterACancelIsReportedOnceAsCancelled() {
        final Intent expand = expandIntent();
        final Manager manager = Robolectric.buildIntentService(Manager.class, expand).create().get();
        // CANCEL goes through onStartCommand before onHandleIntent runs the queued expand; the
        // expand then sends a single ERROR and records CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(PM + "action.CANCEL", null, context, Manager.class), 0, 1);
        manager.onHandleIntent(expand);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertEquals("broadcast.ERROR", action(0));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING,
                Audioplayer_1584290280_d2ddf59c88_PlaylistManager.readStatus(new ContextWrapper(context)));
    }

    @Test
    public void failedFetchIsAnExpansionError() {
        // Points the M3U row at a path the server has no context for, so the fetch gets a 404; the
        // expansion fails and no file is saved.
        ARRAYS.get(FILES)[1] = base + "missing.m3u";
        handle(expandIntent());
        assertEquals("broadcast.ERROR", action(0));
        assertEquals("ERROR_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        assertFalse(new File(context.getFilesDir(), FILE).exists());
    }

    @Test
    public void cancelStopsAnExpansionWaitingOnTheServer() throws Exception {
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The handler holds the request for up to 10 s until released, so the expansion sits
        // waiting on the response.
        server.createContext("/slow.m3u", exchange -> {
            requested.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "title");
        // Expands on its own thread so the test thread can cancel while the fetch is blocked.
        final Thread worker = new Thread(() -> expander.expand(new String[]{base + "slow.m3u"},
                new String[]{""}, new String[]{""}, new String[]{Playlist.TRACK_TYPE_M3U}));
        worker.start();
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        assertTrue(expander.isRunning());
        expander.cancel();
        // The worker must end within 3 s of cancel while the server is still holding the request;
        // release comes after so the handler can finish.
        worker.join(3000);
        release.countDown();
        assertFalse(worker.isAlive());
        assertTrue(expander.isCancelled());
    }
}
