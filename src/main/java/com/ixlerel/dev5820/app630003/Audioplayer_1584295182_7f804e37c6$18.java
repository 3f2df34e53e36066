/*
 * Runnable that shows the owner's track-info dialog for one AudioItem with only its title and
 * description, leaving artist, album, year and trackInfoShoutcast empty. It follows the same steps
 * as the track-info listener given no track info: remove dialog 3, clear, prepare, then show
 * dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295182_7f804e37c6$18 implements Runnable {
	final AudioItem item;
	final Audioplayer_1584295182_7f804e37c6 owner;
	Audioplayer_1584295182_7f804e37c6$18(final Audioplayer_1584295182_7f804e37c6 audioplayer_1584295182_7f804e37c, final AudioItem audioItem) {
		super();
		owner = audioplayer_1584295182_7f804e37c;
		item = audioItem;
	}

	@Override
	public final void run() {

		owner.removeDialog(3);
		Audioplayer_1584295182_7f804e37c6.hideTrackInfoDialog(owner);
		Audioplayer_1584295182_7f804e37c6.clearTrackInfoFields(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1584295182_7f804e37c6.prepareTrackInfoDialog(owner);
		owner.trackInfoShowing = true;
		owner.showDialog(2);
	}
}
