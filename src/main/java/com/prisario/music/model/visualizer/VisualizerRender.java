/*
 * Renderer contract: receives visualizer callbacks, is laid out by setBounds, paints in onDraw,
 * and cancels pending work in release.
 */
package com.prisario.music.model.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.prisario.mediaplayer.equalizer.VisualizerController.VisualizerListener;

public interface VisualizerRender extends VisualizerListener {
    int getType();

    void setBounds(Rect rect);

    void release();

    void onDraw(Canvas canvas);
}
