/*
 * Forwards stream metadata for one captured AudioItem to the activity's prepareTrackInfo; on
 * failure it keeps the URL in the activity's lastBadHtml for two error codes and ignores all
 * others.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296031_1ebdbac405$16 implements StreamMetadataTask.AudioItemListener {
    final Audioplayer_1584290280_d2ddf59c88 activity;
    final AudioItem audioItem;

    Audioplayer_1584296031_1ebdbac405$16(Audioplayer_1584290280_d2ddf59c88 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

        @Override
        public final void onMetadata(StreamMetadata metadata) {
            activity.prepareTrackInfo(audioItem, metadata);
        }

        @Override
        public final void onError(String url, int code) {
            // Only these failure codes keep the URL.
            if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
                // Each such error overwrites the previous URL, so only the latest is kept.
                activity.lastBadHtml = url;
            }
        }
}
