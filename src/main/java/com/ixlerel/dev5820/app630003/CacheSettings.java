package com.ixlerel.dev5820.app630003;

/**
 * Cache settings of this build. Caching is on: cached audio goes to the app's own cache folder,
 * which is always readable and writable.
 */
public final class CacheSettings {
    private CacheSettings() {
    }

    /** Cached files may be read, so their presence is checked. */
    public static boolean isReadable() {
        return true;
    }

    /** Files may be downloaded to and deleted from the cache. */
    public static boolean isWritable() {
        return true;
    }
}
