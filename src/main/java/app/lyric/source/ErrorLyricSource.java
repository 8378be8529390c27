/*
 * A source whose open always throws, so LrcParser.parse returns code 3.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public class ErrorLyricSource implements LyricSource {
    @Override
    public BufferedReader open() throws IOException {
        throw new IOException("ErrorLyricResource can not open file!");
    }
}
