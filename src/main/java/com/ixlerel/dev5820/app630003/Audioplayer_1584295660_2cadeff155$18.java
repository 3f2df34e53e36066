/*
 * Runnable that shows the track-info dialog 2 for an item with no lookup result: it removes dialog
 * 3, calls access$5300 and access$5500, sets the title and description from the item, blanks the
 * other info fields and sets showTrackInfo.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295660_2cadeff155$18 implements Runnable {

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1584295660_2cadeff155.access$5300(this.outer);
		Audioplayer_1584295660_2cadeff155.access$5500(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1584295660_2cadeff155.access$5100(this.outer);
		this.outer.showTrackInfo = true;
		this.outer.showDialog(2);
	}
	
	Audioplayer_1584295660_2cadeff155$18(Audioplayer_1584295660_2cadeff155 activity, AudioItem item) {
		this.outer = activity;

		this.item = item;
	}

	final Audioplayer_1584295660_2cadeff155 outer;

	final AudioItem item;
}
