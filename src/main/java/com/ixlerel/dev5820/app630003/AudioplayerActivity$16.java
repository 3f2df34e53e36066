/*
 * Relays a stream metadata lookup for one captured audio item back to its owner: metadata goes to
 * prepareTrackInfo together with that item, and some errors record their text in lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class AudioplayerActivity$16
	implements StreamMetadataTask.AudioItemListener
{
	final Audioplayer_1584290280_d2ddf59c88 owner;
	
	final AudioItem item;
	
	AudioplayerActivity$16(
			Audioplayer_1584290280_d2ddf59c88 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		owner.prepareTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String error, int errorCode)
	{
		// Only error codes -3 and -1 set lastBadHtml. Other codes are ignored.
		if (errorCode == StreamMetadataTask.ERROR_NOT_SERVER || errorCode == StreamMetadataTask.ERROR_BAD_PAGE) 
			owner.lastBadHtml = error;
	}

}
