/*
 * Serves lyric text held in memory, decoded with the given charset name.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ByteArrayLyricSource implements LyricSource {

    private final byte[] bytes;
    private final String charsetName;

    public ByteArrayLyricSource(byte[] bytes, String charsetName) {
        this.bytes = bytes;
        this.charsetName = charsetName;
    }

    @Override
    public BufferedReader open() throws UnsupportedEncodingException {
        // Each call builds a new stream from the first byte, so the source can be read more than
        // once. An unknown charset name throws UnsupportedEncodingException.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), charsetName));
    }
}
