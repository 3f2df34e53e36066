/*
 * Listener bound to one activity and one AudioItem. Metadata from a StreamMetadataTask goes to the
 * activity's access$3300 together with that item. A status message is stored in streamMessage for
 * two error codes; all other status reports are dropped.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584294261_db210338a3$16 implements StreamMetadataTask.PlaylistListener {
    final Audioplayer_1584294261_db210338a3 outer;

    final AudioItem item;

    Audioplayer_1584294261_db210338a3$16(Audioplayer_1584294261_db210338a3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1584294261_db210338a3.access$3300(outer, item, metadata);
    }

    @Override
    public final void onStatus(String message, int code) {
        // keep the message only for the status codes -3 and -1
        if (code == StreamMetadataTask.ERROR_NOT_SERVER || code == StreamMetadataTask.ERROR_BAD_PAGE) outer.streamMessage = message;
    }
}
