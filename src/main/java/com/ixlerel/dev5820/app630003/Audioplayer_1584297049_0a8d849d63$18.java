/*
 * Fills the player's track details from the audio item alone, giving its title and description and
 * blanking artist, album, year and shoutcast, then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297049_0a8d849d63$18 implements Runnable {

	// instance fields
	final Audioplayer_1584297049_0a8d849d63 audioplayer;
	final AudioItem item;
	
    Audioplayer_1584297049_0a8d849d63$18(Audioplayer_1584297049_0a8d849d63 ap, AudioItem audioItem) {
        this.audioplayer = ap;
        this.item = audioItem;
    }
	
	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		Audioplayer_1584297049_0a8d849d63.access$5300(this.audioplayer);
	    // Unlike the track-info listener, this calls access$5500 before the fields are filled and
	    // before showingTrackInfo is set.
	    Audioplayer_1584297049_0a8d849d63.access$5500(this.audioplayer);
	    this.audioplayer.trackInfoTitle = item.title;
	    this.audioplayer.trackInfoArtist = "";
	    this.audioplayer.trackInfoAlbum = "";
	    this.audioplayer.trackInfoYear = "";
	    this.audioplayer.trackInfoShoutcast = "";
	    this.audioplayer.trackInfoDescription = item.description;
	    Audioplayer_1584297049_0a8d849d63.access$5100(this.audioplayer);
	    this.audioplayer.showingTrackInfo = true;
	    this.audioplayer.showDialog(2);
	}

}
