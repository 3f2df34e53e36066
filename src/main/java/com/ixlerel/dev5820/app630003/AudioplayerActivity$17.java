/*
 * Applies a track info lookup for one captured item to the activity: it removes dialog 3, fills
 * the trackInfo fields from the result, sets trackInfoShown and then shows dialog 2.
 */
package com.ixlerel.dev5820.app630003;

final class AudioplayerActivity$17
	implements TrackInfoListener
{
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	AudioplayerActivity$17(
			AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		owner.trackInfoFile = item.file;
		// A null result still opens the dialog, with empty title, artist and album, so no values
		// from an earlier track remain.
		if (result != null)
		{
			owner.trackInfoTitle = result.title;
			owner.trackInfoArtist = result.artist;
			owner.trackInfoAlbum = result.album;
		}
		else
		{
			owner.trackInfoTitle = "";
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
		}
		owner.trackInfoDescription = ""; 
		owner.trackInfoType = item.trackType;
		AudioplayerActivity.access$5100(owner); 
		owner.trackInfoShown = true;
		AudioplayerActivity.access$5500(owner);
		owner.showDialog(2); 
	}
}
