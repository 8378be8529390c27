/*
 * Reads an LRC lyric file into a list of timed lines sorted by time, then finds the current line
 * for a playback time and wraps long lines to a pixel width. readData clears earlier state and
 * picks up the title, artist, album and maker tags once each. Every other line becomes one cell
 * per leading time tag. getCurrentIndex relies on the sort at the end of readData. measure
 * rewrites lyrics in place, and hasMeasured records that it has run since the last reset.
 */
package com.prisario.videoplayer.mode.lrc;

import android.graphics.Paint;
import android.text.TextUtils;

import com.prisario.videoplayer.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser {
    private String title = null;// 歌曲标题
    private String artist = null;// 表演者
    private String album = null;// 专辑
    private String lrcMaker = null;// 歌词制作者
    private List<LrcCeil> mLrcCeils = new ArrayList<LrcCeil>();
    private Pattern mTitlePattern = Pattern.compile("\\[ti:(.+?)\\]");
    private Pattern mArtistPattern = Pattern.compile("\\[ar:(.+?)\\]");
    private Pattern mAlbumPattern = Pattern.compile("\\[al:(.+?)\\]");
    private Pattern mLrcMakerPattern = Pattern.compile("\\[by:(.+?)\\]");
    /**
     * Set by measure and cleared by resetData, so callers can tell whether the current lyrics are
     * already wrapped.
     */
    public boolean hasMeasured = false;

    public LrcParser() {
    }

    public void readData(LrcLoader.LrcResult lrcResult) {
        resetData();
        if (lrcResult == null)
            return;
        // 读取文件
        BufferedReader br = null;
        try {
            // Decodes with the charset guessed by LrcLoader; an unknown charset name or a missing
            // file throws, is caught below and leaves the list empty.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(lrcResult.path), lrcResult.charset));

            String strLine = null;
            while ((strLine = br.readLine()) != null) {
                if (TextUtils.isEmpty(strLine))
                    continue;
                // Each tag is searched for only until it is found; later tag lines fall through to
                // handleLrc, which adds no cell because their text is not a time.
                if (title == null && handleTitle(strLine))
                    continue;
                if (artist == null && handleArtist(strLine))
                    continue;
                if (album == null && handleAlbum(strLine))
                    continue;
                if (lrcMaker == null && handleLrcMaker(strLine))
                    continue;
                handleLrc(strLine);
            }
            // A file with no timed lines is passed to FileUtils.deleteFile and left unsorted.
            if (isEmpty()) {
                FileUtils.deleteFile(null, lrcResult.path);
                return;
            }
            // 排序
            sort();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(br);
        }
    }

    public void resetData() {
        title = null;
        artist = null;
        album = null;
        lrcMaker = null;
        hasMeasured = false;
        mLrcCeils.clear();
    }

    // 处理歌曲标题
    public boolean handleTitle(String strLine) {
        boolean result = true;
        Matcher matcher = mTitlePattern.matcher(strLine);
        if (matcher.find()) {
            title = matcher.group(1);
        } else {
            result = false;
        }
        return result;
    }

    // 获取表演者
    public boolean handleArtist(String strLine) {
        boolean result = true;
        Matcher matcher = mArtistPattern.matcher(strLine);
        if (matcher.find()) {
            artist = matcher.group(1);
        } else {
            result = false;
        }
        return result;
    }

    // 获取专辑
    public boolean handleAlbum(String strLine) {
        boolean result = true;
        Matcher matcher = mAlbumPattern.matcher(strLine);
        if (matcher.find()) {
            album = matcher.group(1);
        } else {
            result = false;
        }
        return result;
    }

    // 获取歌词制作者
    public boolean handleLrcMaker(String strLine) {
        boolean result = true;
        Matcher matcher = mLrcMakerPattern.matcher(strLine);
        if (matcher.find()) {
            lrcMaker = matcher.group(1);
        } else {
            result = false;
        }
        return result;
    }

    // 查找当前歌词所在下标
    public int getCurrentIndex(long time) {
        // A linear scan that returns the last cell whose time is not after the given one. E.g.
        // cells at 0, 5000 and 9000 ms give 1 for 6000, and -1 for any time before the first cell
        // or for an empty list.
        int currentIndex = -1;
        for (int i = 0; i < mLrcCeils.size(); i++) {
            if (mLrcCeils.get(i).getTime() > time) {
                break;
            }
            currentIndex = i;
        }
        return currentIndex;
    }

    public String getLrcStringAtIndex(int index) {
        String str = "";
        try {
            // Out-of-range indexes, -1 included, throw here and yield an empty string.
            str = mLrcCeils.get(index).getLyric();
        } catch (Exception e) {

        }
        return str;
    }

    public boolean isEmpty() {
        return getCeilCount() == 0;
    }

    public int getCeilCount() {
        return mLrcCeils.size();
    }

    public void measure(Paint paint, int width) {
        // 将超出宽度的歌词分行
        for (LrcCeil lc : mLrcCeils) {
            String lrc = lc.getLyric();
            if (paint.measureText(lrc) > width) {
                int start = 0;
                String string = "";
                // Grows a prefix from start one character at a time. Once the prefix exceeds the
                // width, the text up to the previous character becomes a line and the next line
                // starts there. Whatever is left after the loop is appended as the final line.
                for (int charIndex = 1; charIndex < lrc.length(); charIndex++) {
                    String tempstr = lrc.substring(start, charIndex);
                    if (paint.measureText(tempstr) > width) {
                        string += lrc.substring(start, charIndex - 1) + "\n";
                        start = charIndex - 1;
                    }
                }
                string += lrc.substring(start);
                lc.setLyric(string);
            }
        }
        hasMeasured = true;
    }

    // 处理每句歌词
    private void handleLrc(String strLine) {
        int countStartBrackets = 0;
        // Splitting "[01:02.50][01:30.00]Hello" on ] and keeping the text after the last [ gives
        // "01:02.50", "01:30.00" and "Hello"; two of these are times, so two cells with the lyric
        // Hello are added.
        String[] str = strLine.split("\\]");
        for (int i = 0; i < str.length; i++) {
            String[] str2 = str[i].split("\\[");
            str[i] = str2[str2.length - 1];
            if (isTime(str[i])) {
                countStartBrackets++;
            }
        }

        // Time tags must lead the line, because only the first countStartBrackets tokens are read
        // as times; a line holding only tags gets cells with an empty lyric.
        for (int i = 0; i < countStartBrackets; i++) {
            LrcCeil lc = new LrcCeil();
            lc.setTime(str[i]);
            if (countStartBrackets < str.length) {
                lc.setLyric(str[str.length - 1]);
            }
            mLrcCeils.add(lc);
        }
    }

    // 歌词根据时间排序
    public void sort() {
        Collections.sort(mLrcCeils, new Comparator<LrcCeil>() {
            @Override
            public int compare(LrcCeil leftCeil, LrcCeil rightCeil) {
                double left = leftCeil.getTime();
                double right = rightCeil.getTime();
                // Negative when the left cell is earlier; Collections.sort is stable, so cells
                // with equal times keep their file order.
                return (int) (left - right);
            }
        });
    }

    // 关闭数据流
    private void closeStream(BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 判断是否是时间格式
    private boolean isTime(String string) {
        boolean result = false;
        // Needs exactly three integer parts split on colon or dot, so 01:02.50 passes while 01:02
        // or ti:Song fails.
        String[] str = string.split(":|\\.");
        if (3 != str.length)
            return result;
        try {
            for (int i = 0; i < str.length; i++) {
                Integer.parseInt(str[i]);
                result = true;
            }
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    public static class LrcCeil {
        private long time = 0;// 时间，以毫秒为单位
        private String lyric = "";// 歌词

        public LrcCeil() {
        }

        /**
         * Returned as a double, although it is stored as whole milliseconds.
         */
        public double getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setTime(String timeStr) {
            String[] str = timeStr.split(":|\\.");
            // The third field counts hundredths, or thousandths when it has three digits, so
            // "01:02.50" gives 60000 + 2000 + 500 = 62500 ms.
            int fraction = Integer.parseInt(str[2]);
            // A one-digit third field is also scaled by ten, so 01:02.5 adds 50 ms.
            this.time  = Integer.parseInt(str[0]) * 60 * 1000 + Integer.parseInt(str[1]) * 1000 + (str[2].length() == 3 ? fraction : fraction * 10)  ;
        }

        public String getLyric() {
            return lyric;
        }

        public void setLyric(String lyric) {
            this.lyric = lyric;
        }

        @Override
        public String toString() {
            return "LrcCeil [time=" + time + ", lyric=" + lyric + "]";
        }

    }
}
