/*
 * Handles track info for one audio item: it closes dialog 3 and stops its auto-kill timer, fills
 * the player's track info fields, refreshes the view and shows dialog 2. A null TrackInfo leaves
 * artist, album and year empty rather than null.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584292785_8be8af2c3e$17 implements TrackInfoListener {
	final Audioplayer_1584292785_8be8af2c3e outer;
    final AudioItem item;

    Audioplayer_1584292785_8be8af2c3e$17(final Audioplayer_1584292785_8be8af2c3e outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

	@Override
    public final void onTrackInfo(final TrackInfo ti) {
		outer.removeDialog(3);
		outer.stopTrackInfoDialogAutoKill();

        // The title and description always come from the item; only artist, album and year come
        // from the lookup.
        outer.trackInfoTitle = item.title;
        if (ti != null) {
            outer.trackInfoArtist = ti.artist;
            outer.trackInfoAlbum = ti.album;
            outer.trackInfoYear = ti.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The Shoutcast field is cleared in every case, so no stale stream text shows with this
        // item.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
        // The flag is set before showDialog so code reacting to dialog 2 sees track info as
        // showing.
        outer.showingTrackInfo = true;
		outer.stopTracksInfoDialogManualKill();
        outer.showDialog(2);
	}
}
