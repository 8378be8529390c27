/*
 * Base for line-oriented formats. parse skips blank lines and passes every other line, along with
 * the reader, to the subclass's parseLine. That method may read further lines and returns a cue or
 * a short chain. Each chain is appended after the previous one. readBlock and skipBlock help
 * subclasses consume one block up to its blank line.
 */
package subtitle.parser;

import android.util.Log;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

public abstract class TextSubtitleParser extends SubtitleParser {

    @Override
    public SubtitleTrack parse(final String path, final String encoding) {
        SubtitleCue lastCue = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
            while (true) {
                final String line = reader.readLine();
                if (line == null)
                    break;
                final String lineTrimmed = line.trim();
                if (lineTrimmed.isEmpty())
                    continue;
                // parseLine may advance the reader; a null result skips the line and leaves the
                // chain intact.
                final SubtitleCue currentCue = parseLine(reader, lineTrimmed);
                if (currentCue != null) {
                    // parseLine may return any cue of its chain, so both ends are looked up before
                    // linking.
                    final SubtitleCue first = currentCue.getFirst();
                    if (lastCue != null) {
                        lastCue.setNext(first);
                        // An end time of 0 means no end was given: a cue at 1000 followed by a
                        // chain starting at 4000 ends at 4000. The file's last cue keeps 0.
                        if (lastCue.getEndTime() == 0L)
                            lastCue.setEndTime(first.getStartTime());
                        first.setPrevious(lastCue);
                    }
                    lastCue = currentCue.getLast();
                }
            }
        } catch (Exception e) {
            Logger.error("BaseTextSubtitleParser", e);
        } finally {
            IoUtil.close(reader);
        }
        // lastCue is the tail; a single cue is rejected the same way as no cue at all.
        if (lastCue != null && !lastCue.isSingle()) {
            if (Logger.DEBUG) {
                Log.e("BaseTextSubtitleParser", lastCue.toString());
            }
            return new SubtitleTrack(path, lastCue);
        }
        if (Logger.DEBUG) {
            Log.e("BaseTextSubtitleParser", "subtitle parse error :" + path);
        }
        return null;
    }

    protected abstract SubtitleCue parseLine(final BufferedReader p0, final String p1) throws IOException;

    /**
     * The given line is only tested, never re-read; if it is already blank or null, nothing is
     * consumed.
     */
    protected void skipBlock(final BufferedReader reader, String line) throws IOException {
        while (line != null && !line.trim().isEmpty()) {
            line = reader.readLine();
        }
    }

    /**
     * Reads the lines up to a blank line or the end of input, trimmed and joined with newlines.
     */
    protected String readBlock(final BufferedReader reader) throws IOException {
        final StringBuilder text = new StringBuilder();
        String line;
        // The blank line that ends the block is consumed too, so the caller continues after it.
        while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line.trim());
        }
        return text.toString();
    }
}
