/*
 * Receives a stream-metadata task's callbacks on behalf of the activity for one AudioItem.
 * Metadata goes to the activity's static applyStreamMetadata together with that item. A result
 * message is kept in lastStreamMessage only for the not-server and bad-page error codes.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296352_b7673b1360$16
	implements StreamMetadataTask.PlaylistListener
{

	Audioplayer_1584296352_b7673b1360$16(Audioplayer_1584296352_b7673b1360 audioplayer_1584296352_b7673b1360, AudioItem audioitem)
	{
		activity = audioplayer_1584296352_b7673b1360;
		item = audioitem;
	}

	@Override
	public final void onMetadata(StreamMetadata streammetadata)
	{
		Audioplayer_1584296352_b7673b1360.applyStreamMetadata(activity, item, streammetadata);
	}

	@Override
	public final void onResult(String s, int i)
	{
		// Cancelled, I/O and any other result codes are dropped, leaving lastStreamMessage
		// unchanged.
		switch(i)
		{
		case StreamMetadataTask.ERROR_NOT_SERVER: 
		case StreamMetadataTask.ERROR_BAD_PAGE: 
			activity.lastStreamMessage = s;
			return;

		case StreamMetadataTask.ERROR_CANCELLED: 
		case StreamMetadataTask.ERROR_IO: 
		default:
			return;
		}
	}

	final Audioplayer_1584296352_b7673b1360 activity;
	final AudioItem item;
}
