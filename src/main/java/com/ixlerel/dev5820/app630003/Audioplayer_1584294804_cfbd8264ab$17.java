/*
 * Handles fetched track info for an item. It closes dialog 3, clears the owner's old track state,
 * sets the title and artwork from the item, and takes artist, album and genre from the info, or
 * blanks them when the info is null. It then updates the views, marks the info present, refreshes
 * and opens dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294804_cfbd8264ab$17 implements TrackInfoListener {

	final Audioplayer_1584294804_cfbd8264ab owner;
	final AudioItem item;

	Audioplayer_1584294804_cfbd8264ab$17(Audioplayer_1584294804_cfbd8264ab owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1584294804_cfbd8264ab.clearTrackState(owner);
		owner.title = item.title;
		if (info != null) {
			owner.artist = info.artist;
			owner.album = info.album;
			owner.genre = info.genre;
		} else {
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}
		// No comment is ever taken from the info, so this field is always blanked.
		owner.comment = "";
		owner.artworkUrl = item.artworkUrl;
		Audioplayer_1584294804_cfbd8264ab.updateTrackViews(owner);
		owner.hasTrackInfo = true;
		Audioplayer_1584294804_cfbd8264ab.refreshTrackUi(owner);
		owner.showDialog(2);
	}

}
