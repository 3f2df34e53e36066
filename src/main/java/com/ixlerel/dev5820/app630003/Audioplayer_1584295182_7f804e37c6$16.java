/*
 * Listener bound to one AudioItem. Stream metadata goes to the owner's showTrackInfo for that
 * item, and for the two StreamMetadataTask page errors the string it is given is kept in the
 * owner's lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295182_7f804e37c6$16 implements ArtworkLoadTask.AudioItemListener {
	final AudioItem item;
	final Audioplayer_1584295182_7f804e37c6 owner;
	Audioplayer_1584295182_7f804e37c6$16(final Audioplayer_1584295182_7f804e37c6 audioplayer_1584295182_7f804e37c, final AudioItem audioItem) {
		super();
		owner = audioplayer_1584295182_7f804e37c;
		item = audioItem;
	}

		@Override
		public final void onStreamMetadata(final StreamMetadata streamMetadata) {

			owner.showTrackInfo(item, streamMetadata);
		}

	@Override
	public final void onError(final String string, final int n) {

		if (n == StreamMetadataTask.ERROR_NOT_SERVER || n == StreamMetadataTask.ERROR_BAD_PAGE)
		{
			owner.lastBadHtml = string;
		}
	}
}
