/*
 * Handles the result of a stream metadata request for one item. Metadata goes to the owner's
 * prepareTrackInfo with the item. An error is kept only when its code is ERROR_NOT_SERVER or
 * ERROR_BAD_PAGE, by storing the response text in the owner's lastBadHtml; other codes are
 * dropped.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293681_adc8e5cb0e$16
        implements StreamMetadataTask.AudioItemListener {
    Audioplayer_1584293681_adc8e5cb0e$16(Audioplayer_1584290280_d2ddf59c88 audioplayer_1584293681_adc8e5cb0e, AudioItem item) {
        owner = audioplayer_1584293681_adc8e5cb0e;
        this.item = item;
    }
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        owner.prepareTrackInfo(this.item, metadata);
    }
    @Override
    public final void onError(String responseString, int statusCode) {
        if ((statusCode == StreamMetadataTask.ERROR_NOT_SERVER) || (statusCode == StreamMetadataTask.ERROR_BAD_PAGE)) {
            owner.lastBadHtml = responseString;
        }

    }

    final AudioItem item;
    final Audioplayer_1584290280_d2ddf59c88 owner;
}
