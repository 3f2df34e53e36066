/*
 * Opens the track-info dialog for one AudioItem using only its title and description. It closes
 * dialog 3, stops polling, blanks the artist, album, year and Shoutcast fields, and shows dialog
 * 2.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoFallback implements Runnable {
	final Audioplayer_1584292597_8323e1c03d owner;
	final AudioItem item;

	TrackInfoFallback(Audioplayer_1584292597_8323e1c03d owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.stopPollingMetadata();
		// Here setMetadataSpan runs before the trackInfo fields are assigned, whereas
		// Audioplayer_1584292597_8323e1c03d$17 calls it after.
		owner.setMetadataSpan();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.setTrackInfoRepeatListeners();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
