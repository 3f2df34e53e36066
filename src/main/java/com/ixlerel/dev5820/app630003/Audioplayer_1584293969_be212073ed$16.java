/*
 * Listener bound to one owner and one AudioItem. It passes stream metadata to the owner's
 * access$3300 together with that item, and it stores the reported cache filename on the owner only
 * for a cache status of ERROR_NOT_SERVER or ERROR_BAD_PAGE.
 */
package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$16 implements AudioItemLoader.AudioItemListener {
    final Audioplayer_1584293969_be212073ed owner;
    final AudioItem item;

    Audioplayer_1584293969_be212073ed$16(Audioplayer_1584293969_be212073ed owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1584293969_be212073ed.access$3300(this.owner, this.item, streamMetadata);
    }

    @Override
    public final void onCacheStatus(String cacheFilename, int status) {
        // Any other status leaves the owner's cacheFilename unchanged.
        if (status == StreamMetadataTask.ERROR_NOT_SERVER || status == StreamMetadataTask.ERROR_BAD_PAGE) {
            this.owner.cacheFilename = cacheFilename;
        }
    }
}
