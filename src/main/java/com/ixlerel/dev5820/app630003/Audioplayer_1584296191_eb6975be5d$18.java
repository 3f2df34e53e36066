package com.ixlerel.dev5820.app630003;

 /**
  * Shows the track info dialog for an item using only its title and path, with every other field
  * blank, after closing dialog 3.
  */
 final class Audioplayer_1584296191_eb6975be5d$18 implements Runnable {
     Audioplayer_1584296191_eb6975be5d$18(Audioplayer_1584296191_eb6975be5d activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    final Audioplayer_1584296191_eb6975be5d outer;
    final AudioItem item;
    
	@Override
	public final void run() {
		// Dialog 3: getting track info, dialog 2: track info
		outer.removeDialog(3);
		Audioplayer_1584296191_eb6975be5d.access$5300(outer);
		// Unlike the track info callback, this accessor runs before the fields are filled, not
		// after.
		Audioplayer_1584296191_eb6975be5d.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1584296191_eb6975be5d.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	
}
