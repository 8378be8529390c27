/*
 * Draws a ring of short radial bars, each followed by a fading tapered tail, with lengths taken
 * from the first eleven wave levels and smoothed through a CurveSampler. On each frame updateSize
 * sets radius and maxLength in the base class. drawBars then turns the levels into points, has the
 * sampler compute and sample a curve, and draws one rotated bar per sample. The tail gradient
 * depends on the current color, so setColor rebuilds it.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.CurveSampler;
import com.lb.library.DensityUtils;

public class BarRenderer extends BaseRenderer {

	private CurveSampler spring;
	/**
	 * Horizontal distance between consecutive sample points, in pixels once the constructor
	 * converts it from dp.
	 */
	private float spacing = 10;
	private PointF[] points;
	
	private RectF rect = new RectF();
	private int cornerRadius = 4;
	private float barLength = 30f;
	private LinearGradient gradient;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	
	
	public BarRenderer(Context context, EffectView view) {
		super(context, view);
		cornerRadius = DensityUtils.dp2px(context, cornerRadius);
		spacing = DensityUtils.dp2px(context, spacing);
		// pointCount is 45 here, so 45 / 4 gives 11 points and only waveData[0..10] is read.
		spring = new CurveSampler(pointCount / 4);
		points = new PointF[pointCount / 4];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
		}
		
		barLength = DensityUtils.dp2px(context, barLength);
		// The paint has to exist before updateGradient runs, because that method installs the
		// shader on it.
		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		gradientPaint.setStyle(Paint.Style.FILL);
		updateGradient();
	}
	
	private void drawBars(Canvas canvas, int w, int h) {
		float data;
		float extra;
		for (int i = 0; i < points.length; i++) {
			data = waveData[i];
			extra = data;
			if (extra > 0) {
				// Scales the 0..127 level up to about maxLength; e.g. data 64 with maxLength 72
				// gives 36 pixels.
				extra = extra / 128 * maxLength;
			}
			float x = i * spacing;
			spring.set(points[i], x, extra);
		}

		spring.setPoints(points, spacing);
		spring.computeControls(0.8);
		spring.sampleCurve();

		for (int i = 0; i < spring.getSampleCount(); i++) {
			// Integer math spreads the samples evenly around the circle, truncating each angle to
			// whole degrees.
			int degree = i * 360 / spring.getSampleCount();
			canvas.save();
			float l = w / 2f;
			float left = l + radius;
			
			// Rotating about the view center lets every bar be drawn along the positive x axis
			// from the circle edge; restore undoes the rotation.
			canvas.rotate(degree, l, h / 2f);
			float t = h / 2f;
			// The bar starts at radius from the center and is cornerRadius plus its sample long,
			// so a zero sample still shows a rounded stub; its top edge lies on the center line.
			float r = left + cornerRadius + spring.getSamples()[i];
			float b = t + cornerRadius;
			rect.set(left, t, r, b);
			paint.setColor(color);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			
			// The tail starts half a corner radius inside the bar's end so the two overlap, then
			// narrows from full bar height to its middle third over barLength.
			left = r - cornerRadius / 2f;
			r = left + barLength;
			b = t + cornerRadius;
			rect.set(left, t, r, b);
			path.reset();
			path.moveTo(left, t);
			path.lineTo(r, t + cornerRadius / 3f);
			path.lineTo(r, t + cornerRadius * 2 / 3f);
			path.lineTo(left, b);
			matrix.reset();
			// Shifts the gradient so that its most opaque end starts at the tail's left edge in
			// the rotated frame.
			matrix.postTranslate(left, 0);
			gradient.setLocalMatrix(matrix);
			canvas.drawPath(path, gradientPaint);
			
			canvas.restore();
		}
	}
	
	private Paint gradientPaint;

	private void updateGradient() {
		// Alpha falls from 0xa0 to 0x46 at 30% and to 0 at cornerRadius + barLength; MIRROR
		// repeats the ramp reflected beyond that span.
		gradient = new LinearGradient(0, 0, cornerRadius + barLength, 0, new int[] {
				getShade(0xa0), getShade(0x46), getShade(0)
		}, new float[] { 0, 0.3f, 1 }, Shader.TileMode.MIRROR);
		gradientPaint.setShader(gradient);
	}
	
	@Override
	public void updateSize(Canvas canvas, int width, int height) {
		// Must run first so that radius and maxLength match the current size.
		super.updateSize(canvas, width, height);
		drawBars(canvas, width, height);
	}
	
	@Override
	public void setColor(int color) {
		super.setColor(color);
		updateGradient();
	}
}
