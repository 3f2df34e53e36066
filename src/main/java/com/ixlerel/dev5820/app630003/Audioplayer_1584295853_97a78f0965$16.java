/*
 * Forwards the stream metadata for one audio item to the player, and keeps the page text the
 * player gets back on two kinds of failure.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584295853_97a78f0965$16 implements PlaylistFetcher.PlaylistListener {
    final Audioplayer_1584295853_97a78f0965 player;
    final AudioItem audioItem;

    Audioplayer_1584295853_97a78f0965$16(Audioplayer_1584295853_97a78f0965 audioplayer_1584295853_97a78f0965, AudioItem audioItem) {
        this.player = audioplayer_1584295853_97a78f0965;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        // The item captured at construction is passed along with the metadata to the player.
        this.player.handleStreamMetadata(this.audioItem, metadata);
    }

    @Override
    public final void onError(String html, int responseCode) {
        // Only ERROR_NOT_SERVER and ERROR_BAD_PAGE store the html in lastBadHtml; any other
        // response code is ignored and leaves the player unchanged.
        if (responseCode == StreamMetadataTask.ERROR_NOT_SERVER || responseCode == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.player.lastBadHtml = html;
        }
    }
}
