/*
 * Shows dialog 2 for one audio item with only its title and description, after closing dialog 3
 * and stopping both kill timers; artist, album, year and Shoutcast fields are cleared so no values
 * from an earlier track remain.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292785_8be8af2c3e$18 implements Runnable {
	final Audioplayer_1584292785_8be8af2c3e outer;
    final AudioItem item;

    Audioplayer_1584292785_8be8af2c3e$18(final Audioplayer_1584292785_8be8af2c3e outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

	@Override
    public final void run() {
		outer.removeDialog(3);
		outer.stopTrackInfoDialogAutoKill();
		outer.stopTracksInfoDialogManualKill();
        outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
        outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
