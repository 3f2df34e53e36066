/*
 * Shows dialog 2 for one AudioItem without track data. After it removes dialog 3 and calls
 * onTrackLoadFinished and prepareInfoDialog, it takes the title and description from the item,
 * blanks the other info fields, calls updateTrackInfo and sets infoShown.
 */
package com.ixlerel.dev5820.app630003;

/**
 * Shows the info dialog without track info.
 */
final class Audioplayer_1584291072_4710f7f75c$18 implements Runnable {
	Audioplayer_1584291072_4710f7f75c$18(final Audioplayer_1584291072_4710f7f75c owner,
	 final AudioItem position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.onTrackLoadFinished();
		owner.prepareInfoDialog();

		owner.infoTitle = this.position.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoExtra = "";
		owner.infoDescription = this.position.description;
		owner.updateTrackInfo();
		// remember the info shown
		owner.infoShown = true;
		owner.showDialog(2);
	}
	
	final Audioplayer_1584291072_4710f7f75c owner;
	final AudioItem position;
}
