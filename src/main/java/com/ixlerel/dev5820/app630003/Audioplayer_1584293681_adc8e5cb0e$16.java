package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293681_adc8e5cb0e$16
        implements StreamMetadataTask.AudioItemListener {
    /**
     * Keeps the item the request was made for, and metadata is passed on together with that item.
     */
    Audioplayer_1584293681_adc8e5cb0e$16(Audioplayer_1584290280_d2ddf59c88 audioplayer_1584293681_adc8e5cb0e, AudioItem item) {
        this$0 = audioplayer_1584293681_adc8e5cb0e;
        val$item = item;
    }
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this$0.prepareTrackInfo(val$item, metadata);
    }
    @Override
    public final void onError(String responseString, int statusCode) {
        // Only codes -3 and -1 store the response body. Any other code leaves lastBadHtml as it
        // was.
        if ((statusCode == -3) || (statusCode == -1)) {
            this$0.lastBadHtml = responseString;
        }

    }

    final AudioItem val$item;
    final Audioplayer_1584290280_d2ddf59c88 this$0;
}
