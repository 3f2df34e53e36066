/*
 * Listener that shows stream metadata for one audio item in the activity's track display, and
 * keeps the error message only when the error code is -3 or -1.
 */
package com.ixlerel.dev5820.app630003;

import com.ixlerel.dev5820.app630003.StreamMetadataTask.PlaylistListener;

final class Audioplayer_1584297865_c0359c2c67$16 implements PlaylistListener {

	Audioplayer_1584297865_c0359c2c67$16(Audioplayer_1584297865_c0359c2c67 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		activity.displayTrackInfo(audioItem, metadata);
	}

	@Override
	public void onError(String errmsg, int errCode) {
		// only these error codes keep their message
		if ((errCode != -3)
				&& (errCode != -1)) {
			// For any other code, lastErrorMessage keeps its previous value.
			return;
		}

		activity.lastErrorMessage = errmsg;
	}

	private final Audioplayer_1584297865_c0359c2c67 activity;
	private final AudioItem audioItem;
}
