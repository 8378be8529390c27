/*
 * Turns one STL text line into a cue, with frame-based start and end times and the text after the
 * second comma. Any line that does not fit this shape gives null.
 */
package subtitle.parser;

import java.io.BufferedReader;

import subtitle.track.SubtitleCue;

/**
 * Reads Spruce STL text lines "hh:mm:ss:ff , hh:mm:ss:ff , text", where "|" breaks the text. Header
 * lines ("$...") and other lines without two valid times are dropped.
 */
public class StlSubtitleParser extends TextSubtitleParser {
    @Override
    protected SubtitleCue parseLine(final BufferedReader reader, final String line) {
        // The text may itself contain commas, so only the first two split it.
        final String[] chunks = line.split(",", 3);
        // A line with fewer than two commas cannot hold two times and a text.
        if (chunks.length < 3) {
            return null;
        }
        final long startTime = this.parseFrameTime(chunks[0].trim());
        final long endTime = this.parseFrameTime(chunks[1].trim());
        if (startTime == -1L || endTime == -1L) {
            return null;
        }
        final SubtitleCue cue = new SubtitleCue();
        cue.setStartTime(startTime);
        cue.setEndTime(endTime);
        // For example, "00:00:01:00 , 00:00:03:12 , Hello|World" gets the text "Hello\nWorld".
        cue.setText(chunks[2].trim().replace('|', '\n'));
        return cue;
    }
}
