/*
 * Draws the spectrum as vertical lines through Canvas.drawLines: a level line per column rising
 * from the baseline, a short marker above it that falls with acceleration, and a half-transparent
 * reflection below. Each array holds four floats per column, x0, y0, x1, y1, with equal x values
 * so every segment is vertical. setBounds fixes the column count and layout rects, onFftData
 * rewrites the three arrays each frame, and onDraw paints them. The marker's previous y is read
 * back from barLines, so that array carries state between frames.
 */
package com.prisario.music.model.visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;

public class LineRender implements VisualizerRender {
    private float[] barLines;
    private float gap;
    private int[] dropCounts;
    private float[] reflectLines;
    private float minCapLength;
    private float[] capLines;
    private Runnable refreshTask;
    private int lineCount;
    private float unit;
    private Paint paint;
    private RectF barBounds;
    private RectF reflectBounds;
    private float[] silence;
    private float[] smoothed;
    private VisualizerView view;
    private RectF upperBounds;
    private float capGap;
    private float minLength;
    private float spacing;
    private float lineWidth;

    public LineRender(VisualizerView view) {
        this.silence = new float[1];
        // Keeps the falling lines moving after the visualizer stops delivering data.
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                boolean allBarsOffscreen = true;
                if (LineRender.this.barLines != null) {
                    // Loops while any marker's lower end is strictly above upperBounds.bottom,
                    // which is exactly where a marker comes to rest over a minimum-length level
                    // line once silence is fed.
                    for (int i = 0; i < LineRender.this.barLines.length / 4; i++) {
                        if (LineRender.this.barLines[(i * 4) + 3] < LineRender.this.upperBounds.bottom) {
                            allBarsOffscreen = false;
                            break;
                        }
                    }
                    if (!allBarsOffscreen) {
                        LineRender.this.onFftData(LineRender.this.silence, LineRender.this.silence);
                        LineRender.this.view.postInvalidate();
                        LineRender.this.view.postDelayed(this, 120);
                    }
                }
            }
        };
        this.view = view;
        // All sizes are multiples of one DensityUtils.dp2px(1) value taken from the application
        // context: line width 5, baseline gap 3, marker gap 6, minimum level 3, marker and minimum
        // reflection 1.
        this.spacing = DensityUtils.dp2px(ApplicationHolder.getInstance().getContext(), 1.0f);
        this.lineWidth = 5.0f * this.spacing;
        this.gap = 3.0f * this.spacing;
        this.unit = this.spacing;
        this.capGap = this.unit * 6.0f;
        this.minCapLength = this.unit * 3.0f;
        this.minLength = this.unit;
        this.upperBounds = new RectF();
        this.barBounds = new RectF();
        this.reflectBounds = new RectF();
        this.paint = new Paint(1);
        // Stroke width equals lineWidth, so each line fills its column; the x values are column
        // centres.
        this.paint.setStrokeWidth(this.lineWidth);
    }

    public int[] getDropCounts() {
        if (this.dropCounts == null || this.dropCounts.length != this.lineCount) {
            this.dropCounts = new int[this.lineCount];
        }
        return this.dropCounts;
    }

    public float[] getBarLines() {
        if (this.barLines == null || this.barLines.length != this.lineCount * 4) {
            this.barLines = new float[(this.lineCount * 4)];
        }
        return this.barLines;
    }

    @Override
    public int getType() {
        return 0;
    }

    public float[] smoothLevels(float[] fft) {
        int i = 0;
        if (this.smoothed == null || this.smoothed.length != this.lineCount) {
            this.smoothed = new float[this.lineCount];
        }
        // Long frames follow BarRender.smoothLevels, but with 0.3 of the mean of bins 0 to 5 and
        // 0.7 of the capped value; shorter frames, such as silence, are repeated cyclically
        // without smoothing.
        if (fft.length > 10) {
            float overallEnergy = (((((((fft[0] + fft[1]) + fft[2]) + fft[3]) + fft[4]) + fft[5]) / 6.0f) * 0.3f);
            while (i < this.lineCount) {
                float value = fft[(i + 10) % fft.length];
                this.smoothed[i] = overallEnergy + (0.7f * Math.min(1.5f * value, 1.0f));
                i++;
            }
            ArraySmoother.smooth(this.smoothed, 1);
        } else {
            while (i < this.lineCount) {
                this.smoothed[i] = fft[i % fft.length];
                i++;
            }
        }
        return this.smoothed;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Cancels the silence loop while live frames arrive, and starts it 120 ms after the
        // visualizer is disabled.
        if (enabled) {
            this.view.removeCallbacks(this.refreshTask);
        } else {
            this.view.postDelayed(this.refreshTask, 120);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        Shader shader = new LinearGradient((float) bounds.left, 0.0f, (float) bounds.right, 0.0f, new int[]{-389361, -664547, -15701938}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        this.paint.setShader(shader);
        // Floors (width + spacing) / (spacing + lineWidth). With spacing 3 and width 360 this is
        // 363 / 18 = 20.1, so 20 columns.
        this.lineCount = (int) ((((float) bounds.width()) + this.spacing) / (this.spacing + this.lineWidth) * 10.0f) / 10;
        float y = ((float) bounds.top) + (((float) bounds.height()) * 0.75f);
        // Centres the columns: 20*15 + 19*3 = 357, leaving 1.5 px on each side.
        float left = ((float) bounds.left) + (((((float) bounds.width()) - (((float) this.lineCount) * this.lineWidth)) - (((float) (this.lineCount - 1)) * this.spacing)) / 2.0f);
        this.reflectBounds.set(left, y, (float) bounds.right, (float) bounds.bottom);
        // The bottom is the marker's rest line over a minimum-length level; this rect's height
        // also scales the level lines.
        this.upperBounds.set(left, (float) bounds.top, (float) bounds.right, ((y - this.gap) - this.capGap) - this.minCapLength);
        // The top leaves room for a unit-long marker plus capGap above the tallest level line.
        this.barBounds.set(left, (((float) bounds.top) + this.unit) + this.capGap, (float) bounds.right, y - this.gap);
        onFftData(this.silence, this.silence);
    }

    @Override
    public void onFftData(float[] tempFft, float[] fft) {
        float[] smoothed = smoothLevels(tempFft);
        float[] barLines = getBarLines();
        float[] capLines = getCapLines();
        float[] reflectLines = getReflectLines();
        int[] dropCounts = getDropCounts();
        for (int i = 0; i < this.lineCount; i++) {
            // Column centre: i steps of spacing plus lineWidth, then half a line width.
            float x = (this.spacing + this.lineWidth) * ((float) i) + (this.lineWidth / 2.0f);
            int index = i * 4;
            float f = this.upperBounds.left + x;
            barLines[index + 2] = f;
            barLines[index] = f;
            capLines[index] = this.upperBounds.left + x;
            capLines[index + 2] = capLines[index];
            reflectLines[index] = this.upperBounds.left + x;
            reflectLines[index + 2] = reflectLines[index];
            // Level line top, never less than minCapLength above barBounds.bottom; f is reused
            // below as the reference for the marker.
            f = this.barBounds.bottom - Math.max(this.upperBounds.height() * smoothed[i], this.minCapLength);
            capLines[index + 1] = f;
            capLines[index + 3] = this.barBounds.bottom;
            float top = this.reflectBounds.top;
            reflectLines[index + 1] = top;
            // Reflections are at least minLength long, so silent columns still show.
            reflectLines[index + 3] = top + Math.max(this.minLength, this.reflectBounds.height() * smoothed[i]);
            // The falling line drops with an accelerating step of 3 * (2n - 1) per frame.
            int dropCount = dropCounts[i];
            // Starting from rest, the marker moves by 0, 3, 9 and 15 on successive frames.
            float position = barLines[index + 3] + ((float) dropCount) * 3.0f * ((float) dropCount);
            if (dropCount > 1) {
                float previous = (float) (dropCount - 1);
                position -= 3.0f * previous * previous;
            }
            float bottom = f - this.capGap;
            // Zero marks a freshly allocated array; a marker below its rest line, capGap above the
            // level top, snaps back and restarts its drop.
            if (position == 0.0f || position > bottom) {
                dropCounts[i] = 0;
                position = bottom;
            } else {
                dropCounts[i] = dropCount + 1;
            }
            barLines[index + 3] = position;
            // The marker is one unit long and ends at position.
            barLines[index + 1] = position - this.unit;
        }
    }

    @Override
    public void release() {
        // Stops the silence loop so a replaced renderer no longer posts to the view.
        this.view.removeCallbacks(this.refreshTask);
    }

    public float[] getReflectLines() {
        if (this.reflectLines == null || this.reflectLines.length != this.lineCount * 4) {
            this.reflectLines = new float[(this.lineCount * 4)];
        }
        return this.reflectLines;
    }

    public float[] getCapLines() {
        if (this.capLines == null || this.capLines.length != this.lineCount * 4) {
            this.capLines = new float[(this.lineCount * 4)];
        }
        return this.capLines;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Markers and level lines are drawn at full alpha, reflections at 128 of 255.
        if (this.barLines != null) {
            this.paint.setAlpha(255);
            canvas.drawLines(this.barLines, this.paint);
        }
        if (this.capLines != null) {
            this.paint.setAlpha(255);
            canvas.drawLines(this.capLines, this.paint);
        }
        if (this.reflectLines != null) {
            this.paint.setAlpha(128);
            canvas.drawLines(this.reflectLines, this.paint);
        }
    }
}
