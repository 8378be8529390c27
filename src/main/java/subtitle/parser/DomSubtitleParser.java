/*
 * Base for formats read as a DOM tree. It opens the file, builds a Document using the given
 * encoding, and hands it to the subclass's parseDocument, which returns a cue of a linked chain.
 * Any exception is logged and treated like an empty result. A chain of fewer than two cues gives
 * null instead of a track.
 */
package subtitle.parser;

import android.util.Log;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

public abstract class DomSubtitleParser extends SubtitleParser {
    @Override
    public SubtitleTrack parse(final String s, final String encoding) {
        FileInputStream inputStream = null;
        SubtitleCue result = null;
        try {
            inputStream = new FileInputStream(s);
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external general and parameter entities so the document cannot pull in
                // outside content; a parser that lacks these features throws, and then its
                // defaults remain.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser may not support these features
            }
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final InputSource inputSource = new InputSource(inputStream);
            // Passes the detected charset to the XML parser, which uses it to decode the byte
            // stream.
            inputSource.setEncoding(encoding);
            result = this.parseDocument(builder.parse(inputSource));
        } catch (Exception e) {
            Logger.error("BaseDomSubtitleParser", e);
        } finally {
            IoUtil.close(inputStream);
        }
        if (result == null || result.isSingle()) {
            if (Logger.DEBUG) {
                Log.e("BaseDomSubtitleParser", "subtitle parse error :" + s);
            }
            return null;
        }
        if (Logger.DEBUG) {
            Log.e("BaseDomSubtitleParser", result.toString());
        }
        return new SubtitleTrack(s, result);
    }

    protected abstract SubtitleCue parseDocument(final Document p0);
}
