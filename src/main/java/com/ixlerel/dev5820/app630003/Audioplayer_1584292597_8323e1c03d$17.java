/*
 * Handles a track-info result for one AudioItem: it closes dialog 3, stops metadata polling, fills
 * the owner's trackInfo fields and then opens dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292597_8323e1c03d$17 implements TrackInfoListener {

	final Audioplayer_1584292597_8323e1c03d owner;

	final AudioItem item;

	Audioplayer_1584292597_8323e1c03d$17(Audioplayer_1584292597_8323e1c03d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.stopPollingMetadata();
		owner.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year blank and only the
		// item's title and description set.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.setTrackInfoRepeatListeners();
		owner.showingTrackInfo = true;
		// The span is set after the fields are filled, just before the dialog is shown.
		owner.setMetadataSpan();
		owner.showDialog(2);
	}
}
