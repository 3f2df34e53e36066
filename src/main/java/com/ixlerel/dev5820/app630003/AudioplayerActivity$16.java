package com.ixlerel.dev5820.app630003;

final class AudioplayerActivity$16
	implements StreamMetadataReader.AudioItemListener
{
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	AudioplayerActivity$16(
			AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata)
	{
		AudioplayerActivity.access$3300(owner, item, metadata);
	}

	@Override
	public final void onError(String error, int errorCode)
	{
		// Only error codes -3 and -1 set streamErrorMessage. Other codes are ignored.
		if (errorCode == -3 || errorCode == -1) 
			owner.streamErrorMessage = error;
	}

}
