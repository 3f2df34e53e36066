/*
 * Receives the result of a stream-metadata lookup for one AudioItem. Metadata is passed with the
 * item to the owner's prepareTrackInfo, and two error codes leave their string on the owner.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290627_e5a4d58a69$16 implements StreamMetadataTask.AudioItemListener
{
    final Audioplayer_1584290280_d2ddf59c88 owner;
    final AudioItem item;

    Audioplayer_1584290627_e5a4d58a69$16(final Audioplayer_1584290280_d2ddf59c88 owner, final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final StreamMetadata streamMetadata) {
        this.owner.prepareTrackInfo(this.item, streamMetadata);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only these two error codes store s; any other error is ignored.
        if (n == StreamMetadataTask.ERROR_NOT_SERVER || n == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.owner.lastBadHtml = s;
        }
    }
}
