/*
 * Both factory methods wrap their outcome in a LyricText through setLines, which takes a status
 * code and the lines.
 */
package app.lyric;

import com.prisario.music.entity.LyricText;

import app.lyric.parser.LrcParser;
import app.lyric.parser.LyricParseResult;
import app.lyric.source.ErrorLyricSource;
import app.lyric.source.LyricSource;

/**
 * Builds the LyricText a lookup reports: the parsed lines of a source with the parser's code, or
 * only a status when there is nothing to read (1 no media id, 2 nothing found).
 */
public class LyricResultFactory {

    public static LyricText create(int status) {
        // ErrorLyricSource is given as the source and the lines are null, so a status result never
        // carries text.
        LyricText lyric = new LyricText(new ErrorLyricSource());
        lyric.setLines(status, null);
        return lyric;
    }

    public static LyricText create(LyricSource source) {
        // A new parser is made for each call, so no parser state is shared between the two lookup
        // threads.
        LyricParseResult result = new LrcParser().parse(source);
        LyricText lyric = new LyricText(source);
        lyric.setLines(result.getCode(), result.getLines());
        return lyric;
    }
}
