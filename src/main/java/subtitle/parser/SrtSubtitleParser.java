/*
 * Turns one SRT block into a SubtitleCue, or into null when the block is to be dropped. The line
 * handed in must hold the "-->" timing, or else the line after it must. The rest of the block is
 * then read as the cue text, and the markup is stripped from it. Times go through parseTime, so a
 * subclass can change the time syntax without touching the block handling.
 */
package subtitle.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Pattern;

import subtitle.track.SubtitleCue;

/**
 * Reads "hh:mm:ss,mmm --> hh:mm:ss,mmm" blocks; the cue number line before the timing is optional.
 */
public class SrtSubtitleParser extends TextSubtitleParser {
    /**
     * Removes <...> markup and {...} position codes from the text.
     */
    private final Pattern tagPattern = Pattern.compile("<[^>]*>|\\{[^}]*\\}");

    /**
     * VttSubtitleParser overrides this to take a dot before the milliseconds in place of the
     * comma.
     */
    protected long parseTime(final String time) {
        return this.parseColonCommaTime(time);
    }

    @Override
    protected SubtitleCue parseLine(final BufferedReader reader, String line) throws IOException {
        // The first line is taken as the cue number when it has no arrow. The line after it must
        // then be the timing, or the whole block is skipped.
        if (!line.contains("-->")) {
            line = reader.readLine();
            if (line == null || !line.contains("-->")) {
                this.skipBlock(reader, line);
                return null;
            }
        }
        final int arrowIndex = line.indexOf("-->");
        // Settings may follow the end time, separated by whitespace.
        final String[] endParts = line.substring(arrowIndex + 3).trim().split("\\s+");
        final long startTime = this.parseTime(line.substring(0, arrowIndex).trim());
        final long endTime = this.parseTime(endParts[0]);
        // The text is read before the times are checked, so a block with a bad time still has its
        // text lines taken from the reader.
        final String text = this.readBlock(reader);
        // A bad time drops this block only.
        if (startTime == -1L || endTime == -1L) {
            return null;
        }
        final SubtitleCue cue = new SubtitleCue();
        cue.setStartTime(startTime);
        cue.setEndTime(endTime);
        cue.setText(this.tagPattern.matcher(text).replaceAll(""));
        return cue;
    }
}
