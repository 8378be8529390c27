/*
 * Turns a LyricSource into a status code and lyric lines.
 */
package app.lyric.parser;

import app.lyric.source.LyricSource;

public interface LyricParser {

    LyricParseResult parse(LyricSource source);
}
