/*
 * Formats a byte count as a B, KB, MB or GB label, and a millisecond count as a zero-padded clock
 * string.
 */
package app.overlay;

public class FormatUtils {

    /**
     * Uses the first unit whose 1024-based bound the size is below. Values under 100 units keep
     * two decimals, truncated rather than rounded. For example, 1536 bytes gives 1.5KB and 150000
     * bytes gives 146KB. Sizes of 1024 GB and above still use GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            float sizeK = (float) size / 1024;
            if (sizeK < 100) {
                sizeK = ((int) (sizeK * 100)) / 100f;
                return sizeK + "KB";
            }
            return (int) sizeK + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            float sizeM = (float) size / (1024 * 1024);
            if (sizeM < 100) {
                sizeM = ((int) (sizeM * 100)) / 100f;
                return sizeM + "MB";
            }
            return (int) (sizeM) + "MB";
        }
        float sizeG = (float) size / (1024 * 1024 * 1024);
        if (sizeG < 100) {
            sizeG = ((int) (sizeG * 100)) / 100f;
            return sizeG + "GB";
        }
        return (int) sizeG + "GB";
    }

    public static String formatDuration(long duration) {
        // Zero, negative and one-millisecond inputs all give 00:00. Anything up to 1000 ms gives
        // 00:01.
        if (duration <= 1) {
            return "00:00";
        }
        if (duration <= 1000) {
            return "00:01";
        }
        // For example, 3725000 ms becomes 3725 s and 62 min, so hh is 1, mm is 2 and ss is 5,
        // giving 01:02:05. 65000 ms has no hours and gives 01:05.
        int ss = (int) (duration / 1000);
        int mm = ss / 60;
        int hh = mm / 60;
        mm = mm % 60;
        ss = ss % 60;
        int[] time = {hh, mm, ss};
        int firstposition = 0;
        StringBuilder s = new StringBuilder();
        // hours are shown only when present; minutes always are
        if (time[0] == 0) {
            firstposition = 1;
        }

        // Each part below 10 gets a leading zero. A colon follows every part except the seconds.
        for (int i = firstposition; i < 3; i++) {
            if (time[i] < 10) {
                s.append("0");
            }
            s.append(time[i]);
            if (i != 2) {
                s.append(":");
            }
        }
        return s.toString();
    }
}
