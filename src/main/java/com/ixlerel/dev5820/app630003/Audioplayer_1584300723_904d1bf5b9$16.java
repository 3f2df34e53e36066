/*
 * Passes stream metadata for the AudioItem bound at construction to the player's prepareTrackInfo.
 * For two of the StreamMetadataTask error codes it keeps the error message in the player's
 * lastBadHtml.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300723_904d1bf5b9$16
        implements StreamMetadataTask.AudioItemListener
{

    final Audioplayer_1584290280_d2ddf59c88 player;
    final AudioItem item;

    Audioplayer_1584300723_904d1bf5b9$16(Audioplayer_1584290280_d2ddf59c88 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        player.prepareTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in lastBadHtml. Other codes are ignored.
        if (i == StreamMetadataTask.ERROR_NOT_SERVER || i == StreamMetadataTask.ERROR_BAD_PAGE)
        {
            player.lastBadHtml = s;
        }
    }

}
