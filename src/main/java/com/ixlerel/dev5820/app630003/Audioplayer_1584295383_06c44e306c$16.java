/*
 * Listener for one audio item: when metadata loads it asks the player to show track info for that
 * item, and on the two listed failure codes it stores the returned html on the player.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295383_06c44e306c$16 implements ArtworkLoadTask.AudioItemListener
{

	final Audioplayer_1584295383_06c44e306c audioplayer;
	final AudioItem item;

	Audioplayer_1584295383_06c44e306c$16(Audioplayer_1584295383_06c44e306c audioplayer, AudioItem audioitem)
	{
		this.audioplayer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata streammetadata)
	{
		audioplayer.showTrackInfo(item, streammetadata);
	}

	@Override
	public final void onFailure(String html, int code)
	{
		if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE)
		{
			audioplayer.lastBadHtml = html;
		}
	}
}
