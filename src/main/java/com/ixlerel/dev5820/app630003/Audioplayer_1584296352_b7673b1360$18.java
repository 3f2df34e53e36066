/*
 * Runnable that shows the track info dialog for an item without track details. Title and location
 * come from the item, the other info fields are emptied, and dialog 3 gives way to dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296352_b7673b1360$18
	implements Runnable
{

	Audioplayer_1584296352_b7673b1360$18(Audioplayer_1584296352_b7673b1360 audioplayer_1584296352_b7673b1360, AudioItem audioitem)
	{
		activity = audioplayer_1584296352_b7673b1360;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1584296352_b7673b1360.clearPendingState(activity);
		// Unlike the TrackInfo callback, this one refreshes the display before the info fields
		// change.
		Audioplayer_1584296352_b7673b1360.refreshDisplay(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoLocation = item.location;
		Audioplayer_1584296352_b7673b1360.updateTrackFields(activity);
		activity.showTrackInfo = true;
		activity.showDialog(2);
	}

	final Audioplayer_1584296352_b7673b1360 activity;
	final AudioItem item;
}
