/*
 * Parses ASS/SSA files into a doubly linked chain of cues. Lines before the [Events] header are
 * skipped. Inside that section, a Format: line defines which comma-separated columns hold start,
 * end and text, and each Dialogue: line is split by that layout into a cue. A Format line must
 * precede the Dialogue lines. A file yielding fewer than two cues gives no track.
 */
package subtitle.parser;

import android.util.Log;

import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.ListUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

public class AssSubtitleParser extends SubtitleParser {
    /**
     * Removes override blocks such as "{\b1}" or "<i>"; the lazy match keeps text between blocks,
     * so "{a}x{b}" becomes "x".
     */
    private final Pattern overrideTagPattern = Pattern.compile("[\\<\\{].*?[\\>\\}]");
    /**
     * Matches the literal backslash-N sequence that ASS uses for a hard line break.
     */
    private final Pattern lineBreakPattern = Pattern.compile("(\\\\N)");

    /**
     * Returns null when the line has too few columns for the format or either time fails to parse.
     */
    private SubtitleCue parseDialogue(final AssFormat assFormat, final String line) {
        // split drops trailing empty strings, so a Dialogue line with empty trailing text may fall
        // short of fieldCount and be skipped.
        final String[] chunks = line.split(",");
        if (chunks.length < assFormat.getFieldCount()) {
            return null;
        }
        long startTime = this.parseColonDotTime(chunks[assFormat.getStartIndex()]);
        long endTime = this.parseColonDotTime(chunks[assFormat.getEndIndex()]);
        String text = chunks[assFormat.getTextIndex()];
        // 多个，
        if (chunks.length > assFormat.getFieldCount()) {
            String str = "";
            for (int i = assFormat.getTextIndex(); i < chunks.length; ++i) {
                if (i > assFormat.getTextIndex()) {
                    str += ",";
                }
                str += chunks[i];
            }
            if (!ListUtil.isEmpty(str)) {
                text = str;
            }
        }
        if (startTime == -1L || endTime == -1L || text == null) {
            return null;
        }
        // Tags are stripped before line breaks are converted, leaving plain text with real
        // newlines.
        text = this.overrideTagPattern.matcher(text).replaceAll("");
        text = this.lineBreakPattern.matcher(text).replaceAll("\n");
        final SubtitleCue cue = new SubtitleCue();
        cue.setStartTime(startTime);
        cue.setEndTime(endTime);
        cue.setText(text);
        return cue;
    }

    @Override
    public SubtitleTrack parse(final String path, final String encoding) {
        BufferedReader reader = null;
        SubtitleCue result = null;
        try {
            // An unsupported charset name throws here; the exception is caught below and yields no
            // track.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
            boolean inEventsSection = false;
            AssFormat assFormat = null;
            while (true) {
                final String line = reader.readLine();
                if (line == null) {
                    break;
                }
                final String trimmedLine = line.trim();
                // Every line before [Events] is ignored, so the Format line of the styles section
                // never sets the dialogue layout.
                if (!inEventsSection) {
                    if (!"[Events]".equalsIgnoreCase(trimmedLine)) {
                        continue;
                    }
                    inEventsSection = true;
                }
                if (trimmedLine.startsWith("Dialogue:")) {
                    // A Dialogue line without a usable layout stops reading, and only cues
                    // collected before it are kept.
                    if (assFormat == null || !assFormat.hasRequiredFields()) {
                        if (Logger.DEBUG) {
                            Log.e("SubtitleAssParser", "字幕内容都出现了，格式却没有出现，只能认为文件错误 返回空");
                        }
                        break;
                    }
                    // Cutting "Dialogue:" here and "Format:" below keeps the column indexes of
                    // both lines aligned.
                    final SubtitleCue cue = this.parseDialogue(assFormat, trimmedLine.substring(9));
                    if (cue != null) {
                        // result always holds the newest cue, so the chain grows at its tail and
                        // the track receives the last cue.
                        if (result == null) {
                            result = cue;
                        } else {
                            result.setNext(cue);
                            cue.setPrevious(result);
                            result = cue;
                        }
                    }
                } else {
                    if (!trimmedLine.startsWith("Format:")) {
                        continue;
                    }
                    // A later Format line replaces the layout for the Dialogue lines that follow
                    // it.
                    assFormat = new AssFormat(trimmedLine.substring(7));
                }
            }
        } catch (Exception e) {
            // A read error ends parsing but keeps the cues linked so far.
            Logger.error("SubtitleSrtParser", e);
        } finally {
            IoUtil.close(reader);
        }
        if (result == null || result.isSingle()) {
            return null;
        }
        if (Logger.DEBUG) {
            Log.e("SubtitleSrtParser", result.toString());
        }
        return new SubtitleTrack(path, result);
    }

    /**
     * Column layout from a Format line: zero-based positions of Start, End and Text, matched
     * ignoring case, with -1 for a missing one.
     */
    private class AssFormat {
        private int startIndex;
        private int endIndex;
        private int textIndex;
        private int fieldCount;

        AssFormat(final String line) {
            this.startIndex = -1;
            this.endIndex = -1;
            this.textIndex = -1;
            final String[] keys = line.split(",");
            for (int i = 0; i < keys.length; ++i) {
                if (keys[i] != null) {
                    final String key = keys[i].trim();
                    if ("Start".equalsIgnoreCase(key)) {
                        this.startIndex = i;
                    } else if ("End".equalsIgnoreCase(key)) {
                        this.endIndex = i;
                    } else if ("Text".equalsIgnoreCase(key)) {
                        this.textIndex = i;
                    }
                }
            }
            // One past the highest needed column: Start 1, End 2 and Text 9 give 10, the fewest
            // chunks a Dialogue line needs.
            this.fieldCount = Math.max(this.startIndex, Math.max(this.endIndex, this.textIndex)) + 1;
        }

        public int getEndIndex() {
            return this.endIndex;
        }

        public int getFieldCount() {
            return this.fieldCount;
        }

        public int getStartIndex() {
            return this.startIndex;
        }

        public int getTextIndex() {
            return this.textIndex;
        }

        boolean hasRequiredFields() {
            return this.startIndex != -1 && this.endIndex != -1 && this.textIndex != -1;
        }
    }
}
