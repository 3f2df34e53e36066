/*
 * Forwards a metadata lookup's result for one AudioItem to the player: metadata goes to
 * prepareTrackInfo with that item, and page errors record their message in lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class AudioItemCallback implements StreamMetadataTask.AudioItemListener {
	
	final Audioplayer_1584290280_d2ddf59c88 outer;
	final AudioItem item;
	AudioItemCallback(Audioplayer_1584290280_d2ddf59c88 audioplayer, AudioItem audioitem) {
	    outer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onMetadata(StreamMetadata streammetadata) {
		// Uses the item captured at construction, so each callback answers for its own item.
		outer.prepareTrackInfo(item, streammetadata);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
	    // Only codes -3 and -1 keep the message in lastBadHtml; every other code is
	    // ignored.
	    switch (errorCode) {
		default:
			break;
	
		case StreamMetadataTask.ERROR_NOT_SERVER:
		case StreamMetadataTask.ERROR_BAD_PAGE:
			outer.lastBadHtml = errorMessage;
			break;
		}
	}

}
