/*
 * Shows the track-info dialog for one AudioItem with only its title and url, clearing artist,
 * album, year and comment, after removing dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296693_841caf6074$18 implements Runnable {
	Audioplayer_1584296693_841caf6074$18(Audioplayer_1584296693_841caf6074 activity, AudioItem audioItem) {
		audioplayer = activity;
		item = audioItem;
	}

	final Audioplayer_1584296693_841caf6074 audioplayer;

	final AudioItem item;

	@Override
	public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1584296693_841caf6074.access$5300(audioplayer);
        // Unlike the listener that fills these fields from a lookup result, access$5500 runs here
        // before the fields are set.
        Audioplayer_1584296693_841caf6074.access$5500(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoComment = "";
        audioplayer.trackInfoUrl = item.url;
        Audioplayer_1584296693_841caf6074.access$5100(audioplayer);
        audioplayer.trackInfoDialogShown = true;
        audioplayer.showDialog(2);
    }
}
