/*
 * Runnable that removes dialog 3 and opens dialog 2 for one captured item with empty title,
 * artist, album and description, keeping only the item's file and track type.
 */
package com.ixlerel.dev5820.app630003;

final class AudioplayerActivity$18
	implements Runnable
{
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	AudioplayerActivity$18(
			AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		AudioplayerActivity.access$5500(owner);
		owner.trackInfoFile = item.file;
		owner.trackInfoTitle = "";
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoDescription = "";
		owner.trackInfoType = item.trackType;
		AudioplayerActivity.access$5100(owner); 
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
