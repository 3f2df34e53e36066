package com.ixlerel.dev5820.app630003;

/**
 * A {@link CacheTask} that only carries the cancel flag; it is set on the main thread and read on
 * the worker, so it is volatile.
 */
public class CancelSignal implements CacheTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
