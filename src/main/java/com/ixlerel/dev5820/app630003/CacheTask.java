package com.ixlerel.dev5820.app630003;

/**
 * A cache file job running on a worker thread that another thread may cancel.
 */
public interface CacheTask {
    void cancel();

    boolean isCancelled();
}
