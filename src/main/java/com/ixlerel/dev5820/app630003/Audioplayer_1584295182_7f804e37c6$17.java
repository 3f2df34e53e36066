/*
 * Fills the owner's track-info fields for one AudioItem and shows dialog 2 once track info
 * arrives. Dialog 3 is removed and the old fields are cleared first. Title and description come
 * from the item, and artist, album and year come from trackInfo, or are empty strings when it is
 * null; trackInfoShoutcast is always emptied.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295182_7f804e37c6$17 implements TrackInfoListener {
	final AudioItem item;
	final Audioplayer_1584295182_7f804e37c6 owner;
	Audioplayer_1584295182_7f804e37c6$17(final Audioplayer_1584295182_7f804e37c6 audioplayer_1584295182_7f804e37c, final AudioItem audioItem) {
		super();
		owner = audioplayer_1584295182_7f804e37c;
		item = audioItem;
	}

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {

			owner.removeDialog(3);
			Audioplayer_1584295182_7f804e37c6.hideTrackInfoDialog(owner);
			Audioplayer_1584295182_7f804e37c6.clearTrackInfoFields(owner);
			owner.trackInfoTitle = item.title;
			if (trackInfo != null)
			{
				owner.trackInfoArtist = trackInfo.artist;
				owner.trackInfoAlbum = trackInfo.album;
				owner.trackInfoYear = trackInfo.year;
			}
			else
			{
				owner.trackInfoArtist = "";
				owner.trackInfoAlbum = "";
				owner.trackInfoYear = "";
			}
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			Audioplayer_1584295182_7f804e37c6.prepareTrackInfoDialog(owner);
			owner.trackInfoShowing = true;
			owner.showDialog(2);
		}
}
