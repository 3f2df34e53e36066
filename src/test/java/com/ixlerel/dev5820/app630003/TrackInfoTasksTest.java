/*
 * Tests the asynchronous metadata tasks, each reporting to a Recorder that logs every callback in
 * order. StreamMetadataTask is pointed at a loopback server whose single handler logs the
 * requested path and replies with the current status and page; it can also block on hold until the
 * test releases it. For file tags, ShadowMediaMetadataRetriever is seeded with metadata or an
 * exception for a given data source, and AssetMetadataTask or RemoteMetadataTask reads it. The
 * await helper pumps the main looper until the expected number of callbacks has arrived, then
 * fails the test if the count is wrong.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private HttpServer server;
    private String streamUrl;
    /**
     * The server's handler thread appends to this list, so the appends are synchronized on the
     * list itself.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * status, page and hold are written on the test thread and read on the server's handler
     * thread, hence volatile.
     */
    private volatile int status = 200;
    private volatile String page;
    private volatile CountDownLatch hold;
    /**
     * Opens on the first request, so the cancel test can wait until the request has actually
     * reached the server.
     */
    private final CountDownLatch requested = new CountDownLatch(1);

    /** Records what a listener is told, in order. */
    static class Recorder implements StreamMetadataTask.AudioItemListener, TrackInfoListener {
        /**
         * Holds StreamMetadata, "url code" strings, TrackInfo objects or null, in the order they
         * arrive.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onMetadata(StreamMetadata m) {
            calls.add(m);
        }

        @Override
        public void onError(String url, int code) {
            calls.add(url + " " + code);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            calls.add(info);
        }
    }

    /** A loopback stream server: its /7.html answers with the current status and page. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context at "/" matches every path, so any request the task makes is logged and
        // answered.
        server.createContext("/", exchange -> {
            synchronized (paths) {
                paths.add(exchange.getRequestURI().getPath());
            }
            requested.countDown();
            // While hold is set, the reply is held back for up to 5 seconds so the task is still
            // in flight when cancelled.
            if (hold != null) {
                try {
                    hold.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // ISO-8859-1 maps each char to one byte, so bytes.length is the correct content
            // length.
            byte[] bytes = page.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live;stream.mp3";
    }

    @After
    public void stopServer() {
        // Releases a handler still waiting on hold so it need not sit out its 5-second timeout.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    /** Runs the main looper until the listener has heard count calls, and no more come. */
    private static List<Object> await(Recorder recorder, int count) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each time
        // so posted results are delivered.
        for (int i = 0; i < 500 && recorder.calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further wait and idle catches extra callbacks, so the size check also fails when more
        // than count arrive.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The message is the list contents, which shows what did arrive when the count is wrong.
        assertEquals(recorder.calls.toString(), count, recorder.calls.size());
        return recorder.calls;
    }

    private List<Object> fetch(String url, int count) throws InterruptedException {
        Recorder recorder = new Recorder();
        new StreamMetadataTask(recorder).execute(url);
        return await(recorder, count);
    }

    @Test
    public void streamStatusIsReadFromTheServersStatusPage() throws Exception {
        page = "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,45,100,10,128,Artist - Song, Live</body></html>";
        StreamMetadata m = (StreamMetadata) fetch(streamUrl, 1).get(0);
        // The task asked for /7.html, not the stream's own path /live;stream.mp3.
        assertEquals("[/7.html]", paths.toString());
        // For the body "12,1,45,100,10,128,Artist - Song, Live" the expected fields are: 12
        // current listeners, status 1, peak 45, max 100, unique 10, bitrate 128, and the rest as
        // the title.
        assertEquals(1, m.status);
        assertEquals(12, m.currentListeners);
        assertEquals(10, m.uniqueListeners);
        assertEquals(45, m.peakListeners);
        assertEquals(100, m.maxListeners);
        assertEquals(128, m.bitrate);
        // Split into at most 7 parts: the title keeps its comma.
        assertEquals("Artist - Song, Live", m.getTitle());
    }

    @Test
    public void failuresAreReportedWithTheirCodeThenNullMetadata() throws Exception {
        page = "<html><body>Server is down</body></html>";
        // A page without the comma list gives code -1, followed by a null metadata call.
        List<Object> calls = fetch(streamUrl, 2);
        assertEquals(streamUrl + " -1", calls.get(0));
        assertNull(calls.get(1));

        // An HTTP 404 gives -3.
        status = 404;
        page = "Not found";
        assertEquals(streamUrl + " -3", fetch(streamUrl, 2).get(0));

        int closedPort;
        // Binding and then closing the socket leaves a port with nothing listening, so the
        // connection is refused and code -2 is expected.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String noServer = "http://127.0.0.1:" + closedPort + "/";
        calls = fetch(noServer, 2);
        assertEquals(noServer + " -2", calls.get(0));
        assertNull(calls.get(1));

        // A non-HTTP scheme is also expected to give -3.
        assertEquals("rtsp://127.0.0.1/live -3", fetch("rtsp://127.0.0.1/live", 2).get(0));
    }

    @Test
    public void cancelledFetchReportsOnlyTheCancelCode() throws Exception {
        page = "0,1,0,0,0,0,";
        hold = new CountDownLatch(1);
        Recorder recorder = new Recorder();
        StreamMetadataTask task = new StreamMetadataTask(recorder);
        task.execute(streamUrl);
        // Order matters: wait until the request reaches the server, cancel while its reply is
        // held, then release it; the test expects one call, -4.
        requested.await(5, TimeUnit.SECONDS);
        task.cancel(true);
        hold.countDown();
        assertEquals(streamUrl + " -4", await(recorder, 1).get(0));
    }

    @Test
    public void fileTagsAreReadFromAnAssetOrAUrl() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        // An asset inside the APK: a range of a larger file.
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 64, 128);
        // The shadow returns this metadata only for a data source built from the same descriptor,
        // offset and length.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), 64, 128);
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Recorder recorder = new Recorder();
        new AssetMetadataTask(recorder).execute(afd);
        TrackInfo info = (TrackInfo) await(recorder, 1).get(0);
        assertEquals("Song Artist Album 1999",
                info.title + " " + info.artist + " " + info.album + " " + info.year);

        // Only artist is seeded for this URL with an empty header map, so album is expected to be
        // null.
        String url = "http://127.0.0.1:1/a.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote artist");
        recorder = new Recorder();
        new RemoteMetadataTask(recorder).execute(url);
        info = (TrackInfo) await(recorder, 1).get(0);
        assertEquals("Remote artist", info.artist);
        assertNull(info.album);
    }

    @Test
    public void unreadableFileGivesNoTags() throws Exception {
        File file = File.createTempFile("broken", ".mp3");
        // An empty file with a zero-length range; the retriever is set to throw for it, and the
        // task is expected to report null.
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(), 0, 0),
                new IllegalArgumentException("not audio"));
        Recorder recorder = new Recorder();
        new AssetMetadataTask(recorder).execute(afd);
        assertNull(await(recorder, 1).get(0));
    }
}
