/*
 * Receives artwork-load results for one AudioItem: metadata is passed to the owning player with
 * that item, and error details are kept only for the two error codes checked.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584296547_3454aca83e$16 implements ArtworkLoadTask.AudioItemListener {
    final Audioplayer_1584296547_3454aca83e owner;
    final AudioItem item;

    Audioplayer_1584296547_3454aca83e$16(Audioplayer_1584296547_3454aca83e audioplayer_1584296547_3454aca83e, AudioItem audioItem) {
        this.owner = audioplayer_1584296547_3454aca83e;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.owner.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String details, int code) {
        // Any other error code is ignored and lastBadHtml keeps its previous value.
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.owner.lastBadHtml = details;
        }
    }
}
