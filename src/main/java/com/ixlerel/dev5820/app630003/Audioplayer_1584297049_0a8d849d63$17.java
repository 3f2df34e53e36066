/*
 * Handles a track-info result for one audio item: it removes dialog 3, fills the player's
 * trackInfo fields, sets showingTrackInfo and then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297049_0a8d849d63$17 implements TrackInfoListener {

	// instance fields
	final Audioplayer_1584297049_0a8d849d63 audioplayer;
	final AudioItem item;
	
    Audioplayer_1584297049_0a8d849d63$17(Audioplayer_1584297049_0a8d849d63 ap, AudioItem audioItem) {
        this.audioplayer = ap;
        this.item = audioItem;
    }
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.audioplayer.removeDialog(3);
		Audioplayer_1584297049_0a8d849d63.access$5300(this.audioplayer);
	    this.audioplayer.trackInfoTitle = item.title;
	    // Artist, album and year come from the result when one arrived and are blanked when it is
	    // null, while title and description always come from the item and the shoutcast field is
	    // always cleared.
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
	    Audioplayer_1584297049_0a8d849d63.access$5100(this.audioplayer);
	    audioplayer.showingTrackInfo = true;
	    Audioplayer_1584297049_0a8d849d63.access$5500(this.audioplayer);
	    audioplayer.showDialog(2);
	}
}
