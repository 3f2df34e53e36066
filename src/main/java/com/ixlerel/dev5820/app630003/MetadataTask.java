package com.ixlerel.dev5820.app630003;

import android.app.PendingIntent;

/**
 * Callbacks through which the audio cache is updated (implemented by {@link AudioCacheService}).
 */
public interface MetadataTask {
    /** Receives each status change of a cache item. */
    interface StatusListener {
        void setStatus(String key, CacheItem.CacheState cacheState);
    }

    void setProgress2(String key, int progress);

    void setProgressStatus(String key, int progress, CacheItem.CacheState cacheState);

    void setStatus(String key, CacheItem.CacheState cacheState);

    void setAvailable(String key, boolean flag);

    boolean download(String fromUri, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent);
}
