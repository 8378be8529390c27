/*
 * Custom view that listens to VisualizerController while attached, forwards enable and FFT
 * callbacks to its current renderer and redraws, and gives the renderer the padded content area
 * whenever the size changes. setRender releases the old renderer and lays out the new one at once
 * if a size is already known; clicks swap renderers.
 */
package com.prisario.music.model.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.mediaplayer.equalizer.VisualizerController.VisualizerListener;

public class VisualizerView extends View implements VisualizerListener, View.OnClickListener {
    private final Rect bounds = new Rect();
    private VisualizerRender render;

    public VisualizerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starts with the bar renderer; onSizeChanged supplies its bounds.
        this.render = new BarRender(this);
    }

    public VisualizerRender createRender(int type) {
        // Type 0 gives a BarRender; any other type gives a LineRender.
        return type == 0 ? new BarRender(this) : new LineRender(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (this.render != null) {
            this.render.onEnabledChanged(enabled);
        }
    }

    @Override
    public void onFftData(float[] tempFft, float[] fft) {
        if (this.render != null) {
            this.render.onFftData(tempFft, fft);
            // postInvalidate can be called from any thread, and the next onDraw paints the updated
            // arrays.
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VisualizerController.addListener(this);
    }

    @Override
    public void onClick(View view) {
        // Asks for the next type modulo 4 and installs the renderer createRender returns for it.
        setRender(createRender((this.render.getType() + 1) % 4));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VisualizerController.removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until a non-empty layout has been passed to the renderer.
        if (this.render != null && !this.bounds.isEmpty()) {
            this.render.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // A size that padding reduces to nothing leaves the previous bounds and layout in place.
        if (this.render != null && !bounds.isEmpty()) {
            this.bounds.set(bounds);
            this.render.setBounds(this.bounds);
        }
    }

    public void setRender(VisualizerRender render) {
        if (this.render != null) {
            // Release cancels the old renderer's scheduled refresh so it stops posting to this
            // view.
            this.render.release();
        }
        this.render = render;
        // When no size is known yet, onSizeChanged lays out the new renderer later.
        if (!this.bounds.isEmpty()) {
            this.render.setBounds(this.bounds);
            postInvalidate();
        }
    }
}
