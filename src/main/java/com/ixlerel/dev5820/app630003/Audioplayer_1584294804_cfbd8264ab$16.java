package com.ixlerel.dev5820.app630003;

/**
 * Passes the stream metadata of an item on to the player and remembers the URL
 * of a failed request.
 */
final class Audioplayer_1584294804_cfbd8264ab$16 implements StreamMetadataTask.AudioItemListener {

	final Audioplayer_1584290280_d2ddf59c88 owner;
	final AudioItem item;

	Audioplayer_1584294804_cfbd8264ab$16(Audioplayer_1584290280_d2ddf59c88 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		owner.prepareTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only error codes -3 and -1 record the URL. Any other code leaves lastBadHtml unchanged.
		if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
			owner.lastBadHtml = url;
		}
	}

}
