/*
 * Draws a ring of rounded radial bars whose lengths follow the first eleven wave levels, smoothed
 * and resampled by a CurveSampler. On each frame the base class sets radius and maxLength.
 * drawBars then builds one point per level, spaced spacing pixels apart, and draws one rotated bar
 * per sample.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.CurveSampler;
import com.lb.library.DensityUtils;

public class RoundBarRenderer extends BaseRenderer {

	private CurveSampler spring;
	private float spacing = 10;
	private PointF[] points;
	
	private RectF rect = new RectF();
	private int cornerRadius = 4;
	
	public RoundBarRenderer(Context context, EffectView view) {
		super(context, view);
		cornerRadius = DensityUtils.dp2px(context, cornerRadius);
		spacing = DensityUtils.dp2px(context, spacing);
		// pointCount is 45, so this makes 11 points.
		spring = new CurveSampler(pointCount / 4);
		points = new PointF[pointCount / 4];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
		}
	}
	
	private void drawBars(Canvas canvas, int w, int h) {
		float data;
		float extra;
		for (int i = 0; i < points.length; i++) {
			data = waveData[i];
			extra = data;
			if (extra > 0) {
				// Maps the 0..127 level to at most about maxLength pixels.
				extra = extra / 128 * maxLength;
			}
			float x = i * spacing;
			// x holds the spacing and y holds the bar length.
			points[i].set(x, extra);
		}

		spring.setPoints(points, spacing);
		spring.computeControls(0.8);
		spring.sampleCurve();
		
		paint.setColor(color);
		
		int sampleCount = spring.getSampleCount();
		float[] samples = spring.getSamples();
		for (int i = 0; i < sampleCount; i++) {
			// E.g. with 120 samples, i = 40 gives 40 * 360 / 120 = 120 degrees; integer division
			// truncates uneven steps.
			int degree = i * 360 / sampleCount;
			float l = w / 2f;
			float left = l + radius;
			// Each bar starts at radius and is cornerRadius plus its sample long, so a silent
			// sample still shows a stub.
			float r = left + cornerRadius + samples[i];
			float t = h / 2f;
			float b = t + cornerRadius;
			canvas.save();
			// Rotating about the center lets every bar be drawn along the positive x axis; restore
			// undoes the rotation before the next bar.
			canvas.rotate(degree, l, t);
			rect.set(left, t, r, b);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			canvas.restore();
		}
	}

	@Override
	public void updateSize(Canvas canvas, int width, int height) {
		super.updateSize(canvas, width, height);
		drawBars(canvas, width, height);
	}
}
