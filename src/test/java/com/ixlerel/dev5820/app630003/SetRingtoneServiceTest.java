/*
 * Exercises SetRingtoneService under Robolectric against a loopback HTTP server that serves a
 * short byte payload, and records which local broadcasts come back. setUp starts the server and
 * registers a receiver that appends each broadcast's action to replies. run builds the service's
 * intent, calls onHandleIntent directly on the test thread, then drains the main looper so the
 * queued broadcasts reach the receiver. Each test then checks replies together with the content
 * resolver and RingtoneManager state.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The exact bytes /tone.wav serves; the first test reads the new ringtone back and compares it
     * byte for byte with this array.
     */
    private static final byte[] TONE = {'R', 'I', 'F', 'F', 1, 2, 3, 4};

    private HttpServer server;
    /**
     * Action names in delivery order, kept across every run call within one test, so the second
     * test expects three entries.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which the tests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.wav", exchange -> {
            // A fixed content length equal to the payload, so the client can read a complete body.
            exchange.sendResponseHeaders(200, TONE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TONE);
            }
        });
        server.createContext("/broken.wav", exchange -> {
            // Chunked, and cut off after the first chunk.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(TONE);
            exchange.getResponseBody().flush();
            // The exception stops the handler before the chunked body is closed, so the
            // terminating chunk is never written.
            throw new IOException("cut off");
        });
        server.start();
        // One filter listens for both success and error broadcasts, so a single list shows which
        // outcome each run produced.
        IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
        filter.addAction(SetRingtoneService.ERROR);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        replies.add(intent.getAction());
                    }
                }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void run(AudioItem item, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "music")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // setupService creates the service and runs its onCreate; calling onHandleIntent directly
        // makes the download happen synchronously here.
        SetRingtoneService service = Robolectric.setupService(SetRingtoneService.class);
        service.onHandleIntent(intent);
        // LocalBroadcastManager delivers through the main looper, so replies stays empty until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteTrackBecomesTheDefaultRingtone() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav";
        run(new AudioItem(url, "Tone", "", AudioItem.Type.REMOTE_FILE), RingtoneManager.TYPE_RINGTONE);

        // Exactly one success broadcast and no error.
        assertEquals(List.of(SetRingtoneService.RINGTONE_SET), replies);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE);
        System.out.println("Default ringtone: " + ringtone);
        // Reading the default ringtone through the content resolver proves the stored sound holds
        // exactly the served bytes.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(TONE, in.readAllBytes());
        }
    }

    @Test
    public void liveStreamMissingOrBrokenTrackGivesErrorAndLeavesNoSound() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A live stream is expected to fail even though its URL serves the valid tone.
        run(new AudioItem(url + "tone.wav", "Radio", "", AudioItem.Type.LIVE_STREAM), RingtoneManager.TYPE_ALARM);
        // No server context covers /missing.wav, so the server answers 404.
        run(new AudioItem(url + "missing.wav", "Gone", "", AudioItem.Type.REMOTE_FILE), RingtoneManager.TYPE_ALARM);
        run(new AudioItem(url + "broken.wav", "Cut", "", AudioItem.Type.REMOTE_FILE), RingtoneManager.TYPE_ALARM);

        assertEquals(List.of(SetRingtoneService.ERROR, SetRingtoneService.ERROR, SetRingtoneService.ERROR), replies);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The broken track's sound was added, then taken out again.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(1, resolver.getDeletedUris().size());
        // Null means none of the three runs set a default alarm sound.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_ALARM));
    }
}
