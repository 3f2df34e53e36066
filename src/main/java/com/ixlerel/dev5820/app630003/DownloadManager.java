package com.ixlerel.dev5820.app630003;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a remote file over HTTP into a local file, reporting progress as it goes.
 */
public final class DownloadManager {
    /** Progress reports of one download. */
    public interface ProgressCallback {
        /** Bytes copied so far; returns true to cancel the download. */
        boolean onProgress(long bytes);

        /** Length of the file, or -1 when the server does not say. */
        void setTotalBytes(long totalBytes);

        /** Bytes to copy between progress reports. */
        int getChunkSize();
    }

    private DownloadManager() {
    }

    /**
     * Downloads {@code url} to {@code out}. A non-2xx reply or a content type listed in
     * {@code unacceptableMimeTypes} throws IOException. A failed or cancelled download leaves no
     * file behind.
     */
    public static void download(String url, File out, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, ProgressCallback callback)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + url);
                }
            }
            callback.setTotalBytes(connection.getContentLengthLong());

            File folder = out.getParentFile();
            if (folder != null) folder.mkdirs();
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream output = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int chunkSize = callback.getChunkSize();
                long bytes = 0;
                long reported = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    bytes += count;
                    if (bytes - reported >= chunkSize) {
                        reported = bytes;
                        if (callback.onProgress(bytes)) return;
                    }
                }
                output.flush();
                // The last report also gives the caller its last chance to cancel
                complete = !callback.onProgress(bytes);
            } finally {
                output.close();
                in.close();
                if (!complete) out.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
