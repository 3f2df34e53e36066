/*
 * Fills the player's trackInfo fields for one audio item and then shows dialog 2. The title and
 * description always come from the item, and the shoutcast field is always cleared. trackInfoShown
 * is set before access$5500 and showDialog(2) run.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300379_307808f960$17 implements TrackInfoListener {
	final Audioplayer_1584300379_307808f960 audioplayer;
	final AudioItem item;

	Audioplayer_1584300379_307808f960$17(Audioplayer_1584300379_307808f960 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown with the new fields.
		audioplayer.removeDialog(3);
		Audioplayer_1584300379_307808f960.access$5300(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		// When the lookup returns null, the dialog still opens, with empty strings instead of
		// nulls for artist, album and year.
		if (trackInfo != null) {
			audioplayer.trackInfoArtist = trackInfo.artist;
			audioplayer.trackInfoAlbum = trackInfo.album;
			audioplayer.trackInfoYear = trackInfo.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1584300379_307808f960.access$5100(audioplayer);
		audioplayer.trackInfoShown = true;
		Audioplayer_1584300379_307808f960.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
