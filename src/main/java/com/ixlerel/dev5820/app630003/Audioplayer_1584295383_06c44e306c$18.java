/*
 * Does the same track-info reset without any loaded info: artist, album, year and shoutcast are
 * emptied, the title and description come from the item, and dialog 2 replaces dialog 3.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295383_06c44e306c$18
	implements Runnable
{

	final Audioplayer_1584295383_06c44e306c audioplayer;
	final AudioItem item;

	Audioplayer_1584295383_06c44e306c$18(Audioplayer_1584295383_06c44e306c audioplayer, AudioItem audioitem)
	{
		this.audioplayer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		audioplayer.destroyTrackInfoObjects();
		audioplayer.destroyTrackInfoHandlers();
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.createTrackInfoHandlers();
		audioplayer.trackInfoShowing = true;
		audioplayer.showDialog(2);
	}
}
