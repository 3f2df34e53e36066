/*
 * When track info arrives, closes dialog 3, fills the activity's info fields from the item and the
 * result, and then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

 final class Audioplayer_1584296191_eb6975be5d$17 implements TrackInfoListener {
     Audioplayer_1584296191_eb6975be5d$17(Audioplayer_1584296191_eb6975be5d activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_1584296191_eb6975be5d outer;
    final AudioItem item;
    
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		// Dialog 3: getting track info, dialog 2: track info
		outer.removeDialog(3);
		Audioplayer_1584296191_eb6975be5d.access$5300(outer);
		outer.infoTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre left blank.
		if (ti != null) {
			outer.infoArtist = ti.artist; 
			outer.infoAlbum = ti.album;
			outer.infoGenre = ti.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		// The title and path always come from the item, not from the track info.
		Audioplayer_1584296191_eb6975be5d.access$5100(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1584296191_eb6975be5d.access$5500(outer);
		outer.showDialog(2);
	}

}
