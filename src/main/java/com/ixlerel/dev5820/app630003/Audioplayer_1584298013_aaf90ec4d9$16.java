/*
 * Listener that passes stream details for one AudioItem back to its
 * Audioplayer_1584298013_aaf90ec4d9 instance and records some error messages there.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584298013_aaf90ec4d9$16 implements StreamMetadataReader.AudioItemListener {
    final Audioplayer_1584298013_aaf90ec4d9 outer;
    final AudioItem item;

    Audioplayer_1584298013_aaf90ec4d9$16(Audioplayer_1584298013_aaf90ec4d9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(StreamMetadata metadata) {
        Audioplayer_1584298013_aaf90ec4d9.access$3300(outer, item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two codes store the message in streamError; any other code leaves it
        // unchanged.
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
            outer.streamError = message;
        }
    }
}
