/*
 * Listener created with a player and an audio item. It hands metadata for the item to the player's
 * prepareTrackInfo. An error coded ERROR_NOT_SERVER or ERROR_BAD_PAGE stores the failing url in
 * the player's lastBadHtml, and other error codes are ignored.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584290280_d2ddf59c88$16 implements StreamMetadataTask.AudioItemListener
{
    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        audioplayer.prepareTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE)
            audioplayer.lastBadHtml = url;
    }

    final Audioplayer_1584290280_d2ddf59c88 audioplayer;
    final AudioItem item;
    Audioplayer_1584290280_d2ddf59c88$16(Audioplayer_1584290280_d2ddf59c88 audioplayer, AudioItem item)
    {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }
}
