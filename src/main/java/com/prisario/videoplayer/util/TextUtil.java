/*
 * Formats millisecond durations as minutes:seconds and byte counts as B, KB, MB or GB text for
 * display.
 */
package com.prisario.videoplayer.util;

import java.util.Locale;

public class TextUtil {

    public static String timeFormat(int value) {
        // value is in milliseconds, and min first holds whole seconds: 125000 gives 125, so
        // seconds is 5 and min is 2, returning "2:05". Hours are not split out, so 3725000 returns
        // "62:05".
        int min = value / 1000;
        int seconds = min % 60;
        min = min / 60;
        return seconds < 10 ? min + ":0" + seconds : min + ":" + seconds;
    }

    /**
     * 将总的字节数转换成KB,MB,GB
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            // Locale.CHINA fixes '.' as the decimal separator, whatever the device locale is.
            return String.format(Locale.CHINA, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            // Above 100 units the decimal is dropped: 150 MB prints "150 MB", while 1.5 MB prints
            // "1.5 MB".
            return String.format(Locale.CHINA, f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size > kb) {
            float f = (float) size / kb;
            return String.format(Locale.CHINA, f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format(Locale.CHINA, "%d B", size);
    }

}
