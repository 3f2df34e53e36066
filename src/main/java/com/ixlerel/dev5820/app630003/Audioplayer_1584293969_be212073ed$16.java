package com.ixlerel.dev5820.app630003;

final class Audioplayer_1584293969_be212073ed$16 implements AudioItemLoader.AudioItemListener {
    final Audioplayer_1584293969_be212073ed this$0;
    final AudioItem val$item;

    Audioplayer_1584293969_be212073ed$16(Audioplayer_1584293969_be212073ed this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1584293969_be212073ed.access$3300(this.this$0, this.val$item, streamMetadata);
    }

    /**
     * Only statuses -3 and -1 record the cache filename. Any other status leaves the previous
     * cacheFilename unchanged.
     */
    @Override
    public final void onCacheStatus(String cacheFilename, int status) {
        if (status == -3 || status == -1) {
            this.this$0.cacheFilename = cacheFilename;
        }
    }
}
