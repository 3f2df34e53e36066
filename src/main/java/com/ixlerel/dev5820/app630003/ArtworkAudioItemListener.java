/*
 * Passes the result of a stream metadata lookup for one audio item back to the activity. Metadata
 * goes to prepareTrackInfo together with the item given at construction, and selected error codes
 * store the failing url in the activity's lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class ArtworkAudioItemListener implements StreamMetadataTask.AudioItemListener {
    final Audioplayer_1584290280_d2ddf59c88 activity;
    final AudioItem item;

    ArtworkAudioItemListener(Audioplayer_1584290280_d2ddf59c88 audioplayer_1584293836_aaf73c75a1, AudioItem audioItem) {
        this.activity = audioplayer_1584293836_aaf73c75a1;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        // Each listener is bound to a single item, so the metadata is always paired with the item
        // it was created for.
        this.activity.prepareTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 store the url; other codes leave lastBadHtml unchanged.
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.activity.lastBadHtml = url;
        }
    }
}
