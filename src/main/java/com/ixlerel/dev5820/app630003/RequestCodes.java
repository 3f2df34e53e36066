package com.ixlerel.dev5820.app630003;

/**
 * Hands out request codes for PendingIntents, a new one on every call.
 */
public class RequestCodes {
    private static int nextCode = 1000;

    public static synchronized int next() {
        return nextCode++;
    }
}
