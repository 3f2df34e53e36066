/*
 * Handles a finished track-info lookup for one AudioItem: closes dialog 3, clears the pending
 * request, fills the player's track-info fields from the result or with blanks, then shows dialog
 * 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293247_c325e16534$17 implements TrackInfoListener {
	
	final Audioplayer_1584293247_c325e16534 outer;
	final AudioItem item;
	
	Audioplayer_1584293247_c325e16534$17(Audioplayer_1584293247_c325e16534 audioplayer, AudioItem audioitem) {
	    outer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(3);
	    outer.cancelTrackInfoRequest();
	    outer.trackInfoItemTitle = item.title;
	    // A null result still opens the dialog, with an empty artist, title and album.
	    if (trackinfo != null) {
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoTitle = trackinfo.title;
			outer.trackInfoAlbum = trackinfo.album;
	    } else {
	    	outer.trackInfoArtist = "";
		outer.trackInfoTitle = "";
		outer.trackInfoAlbum = "";
	    }
	    outer.trackInfoExtra = "";
	    outer.trackInfoItemDescription = item.description;
	    outer.updateTrackInfo();
	    outer.trackInfoAvailable = true;
	    outer.resetTrackInfoDialog();
	    outer.showDialog(2);
	}

}
