/*
 * Parses LRC-style lyric text into timed LyricLine entries. parseReader reads line by line: an
 * offset tag sets a time shift, a line that starts with time tags goes through parseLines, and any
 * other line is appended to the previous timed entry. Lines that come before any timed entry are
 * kept as untimed text instead. Afterwards the entries are shifted by the offset, sorted by begin
 * time and merged where their times are equal, and the result code says whether any time above
 * zero was found. parse wraps this for a LyricSource and turns any failure into code 3.
 */
package app.lyric.parser;

import android.text.TextUtils;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import app.lyric.LyricFiles;
import app.lyric.source.LyricSource;

import com.prisario.music.entity.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LrcParser implements LyricParser {

    /**
     * A quick filter: the line needs at least 10 chars, then '[' and a digit. So "[00:12]Hi" (9
     * chars) is treated as plain text, while "[00:12.00]Hi" passes.
     */
    private boolean isLrcLine(String str) {
        return (str.length() >= 10) && (str.charAt(0) == '[') && (LyricFiles.digitValue(str.charAt(1)) != -1);
    }

    private boolean isOffsetTag(String str) {
        return str.startsWith("[offset:");
    }

    /**
     * Adds one LyricLine per valid leading tag, all sharing the text after the last tag, and
     * returns false if no tag gave a time. For example, "[01:02.5][03:04]Hi" gives 62500 ms and
     * 184000 ms, both with "Hi".
     */
    private boolean parseLines(List<LyricLine> out, String lrcLine) {
        out.clear();

        int length = lrcLine.length();
        int i = 0;
        try {
            int rightBracket;
            // The update step moves i past the current ']' even after continue, so an unparseable
            // tag is skipped and the next one is still read.
            for (; i < length && '[' == lrcLine.charAt(i); i = Math.max(rightBracket, 0) + 1) {
                rightBracket = indexOfChar(']', lrcLine, i, length);
                int colon = indexOfChar(':', lrcLine, i, rightBracket);
                int dot = indexOfChar('.', lrcLine, i, rightBracket);
                // A tag with no colon, such as "[12]", adds no time but is still skipped over.
                if (colon != -1) {
                    LyricLine time;
                    if (dot == -1) {
                        int minute = LyricFiles.parseDigits(lrcLine.substring(i + 1, colon));
                        int second = LyricFiles.parseDigits(lrcLine.substring(colon + 1, rightBracket));
                        // parseDigits returns a negative value for text it cannot read, so that
                        // tag is dropped.
                        if (minute < 0 || second < 0) {
                            continue;
                        }
                        time = new LyricLine(minute * 60 * 1000 + second * 1000);
                    } else {
                        int minute = LyricFiles.parseDigits(lrcLine.substring(i + 1, colon));
                        int second = LyricFiles.parseDigits(lrcLine.substring(colon + 1, dot));
                        int ms = LyricFiles.parseDigits(lrcLine.substring(dot + 1, rightBracket));
                        if (minute < 0 || second < 0 || ms < 0) {
                            continue;
                        }
                        // The fraction is a decimal part of a second, so ".5", ".50" and ".500"
                        // all give 500 ms.
                        time = new LyricLine(minute * 60 * 1000 + second * 1000 + (int) (ms * 1000L / (long) Math.pow(10, rightBracket - dot - 1)));
                    }
                    out.add(time);
                }
            }
        } catch (Exception e) {
            // An exception ends the scan but keeps the times already collected; the text then
            // starts wherever i stopped.
            Logger.error(LrcParser.class.getSimpleName(), e);
        }
        if (out.isEmpty()) {
            return false;
        }

        // A line made only of tags gets empty text.
        String text = i < length ? lrcLine.substring(i) : "";
        for (LyricLine t : out) {
            t.setText(text);
        }

        return true;
    }

    /**
     * Reads the digits between "[offset:" (8 chars) and the first ']'. Without a ']' it returns
     * -1, which parseReader treats as no offset, the same as 0.
     */
    private int parseOffset(String lrcLine) {
        int length = lrcLine.length();
        int indexOfRightBracket = indexOfChar(']', lrcLine, 8, length);
        if (indexOfRightBracket >= 0) {
            return LyricFiles.parseDigits(lrcLine.substring(8, indexOfRightBracket));
        }
        return -1;
    }

    @Override
    public LyricParseResult parse(LyricSource source) {
        // Starts as null so the finally block can close whatever open returned.
        BufferedReader br = null;
        try {
            br = source.open();
            return parseReader(br);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
            // 读取失败
            return new LyricParseResult(3);
        } finally {
            IoUtil.close(br);
        }
    }

    public LyricParseResult parseReader(BufferedReader br) throws IOException {
        // Each offset tag overwrites this, so the last one in the file is the one used.
        int offset = 0;
        String line;
        final List<LyricLine> lines = new ArrayList<>();
        List<LyricLine> lrcLines = new ArrayList<>();
        StringBuilder unparsedText = new StringBuilder();
        while ((line = br.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.length() > 512) { // 限制行数据长度
                line = line.substring(0, 512) + " ...";
            }
            if (isOffsetTag(line)) {
                offset = parseOffset(line);
                continue;
            }
            if (isLrcLine(line) && parseLines(lrcLines, line)) {
                lines.addAll(lrcLines);
            } else {
                // Continuation: "[00:10.00]A" followed by a plain line "B" gives a single entry
                // "A\nB" at 10000 ms.
                if (!lines.isEmpty()) {
                    LyricLine lyricLine = lines.get(lines.size() - 1);
                    lyricLine.setText(lyricLine.getText() + "\n" + line);
                } else {
                    // Used only when the file has no timed line at all; otherwise this leading
                    // text is dropped.
                    unparsedText.append(line);
                    unparsedText.append("\n");
                }
            }
        }
        if (lines.isEmpty()) {
            String text = unparsedText.toString();
            if (TextUtils.isEmpty(text)) {
                // 没有歌词内容
                return new LyricParseResult(4);
            } else {
                // Untimed text becomes one entry at time 0, which later gives status 5.
                lines.add(new LyricLine(0, text));
            }
        }
        // For example, an offset of 500 moves 10000 ms to 9500 ms; times can become negative.
        if (offset != 0 && offset != -1) {
            for (LyricLine line2 : lines) {
                line2.setBeginTime(line2.getBeginTime() - ((long) offset));
            }
        }
        // Collections.sort is stable, so entries with equal times keep their file order, and that
        // order decides the merged text below.
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine lyricLine, LyricLine lyricLine2) {
                return (int) (lyricLine.getBeginTime() - lyricLine2.getBeginTime());
            }
        });
        long lastTime = 0;
        List<LyricLine> listLyricLine = new ArrayList<>();
        LyricLine temp = null;
        // lastTime ends as the largest begin time, or 0 if none is larger.
        for (LyricLine t : lines) {
            if (lastTime < t.getBeginTime()) {
                lastTime = t.getBeginTime();
            }
            // Two "[00:05.00]" lines with texts A and B merge into one entry "A\nB"; only the
            // first LyricLine object is kept.
            if (temp != null && temp.getBeginTime() == t.getBeginTime()) {
                temp.setText(temp.getText() + "\n" + t.getText());
            } else {
                listLyricLine.add(t);
                temp = t;
            }
        }
        int status = 0;
        // Status 5 covers the cases where every time is at or below 0, such as untimed text or
        // times shifted below zero.
        if (lastTime <= 0) {
            // 没有有效的时间标签
            status = 5;
        }
        return new LyricParseResult(status, listLyricLine);
    }

    /**
     * Searches indices [startIndex, endIndex), with the end clamped to the string length. It
     * returns -1 when the char is not found or the range is empty, including when endIndex is
     * negative.
     */
    private int indexOfChar(char c, String str, int startIndex, int endIndex) {
        endIndex = Math.min(endIndex, str.length());
        while (startIndex < endIndex) {
            if (c == str.charAt(startIndex)) {
                return startIndex;
            }
            startIndex++;
        }
        return -1;
    }

}
