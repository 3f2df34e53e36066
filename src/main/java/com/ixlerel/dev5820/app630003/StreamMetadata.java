package com.ixlerel.dev5820.app630003;

/**
 * The status of a live stream as its SHOUTcast server reports it on the 7.html page. The screens
 * show it in the track-info dialog; empty() stands for no status and is recognised by identity.
 */
final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    /** Non-zero while a source is connected to the server, that is, the stream is on air. */
    final int status;
    final int currentListeners;
    final int uniqueListeners;
    final int peakListeners;
    final int maxListeners;
    /** In kbit/s. */
    final int bitrate;
    private final String title;

    StreamMetadata(int status, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String title) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.title = title;
    }

    /** The song now playing; "" when the server names none, never null. */
    String getTitle() {
        return title;
    }

    /** The one instance that stands for no stream status. */
    static StreamMetadata empty() {
        return EMPTY;
    }
}
