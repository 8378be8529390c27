/*
 * Reads lyric text from a file path, with a charset given by the caller or found by
 * LyricEncoding.detectCharset.
 */
package app.lyric.source;

import app.lyric.LyricEncoding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileLyricSource implements LyricSource {
    private final String path;
    private final String charsetName;

    public FileLyricSource(String path) {
        // The charset is detected once, here, and reused for every open.
        this(path, LyricEncoding.detectCharset(path));
    }

    public FileLyricSource(String path, String charsetName) {
        this.path = path;
        this.charsetName = charsetName;
    }

    @Override
    public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException {
        // Each call opens a new stream; a missing file throws FileNotFoundException.
        return new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName));
    }
}
