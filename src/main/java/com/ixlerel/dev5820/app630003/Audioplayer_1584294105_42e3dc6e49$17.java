/*
 * Receives track info for one AudioItem, copies it into the outer's info fields, sets infoReady,
 * and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294105_42e3dc6e49$17 implements TrackInfoListener {
	final Audioplayer_1584294105_42e3dc6e49 outer;
	final AudioItem item;

	Audioplayer_1584294105_42e3dc6e49$17(Audioplayer_1584294105_42e3dc6e49 audioplayer_1584294105_42e3dc6e,
			AudioItem item) {
		outer = audioplayer_1584294105_42e3dc6e;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1584294105_42e3dc6e49.access$5300(outer);
		outer.infoTitle = item.title;
		// A null trackInfo still leads to dialog 2, with artist, album and genre blank. Title and
		// location always come from the item, and the comment is always blank.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1584294105_42e3dc6e49.access$5100(outer);
		outer.infoReady = true;
		Audioplayer_1584294105_42e3dc6e49.access$5500(outer);
		outer.showDialog(2);
	}
}
