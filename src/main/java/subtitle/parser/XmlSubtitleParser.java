/*
 * Base for formats read with the platform pull parser. It opens the file, sets the given encoding,
 * and lets the subclass's parseNode walk the events and return a cue of the built chain. Errors
 * are logged and yield no track, and a chain of fewer than two cues yields none either.
 */
package subtitle.parser;

import android.util.Log;
import android.util.Xml;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

public abstract class XmlSubtitleParser extends SubtitleParser {
    @Override
    public SubtitleTrack parse(final String s, final String encoding) {
        FileInputStream inputStream = null;
        SubtitleCue result = null;
        try {
            inputStream = new FileInputStream(s);
            final XmlPullParser pullParser = Xml.newPullParser();
            // The detected charset is handed over for decoding, so the pull parser does not guess
            // one itself.
            pullParser.setInput(inputStream, encoding);
            result = parseNode(pullParser);
        } catch (Exception e) {
            Logger.error("BaseXmlSubtitleParser", e);
        } finally {
            IoUtil.close(inputStream);
        }
        if (result == null || result.isSingle()) {
            if (Logger.DEBUG) {
                Log.e("BaseXmlSubtitleParser", "subtitle parse error :" + s);
            }
            return null;
        }
        if (Logger.DEBUG) {
            Log.e("BaseXmlSubtitleParser", result.toString());
        }
        return new SubtitleTrack(s, result);
    }

    protected abstract SubtitleCue parseNode(final XmlPullParser p0) throws IOException, XmlPullParserException;
}
