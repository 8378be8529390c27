/*
 * Draws four stroked, smoothed closed rings around the view centre, each pushed outward by wave
 * values. On every updateSize call, each layer rebuilds its points from the inherited wave data,
 * unit vectors and radius. It then recomputes the CurveSmoother controls and strokes the ring in
 * that layer's palette colour.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.CurveSmoother;

public class RingWaveEffect extends BaseRenderer {
    private CurveSmoother curve;
    private PointF[] points;
    private int layerCount = 4;

    public RingWaveEffect(Context context, EffectView effectView) {
        super(context, effectView);
        // The slot count matches points.length because layerCount is 4, and CurveSmoother's
        // wrapped control indexing depends on that match.
        curve = new CurveSmoother(pointCount / 4);
        paint.setStyle(Paint.Style.STROKE);
        points = new PointF[pointCount / layerCount];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF();
        }
    }

    private void drawLayers(Canvas canvas, int w, int h) {
        float centerX = w / 2.0f;
        float centerY = h / 2.0f;
        for (int k = 0; k < layerCount; k++) {
            for (int i = 0; i < points.length; i++) {
                // Layer k reads the wave array shifted by k entries. Positive values are scaled so
                // that 128 maps to maxLength, and other values are used unchanged.
                float waveValue = waveData[k + i];
                if (waveValue > 0) {
                    waveValue = (waveValue / 128) * maxLength;
                }
                // Each point skips sampleStep times layerCount unit vectors, which spreads the
                // points around the circle.
                int unitVectorIndex = i * sampleStep * layerCount;
                float distance = radius + waveValue;
                float x = centerX + unitVectors[unitVectorIndex].x * distance;
                float y = centerY + unitVectors[unitVectorIndex].y * distance;
                curve.set(points[i], x, y);
            }
            curve.computeControls(points, 0.8);
            paint.setColor(getPaletteColor(k));
            // Later layers are fainter, with alpha 205, 155, 105 and 55 for k from 0 to 3.
            paint.setAlpha(255 - (k + 1) * 50);
            curve.draw(canvas, points, paint);
        }
    }

    @Override
    public void updateSize(Canvas canvas, int w, int h) {
        super.updateSize(canvas, w, h);
        drawLayers(canvas, w, h);
    }
}
