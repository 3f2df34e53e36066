/*
 * Downloads one requested URL to a file at a time on the IntentService worker thread and reports
 * DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED through local broadcasts, each carrying
 * the request's extras. A CANCEL request is handled at once in onStartCommand on the main thread,
 * not queued behind the running download. The two threads share the volatile fields: fromUri and
 * timestamp identify the running request, and the cancelled flags on the service and on its
 * ProgressTracker stop the transfer. downloadFile resolves the target file, holds a Wi-Fi lock and
 * passes a ProgressTracker to DownloadManager.download, whose callbacks give size, chunk size and
 * progress.
 */
package com.ixlerel.dev5820.app630003;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} that downloads a file on a background thread and
 * reports its state and progress through local broadcasts.
 */
public class FileDownloader extends IntentService {

    /**
     * Set by onHandleIntent on the worker thread and read by onStartCommand on the main thread to
     * decide whether a CANCEL targets this request, hence volatile.
     */
    private volatile long timestamp;
    private volatile String fromUri;
    /**
     * Read after downloadFile returns to choose CANCELLED over DOWNLOADED; set by a matching
     * CANCEL or by onDestroy.
     */
    private volatile boolean cancelled;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced for each download; setting its own cancelled flag makes its next onProgress call
     * return true.
     */
    volatile ProgressTracker progressTracker;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this, so it must be set here before any request is
        // handled.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Raises both flags so a download still running on the worker thread is told to stop at
        // its next progress report.
        cancelled = true;
        if (progressTracker != null) {
            progressTracker.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was acted on in onStartCommand; queued here it is no download request.
        if ("com.ixlerel.dev5820.app630003.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        // A missing TIMESTAMP gives 0, which the CANCEL matching treats as no timestamp; a missing
        // OVERWRITE defaults to true.
        fromUri = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev5820.app630003.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra("com.ixlerel.dev5820.app630003.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev5820.app630003.extra.OVERWRITE", true);

        // fromUri may itself be null here, so the ERROR broadcast can carry a null FROM_URI.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        // A null result means an IOException whose ERROR was already broadcast, so without a
        // cancel nothing further is sent.
        File output = downloadFile(
                fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent
        );

        // Checked before success, so a download that was cancelled but still returned a file
        // reports CANCELLED.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }
        if (output != null) {
            broadcastDownloaded(fromUri, output.getAbsolutePath(), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev5820.app630003.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev5820.app630003.extra.TIMESTAMP", 0);
                // Passes if either side has no timestamp, or the cancel is not older than the
                // running request: running 1000, cancel 900 fails; cancel 1000 or 1200 passes.
                boolean timestampOK = (timestamp == 0 || this.timestamp == 0) ||
                        (timestamp >= this.timestamp);
                // A CANCEL without FROM_URI stops whatever is running; one with FROM_URI must be
                // non-empty, equal the running URI and pass the timestamp check, or it is only
                // queued and then dropped.
                if (fromUri != null) {
                    if (fromUri.length() == 0 || !fromUri.equals(this.fromUri) || !timestampOK) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                }
                cancelled = true;
                if (progressTracker != null) {
                    progressTracker.cancelled = true;
                }
                // Reports the running download's URI, while the extras copied are those of the
                // CANCEL intent.
                broadcastCancelled(this.fromUri, intent);
                // Called without a start id, so the service ends even if other requests are
                // queued.
                stopSelf();
            }
        }

        // CANCEL intents are queued too, which is why onHandleIntent drops them first.
        return super.onStartCommand(intent, flags, startId);
    }

    private File downloadFile(
            String from, String to, String acceptHeader,
            Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {

        if (from == null || to == null) {
            return null;
        }

        //get file name
        File outputFile = new File(to);
        // A target that is an existing directory gets a file name guessed from the URL; the
        // IllegalArgumentException is not caught by the IOException handler below.
        if (outputFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(from, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            outputFile = new File(outputFile, fileName);
        }

        // An existing file is returned untouched, so the caller sends DOWNLOADED with no
        // DOWNLOADING or PROGRESS before it.
        if (!overwrite && outputFile.exists()) {
            return outputFile;
        }

        WifiManager wm = (WifiManager) getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // A full Wi-Fi lock keeps the radio active during the transfer; with reference counting
        // off, one release frees it however often it was acquired.
        WifiManager.WifiLock wifiLock = wm.createWifiLock(
                WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader"
        );
        try {
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                // Where acquire is unsupported the download still goes ahead without the lock.
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String absolutePath = outputFile.getAbsolutePath();
            broadcastDownloading(from, absolutePath, intent);

            // Stored in the field before the transfer starts so a CANCEL can reach it; the copied
            // intent lets progress broadcasts carry the request extras.
            progressTracker = new ProgressTracker(from, new Intent(intent));
            DownloadManager.download(
                    from, outputFile, acceptHeader, unacceptableMimeTypes, progressTracker
            );

            return outputFile;

        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(from, e.getMessage(), intent);

        } finally {
            // Runs on success, on IOException and on any other exception, but only once the lock
            // was created.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    private void broadcastDownloading(String fromUri, String toPath, Intent requestIntent) {
        // Request extras go in first so FROM_URI and TO_PATH below overwrite any request values;
        // receivers can still match the broadcast to their request.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            localIntent.putExtras(requestIntent.getExtras());
        }
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TO_PATH", toPath);

        // Broadcasts the Intent to receivers in this app.
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent requestIntent) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            localIntent.putExtras(requestIntent.getExtras());
        }
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TO_PATH", toPath);

        // Broadcasts the Intent to receivers in this app.
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent requestIntent) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            localIntent.putExtras(requestIntent.getExtras());
        }
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.ERROR_MESSAGE", errorMessage);

        // Broadcasts the Intent to receivers in this app.
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastCancelled(String fromUri, Intent requestIntent) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            // Copies the extras of whichever intent is passed in, the original request or a
            // CANCEL.
            localIntent.putExtras(requestIntent);
        }
        localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", fromUri);

        // Broadcasts the Intent to receivers in this app.
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Turns DownloadManager's callbacks into PROGRESS broadcasts and hands the cancel flag back to
     * the transfer.
     */
    final class ProgressTracker implements DownloadManager.ProgressCallback {

        private String fromUri;
        private Intent requestIntent;
        private long totalBytes;
        volatile boolean cancelled;

        ProgressTracker(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public boolean onProgress(long progress) {
            if (!cancelled) {
                broadcastProgress(fromUri, progress, totalBytes, requestIntent);
            }
            return cancelled;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            // Stays 0 until called, so earlier PROGRESS broadcasts report a total of 0.
            this.totalBytes = totalBytes;
        }

        // 5% of the total size, but at least 2 MiB.
        @Override
        public int getChunkSize() {
            // 100 MiB total gives 5 MiB; 10 MiB gives 0.5 MiB, raised to 2 MiB; a total of 0 gives
            // 2 MiB. The double-to-int cast clamps at Integer.MAX_VALUE for huge totals.
            return Math.max((int) (totalBytes * 0.05), 2097152);
        }

        private void broadcastProgress(String fromUri, long progress,
                                       long totalBytes, Intent requestIntent) {
            Intent localIntent = new Intent();
            localIntent.setAction("com.ixlerel.dev5820.app630003.FileDownloader.broadcast.PROGRESS");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (requestIntent != null) {
                localIntent.putExtras(requestIntent.getExtras());
            }
            localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.FROM_URI", fromUri);
            localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.PROGRESS_BYTES", progress);
            localIntent.putExtra("com.ixlerel.dev5820.app630003.extra.TOTAL_BYTES", totalBytes);

            // Broadcasts the Intent to receivers in this app.
            localBroadcastManager.sendBroadcast(localIntent);
        }

    }
}
