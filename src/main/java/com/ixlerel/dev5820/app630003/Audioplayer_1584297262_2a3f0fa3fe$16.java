/*
 * Forwards stream metadata for one audio item to its owner through access$3300, and stores the
 * status message on the owner only for the two StreamMetadataTask error codes checked below.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584297262_2a3f0fa3fe$16 implements ArtworkLoadTask.AudioItemListener {
    final Audioplayer_1584297262_2a3f0fa3fe owner;
    final AudioItem item;

    Audioplayer_1584297262_2a3f0fa3fe$16(Audioplayer_1584297262_2a3f0fa3fe audioplayer_1584297262_2a3f0fa3fe, AudioItem audioItem) {
        owner = audioplayer_1584297262_2a3f0fa3fe;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1584297262_2a3f0fa3fe.access$3300(owner, item, metadata);
    }

    @Override
    public final void onStatus(String str, int i) {
        // only the codes -3 and -1 keep their message
        if (i == StreamMetadataTask.ERROR_NOT_SERVER || i == StreamMetadataTask.ERROR_BAD_PAGE) {
            // Any other code leaves the owner's previous statusMessage as it was.
            owner.statusMessage = str;
        }
    }
}
