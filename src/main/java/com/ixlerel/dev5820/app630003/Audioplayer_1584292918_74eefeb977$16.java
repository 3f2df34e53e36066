/*
 * Handles the metadata result for one item. Metadata goes to the owner's fetchTrackInfo along with
 * that item, and for the two page-related errors the returned HTML is kept in the owner's
 * lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292918_74eefeb977$16 implements StreamMetadataTask.PlaylistListener {

    Audioplayer_1584292918_74eefeb977$16(final Audioplayer_1584292918_74eefeb977 audioplayer, final AudioItem item) {
        this.mOwner = audioplayer;
        this.mItem = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        mOwner.fetchTrackInfo(mItem, metadata);
    }

    @Override
    public final void onError(final String html, final int error) {
        // Any other error code is ignored.
        if (error == StreamMetadataTask.ERROR_NOT_SERVER || error == StreamMetadataTask.ERROR_BAD_PAGE)
            mOwner.lastBadHtml = html;
    }

    final Audioplayer_1584292918_74eefeb977 mOwner;
    final AudioItem mItem;
}
