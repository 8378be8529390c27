/*
 * Walks the pull parser from its current event to the end of the document and turns every <text>
 * start tag into a cue. Each cue is linked to the cue before it, and the method returns the last
 * one. An end time of 0 marks a cue that has no dur. That cue gets its end time only when a later
 * cue arrives, so a last cue without dur keeps 0.
 */
package subtitle.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import subtitle.track.SubtitleCue;

/**
 * Reads caption XML of the form <text start="1.5" dur="2.0">line</text>, times in seconds. A cue
 * without dur ends where the next one starts.
 */
public class XmlCaptionParser extends XmlSubtitleParser {
    @Override
    protected SubtitleCue parseNode(final XmlPullParser parser) throws IOException, XmlPullParserException {
        SubtitleCue result = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"text".equals(parser.getName())) {
                continue;
            }
            final long startTime = this.parseSecondsTime(parser.getAttributeValue(null, "start"));
            final long duration = this.parseSecondsTime(parser.getAttributeValue(null, "dur"));
            // nextText is called before the start check, so the element's text is consumed even
            // when the cue is dropped.
            final String text = parser.nextText();
            if (startTime == -1L) {
                continue;
            }
            final SubtitleCue cue = new SubtitleCue();
            cue.setStartTime(startTime);
            // For example, start "1.5" and dur "2.0" end the cue at 3.5 seconds.
            cue.setEndTime(duration == -1L ? 0L : startTime + duration);
            cue.setText(text.trim());
            if (result != null) {
                // Only a cue still marked 0 takes the next cue's start; a cue with its own dur
                // keeps its end time.
                if (result.getEndTime() == 0L) {
                    result.setEndTime(startTime);
                }
                result.setNext(cue);
                cue.setPrevious(result);
            }
            result = cue;
        }
        return result;
    }
}
