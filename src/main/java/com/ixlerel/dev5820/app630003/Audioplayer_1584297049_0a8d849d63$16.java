/*
 * Passes track metadata received for one audio item to the player through access$3300. On failure
 * it keeps the returned HTML in the player's lastBadHtml only for the ERROR_NOT_SERVER and
 * ERROR_BAD_PAGE codes and ignores other codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297049_0a8d849d63$16 implements TrackMetadataTask.PlaylistListener {

	// instance fields
	final Audioplayer_1584297049_0a8d849d63 audioplayer;
	final AudioItem item;
	
    Audioplayer_1584297049_0a8d849d63$16(Audioplayer_1584297049_0a8d849d63 ap, AudioItem audioItem) {
        this.audioplayer = ap;
        this.item = audioItem;
    }
	
	@Override
	public final void onMetadataReceived(TrackMetadata trackMetadata) {
		Audioplayer_1584297049_0a8d849d63.access$3300(this.audioplayer, this.item, trackMetadata);
	}

	@Override
	public final void onFailure(String html, int errorCode) {
		if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) {
			this.audioplayer.lastBadHtml = html;
		}
	}
}
