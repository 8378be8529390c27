/*
 * Tests the lyric parser by writing text to a temporary file and reading it back through a file
 * source, then checking the begin times, merged texts and result codes it returns.
 */
package app.lyric.parser;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.LyricLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lyric.source.FileLyricSource;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes a new UTF-8 file in the rule's folder, so no test reads another test's
     * text.
     */
    private LyricParseResult parse(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return new LrcParser().parse(new FileLyricSource(file.getPath()));
    }

    @Test
    public void timeTagsGiveSortedLinesShiftedByOffset() throws Exception {
        // The offset of 500 is subtracted from every tag: 00:01.500 gives 1000, 00:02.5 reads its
        // fraction as 500 ms and gives 2000, 01:02.50 gives 62000, and 00:03 gives 2500.
        LyricParseResult result = parse("[ti:Song]\n[offset:500]\n[00:01.500]one\n[00:02.5][01:02.50]two\n"
                + "more of two\n[00:03]three\n[00:03.0]same time\n");
        assertEquals(0, result.getCode());
        List<String> lines = new ArrayList<>();
        for (LyricLine line : result.getLines()) {
            lines.add(line.getBeginTime() + " " + line.getText());
        }
        // Lines come back sorted by time. The untagged line is appended to both times of the tag
        // line before it, and the two tags at 3 s merge into one line joined by a newline.
        assertEquals(Arrays.asList("1000 one", "2000 two", "2500 three\nsame time", "62000 two\nmore of two"), lines);
    }

    @Test
    public void untimedEmptyAndMissingFilesGiveTheirCodes() throws Exception {
        // Text without tags gives code 5 and a single line at time 0 that holds the whole text
        // unchanged.
        LyricParseResult untimed = parse("just words\nno tags\n");
        assertEquals(5, untimed.getCode());
        assertEquals(0, untimed.getLines().get(0).getBeginTime());
        assertEquals("just words\nno tags\n", untimed.getLines().get(0).getText());
        // Blank lines alone give code 4, and a path with no file gives code 3.
        assertEquals(4, parse("\n\n").getCode());
        assertEquals(3, new LrcParser().parse(new FileLyricSource(new File(folder.getRoot(), "none.lrc").getPath())).getCode());
    }
}
