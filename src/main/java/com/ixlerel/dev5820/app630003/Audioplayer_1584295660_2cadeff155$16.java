/*
 * Listener for one audio item's metadata lookup: metadata results go to the outer activity's
 * access$3300 together with the item, and only ERROR_NOT_SERVER or ERROR_BAD_PAGE messages are
 * kept in the activity's metadataMessage.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295660_2cadeff155$16 implements MetadataReader.AudioItemListener {

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1584295660_2cadeff155.access$3300(this.outer, this.item, metadata);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Messages with any other code are dropped, and an earlier stored message stays in place.
		if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
			this.outer.metadataMessage = message;
		}
	}
	
	Audioplayer_1584295660_2cadeff155$16(Audioplayer_1584295660_2cadeff155 activity, AudioItem item) {
		this.outer = activity;

		this.item = item;
	}

	final Audioplayer_1584295660_2cadeff155 outer;

	final AudioItem item;
}
