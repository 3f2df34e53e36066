/*
 * Runnable that removes dialog 3 on the player, fills its track-info fields from an AudioItem and
 * then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class ShowTrackInfoTask implements Runnable {
	final Audioplayer_1584300379_307808f960 audioplayer;
	final AudioItem item;

	ShowTrackInfoTask(Audioplayer_1584300379_307808f960 audioPlayer, AudioItem item) {
		audioplayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1584300379_307808f960.access$5300(audioplayer);
		Audioplayer_1584300379_307808f960.access$5500(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		// Fields the AudioItem does not supply are blanked, so values from an earlier track are
		// not shown.
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1584300379_307808f960.access$5100(audioplayer);
		audioplayer.trackInfoShown = true;
		audioplayer.showDialog(2);
	}
}
