/*
 * Turns a sound file's per-frame gains into a normalized waveform, then into vertical line
 * segments, one pixel column per line, for drawing. buildWaveform smooths, scales and
 * contrast-stretches the gains once per source. buildDrawLines converts them to coordinates and
 * must rerun whenever layout or zoom changes, which updateLayout and setZoomLevel do. Each zoom
 * level doubles the frames merged per line, and the time conversions and timeline marks derive
 * from that line count and zoom factor.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundWaveData {

    public static class WaveMark {
        float position;
        String label;
    }

    private SoundFile source;
    private float[] waveform, drawLines, visibleLines;
    private int zoomLevel = 0;
    private float paddingTop;
    private float paddingLeft;
    private float paddingRight;
    private int width, height;

    public SoundWaveData(SoundFile source) {
        this.source = source;
        if (source != null) {
            buildWaveform();
        }
    }

    private void buildWaveform() {
        int length = source.getNumFrames();
        int[] heights = source.getFrameGains();
        float[] heightsAdj = new float[length];
        // Three-point moving average, two-point at the ends: gains 3, 6, 9 become 4.5, 6, 7.5.
        if (length == 1) {
            heightsAdj[0] = heights[0];
        } else if (length == 2) {
            heightsAdj[0] = heights[0];
            heightsAdj[1] = heights[1];
        } else if (length > 2) {
            heightsAdj[0] = (heights[0] / 2.0f) + (heights[1] / 2.0f);
            for (int i = 1; i < length - 1; i++) {
                heightsAdj[i] = (heights[i - 1] / 3.0f) + (heights[i] / 3.0f) + (heights[i + 1] / 3.0f);
            }
            heightsAdj[length - 1] = (heights[length - 2] / 2.0f) + (heights[length - 1] / 2.0f);
        }

        // Find maximum amplitude
        float maxHeight = 0;
        for (int i = 0; i < length; i++) {
            if (heightsAdj[i] > maxHeight) {
                maxHeight = heightsAdj[i];
            }
        }
        float scaleFactor = 1.0f;
        // Scales down so the peak fits the 0..255 histogram range; quieter files are not scaled
        // up.
        if (maxHeight > 255) {
            scaleFactor = 255 / maxHeight;
        }

        // build histogram of 256 bins and figure out the new scaled max
        maxHeight = 0;
        int[] heightBins = new int[256];
        for (int i = 0; i < length; i++) {
            int smoothedHeight = (int) (scaleFactor * heightsAdj[i]);
            if (smoothedHeight < 0) {
                smoothedHeight = 0;
            } else if (smoothedHeight > 255) {
                smoothedHeight = 255;
            }
            if (smoothedHeight > maxHeight) {
                maxHeight = smoothedHeight;
            }
            heightBins[smoothedHeight]++;
        }

        // Figure out the histogram bottom
        int minHeight = 0;
        // Stops once at least length/20 frames are counted, leaving minHeight just above the
        // quietest 5%; with fewer than 20 frames the loop never runs and minHeight stays 0.
        for (int i = 0, count = 0; i < 255 && count < length / 20; i++) {
            count += heightBins[i];
            minHeight = i + 1;
        }

        // Lower the top until the loudest values are cut off
        for (int count = 0; maxHeight > 2 && count < length / 100; ) {
            // Walks down from the peak until about 1% of frames lie above the new top, never going
            // below 2, so isolated spikes do not flatten the rest.
            count += heightBins[(int) maxHeight];
            maxHeight--;
        }

        float[] smoothedHeights = new float[length];
        for (int i = 0; i < length; i++) {
            // Stretches minHeight..maxHeight to 0..1 and squares the result: with min 10 and max
            // 110, a value of 60 gives 0.5, stored as 0.25.
            float value = maxHeight > minHeight ? (scaleFactor * heightsAdj[i] - minHeight) / (maxHeight - minHeight) : 0.0f;
            if (value < 0.0f) value = 0.0f;
            if (value > 1.0f) value = 1.0f;
            smoothedHeights[i] = value * value;
        }

        waveform = smoothedHeights;
        buildDrawLines();
    }


    private void buildDrawLines() {
        // The constructor runs before any layout, so there are no lines until updateLayout
        // supplies a positive size.
        if (source == null || width <= 0 || height <= 0) {
            drawLines = new float[0];
            return;
        }
        float[] waveData = downsampleWaveform();
        if (waveData != null) {
            int len = waveData.length;
            // drawCenter is the height left below paddingTop; each bar is value times 90% of it,
            // at least 1 px, and centred in that space, so height 200, paddingTop 20 and value 0.5
            // give a bar from y 69.5 to 150.5.
            float drawCenter = height - paddingTop;
            drawLines = new float[4 * len];
            for (int i = 0; i < len; i++) {
                float barHeight = waveData[i] * drawCenter * 0.9f;
                barHeight = Math.max(1f, barHeight);
                drawLines[4 * i] = paddingLeft + i;
                drawLines[4 * i + 1] = (drawCenter - barHeight) / 2 + paddingTop;
                drawLines[4 * i + 2] = paddingLeft + i;
                drawLines[4 * i + 3] = (drawCenter + barHeight) / 2 + paddingTop;
            }
        }
    }

    private float[] downsampleWaveform() {
        if (waveform == null || waveform.length <= 0) {
            return null;
        }
        int simple = getZoomFactor();
        Log.e("SoundWaveData", "simple:" + simple);
        if (simple <= 1) {
            return waveform;
        }
        // Trailing frames that do not fill a whole group are dropped, so 1001 frames at factor 4
        // give 250 lines.
        int len = waveform.length / simple;
        float[] filtered = new float[len];
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < simple; j++) {
                // Repeated halving from 0 weights later frames more: at factor 2, frames a and b
                // give a/4 + b/2.
                filtered[i] = (filtered[i] / 2.0f) + (waveform[simple * i + j] / 2.0f);
            }
        }
        return filtered;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public boolean canZoomIn() {
        // Allowed up to level 4 while the current lines plus padding span at least twice the view
        // width, so halving them still fills it.
        return zoomLevel < 4 && getLineCount() + paddingLeft + paddingRight >= width * 2;
    }

    public float getBasePixelsPerSecond() {
        // Whole clip length in milliseconds, ms per frame times frame count: 1024 samples at 44100
        // Hz over 4307 frames is about 100008 ms.
        return source == null ? 1 : 1000f * source.getSamplesPerFrame() / source.getSampleRate() * source.getNumFrames();
    }

    public int positionToTime(float position) {
        return (int) (getBasePixelsPerSecond() * (position / getLineCount()));
    }

    public int timeToPosition(float time) {
        return (int) (getLineCount() * (time / getBasePixelsPerSecond()));
    }

    public int getZoomFactor() {
        int level = zoomLevel;
        // Equals 2^level: level 1 gives 2, level 4 gives 16.
        return level > 0 ? 2 << (level - 1) : 1;
    }

    /**
     * width is the end column, not a count. For 300 lines, start 250 and width 400, 50 real lines
     * are copied and 100 are zero-filled. The returned buffer is reused while the size stays the
     * same.
     */
    public float[] getVisibleLines(int start, int width) {
        if (drawLines.length == 0) {
            return drawLines;
        }
        width = Math.max(0, width - start);
        int visibleLength = 4 * width;
        if (visibleLines == null || visibleLines.length != visibleLength) {
            visibleLines = new float[visibleLength];
        }
        int length = drawLines.length - 4 * start;
        length = Math.min(length, visibleLength);
        if (length < 0) {
            length = 0;
        }
        if (length > 0) {
            System.arraycopy(drawLines, 4 * start, visibleLines, 0, length);
        }
        Arrays.fill(visibleLines, length, visibleLength, 0f);
        return visibleLines;
    }

    public int getLineCount() {
        return drawLines != null ? drawLines.length / 4 : 1;
    }

    public float getPixelsPerSecond() {
        // Milliseconds covered by one line at the current zoom: about 23.2 ms per frame times
        // factor 4 is about 92.9 ms at level 2.
        return source == null ? 1 : 1000f * source.getSamplesPerFrame() / source.getSampleRate() * getZoomFactor();
    }

    public SoundFile getSoundSource() {
        return source;
    }

    public List<WaveMark> getMarks() {
        if (source == null) {
            return new ArrayList<>(0);
        }
        float totalSeconds = getBasePixelsPerSecond();
        float pps = getPixelsPerSecond();
        // Mark spacing in seconds: 2 at level 0, then 5, 10, 20 and 40 for levels 1 to 4.
        int step = zoomLevel == 0 ? 2 : (5 * getZoomFactor()) / 2;
        int length = (int) (totalSeconds / 1000 / step);
        List<WaveMark> marks = new ArrayList<>((int) totalSeconds);
        for (int i = 0; i <= length; i++) {
            WaveMark mark = new WaveMark();
            // Seconds become ms, then divided by ms per line give the pixel column: on a 100 s
            // clip at level 0 the 10 s mark sits about 431 px right of paddingLeft.
            mark.position = paddingLeft + 1000 * (step * i) / pps;
            mark.label = formatTime(step * i);
            marks.add(mark);
        }
        return marks;
    }

    public boolean updateLayout(int width, int height, float paddingTop, float paddingLeft, float paddingRight) {
        boolean widthChanged = (this.width != width);
        this.width = width;
        this.height = height;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        buildDrawLines();
        return widthChanged;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        buildDrawLines();
    }

    public void setSoundSource(SoundFile source) {
        this.source = source;
        if (source != null) {
            buildWaveform();
            buildDrawLines();
        }
    }

    public String formatTime(int seconds) {
        int second = seconds % 60;
        // m:ss, so 125 gives 2:05.
        return (seconds / 60 + ":") + (second < 10 ? "0" + second : second);
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }
}
