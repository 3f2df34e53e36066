package com.ixlerel.dev5820.app630003;

/**
 * One tracked entry of the audio cache, keyed in {@link AudioCacheMap} by its source URI.
 */
public class CacheItem {
    /** Cache and playback state of a track; broadcast by {@code name()}. */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** True once the file is downloaded to {@link #fileName}. */
    public boolean available;
    /** Path of the cached file. */
    public String fileName = "";
    public CacheState state = CacheState.NONE;
    /** Stored progress (download bytes or playback position), reset to 0 from the screens. */
    public int progress;

    /**
     * An untracked item: not available, no file, state NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
