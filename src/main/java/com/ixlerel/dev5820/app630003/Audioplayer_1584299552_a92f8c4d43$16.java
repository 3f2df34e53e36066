package com.ixlerel.dev5820.app630003;

/**
 * This forwards stream metadata for the item captured at construction to the outer activity.
 */
final class Audioplayer_1584299552_a92f8c4d43$16 implements StreamMetadataReader.PlaylistListener {

    Audioplayer_1584299552_a92f8c4d43$16(final Audioplayer_1584299552_a92f8c4d43 outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.val$item = item;
        return;
    }

    @Override
    public final void onMetadata(final StreamMetadata md) {
        this.outer.onStreamMetadata(this.val$item, md);
        return;
    }

    @Override
    public final void onTrackInfo(final String trackInfo, final int trackIdx) {
        // Only indices -3 and -1 update trackInfoText. Track info for any other index is ignored.
        if (trackIdx == -3 || trackIdx == -1) {
            this.outer.trackInfoText = trackInfo;
        }
    }

    final Audioplayer_1584299552_a92f8c4d43 outer;

    final AudioItem val$item;

}
