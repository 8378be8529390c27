/*
 * Base for every subtitle format parser: subclasses turn a file path and a charset name into a
 * SubtitleTrack or null. Also supplies the shared timestamp readers, each returning milliseconds,
 * or -1 for input it cannot read.
 */
package subtitle.parser;

import subtitle.track.SubtitleTrack;

public abstract class SubtitleParser {
    /**
     * Takes the file path first and the charset name second.
     */
    public abstract SubtitleTrack parse(final String p0, final String s);

    /**
     * Parses "h:m:s.f" to milliseconds. The part after the dot is a decimal fraction of a second,
     * so "0:00:01.5" and "0:00:01.50" give 1500. Returns -1 on any malformed part.
     */
    protected long parseColonDotTime(String time) {
        if (time == null) {
            return -1L;
        }
        time = time.trim();
        final int firstColonIndex = time.indexOf(':');
        // With no first colon this searches from index 0, finds nothing, and the check below
        // rejects the time.
        final int secondColonIndex = time.indexOf(':', firstColonIndex + 1);
        // The last dot must follow the second colon, so "1:02.3:04" is rejected.
        final int dotIndex = time.lastIndexOf('.');
        if (firstColonIndex == -1 || secondColonIndex == -1 || dotIndex == -1) {
            return -1L;
        }
        if (dotIndex <= secondColonIndex) {
            return -1L;
        }
        // Any part that is empty or not a number becomes -1, and that fails the whole time.
        final int hsh = parseIntOr(time.substring(0, firstColonIndex), -1);
        final int hsm = parseIntOr(time.substring(firstColonIndex + 1, secondColonIndex), -1);
        final int hss = parseIntOr(time.substring(secondColonIndex + 1, dotIndex), -1);
        final int hss2 = parseIntOr(time.substring(dotIndex + 1), -1);
        // The fraction is scaled by its digit count: for "1:02:03.45", 45 * 1000 / 10^2 = 450 is
        // added to 3600000 + 120000 + 3000, giving 3723450.
        return (hsh == -1 || hsm == -1 || hss == -1 || hss2 == -1) ? -1L : (hss2 * 1000L / (long) Math.pow(10, time.length() - dotIndex - 1) + (hsh * 3600000L + hsm * 60000L + hss * 1000L));
    }

    /**
     * Returns icn instead of throwing for null, empty or non-numeric text, or for values outside
     * the int range.
     */
    protected int parseIntOr(final String string, final int icn) {
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            return icn;
        }
    }

    /**
     * Reads "h:m:s,ms" with the part after the comma as whole milliseconds, so "00:01:02,5" gives
     * 62005. timeValue must be non-null and is not trimmed, so surrounding spaces make a part
     * fail.
     */
    protected long parseColonCommaTime(final String timeValue) {
        final int rdIndex = timeValue.indexOf(':');
        final int mdIndex = timeValue.indexOf(':', rdIndex + 1);
        final int sdIndex = timeValue.lastIndexOf(',');
        if (rdIndex == -1 || mdIndex == -1 || sdIndex == -1) {
            return -1L;
        }
        if (sdIndex <= mdIndex) {
            return -1L;
        }
        final int rv = this.parseIntOr(timeValue.substring(0, rdIndex), -1);
        final int mv = this.parseIntOr(timeValue.substring(rdIndex + 1, mdIndex), -1);
        final int sv = this.parseIntOr(timeValue.substring(mdIndex + 1, sdIndex), -1);
        final int mv2 = this.parseIntOr(timeValue.substring(sdIndex + 1), -1);
        return (rv == -1 || mv == -1 || sv == -1 || mv2 == -1) ? -1L : (rv * 3600000L + mv * 60000L + sv * 1000L + mv2);
    }

    /**
     * Reads four colon-separated fields, so "00:00:01:50" gives 1000 + 50 * 10 = 1500.
     */
    protected long parseFrameTime(final String timeValue) {
        final int rdIndex = timeValue.indexOf(':');
        final int mdIndex = timeValue.indexOf(':', rdIndex + 1);
        final int sdIndex = timeValue.indexOf(':', mdIndex + 1);
        if (rdIndex == -1 || mdIndex == -1 || sdIndex == -1) {
            return -1L;
        }

        final int rv = this.parseIntOr(timeValue.substring(0, rdIndex), -1);
        final int mv = this.parseIntOr(timeValue.substring(rdIndex + 1, mdIndex), -1);
        final int sv = this.parseIntOr(timeValue.substring(mdIndex + 1, sdIndex), -1);
        final int fv = this.parseIntOr(timeValue.substring(sdIndex + 1), -1);

        // last field counts in hundredths of a second
        return (rv == -1 || mv == -1 || sv == -1 || fv == -1) ? -1L : (rv * 3600000L + mv * 60000L + sv * 1000L + fv * 10L);
    }

    /**
     * Accepts decimal seconds with an optional trailing "s", so "1.5s" gives 1500; negative or
     * unparseable values give -1.
     */
    protected long parseSecondsTime(String timeValue) {
        if (timeValue == null) {
            return -1L;
        }
        timeValue = timeValue.trim();
        if (timeValue.endsWith("s")) {
            timeValue = timeValue.substring(0, timeValue.length() - 1);
        }
        try {
            final float seconds = Float.parseFloat(timeValue);
            return (seconds >= 0.0f) ? (long) (seconds * 1000.0f) : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }
}
