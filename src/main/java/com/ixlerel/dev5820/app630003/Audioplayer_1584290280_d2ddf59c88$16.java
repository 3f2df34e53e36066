package com.ixlerel.dev5820.app630003;

/**
 * This listener is bound to one player and item. Metadata for that stream fills the player's track
 * info for that item.
 */
final class Audioplayer_1584290280_d2ddf59c88$16 implements StreamMetadataTask.AudioItemListener
{
    @Override
    public final void onMetadata(StreamMetadata paramStreamMetadata)
    {
        audioplayer.prepareTrackInfo(item, paramStreamMetadata);
    }

    @Override
    public final void onError(String paramStreamMetadata, int paramAnonymousInt)
    {
        // Only error codes -3 and -1 keep the message string in lastBadHtml; other codes are
        // ignored.
        if (paramAnonymousInt == -3 || paramAnonymousInt == -1)
            audioplayer.lastBadHtml = paramStreamMetadata;
    }

    final Audioplayer_1584290280_d2ddf59c88 audioplayer;
    final AudioItem item;
    Audioplayer_1584290280_d2ddf59c88$16(Audioplayer_1584290280_d2ddf59c88 paramAudioplayer, AudioItem paramAudioItem)
    {
        super();
        audioplayer = paramAudioplayer;
        item = paramAudioItem;
    }
}
