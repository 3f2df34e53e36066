/*
 * Passes the results of a stream metadata request for one audio item back to the player object it
 * was created with: metadata goes to prepareTrackInfo, and the error message is kept in
 * lastBadHtml only for the not-a-server and bad-page error codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292785_8be8af2c3e$16 implements StreamMetadataTask.AudioItemListener {
	final Audioplayer_1584290280_d2ddf59c88 outer;
    final AudioItem item;

    Audioplayer_1584292785_8be8af2c3e$16(final Audioplayer_1584290280_d2ddf59c88 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

	@Override
    public final void onMetadata(StreamMetadata data) {
		outer.prepareTrackInfo(item, data);
	}

	@Override
    public final void onError(String errorMessage, int errorCode) {
        // Other error codes are ignored, leaving lastBadHtml as it was.
        if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
            outer.lastBadHtml = errorMessage;
        }
    }
}
