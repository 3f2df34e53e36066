/*
 * Receives the result of an artwork load for one audio item and passes it to the player. On error,
 * the text is kept as the player's lastErrorText only for the two listed error types, and other
 * errors are dropped; on success, the metadata goes to onItemBuffered together with the item given
 * at construction.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584300561_1ae3c27a32$16 implements ArtworkLoadTask.AudioItemListener {
    final AudioItem audioItem;

    final Audioplayer_1584300561_1ae3c27a32 player;

    Audioplayer_1584300561_1ae3c27a32$16(Audioplayer_1584300561_1ae3c27a32 player1, AudioItem audioItem)
    {
        player = player1;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String text, int errorType)
    {
        if(errorType == StreamMetadataTask.ERROR_NOT_SERVER || errorType == StreamMetadataTask.ERROR_BAD_PAGE)
            player.lastErrorText = text;
    }

    @Override
    public final void onLoaded(StreamMetadata sm)
    {
        player.onItemBuffered(audioItem, sm);
    }

}
