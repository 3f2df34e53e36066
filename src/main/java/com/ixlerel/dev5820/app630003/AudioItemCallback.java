package com.ixlerel.dev5820.app630003;

final class AudioItemCallback implements ArtworkLoadTask.AudioItemListener {
	
	final Audioplayer_1584293247_c325e16534 outer;
	final AudioItem item;
	AudioItemCallback(Audioplayer_1584293247_c325e16534 audioplayer, AudioItem audioitem) {
	    outer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata streammetadata) {
		outer.handleStreamMetadata(item, streammetadata);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
	    // Only codes -3 and -1 keep the message in streamErrorMessage; every other code is
	    // ignored.
	    switch (errorCode) {
		default:
			break;
	
		case -3:
		case -1:
			outer.streamErrorMessage = errorMessage;
			break;
		}
	}

}
