/*
 * Once the first SYNC tag appears, parseLine joins the whole rest of the file into one string and
 * walks the SYNC tags in order. The text between one tag and the next becomes a cue, with the next
 * tag's Start as its end. Tags and entities are cleaned out of the text, and cues are chained
 * through previous/next links.
 */
package subtitle.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import subtitle.track.SubtitleCue;

/**
 * Reads SAMI "<SYNC Start=ms><P>text" blocks. Each cue lasts until the next SYNC; a SYNC whose text
 * is blank (such as "&nbsp;") only ends the cue before it.
 */
public class SmiSubtitleParser extends TextSubtitleParser {
    /**
     * Captures the digits of Start. Quotes are optional, case is ignored, and the lazy [^>]*? lets
     * other attributes come before Start.
     */
    private final Pattern syncPattern = Pattern.compile("<sync[^>]*?start\\s*=\\s*[\"']?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE);
    private final Pattern lineBreakPattern = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    private final Pattern tagPattern = Pattern.compile("<[^>]*>");

    /**
     * Called on the first line holding a SYNC tag; reads the rest of the file and returns its cues
     * linked in file order.
     */
    @Override
    protected SubtitleCue parseLine(final BufferedReader reader, final String line) throws IOException {
        // Lines before the first SYNC, such as the head and style blocks, yield no cue.
        final int syncIndex = line.toLowerCase().indexOf("<sync");
        if (syncIndex == -1) {
            return null;
        }
        // The rest of the file is joined with single spaces so tags broken across lines still
        // match. This drains the reader, so a single call produces every cue.
        final StringBuilder body = new StringBuilder(line.substring(syncIndex));
        String nextLine;
        while ((nextLine = reader.readLine()) != null) {
            body.append(' ').append(nextLine.trim());
        }
        final Matcher matcher = this.syncPattern.matcher(body);
        SubtitleCue result = null;
        long startTime = -1L;
        int textStart = 0;
        while (true) {
            final boolean found = matcher.find();
            // startTime is -1 before the first tag, so the text ahead of it is never a cue.
            if (startTime != -1L) {
                final String text = this.cleanText(body.substring(textStart, found ? matcher.start() : body.length()));
                // Cleaned-empty text makes no cue, but its Start has already ended the cue before.
                // For example, Start=1000 "Hi" followed by Start=3000 "&nbsp;" gives one cue,
                // 1000–3000.
                if (!text.isEmpty()) {
                    final SubtitleCue cue = new SubtitleCue();
                    cue.setStartTime(startTime);
                    // The last SYNC has no later tag, so its cue ends at 0.
                    cue.setEndTime(found ? this.parseIntOr(matcher.group(1), 0) : 0L);
                    cue.setText(text);
                    // result always moves to the newest cue, so the returned cue is the last in
                    // the file and earlier ones are reached through previous links.
                    if (result != null) {
                        result.setNext(cue);
                        cue.setPrevious(result);
                    }
                    result = cue;
                }
            }
            if (!found) {
                break;
            }
            // If parseIntOr falls back to -1, the text after this tag makes no cue.
            startTime = this.parseIntOr(matcher.group(1), -1);
            textStart = matcher.end();
        }
        return result;
    }

    /**
     * Breaks become newlines before tags are stripped, or they would vanish with the other tags.
     * &amp; is decoded last, so "&amp;lt;" ends as "&lt;" rather than "<". Spaces around newlines
     * and at both ends are then trimmed.
     */
    private String cleanText(String text) {
        text = this.lineBreakPattern.matcher(text).replaceAll("\n");
        text = this.tagPattern.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("[ \\t]*\\n[ \\t]*", "\n").trim();
    }
}
