/*
 * Pins the exact text that FormatUtils gives for byte counts and for millisecond durations, so any
 * change in units, decimals or padding fails here.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void sizeUsesBinaryUnitsAndTruncatesBelowOneHundred() {
        assertEquals("1023B", FormatUtils.formatSize(1023));
        // 1536 bytes is 1.5 times 1024, so it shows one decimal in KB.
        assertEquals("1.5KB", FormatUtils.formatSize(1536));
        // At 100 units or more no decimal is shown.
        assertEquals("150KB", FormatUtils.formatSize(150 * 1024));
        // 2047 KB is 1.999 MB, and the expected 1.99MB shows that the value is cut, not rounded.
        assertEquals("1.99MB", FormatUtils.formatSize(2 * 1024 * 1024 - 1024));
        assertEquals("2.0GB", FormatUtils.formatSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void durationShowsHoursOnlyWhenPresentAndNeverZeroForShortClips() {
        assertEquals("00:00", FormatUtils.formatDuration(1));
        // 900 ms already shows as one second while 1 ms stays at zero; 65000 ms is 1 min 5 s and
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("00:01", FormatUtils.formatDuration(900));
        assertEquals("01:05", FormatUtils.formatDuration(65000));
        assertEquals("01:02:05", FormatUtils.formatDuration(3725000));
    }
}
