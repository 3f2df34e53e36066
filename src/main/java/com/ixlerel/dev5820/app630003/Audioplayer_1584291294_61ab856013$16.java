/*
 * Listener built with an activity and an audio item: stream metadata goes to the activity through
 * access$3300 together with the item, and errors are only recorded for two codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291294_61ab856013$16 implements ArtworkLoadTask.AudioItemListener {
    final Audioplayer_1584291294_61ab856013 activity;
    final AudioItem item;

    Audioplayer_1584291294_61ab856013$16(Audioplayer_1584291294_61ab856013 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1584291294_61ab856013.access$3300(this.activity, this.item, streamMetadata);
    }

    @Override
    public final void onError(String errorDetails, int errorCode) {
        // Only ERROR_NOT_SERVER and ERROR_BAD_PAGE store their details in lastStreamError; other
        // codes are dropped.
        if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.activity.lastStreamError = errorDetails;
        }
    }
}
