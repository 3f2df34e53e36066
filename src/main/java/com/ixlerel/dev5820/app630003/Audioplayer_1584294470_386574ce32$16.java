/*
 * Listener that hands stream metadata for one audio item back to its owning player and keeps
 * selected error messages on the owner.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294470_386574ce32$16 implements ArtworkLoadTask.AudioItemListener {
    final Audioplayer_1584294470_386574ce32 owner;
    final AudioItem item;


    Audioplayer_1584294470_386574ce32$16(Audioplayer_1584294470_386574ce32 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        // Passes along the item captured at construction, so the owner knows which item the
        // metadata belongs to.
        Audioplayer_1584294470_386574ce32.access$3300(owner, item, result);
    }

    @Override
    public final void onMessage(String message, int mode) {
        // only these two codes carry a message worth keeping
        if (mode == StreamMetadataTask.ERROR_NOT_SERVER || mode == StreamMetadataTask.ERROR_BAD_PAGE)
            owner.lastErrorMessage = message;
    }
}
