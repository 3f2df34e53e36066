/*
 * Shows track info without fetched tags. It removes dialog 3, shows only the item's title and
 * location with every other field blank, and then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$18 implements Runnable {

	final Audioplayer_1584292430_e0df5ae40b owner;
	final AudioItem item;

	Audioplayer_1584292430_e0df5ae40b$18(Audioplayer_1584292430_e0df5ae40b owner,
			final AudioItem argItem) {
		this.owner = owner;
		this.item = argItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1584292430_e0df5ae40b.access$5300(owner);
		// Here access$5500 runs before the fields are filled, whereas the track-info callback
		// calls it after.
		Audioplayer_1584292430_e0df5ae40b.access$5500(owner);

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoLocation = item.location;

		Audioplayer_1584292430_e0df5ae40b.access$5100(owner);

		owner.showingTrackInfo = true;

		owner.showDialog(2);
	}
}
