/*
 * Routes stream-metadata results for one AudioItem back to the outer activity. Data goes to
 * applyMetadata, and errors may record the failing track id.
 */
package com.ixlerel.dev5820.app630003;

final class TrackLoadCallback implements StreamMetadataLoader.AudioItemListener {
    private final Audioplayer_1584293381_e552d61e38 outer;
    
    private final AudioItem item;
    
    TrackLoadCallback(Audioplayer_1584293381_e552d61e38 o, AudioItem i) {
        outer = o;
        item = i;
    }
    
    @Override
    public final void onTrackData(StreamMetadata m) {
        Audioplayer_1584293381_e552d61e38.applyMetadata(outer, item, m);
    }

    @Override
    public final void onTrackError(String trackId, int errorCode) {
        switch (errorCode) {
        case StreamMetadataTask.ERROR_NOT_SERVER:
        case StreamMetadataTask.ERROR_BAD_PAGE:
            // Both codes fall through to an empty default, so any other error code leaves
            // failedTrackId unchanged.
            outer.failedTrackId = trackId;
        default:
        }
    }
}
