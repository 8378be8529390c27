/*
 * Guesses a lyric file's text encoding by reading it from the start: a two-byte check for a UTF-16
 * byte order mark, then a strict UTF-8 decode of the whole file. The stream is rewound between the
 * two steps, so the decode sees every byte, the first three included.
 */
package app.lyric;

import com.lb.library.IoUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public class LyricEncoding {

    /**
     * Names the charset of a text file: a byte order mark decides first, then bytes that all
     * decode as UTF-8 give UTF-8, and anything else is read as GBK. An unreadable file gives UTF-8.
     */
    public static String detectCharset(String path) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            in.mark(3);
            final byte[] bom = new byte[3];
            // count can be below 2 for a tiny or empty file; no mark is then found, and an empty
            // file decodes as UTF-8.
            final int count = in.read(bom);
            if (count >= 2 && ((bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) || (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE))) {
                return "UTF-16";
            }
            in.reset();
            // The decoder given directly reports malformed input instead of replacing it.
            final Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8.newDecoder());
            final char[] buffer = new char[4096];
            while (reader.read(buffer) != -1) {
                // reads to the end so that every byte is decoded
            }
            // A UTF-8 byte order mark needs no special case: its bytes are valid UTF-8 and end up
            // here.
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        } catch (IOException e) {
            return "UTF-8";
        } finally {
            IoUtil.close(in);
        }
    }
}
