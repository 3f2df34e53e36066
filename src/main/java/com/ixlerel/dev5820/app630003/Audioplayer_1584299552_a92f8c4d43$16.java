/*
 * Listener that ties one audio item to the outer player. When stream metadata arrives, it hands
 * that metadata and the item to prepareTrackInfo. On an error it records the failing URL in
 * lastBadHtml, but only for the two listed codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584299552_a92f8c4d43$16 implements StreamMetadataTask.AudioItemListener {

    Audioplayer_1584299552_a92f8c4d43$16(final Audioplayer_1584290280_d2ddf59c88 outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
        return;
    }

    @Override
    public final void onMetadata(final StreamMetadata md) {
        this.outer.prepareTrackInfo(this.item, md);
        return;
    }

    @Override
    public final void onError(final String url, final int code) {
        // Only codes -3 and -1 update lastBadHtml. Any other code is ignored.
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
            // Only the most recent failing URL is kept, because each matching error overwrites the
            // previous value.
            this.outer.lastBadHtml = url;
        }
    }

    final Audioplayer_1584290280_d2ddf59c88 outer;

    final AudioItem item;

}
