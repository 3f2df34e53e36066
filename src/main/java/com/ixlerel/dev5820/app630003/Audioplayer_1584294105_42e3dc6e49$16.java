/*
 * Passes StreamResolver results for one AudioItem to the outer Audioplayer_1584294105_42e3dc6e49:
 * resolved metadata goes to access$3300 along with the item.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294105_42e3dc6e49$16 implements StreamResolver.PlaylistListener {
	final Audioplayer_1584294105_42e3dc6e49 outer;
	final AudioItem item;

	Audioplayer_1584294105_42e3dc6e49$16(Audioplayer_1584294105_42e3dc6e49 audioplayer_1584294105_42e3dc6e,
			AudioItem item) {
		outer = audioplayer_1584294105_42e3dc6e;
		this.item = item;
	}

	@Override
	public final void onResolved(StreamMetadata streamMetadata) {
		Audioplayer_1584294105_42e3dc6e49.access$3300(outer, item, streamMetadata);
	}

	@Override
	public final void onStatus(String s, int i) {
		// Only these two error codes are stored; any other status leaves lastStreamError as it
		// was.
		if (i == StreamMetadataTask.ERROR_NOT_SERVER || i == StreamMetadataTask.ERROR_BAD_PAGE)
			outer.lastStreamError = s;		
	}
}
