/*
 * Pairs a parse status code with the lyric lines; the code-only constructor leaves lines null, as
 * LrcParser does for codes 3 and 4.
 */
package app.lyric.parser;

import com.prisario.music.entity.LyricLine;

import java.util.List;

public class LyricParseResult {
    private final int code;

    private final List<LyricLine> lines;

    public LyricParseResult(int code) {
        this.code = code;
        this.lines = null;
    }

    public LyricParseResult(int code, List<LyricLine> lines) {
        this.code = code;
        this.lines = lines;
    }

    public int getCode() {
        return code;
    }

    public List<LyricLine> getLines() {
        return lines;
    }
}
