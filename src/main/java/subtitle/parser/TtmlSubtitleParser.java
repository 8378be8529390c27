/*
 * Builds a chain of cues from a parsed TTML document. It walks every element in document order and
 * keeps the paragraphs. Each paragraph's times are parsed, and its text is flattened with line
 * breaks only where <br/> stands. Each kept cue is linked to the one kept before it. The method
 * returns the last cue, and the earlier cues are reached through the previous links.
 */
package subtitle.parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import subtitle.track.SubtitleCue;

/**
 * Reads each <p begin=".." end=".."> (or dur="..") of a TTML document as a cue; <br/> breaks the
 * text and <span> text is kept.
 */
public class TtmlSubtitleParser extends DomSubtitleParser {

    /**
     * Clock times "hh:mm:ss.fff" or "hh:mm:ss:ff", else offsets in seconds such as "1.5s".
     */
    private long parseTime(final String time) {
        if (time.indexOf(':') == -1) {
            return this.parseSecondsTime(time);
        }
        // A clock time with a dot, such as "00:00:01.500", goes to parseColonDotTime. One with
        // only colons, such as "00:00:01:12", is read as frames.
        return time.indexOf('.') != -1 ? this.parseColonDotTime(time) : this.parseFrameTime(time.trim());
    }

    /**
     * The parser is not namespace aware, so "tt:p" and "p" are both paragraphs.
     */
    private String localName(final Node node) {
        final String name = node.getNodeName();
        // A name without a colon gives -1 + 1 = 0, so "br" stays "br" and "tt:br" also becomes
        // "br".
        return name.substring(name.lastIndexOf(':') + 1);
    }

    private void appendText(final Node node, final StringBuilder out) {
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Runs of whitespace, line breaks in the source included, fold into one space, so
                // only <br/> makes a line break in the cue.
                out.append(child.getNodeValue().replaceAll("\\s+", " "));
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("br".equals(this.localName(child))) {
                    out.append('\n');
                } else {
                    // Any other element, such as <span>, is walked for its text, however deep it
                    // is nested.
                    this.appendText(child, out);
                }
            }
        }
    }

    @Override
    protected SubtitleCue parseDocument(final Document document) {
        SubtitleCue result = null;
        // The "*" wildcard lists every element in document order, so paragraphs nested inside
        // <body> and <div> are all found in playback order.
        final NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); ++i) {
            final Element element = (Element) elements.item(i);
            if (!"p".equals(this.localName(element))) {
                continue;
            }
            final long startTime = this.parseTime(element.getAttribute("begin"));
            long endTime = this.parseTime(element.getAttribute("end"));
            // dur counts only when end is unusable and begin is valid. For example, begin "1s"
            // with dur "2.5s" ends the cue at the time of 3.5 s.
            if (endTime == -1L && startTime != -1L && element.hasAttribute("dur")) {
                final long duration = this.parseTime(element.getAttribute("dur"));
                endTime = duration == -1L ? -1L : startTime + duration;
            }
            // A paragraph without usable times is dropped.
            if (startTime == -1L || endTime == -1L) {
                continue;
            }
            final StringBuilder text = new StringBuilder();
            this.appendText(element, text);
            final SubtitleCue cue = new SubtitleCue();
            cue.setStartTime(startTime);
            cue.setEndTime(endTime);
            // This removes the spaces left next to a break. "Hello <br/> there" becomes "Hello \n
            // there" and then "Hello\nthere".
            cue.setText(text.toString().replaceAll(" *\n *", "\n").trim());
            // The first kept paragraph has nothing before it, so it gets no links.
            if (result != null) {
                result.setNext(cue);
                cue.setPrevious(result);
            }
            result = cue;
        }
        return result;
    }
}
