/*
 * TextSubtitleParser hands each line to parseLine. The text is split at its first comma and both
 * halves parsed with parseColonDotTime. A valid pair starts a cue whose text readBlock collects.
 */
package subtitle.parser;

import java.io.BufferedReader;
import java.io.IOException;

import subtitle.track.SubtitleCue;

/**
 * Reads "h:mm:ss.mmm,h:mm:ss.mmm" lines, each followed by the text lines of its cue.
 */
public class SbvSubtitleParser extends TextSubtitleParser {
    @Override
    protected SubtitleCue parseLine(final BufferedReader reader, final String line) throws IOException {
        final int commaIndex = line.indexOf(',');
        final long startTime = commaIndex == -1 ? -1L : this.parseColonDotTime(line.substring(0, commaIndex));
        final long endTime = commaIndex == -1 ? -1L : this.parseColonDotTime(line.substring(commaIndex + 1));
        // A missing comma or an unparseable time gives -1. skipBlock then passes over the block so
        // its text lines are not taken for time lines. "0:00:01.500,0:00:04.000" gives 1500–4000.
        if (startTime == -1L || endTime == -1L) {
            this.skipBlock(reader, line);
            return null;
        }
        final SubtitleCue cue = new SubtitleCue();
        cue.setStartTime(startTime);
        cue.setEndTime(endTime);
        cue.setText(this.readBlock(reader));
        return cue;
    }
}
