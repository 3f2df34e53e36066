package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291072_4710f7f75c$16 implements StreamMetadataLoader.AudioItemListener {
	Audioplayer_1584291072_4710f7f75c$16(final Audioplayer_1584291072_4710f7f75c this$0,
	 final AudioItem position) {
		this.this$0 = this$0;
		this.val$position = position;
	}
	
	@Override
	public final void onMetadataLoaded(final StreamMetadata metadata){
		this$0.handleStreamMetadata(val$position, metadata);
	}
	
	@Override
	public final void onStatusChanged(final String trackId, final int status){
		// Only statuses -3 and -1 record the track as failed. Other statuses leave failedTrackId
		// as it was.
		if (status == -3 || status == -1){
			this$0.failedTrackId = trackId;
		}
	}
	
	final Audioplayer_1584291072_4710f7f75c this$0;
	final AudioItem val$position;
}
