/*
 * Shows dialog 2 for one AudioItem with no lookup data: closes dialog 3, cancels the pending
 * request, keeps the item's title and description and blanks the other fields.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoRunnable implements Runnable {
	
	final Audioplayer_1584293247_c325e16534 outer;
	final AudioItem item;
	TrackInfoRunnable(Audioplayer_1584293247_c325e16534 audioplayer, AudioItem audioitem) {
	    outer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
	    outer.cancelTrackInfoRequest();
	    // Here the dialog is reset before the fields are filled, not after as in the lookup
	    // callback.
	    outer.resetTrackInfoDialog();
	    outer.trackInfoItemTitle = item.title;
	    outer.trackInfoArtist = "";
	    outer.trackInfoTitle = "";
	    outer.trackInfoAlbum = "";
	    outer.trackInfoExtra = "";
	    outer.trackInfoItemDescription = item.description;
	    outer.updateTrackInfo();
	    outer.trackInfoAvailable = true;
	    outer.showDialog(2);
	}

}
