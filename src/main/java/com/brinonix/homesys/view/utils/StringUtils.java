package com.brinonix.homesys.view.utils;

/**
 * Text helpers for the live screens.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Formats a duration in milliseconds as "mm:ss" (e.g. 65000 gives "01:05").
     */
    public static String getTimeString(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
