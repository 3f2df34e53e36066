/*
 * Listens for stream metadata on behalf of one audio item and hands any metadata to the owner's
 * prepareTrackInfo together with that item. On error, the description is kept in owner.lastBadHtml
 * only for the hints ERROR_NOT_SERVER and ERROR_BAD_PAGE; other hints are ignored.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$16 implements
		StreamMetadataTask.AudioItemListener {

	final Audioplayer_1584290280_d2ddf59c88 owner;
	final AudioItem item;

	Audioplayer_1584292430_e0df5ae40b$16(Audioplayer_1584290280_d2ddf59c88 owner,
			final AudioItem argItem) {
		this.owner = owner;
		this.item = argItem;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		owner.prepareTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String description, int hint) {
		if (hint == StreamMetadataTask.ERROR_NOT_SERVER
				|| hint == StreamMetadataTask.ERROR_BAD_PAGE) {
			owner.lastBadHtml = description;
		}
	}
}
