/*
 * Forwards stream metadata found for one audio item to the player through Audioplayer.access$3300.
 * On failure it stores the returned HTML in the player's lastBadHtml, but only for the
 * ERROR_NOT_SERVER and ERROR_BAD_PAGE codes; other codes are ignored.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer$16 implements StreamMetadataTask.PlaylistListener {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
        player = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer.access$3300(player, item, metadata);
    }

    @Override
    public final void onFailure(String html, int errorCode) {
        if ((errorCode == StreamMetadataTask.ERROR_NOT_SERVER) || (errorCode == StreamMetadataTask.ERROR_BAD_PAGE))
            player.lastBadHtml = html;
    }
}
