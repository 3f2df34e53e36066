/*
 * Receives metadata results for one audio item and hands them, together with the item, to the
 * activity.
 */
package com.ixlerel.dev5820.app630003;

 final class Audioplayer_1584296191_eb6975be5d$16 implements ArtworkLoadTask.AudioItemListener {
     Audioplayer_1584296191_eb6975be5d$16(Audioplayer_1584296191_eb6975be5d activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_1584296191_eb6975be5d outer;
    final AudioItem item;
 
	@Override
	public final void onMetadata(StreamMetadata metadataResult) {
		Audioplayer_1584296191_eb6975be5d.access$3300(outer, item, metadataResult);
	}

	@Override
	public final void onError(String errorDescription, int errorType) {
		// Only these two error types store their description in the activity; any other error is
		// ignored.
		if (errorType == StreamMetadataTask.ERROR_NOT_SERVER ||
			errorType == StreamMetadataTask.ERROR_BAD_PAGE
		) {
			outer.lastErrorDescription = errorDescription;
		}
	}
	
}
