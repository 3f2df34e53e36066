/*
 * Once track info arrives for an item, removes dialog 3 and fills the owner's trackInfo fields.
 * The title and location come from the item, and artist, album and genre come from trackInfo.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$17 implements TrackInfoListener {

	final Audioplayer_1584292430_e0df5ae40b owner;
	final AudioItem item;

	Audioplayer_1584292430_e0df5ae40b$17(Audioplayer_1584292430_e0df5ae40b owner,
			final AudioItem argItem) {
		this.owner = owner;
		this.item = argItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1584292430_e0df5ae40b.access$5300(owner);

		owner.trackInfoTitle = item.title;
		// A null trackInfo blanks artist, album and genre; the comment is always left empty. After
		// the fields are filled, the owner's helpers run, showingTrackInfo is set and dialog 2 is
		// shown.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoGenre = trackInfo.genre;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoLocation = item.location;

		Audioplayer_1584292430_e0df5ae40b.access$5100(owner);

		owner.showingTrackInfo = true;

		Audioplayer_1584292430_e0df5ae40b.access$5500(owner);

		owner.showDialog(2);
	}
}
