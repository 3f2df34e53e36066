/*
 * Listens for the outcome of a stream-metadata request for one audio item. Metadata goes to the
 * player, together with that item, through access$3300. Two error codes keep the returned HTML on
 * the player.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300379_307808f960$16 implements StreamMetadataReader.AudioItemListener {
	final Audioplayer_1584300379_307808f960 audioplayer;
	final AudioItem item;

	Audioplayer_1584300379_307808f960$16(Audioplayer_1584300379_307808f960 audioPlayer, AudioItem item) {
		audioplayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata) {
		// The stored item tells the player which track this metadata belongs to.
		Audioplayer_1584300379_307808f960.access$3300(audioplayer, item, streamMetadata);
	}

	@Override
	public final void onError(String lastBadHtml, int errorCode) {
		// Only codes -3 and -1 record the HTML; other codes leave the previous value.
		if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
			audioplayer.lastBadHtml = lastBadHtml;
		}
	}
}
