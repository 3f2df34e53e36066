/*
 * Fills the player's track-info fields for one AudioItem when a track info lookup finishes, then
 * removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296693_841caf6074$17 implements TrackInfoListener {
	Audioplayer_1584296693_841caf6074$17(Audioplayer_1584296693_841caf6074 activity, AudioItem audioItem) {
		audioplayer = activity;
		item = audioItem;
	}

	final Audioplayer_1584296693_841caf6074 audioplayer;

	final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo result) {
        audioplayer.removeDialog(3);
        Audioplayer_1584296693_841caf6074.access$5300(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        // A null result still shows the dialog, with the item's title and url and empty artist,
        // album and year.
        if (result != null) {
            audioplayer.trackInfoArtist = result.artist;
            audioplayer.trackInfoAlbum = result.album;
            audioplayer.trackInfoYear = result.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        // The comment is always cleared; no result field feeds it.
        audioplayer.trackInfoComment = "";
        audioplayer.trackInfoUrl = item.url;
        Audioplayer_1584296693_841caf6074.access$5100(audioplayer);
        audioplayer.trackInfoDialogShown = true;
        Audioplayer_1584296693_841caf6074.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
