/*
 * Fills the owner's track fields without fetched info. It keeps only the item's title and artwork,
 * blanks artist, album, genre and comment, then updates the views, marks the track info present
 * and opens dialog 2 after closing dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class TrackInfoResetTask implements Runnable {

	final Audioplayer_1584294804_cfbd8264ab owner;
	final AudioItem item;

	TrackInfoResetTask(Audioplayer_1584294804_cfbd8264ab owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Unlike Audioplayer_1584294804_cfbd8264ab$17, this runs refreshTrackUi before the fields are filled and
		// before hasTrackInfo is set.
		owner.removeDialog(3);
		Audioplayer_1584294804_cfbd8264ab.clearTrackState(owner);
		Audioplayer_1584294804_cfbd8264ab.refreshTrackUi(owner);
		owner.title = item.title;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.comment = "";
		owner.artworkUrl = item.artworkUrl;
		Audioplayer_1584294804_cfbd8264ab.updateTrackViews(owner);
		owner.hasTrackInfo = true;
		owner.showDialog(2);
	}

}
