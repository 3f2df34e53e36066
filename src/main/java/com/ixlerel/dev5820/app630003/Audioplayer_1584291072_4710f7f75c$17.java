/*
 * Receives track info for one AudioItem and removes dialog 3. It fills the owner's info fields
 * from the item and the track, calls updateTrackInfo, sets infoShown, and shows dialog 2 after
 * prepareInfoDialog.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584291072_4710f7f75c$17 implements TrackInfoListener {
	Audioplayer_1584291072_4710f7f75c$17(final Audioplayer_1584291072_4710f7f75c owner,
	 final AudioItem position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo track){
		// remove progress bar
		owner.removeDialog(3);
		owner.onTrackLoadFinished();

		owner.infoTitle = this.position.title;
		// A null track blanks artist, album and comment instead of leaving an earlier track's
		// values in the owner's fields.
		if (track != null) {
			owner.infoArtist = track.artist;
			owner.infoAlbum = track.album;
			owner.infoComment = track.comment;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoComment = "";
		}
		owner.infoExtra = "";
		owner.infoDescription = this.position.description;
		
		owner.updateTrackInfo();
		
		// remember the info shown
		owner.infoShown = true;
		
		// show the info dialog
		owner.prepareInfoDialog();
		owner.showDialog(2);
	}
	
	final Audioplayer_1584291072_4710f7f75c owner;
	final AudioItem position;
}
