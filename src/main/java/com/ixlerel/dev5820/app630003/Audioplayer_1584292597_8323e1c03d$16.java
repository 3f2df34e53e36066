/*
 * Listener tied to one AudioItem: it forwards stream metadata to the owner's updateStreamMetadata,
 * and stores the HTML of failed lookups in owner.lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292597_8323e1c03d$16 implements StreamService.PlaylistListener {
	final Audioplayer_1584292597_8323e1c03d owner;

	final AudioItem item;

	Audioplayer_1584292597_8323e1c03d$16(Audioplayer_1584292597_8323e1c03d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		owner.updateStreamMetadata(item, metadata);
	}

	@Override
	public final void onStatus(String html, int items) {
		// Only ERROR_NOT_SERVER and ERROR_BAD_PAGE store the HTML; any other value of items leaves
		// lastBadHtml unchanged.
		if (items == StreamMetadataTask.ERROR_NOT_SERVER || items == StreamMetadataTask.ERROR_BAD_PAGE)
			owner.lastBadHtml = html;
	}
}
