/*
 * When track info arrives, closes dialog 3, stops the retrieval, fills the activity's info fields
 * from the item and the result, and then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297865_c0359c2c67$17 implements TrackInfoListener {

	Audioplayer_1584297865_c0359c2c67$17(Audioplayer_1584297865_c0359c2c67 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onTrackInfoRetrieved(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.cancelTrackInfoRetrieval();
		activity.infoTitle = audioItem.title;

		// A null result blanks artist, album and genre so values from an earlier track do not stay
		// on screen.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}

		activity.infoComment = "";
		activity.infoPath = audioItem.path;
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		// The flag is set and the dialog reset before showDialog, so the dialog opens in its fresh
		// state.
		activity.resetTrackInfoDialog();
		activity.showDialog(2);
	}

	private final Audioplayer_1584297865_c0359c2c67 activity;
	private final AudioItem audioItem;
}
