/*
 * Opens lyric text as a BufferedReader; LrcParser.parse closes it afterwards.
 */
package app.lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public interface LyricSource {
    BufferedReader open() throws IOException;
}
