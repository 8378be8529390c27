/*
 * Draws a segmented bar spectrum: stacked rounded segments per bar, a thin cap above each bar that
 * falls with acceleration, and a faded mirror of the bars below. setBounds derives the bar count
 * and three layout rects, then seeds state with silence. onFftData turns each FFT frame into
 * per-bar segment counts, reflection counts and cap y positions, and onDraw paints those arrays.
 * The arrays are kept between frames because each cap's motion starts from its previous position.
 * While disabled, refreshTask replays silence every 120 ms so the caps and bars keep settling.
 */
package com.prisario.music.model.visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lb.library.DensityUtils;

public class BarRender implements VisualizerRender {
    private int barCount;
    private int[] barLevels;
    private int barWidth;
    private RectF barBounds;
    private int capOffset;
    /**
     * Cap bottom edges as y pixels from the previous frame; 0 marks a cap not yet placed.
     */
    private int[] capPositions;
    private int capSize;
    private int capThickness;
    // Keeps the caps falling after the visualizer stops delivering data.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Y grows downward, so the task reschedules itself while any cap is at or above
            // upperBounds.bottom and stops otherwise.
            boolean allBarsOffscreen = true;
            if (BarRender.this.capPositions != null) {
                for (int capPosition : BarRender.this.capPositions) {
                    if (capPosition <= BarRender.this.upperBounds.bottom) {
                        allBarsOffscreen = false;
                        break;
                    }
                }
                if (!allBarsOffscreen) {
                    // Silence drops every bar to one segment and lets caps fall exactly as a quiet
                    // live frame would.
                    BarRender.this.onFftData(BarRender.this.silence, BarRender.this.silence);
                    BarRender.this.view.postInvalidate();
                    BarRender.this.view.postDelayed(this, 120);
                }
            }
        }
    };
    private int[] reflectLevels;
    private RectF reflectBounds;
    private int horizontalGap;
    /**
     * Frames each cap has been falling; 0 means it is resting on its bar.
     */
    private int[] fallCounts;
    private float[] smoothed;
    /**
     * One-element zero frame; smoothLevels repeats it across every bar.
     */
    private float[] silence;
    private VisualizerView view;
    private float gapBelowBar;
    private int segmentHeight;
    private Paint paint;
    private RectF upperBounds;
    private int verticalGap;
    private final RectF drawRect;

    public BarRender(VisualizerView view) {
        this.silence = new float[1];
        this.drawRect = new RectF();
        this.view = view;
        this.horizontalGap = DensityUtils.dp2px(view.getContext(), 2.0f);
        this.verticalGap = DensityUtils.dp2px(view.getContext(), 2.0f);
        this.barWidth = DensityUtils.dp2px(view.getContext(), 16.0f);
        this.segmentHeight = DensityUtils.dp2px(view.getContext(), 6.0f);
        this.capSize = this.segmentHeight;
        this.capThickness = this.verticalGap;
        this.capOffset = this.capThickness * 2;
        this.gapBelowBar = (float) this.capSize;
        this.upperBounds = new RectF();
        this.barBounds = new RectF();
        this.reflectBounds = new RectF();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setStrokeWidth((float) this.barWidth);
    }

    public int[] getBarLevels() {
        // Reallocates whenever barCount changes, so a new layout starts from zeroed values; the
        // other array getters work the same way.
        if (this.barLevels == null || this.barLevels.length != this.barCount) {
            this.barLevels = new int[this.barCount];
        }
        return this.barLevels;
    }

    public int[] getCapPositions() {
        if (this.capPositions == null || this.capPositions.length != this.barCount) {
            this.capPositions = new int[this.barCount];
        }
        return this.capPositions;
    }

    @Override
    public int getType() {
        return 0;
    }

    public int[] getFallCounts() {
        if (this.fallCounts == null || this.fallCounts.length != this.barCount) {
            this.fallCounts = new int[this.barCount];
        }
        return this.fallCounts;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Live frames drive redraws while enabled, so the silence loop is cancelled; on disable it
        // starts after one 120 ms delay.
        if (enabled) {
            this.view.removeCallbacks(this.refreshTask);
        } else {
            this.view.postDelayed(this.refreshTask, 120);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        // One horizontal three-stop gradient spans the full bounds width and colours bars, caps
        // and reflections by their x position.
        Shader shader = new LinearGradient((float) bounds.left, 0.0f, (float) bounds.right, (float) 0, new int[]{-389361, -664547, -15701938}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        this.paint.setShader(shader);
        // Scaling by 10 and then integer-dividing by 10 floors the count. Example: width 360, gap
        // 2, bar 16 gives 362 / 18 = 20.1, so 20 bars.
        this.barCount = (int) ((float) (bounds.width() + this.horizontalGap) / (this.horizontalGap + this.barWidth) * 10.0f) / 10;
        // The baseline sits at 75% of the height; bars grow up from half a cap size above it and
        // reflections grow down from half a cap size below it.
        float y = ((float) bounds.top) + (((float) bounds.height()) * 0.75f);
        // Centres the row: 20 bars span 20*16 + 19*2 = 358, leaving 1 px of 360 on each side.
        float left = ((float) bounds.left) + (((float) (bounds.width() - ((this.barCount * this.barWidth) + ((this.barCount - 1) * this.horizontalGap)))) / 2.0f);
        this.reflectBounds.set(left, (((float) this.capSize) / 2.0f) + y, (float) bounds.right, (float) bounds.bottom);
        // upperBounds.bottom is read only by refreshTask, as its stop line.
        this.upperBounds.set(left, (float) bounds.top, (float) bounds.right, ((y - (((float) this.capSize) / 2.0f)) - ((float) this.capOffset)) - this.gapBelowBar);
        // The top leaves room for a cap of capThickness plus capOffset above the tallest bar.
        this.barBounds.set(left, (((float) this.capThickness) + ((float) bounds.top)) + ((float) this.capOffset), (float) bounds.right, y - (((float) this.capSize) / 2.0f));
        // Fills every array so onDraw has data before the first live frame.
        onFftData(this.silence, this.silence);
    }

    @Override
    public void onFftData(float[] tempFft, float[] fft) {
        int fallCount;
        float[] smoothed = smoothLevels(tempFft);
        int[] positions = getCapPositions();
        int[] levels = getBarLevels();
        int[] reflectLevels = getReflectLevels();
        int[] falls = getFallCounts();
        for (int i = 0; i < this.barCount; i++) {
            // n segments take n*segmentHeight + (n-1)*verticalGap, so adding one gap before
            // dividing by segment plus gap gives the most that fit. Example: height 100, segment
            // 6, gap 2, level 0.5 gives (2 + 50) / 8 = 6 segments, a 46 px bar. At least one
            // segment is always shown.
            int barLevel = Math.max(1, (int) ((((float) this.verticalGap) + (this.barBounds.height() * smoothed[i])) / ((float) (this.segmentHeight + this.verticalGap))));
            float barHeight = (float) ((this.segmentHeight * barLevel) + ((barLevel - 1) * this.verticalGap));
            int reflectLevel = Math.max(1, (int) ((((float) this.verticalGap) + (this.reflectBounds.height() * smoothed[i])) / ((float) (this.verticalGap + this.segmentHeight))));
            // The cap falls with an accelerating step of 3 * (2n - 1) per frame.
            fallCount = falls[i];
            // Example from rest at y 100: successive frames move the cap by 0, 3, 9 and 15, giving
            // 100, 103, 112 and 127.
            float position = ((float) positions[i]) + (((float) (fallCount * 3)) * ((float) fallCount));
            if (fallCount > 1) {
                position -= ((float) (fallCount - 1)) * (((float) (fallCount - 1)) * 3.0f);
            }
            float bottom = (this.barBounds.bottom - barHeight) - ((float) this.capOffset);
            // Zero marks an unplaced cap. A cap that has dropped past the bar top, or that a
            // rising bar has pushed through, is put back capOffset above the bar, and its fall
            // restarts.
            if (position == 0.0f || position > bottom) {
                falls[i] = 0;
                position = bottom;
            } else {
                fallCount++;
                falls[i] = fallCount;
            }
            // Truncated to whole pixels; this value is also where the next frame's fall starts.
            positions[i] = (int) position;
            levels[i] = barLevel;
            reflectLevels[i] = reflectLevel;
        }
    }

    @Override
    public void release() {
        // Stops the silence loop so a replaced renderer no longer posts to the view.
        this.view.removeCallbacks(this.refreshTask);
    }

    public float[] smoothLevels(float[] fft) {
        if (this.smoothed == null || this.smoothed.length != this.barCount) {
            this.smoothed = new float[this.barCount];
        }
        // Short frames, such as silence, are copied cyclically and not smoothed; an empty frame
        // with bars present throws ArithmeticException from the modulo.
        if (fft.length > 10) {
            // Bins 0 to 5 lift every bar equally. Example: a mean of 0.5 adds 0.1, and a bin value
            // of 0.4 becomes min(0.6, 1) * 0.8 = 0.48, for 0.58 in total.
            float overallEnergy = (((((((fft[0] + fft[1]) + fft[2]) + fft[3]) + fft[4]) + fft[5]) / 6.0f) * 0.2f);
            for (int i = 0; i < this.barCount; i++) {
                // Bars read bins from index 10 onward and wrap to the start when barCount + 10
                // exceeds the frame length.
                float value = fft[(i + 10) % fft.length];
                this.smoothed[i] = overallEnergy + (0.8f * Math.min(1.5f * value, 1.0f));
            }
            // ArraySmoother leaves rows of three or fewer bars unsmoothed.
            ArraySmoother.smooth(this.smoothed, 1);
        } else {
            for (int i = 0; i < this.barCount; i++) {
                this.smoothed[i] = fft[i % fft.length];
            }
        }
        return this.smoothed;
    }

    public int[] getReflectLevels() {
        if (this.reflectLevels == null || this.reflectLevels.length != this.barCount) {
            this.reflectLevels = new int[this.barCount];
        }
        return this.reflectLevels;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Caps are capThickness-tall strips whose bottom edge is the stored position.
        if (this.capPositions != null) {
            this.paint.setAlpha(255);
            for (int i = 0; i < this.barCount; i++) {
                int position = this.capPositions[i];
                this.drawRect.left = this.barBounds.left + ((float) ((this.horizontalGap + this.barWidth) * i));
                this.drawRect.right = this.drawRect.left + ((float) this.barWidth);
                this.drawRect.bottom = (float) position;
                this.drawRect.top = this.drawRect.bottom - ((float) this.capThickness);
                canvas.drawRoundRect(this.drawRect, 2.0f, 2.0f, this.paint);
            }
        }
        int level;
        if (this.barLevels != null) {
            this.paint.setAlpha(255);
            for (int i = 0; i < this.barCount; i++) {
                level = this.barLevels[i];
                this.drawRect.left = this.barBounds.left + ((float) ((this.horizontalGap + this.barWidth) * i));
                this.drawRect.right = this.drawRect.left + ((float) this.barWidth);
                for (int j = 0; j < level; j++) {
                    // Segment j is stacked upward from barBounds.bottom, one segment plus one gap
                    // per step.
                    this.drawRect.bottom = this.barBounds.bottom - ((float) ((this.verticalGap + this.segmentHeight) * j));
                    this.drawRect.top = this.drawRect.bottom - ((float) this.segmentHeight);
                    canvas.drawRoundRect(this.drawRect, 2.0f, 2.0f, this.paint);
                }
            }
        }
        if (this.reflectLevels != null) {
            // Reflections use alpha 77 of 255 and stack downward from reflectBounds.top.
            this.paint.setAlpha(77);
            for (int i = 0; i < this.barCount; i++) {
                level = this.reflectLevels[i];
                this.drawRect.left = this.reflectBounds.left + ((float) ((this.horizontalGap + this.barWidth) * i));
                this.drawRect.right = this.drawRect.left + ((float) this.barWidth);
                for (int j = 0; j < level; j++) {
                    this.drawRect.top = this.reflectBounds.top + ((float) ((this.verticalGap + this.segmentHeight) * j));
                    this.drawRect.bottom = this.drawRect.top + ((float) this.segmentHeight);
                    canvas.drawRoundRect(this.drawRect, 2.0f, 2.0f, this.paint);
                }
            }
        }
    }
}
