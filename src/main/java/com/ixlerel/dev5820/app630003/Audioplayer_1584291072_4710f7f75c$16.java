/*
 * Relays metadata events for one AudioItem to the owner. Loaded metadata goes to
 * owner.handleStreamMetadata with that item. An ERROR_NOT_SERVER or ERROR_BAD_PAGE status stores
 * the track id in owner.failedTrackId, and any other status is ignored.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291072_4710f7f75c$16 implements StreamMetadataLoader.AudioItemListener {
	Audioplayer_1584291072_4710f7f75c$16(final Audioplayer_1584291072_4710f7f75c owner,
	 final AudioItem position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public final void onMetadataLoaded(final StreamMetadata metadata){
		owner.handleStreamMetadata(this.position, metadata);
	}
	
	@Override
	public final void onStatusChanged(final String trackId, final int status){
		if (status == StreamMetadataTask.ERROR_NOT_SERVER || status == StreamMetadataTask.ERROR_BAD_PAGE){
			owner.failedTrackId = trackId;
		}
	}
	
	final Audioplayer_1584291072_4710f7f75c owner;
	final AudioItem position;
}
