/*
 * Fallback that opens dialog 2 with only the item's title and path and blank other fields; unlike
 * the listener in $17, it resets the dialog before updating the views.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297865_c0359c2c67$18 implements Runnable {

	Audioplayer_1584297865_c0359c2c67$18(Audioplayer_1584297865_c0359c2c67 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.cancelTrackInfoRetrieval();
		activity.resetTrackInfoDialog();
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = audioItem.path;
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	private final Audioplayer_1584297865_c0359c2c67 activity;
	private final AudioItem audioItem;
}
