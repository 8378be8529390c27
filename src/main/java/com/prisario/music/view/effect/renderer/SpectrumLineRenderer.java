/*
 * Draws two layers around the center. The first is a set of rays: each has a dot at its tip,
 * joined to a start circle by a tapered gradient wedge, and its length comes from the first eleven
 * levels resampled by a CurveSampler. The second is a thin smoothed ring pushed outward by eleven
 * later levels. updateSize sets the base sizes and the ray start offset, then draws the rays
 * before the ring. Both layers reuse one points array, and the wedge gradient is derived from
 * color, so setColor rebuilds it.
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
import com.prisario.music.view.effect.common.CurveSmoother;
import com.lb.library.DensityUtils;

public class SpectrumLineRenderer extends BaseRenderer {

	private CurveSampler spring;
	private float step = 10;
	private PointF[] points;
	
	private RectF rect = new RectF();
	private int lineWidth = 2;
	private float dotRadius = 2f;
	private LinearGradient gradient;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	/**
	 * Distance from the center to where the rays start, set on each frame to radius plus 10 dp.
	 */
	private int offset;
	
	private CurveSmoother ringPoints;
	
	public SpectrumLineRenderer(Context context, EffectView view) {
		super(context, view);

		dotRadius = DensityUtils.dp2px(context, dotRadius);
		lineWidth = DensityUtils.dp2px(context, lineWidth);
		step = DensityUtils.dp2px(context, step);
		// Both smoothers work on 45 / 4 = 11 points.
		ringPoints = new CurveSmoother(pointCount / 4);
		spring = new CurveSampler(120, pointCount / 4);
		points = new PointF[pointCount / 4];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
		}
		
		// The field initializer has already set 10 before this runs, so this converts 10 dp to
		// pixels.
		gradientLength = DensityUtils.dp2px(context, gradientLength);
		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		gradientPaint.setStyle(Paint.Style.FILL);
		updateGradient();
	}

	private void drawRing(Canvas canvas, int w, int h) {
		float data;
		float extra;
		for (int i = 0; i < points.length; i++) {
			// Reads levels 33 to 43, which lie past the 11 levels used by the rays.
			data = waveData[i + points.length * 3];
			extra = data;
			if (extra > 0) {
				extra = extra / 128 * maxLength;
			}
			// A step of 8 * 4 = 32 degrees places the 11 points at 0 through 320 degrees, with
			// index 0 pointing straight down.
			int d = i * sampleStep * 4;
			float r = radius + extra;
            float x = unitVectors[d].x * r + w / 2f;
            float y = unitVectors[d].y * r + h / 2f;
            // Overwrites the points that drawSpring just used, so the rays must be drawn first.
            ringPoints.set(points[i], x, y);
		}

		ringPoints.computeControls(points, 0.8);
		paint.setStyle(Paint.Style.STROKE);
		// The style and stroke width are set again on each frame, because drawSpring switches the
		// shared paint to FILL.
		paint.setStrokeWidth(DensityUtils.dp2px(context, 1));
		ringPoints.draw(canvas, points, paint);
	}
	
	private void drawSpring(Canvas canvas, int w, int h) {
		float data;
		float extra;
		for (int i = 0; i < points.length; i++) {
			data = waveData[i];
			extra = data;
			if (extra > 0) {
				extra = extra / 128 * maxLength;
			}
			float x = i * step;
			spring.set(points[i], x, extra);
		}

		spring.setPoints(points, step);
		spring.computeControls(0.8);
		spring.sampleCurve();

		paint.setStyle(Paint.Style.FILL);
		int degree;
		for (int i = 0; i < spring.getSampleCount(); i++) {
			degree = i * 360 / spring.getSampleCount();
			// Dot position along the rotated x axis: center plus offset plus the sample, so a zero
			// sample puts the dot on the start circle.
			float x = w / 2f + offset + spring.getSamples()[i];
			float y = h / 2f;
			
			canvas.save();
			canvas.rotate(degree, w / 2f, h / 2f);
			paint.setColor(color);
			canvas.drawCircle(x, y, dotRadius, paint);

			float x1 = w / 2f  + offset;
			// The wedge is lineWidth tall at the dot and half that height at its base.
			float y1 = h / 2f - lineWidth / 2f;
			float y2 = y1 + lineWidth;
			rect.set(x1, y1, x, y2);
			path.reset();
			path.moveTo(x, y1);
			path.lineTo(x1, y - lineWidth / 4f);
			path.lineTo(x1, y + lineWidth / 4f);
			path.lineTo(x, y2);
			
			matrix.reset();
			// Moves the gradient's start to offset along the rotated axis.
			matrix.postTranslate(offset, 0);
			gradient.setLocalMatrix(matrix);
			canvas.drawPath(path, gradientPaint);
			canvas.restore();
		}
	}
	
	private int gradientLength = 10;
	private Paint gradientPaint;

	private void updateGradient() {
		// Alpha rises from 0 to 0x33 over gradientLength pixels, and CLAMP holds it at 0x33 beyond
		// that.
		gradient = new LinearGradient(0, 0, gradientLength, 0, new int[] {
				getShade(0), getShade(0x33)
		}, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		gradientPaint.setShader(gradient);
	}
	
	@Override
	public void updateSize(Canvas canvas, int width, int height) {
		super.updateSize(canvas, width, height);
		// Depends on the radius that super has just computed, so it must follow that call.
		offset = radius + DensityUtils.dp2px(context, 10);
		drawSpring(canvas, width, height);
		drawRing(canvas, width, height);
	}
	
	@Override
	public void setColor(int color) {
		super.setColor(color);
		// The gradient holds shades of the old color, so it is rebuilt.
		updateGradient();
	}
}
