/*
 * Draws four layers of petal-shaped wedges from the view centre inside a circular clip. Each layer
 * places points around the centre at the radius plus scaled wave values. It then smooths them into
 * a closed curve with CurveSmoother and paints a wedge from the centre to each curve segment in
 * the layer's palette colour, fading from layer to layer.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.CurveSmoother;

public class SpokeWaveEffect extends BaseRenderer {
    private CurveSmoother curve;
    private PointF[] points;

    private int layerCount = 4;
    /**
     * Set from the canvas size on every frame and passed to drawPetals as the apex of every wedge.
     */
    private PointF center;

    public SpokeWaveEffect(Context context, EffectView effectView) {
        super(context, effectView);
        curve = new CurveSmoother(pointCount / 4);
        points = new PointF[pointCount / layerCount];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF();
        }
        center = new PointF();
        baseRadius = 0;
    }

    private void drawLayers(Canvas canvas, int w, int h) {
        center.x = w / 2.0f;
        center.y = h / 2.0f;
        for (int k = 0; k < layerCount; k++) {
            for (int i = 0; i < points.length; i++) {
                // As in the ring effect, layer k reads the wave array shifted by k entries, and
                // only positive values are rescaled to maxLength per 128.
                float waveValue = waveData[k + i];
                if (waveValue > 0) {
                    waveValue = (waveValue / 128) * maxLength;
                }
                int unitVectorIndex = i * sampleStep  * layerCount;
                float distance = radius + waveValue;
                float x = center.x + unitVectors[unitVectorIndex].x * distance;
                float y = center.y + unitVectors[unitVectorIndex].y * distance;
                curve.set(points[i], x, y);
            }
            curve.computeControls(points, 0.8);
            paint.setColor(getPaletteColor(k));
            // Alpha falls by 50 per layer, from 205 down to 55.
            paint.setAlpha(255 - (k + 1) * 50);
            curve.drawPetals(canvas, points, paint, center);
        }
    }

    @Override
    public void updateSize(Canvas canvas, int w, int h) {
        super.updateSize(canvas, w, h);
        // The clip is applied before drawing, so every wedge is cut to a circle.
        clipCircle(canvas, w, h);
        drawLayers(canvas, w, h);
    }

}
