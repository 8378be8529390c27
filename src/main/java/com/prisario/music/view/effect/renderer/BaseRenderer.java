/*
 * Holds the state and helpers shared by the circular visualizers: a 360-entry byte buffer of
 * levels, a table of per-degree direction vectors, and sizes worked out from the view on each
 * frame. Subclasses call super.updateSize before drawing, then read waveData and unitVectors to
 * place points around the center. They use paint, getShade and palette for color. The input
 * setters fold wave bytes or spectrum floats into levels of 0..127.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.ColorUtil;
import com.lb.library.DensityUtils;

import java.util.Arrays;

public class BaseRenderer {

	protected Context context;
	protected int color;
	
	protected Paint paint;
	protected int radius;
	protected int maxLength;
	/**
	 * Entry d holds (sin d, cos d) as (x, y), so degree 0 points straight down on screen and
	 * degree 90 points right.
	 */
	protected PointF[] unitVectors;
	protected byte [] waveData = new byte[360];
	/**
	 * Degrees between the samples that are used; a subclass that changes it must also recompute
	 * pointCount, which defaults to 45.
	 */
	protected int sampleStep = 8;
	protected int pointCount = 360 / sampleStep;

	protected float scale = 0.7f;
	protected float innerRatio = 0.26f;
	
	/**
	 * Given in dp until the constructor converts it to pixels; it is added to radius, so the ring
	 * sits that far outside the clip circle.
	 */
	protected int baseRadius = 10;
	
	private Path clipPath = new Path();
	protected EffectView view;
	
	protected int[] palette;
	
	public BaseRenderer(Context context, EffectView view) {
		this.context = context;
		this.view = view;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(DensityUtils.dp2px(context, 2));
		
		baseRadius = DensityUtils.dp2px(context, baseRadius);
		
		unitVectors = new PointF[360];
		for (int degree = 0; degree < 360; degree++) {
			float sin = (float) Math.sin(Math.toRadians(degree));
			float cos = (float) Math.cos(Math.toRadians(degree));
			unitVectors[degree] = new PointF(sin, cos);
		}
	}

	public void updateSize(Canvas canvas, int width, int height) {

		// Example: on a 1000 by 800 view, baseLength is 800 * 0.7 / 2 = 280, radius is 280 plus
		// baseRadius, and maxLength is 280 * 0.26 = 72.
		float baseLength = Math.min(width, height) * scale / 2f;
		radius = (int) (baseRadius + baseLength);
		maxLength = (int) (baseLength * innerRatio);
	}
	
	protected void clipCircle(Canvas canvas, int w, int h) {
		if (view.clipEnabled) {
			float baseLength = Math.min(w, h) * scale / 2f;

			clipPath.reset();
			clipPath.addCircle(w / 2f, h / 2f, baseLength, Path.Direction.CW);
			// DIFFERENCE removes the disc from the clip, so everything drawn afterwards on this
			// canvas is hidden inside it unless the canvas is restored.
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		}
	}
	
	protected int getShade(int alpha) {
		return ColorUtil.withAlpha(color, alpha);
	}
	
	protected int getPaletteColor(int index) {
		// Falls back to the single color when no palette exists yet or the index is past its end.
		return palette != null && index < palette.length ? palette[index] : this.color;
	}
	
	public void setWaveData(byte[] waveData) {
		if (view != null && view.playing) {
			for (int i = 0; i < pointCount && i < waveData.length; i++) {
				// Math.abs(-128) is 128, which casts back to -128; the next line maps that to 127,
				// so stored levels stay within 0..127.
				byte data = (byte) Math.abs(waveData[i]);
				this.waveData[i] = data < 0 ? 127 : data;
			}
		} else {
			// When playback stops, every level is zeroed and the visual shrinks to its resting
			// shape.
			Arrays.fill(this.waveData, (byte)0);
		}
	}
	
	public void setSpectrumData(float[] spectrumData) {
		for (int i = 0; i < pointCount && i < spectrumData.length; i++) {
			// Magnitudes are scaled by 127; a cast that turns negative, such as 1.5 * 127 = 190
			// becoming -66, is stored as 127. Unlike setWaveData, this ignores the playing flag.
			byte data = (byte) ((int)(Math.abs(spectrumData[i]) * 127f));
			this.waveData[i] = data < 0 ? 127 : data;
		}
	}

	public void setColor(int color) {
		this.color = color;
		this.paint.setColor(this.color);
		// The palette is rebuilt for every new color; subclasses that derive shaders from color
		// must rebuild those after calling this.
		palette = ColorUtil.generateColors(color, 4, 30);
	}
	
}
