package com.ixlerel.dev5820.app630003;

/**
 * Passes the stream metadata of an item on to the player and remembers the URL
 * of a failed request.
 */
final class ArtworkListener implements StreamMetadataLoader.AudioItemListener {

	final Audioplayer_1584294804_cfbd8264ab owner;
	final AudioItem item;

	ArtworkListener(Audioplayer_1584294804_cfbd8264ab owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1584294804_cfbd8264ab.applyMetadata(owner, item, metadata);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only error codes -3 and -1 record the URL. Any other code leaves artworkError unchanged.
		if (errorCode == -3 || errorCode == -1) {
			owner.artworkError = url;
		}
	}

}
