/*
 * Receives track info for an item and fills the outer activity's info fields, then sets
 * showTrackInfo and shows dialog 2 after removing dialog 3. The artist, album and genre come from
 * the info when it is present, otherwise they are blanked.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295660_2cadeff155$17 implements TrackInfoListener {

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		Audioplayer_1584295660_2cadeff155.access$5300(this.outer);
		this.outer.infoTitle = this.item.title;
		if (info != null) {
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
			this.outer.infoGenre = info.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}

		// The comment is always cleared; the title and description always come from the item,
		// never from the info.
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1584295660_2cadeff155.access$5100(this.outer);
		this.outer.showTrackInfo = true;
		Audioplayer_1584295660_2cadeff155.access$5500(this.outer);
		this.outer.showDialog(2);
	}
	
	Audioplayer_1584295660_2cadeff155$17(Audioplayer_1584295660_2cadeff155 activity, AudioItem item) {
		this.outer = activity;

		this.item = item;
	}

	final Audioplayer_1584295660_2cadeff155 outer;

	final AudioItem item;
}
