/*
 * Fills the player's track-info fields for one item when track info arrives, then rebuilds the
 * handlers and shows dialog 2 after removing dialog 3. A null result leaves artist, album and year
 * empty, while the title and description come from the item.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295383_06c44e306c$17 implements TrackInfoListener
{

	final Audioplayer_1584295383_06c44e306c audioplayer;
	final AudioItem item;

	Audioplayer_1584295383_06c44e306c$17(Audioplayer_1584295383_06c44e306c audioplayer, AudioItem audioitem)
	{
		this.audioplayer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackinfo)
	{
		audioplayer.removeDialog(3);
		audioplayer.destroyTrackInfoObjects();
		audioplayer.destroyTrackInfoHandlers();
		audioplayer.trackInfoTitle = item.title;
		if (trackinfo != null)
		{
			audioplayer.trackInfoArtist = trackinfo.artist;
			audioplayer.trackInfoAlbum = trackinfo.album;
			audioplayer.trackInfoYear = trackinfo.year;
		} 
		else
		{
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.createTrackInfoHandlers();
		audioplayer.trackInfoShowing = true;
		audioplayer.showDialog(2);
	}
}
