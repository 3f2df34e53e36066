package com.ixlerel.dev5820.app630003;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches the status of a live stream from its SHOUTcast server. The page read is 7.html at the
 * root of the stream's server (scheme://host:port/7.html); its body is one line
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 *
 * On success the listener gets onMetadata with the parsed status. On failure it gets
 * onError(streamUrl, code) and then onMetadata(null), so that the dialog still opens. The codes:
 * ERROR_BAD_PAGE (-1) the page is not a status line; ERROR_IO (-2) the server could not be reached
 * or the read broke off; ERROR_NOT_SERVER (-3) the server answers with no status page, or the URL
 * is not one that such a server has; ERROR_CANCELLED (-4) the task was cancelled, reported alone
 * (with a null url when it was cancelled before it started).
 * The screens remember a stream URL that got -1 or -3 and do not ask it again.
 */
final class StreamMetadataTask extends TrackInfoTask<String, StreamMetadata> {
    static final int ERROR_BAD_PAGE = -1;
    static final int ERROR_IO = -2;
    static final int ERROR_NOT_SERVER = -3;
    static final int ERROR_CANCELLED = -4;

    /** A status line is short; a server that sends more is streaming, not answering. */
    private static final int MAX_PAGE_LENGTH = 4096;

    /** Receives the result on the main thread. */
    interface AudioItemListener {
        /** The stream's status, or null after onError. */
        void onMetadata(StreamMetadata m);

        /** The status of the stream at url could not be had; code is one of the ERROR_ codes. */
        void onError(String url, int code);
    }

    private final AudioItemListener listener;
    private volatile String url;
    private volatile int error;

    StreamMetadataTask(AudioItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        url = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // The server sends its pages only to browsers; any other client gets the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_NOT_SERVER;
                return null;
            }
            StreamMetadata metadata = parse(read(connection));
            if (metadata == null) {
                error = ERROR_BAD_PAGE;
            }
            return metadata;
        } catch (MalformedURLException e) {
            // No URL, or one with a scheme that no such server speaks.
            error = ERROR_NOT_SERVER;
            return null;
        } catch (IOException e) {
            error = ERROR_IO;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (metadata == null) {
            listener.onError(url, error);
        }
        listener.onMetadata(metadata);
    }

    @Override
    protected void onCancelled(StreamMetadata metadata) {
        listener.onError(url, ERROR_CANCELLED);
    }

    /** Reads at most MAX_PAGE_LENGTH characters of the page. */
    private static String read(HttpURLConnection connection) throws IOException {
        // The server passes song titles on as the source sent them, mostly in Latin-1.
        Reader reader = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
        try {
            StringBuilder page = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            while (page.length() < MAX_PAGE_LENGTH && (n = reader.read(buffer)) != -1) {
                page.append(buffer, 0, n);
            }
            return page.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Parses the status line, taken from inside the body tag when there is one. It is split into
     * at most 7 parts, as the song title may itself hold commas. Returns null unless the first six
     * parts are numbers.
     */
    private static StreamMetadata parse(String page) {
        String line = page;
        String lower = page.toLowerCase(Locale.US);
        int body = lower.indexOf("<body>");
        if (body >= 0) {
            int end = lower.indexOf("</body>", body);
            line = page.substring(body + "<body>".length(), end >= 0 ? end : page.length());
        }
        String[] parts = line.trim().split(",", 7);
        if (parts.length != 7) {
            return null;
        }
        try {
            int current = Integer.parseInt(parts[0].trim());
            int status = Integer.parseInt(parts[1].trim());
            int peak = Integer.parseInt(parts[2].trim());
            int max = Integer.parseInt(parts[3].trim());
            int unique = Integer.parseInt(parts[4].trim());
            int bitrate = Integer.parseInt(parts[5].trim());
            return new StreamMetadata(status, current, unique, peak, max, bitrate, parts[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
