/*
 * Checks the subtitle parsers that SubtitleLoadTask keeps in its PARSERS map, one for each file
 * extension, together with the cue lookup of SubtitleTrack.findCue. One test runs the load task on
 * a video that has an .srt file beside it, written in GBK. It catches the MediaSubtitle that the
 * task posts on the event bus through this class's @Subscribe method. The other tests write one
 * file per format into a temporary folder and parse it directly, using the charset that
 * LyricEncoding.detectCharset finds for it. Every check asks for the cue at a position in
 * milliseconds and compares its start, end and text.
 */
package subtitle.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.prisario.mediaplayer.entity.MediaItem;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.event.EventBus;
import app.lyric.LyricEncoding;
import subtitle.load.SubtitleLoadTask;
import subtitle.model.MediaSubtitle;
import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

@RunWith(RobolectricTestRunner.class)
public class SubtitleParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by onSubtitle only while this object is registered with the event bus. The subscriber is
     * unregistered right after run() returns, so the load task must post before then or this stays
     * null.
     */
    private MediaSubtitle posted;

    @Subscribe
    public void onSubtitle(MediaSubtitle event) {
        posted = event;
    }

    /**
     * Writes the content as UTF-8 to sub.<ext> and parses it with the parser registered for that
     * extension. An extension that is missing from PARSERS makes get return null, and the call
     * then throws a NullPointerException.
     */
    private SubtitleTrack parse(String ext, String content) throws Exception {
        File file = new File(folder.getRoot(), "sub." + ext);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        String path = file.getPath();
        return SubtitleLoadTask.PARSERS.get(ext).parse(path, LyricEncoding.detectCharset(path));
    }

    /**
     * Fails unless findCue gives a cue at the position whose start time, end time and text all
     * match exactly.
     */
    private static void assertCue(SubtitleTrack track, long position, long start, long end, String text) {
        SubtitleCue cue = track.findCue(position);
        assertNotNull("no cue at " + position, cue);
        assertEquals(start, cue.getStartTime());
        assertEquals(end, cue.getEndTime());
        assertEquals(text, cue.getText());
    }

    @Test
    public void loadTaskParsesSubtitleBesideVideoAndTrackFindsCues() throws Exception {
        File video = folder.newFile("movie.mp4");
        // Cue 2 has an unreadable timestamp (0x) and must be dropped without losing the cues
        // around it. Cue 1's <i> tag must be stripped, and cue 4 keeps its line break. The file is
        // written in GBK, so the Chinese text only comes out right if its charset is found.
        String srt = "1\n00:00:01,000 --> 00:00:02,500\n<i>你好</i>\n\n2\n00:00:0x,000 --> 00:00:04,000\nbad\n\n"
                + "3\n00:00:03,000 --> 00:00:04,000\nmid\n\n4\n00:00:05,000 --> 00:00:06,000\nline one\nline two\n";
        Files.write(new File(folder.getRoot(), "movie.srt").toPath(), srt.getBytes("GBK"));
        MediaItem item = new MediaItem();
        item.setFilePath(video.getPath());
        EventBus.getInstance().register(this);
        try {
            // Calls run() directly, so the parse and the post finish on this thread before the
            // assertions.
            new SubtitleLoadTask(item).run();
        } finally {
            EventBus.getInstance().unregister(this);
        }
        assertSame(item, posted.getItem());
        SubtitleTrack track = posted.getTrack();
        // Positions are asked out of file order. 5500 falls in cue 4 (5000 to 6000). 2800 falls
        // between cue 1's end at 2500 and cue 3's start at 3000, and 500 lies before the first
        // cue, so both give null.
        assertCue(track, 5500, 5000, 6000, "line one\nline two");
        assertCue(track, 1000, 1000, 2500, "你好");
        assertNull(track.findCue(2800));
        assertCue(track, 3500, 3000, 4000, "mid");
        assertNull(track.findCue(500));
    }

    @Test
    public void eachFormatGivesTimesAndCleanText() throws Exception {
        // ASS times are h:mm:ss.cc, so 0:00:01.50 is 1500 ms and the one-digit 0:00:02.5 is 2500
        // ms. Text is the last field, so its comma stays. Override tags in braces and HTML tags
        // are removed, and \N becomes a newline.
        SubtitleTrack ass = parse("ass", "[Script Info]\nTitle: x\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:02.5,Default,{\\b1}Hi, you\\Nthere\n"
                + "Dialogue: 0,0:01:00.00,0:01:02.00,Default,<b>bye</b>\n");
        assertCue(ass, 2000, 1500, 2500, "Hi, you\nthere");
        assertCue(ass, 61000, 60000, 62000, "bye");
        // The header lines, the NOTE block and the cue identifier intro are skipped, and the
        // align:start setting after the end time is ignored. Position 3000 equals the second cue's
        // start, so a cue counts from its start inclusive.
        SubtitleTrack vtt = parse("vtt", "WEBVTT\nKind: captions\n\nNOTE a note\n\nintro\n"
                + "00:00:01.250 --> 00:00:02.000 align:start\n<c>one</c>\n\n00:00:03.000 --> 00:00:04.000\ntwo\n");
        assertCue(vtt, 1500, 1250, 2000, "one");
        assertCue(vtt, 3000, 3000, 4000, "two");
        SubtitleTrack sbv = parse("sbv", "0:00:01.100,0:00:02.200\nfirst\nsecond\n\n0:00:03.000,0:00:04.000\nthird\n");
        assertCue(sbv, 1100, 1100, 2200, "first\nsecond");
        // 00:00:01:50 must give 1500 ms, so the last field here maps 50 to 500 ms. The $FontName
        // line is skipped, the comma in the text stays, and | becomes a newline.
        SubtitleTrack stl = parse("stl", "$FontName = Arial\n00:00:01:50 , 00:00:02:00 , Hello, world|again\n"
                + "00:00:03:00 , 00:00:04:00 , next\n");
        assertCue(stl, 1600, 1500, 2000, "Hello, world\nagain");
        // Each SYNC lasts until the next one. A block holding only &nbsp; ends the cue before it
        // without making a cue of its own, so 2500 finds nothing. <br> becomes a newline, &amp;
        // decodes, and the STYLE block is not taken as text.
        SubtitleTrack smi = parse("smi", "<SAMI><HEAD><STYLE>P { color: white; }</STYLE></HEAD><BODY>\n"
                + "<SYNC Start=1000><P Class=ENCC>Hello<br>there &amp; you\n<SYNC Start=2000><P Class=ENCC>&nbsp;\n"
                + "<SYNC Start=3000><P Class=ENCC>Again\n<SYNC Start=4000><P>&nbsp;\n</BODY></SAMI>\n");
        assertCue(smi, 1500, 1000, 2000, "Hello\nthere & you");
        assertNull(smi.findCue(2500));
        assertCue(smi, 3500, 3000, 4000, "Again");
        // Elements carry the tt: prefix. Span text joins inline and <tt:br/> becomes a newline.
        // The second p has begin 3s and dur 1.5s, which gives an end of 4500. The third p has no
        // begin and must be dropped. The same document is parsed again as .dfxp.
        String ttml = "<?xml version=\"1.0\"?><tt:tt xmlns:tt=\"http://www.w3.org/ns/ttml\"><tt:body><tt:div>"
                + "<tt:p begin=\"00:00:01.500\" end=\"00:00:02.000\">A <tt:span>b</tt:span><tt:br/>c</tt:p>"
                + "<tt:p begin=\"3s\" dur=\"1.5s\">d</tt:p><tt:p end=\"9s\">no begin</tt:p></tt:div></tt:body></tt:tt>";
        assertCue(parse("ttml", ttml), 1500, 1500, 2000, "A b\nc");
        assertCue(parse("dfxp", ttml), 3000, 3000, 4500, "d");
        // start and dur are in seconds, so start 1.5 with dur 2.0 gives 1500 to 3500. The second
        // text has no dur and ends where the next one starts, at 6.25 s, which gives 4000 to 6250.
        SubtitleTrack xml = parse("xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"1.5\" dur=\"2.0\">one &amp; two</text><text start=\"4\">three</text>"
                + "<text start=\"6.25\" dur=\"1\">four</text></transcript>");
        assertCue(xml, 2000, 1500, 3500, "one & two");
        assertCue(xml, 5000, 4000, 6250, "three");
    }

    @Test
    public void badLinesAreDroppedButBadOrSingleCueFilesGiveNull() throws Exception {
        // A Dialogue with a bad start time and one cut short after its first time are skipped,
        // while a and b survive.
        SubtitleTrack ass = parse("ass", "[Events]\nFormat: Layer, Start, End, Style, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:02.00,Default,a\nDialogue: 0,x,0:00:03.00,Default,bad\n"
                + "Dialogue: 0,0:00:02\nDialogue: 0,0:00:04.00,0:00:05.00,Default,b\n");
        assertCue(ass, 1000, 1000, 2000, "a");
        assertCue(ass, 4000, 4000, 5000, "b");
        // With the first Dialogue ahead of the Format line, the parser must give null instead of a
        // track.
        assertNull(parse("ass", "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,a\n"
                + "Format: Layer, Start, End, Style, Text\nDialogue: 0,0:00:04.00,0:00:05.00,Default,b\n"));
        // The second cue writes its start time with a dot instead of a comma, and the file as a
        // whole must give null.
        assertNull(parse("srt", "1\n00:00:01,000 --> 00:00:02,000\nonly\n\n2\n00:00:03.000 --> 00:00:04,000\ndot\n"));
        assertNull(parse("xml", "<transcript><text start=\"1\" dur=\"1\">only</text></transcript>"));
        // A p element that is never closed makes the XML malformed; the parser must return null
        // rather than throw.
        assertNull(parse("ttml", "<tt><body><p begin=\"1s\" end=\"2s\">unclosed</body></tt>"));
    }
}
