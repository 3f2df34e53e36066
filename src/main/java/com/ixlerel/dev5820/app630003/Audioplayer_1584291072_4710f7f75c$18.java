package com.ixlerel.dev5820.app630003;

/**
 * Shows the info dialog without track info.
 */
final class Audioplayer_1584291072_4710f7f75c$18 implements Runnable {
	Audioplayer_1584291072_4710f7f75c$18(final Audioplayer_1584291072_4710f7f75c this$0,
	 final AudioItem position) {
		this.this$0 = this$0;
		this.val$position = position;
	}
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.onTrackLoadFinished();
		// Unlike the TrackInfo listener, prepareInfoDialog runs here before the info fields are
		// set.
		this$0.prepareInfoDialog();

		this$0.infoTitle = val$position.title;
		// These fields are cleared so that values from an earlier track do not remain.
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoExtra = "";
		this$0.infoDescription = val$position.description;
		this$0.updateTrackInfo();
		// remember the info shown
		this$0.infoShown = true;
		this$0.showDialog(2);
	}
	
	final Audioplayer_1584291072_4710f7f75c this$0;
	final AudioItem val$position;
}
