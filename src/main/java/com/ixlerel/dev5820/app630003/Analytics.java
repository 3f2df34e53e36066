package com.ixlerel.dev5820.app630003;

import android.util.Log;

/**
 * Stand-in for the analytics service: this build sends no events anywhere, it only logs them.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action, String label) {
        Log.d(TAG, category + " " + action + " " + label);
    }
}
