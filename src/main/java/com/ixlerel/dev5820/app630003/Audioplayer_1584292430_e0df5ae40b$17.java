package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292430_e0df5ae40b$17 implements TrackInfoListener {

	final Audioplayer_1584292430_e0df5ae40b this$0;
	final AudioItem val$item;

	Audioplayer_1584292430_e0df5ae40b$17(Audioplayer_1584292430_e0df5ae40b this$0,
			final AudioItem argItem) {
		this.this$0 = this$0;
		this.val$item = argItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1584292430_e0df5ae40b.access$5300(this$0);

		this$0.trackInfoTitle = val$item.title;
		// With no track info, artist, album and genre are blanked so values from an earlier track
		// never carry over.
		if (trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoGenre = trackInfo.genre;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoGenre = "";
		}
		this$0.trackInfoComment = "";
		this$0.trackInfoLocation = val$item.location;

		Audioplayer_1584292430_e0df5ae40b.access$5100(this$0);

		this$0.showingTrackInfo = true;

		// Here access$5500 runs after the fields are set; the Runnable that shows the same dialog
		// without track info calls it before.
		Audioplayer_1584292430_e0df5ae40b.access$5500(this$0);

		this$0.showDialog(2);
	}
}
