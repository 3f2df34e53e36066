package com.ixlerel.dev5820.app630003;

/**
 * Formats playback times.
 */
public class TimeFormatter {

    /** Milliseconds as minutes and seconds, "m:ss" (0 gives "0:00", 75 s gives "1:15"). */
    public static String format(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
