/*
 * Handles track information for one AudioItem. It removes dialog 3, clears the pending state,
 * fills the activity's info fields from the item and the TrackInfo, then refreshes the display and
 * shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296352_b7673b1360$17
	implements TrackInfoListener
{

	Audioplayer_1584296352_b7673b1360$17(Audioplayer_1584296352_b7673b1360 audioplayer_1584296352_b7673b1360, AudioItem audioitem)
	{
		activity = audioplayer_1584296352_b7673b1360;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Audioplayer_1584296352_b7673b1360.clearPendingState(activity);
		activity.infoTitle = item.title;
		// A null TrackInfo leaves artist, album and genre as empty strings rather than null; the
		// comment field is emptied either way.
		if(trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoLocation = item.location;
		// All info fields are set before updateTrackFields, refreshDisplay and showDialog(2) run,
		// so they hold this item's values by the time those calls happen.
		Audioplayer_1584296352_b7673b1360.updateTrackFields(activity);
		activity.showTrackInfo = true;
		Audioplayer_1584296352_b7673b1360.refreshDisplay(activity);
		activity.showDialog(2);
	}

	final Audioplayer_1584296352_b7673b1360 activity;
	final AudioItem item;
}
