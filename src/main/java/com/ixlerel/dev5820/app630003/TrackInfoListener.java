package com.ixlerel.dev5820.app630003;

/**
 * Receives the result of AssetMetadataTask or RemoteMetadataTask on the main thread.
 */
interface TrackInfoListener {
    /** Called with the file's tags, or with null when the file could not be read. */
    void onTrackInfo(TrackInfo info);
}
