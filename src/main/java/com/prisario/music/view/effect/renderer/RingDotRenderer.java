/*
 * Draws two smoothed closed curves around the center that spread apart as the wave level rises,
 * joined by a spoke at each sample, plus triangle particles spawned in groups of three. On each
 * frame updateSize sizes the base state, clips out the inner disc when enabled, draws the
 * particles, and then draws the ring on top. It samples every 4 degrees, so 90 levels are used.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;

import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.effect.common.CurveSmoother;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RingDotRenderer extends BaseRenderer {
	private Random random = new Random();
	
	private LinkedList<TriangleParticle> recycled = new LinkedList<>();
	private List<TriangleParticle> particles = new ArrayList<>();
	
	private CurveSmoother dotChain;
	
	private PointF[] innerPoints;
	private PointF[] outerPoints;
	
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	
	private  long lastSpawnTime = -1;
		
	public RingDotRenderer(Context context, EffectView view) {
		super(context, view);
		// Set after the base constructor, so setWaveData copies 90 levels and index i maps to
		// degree i * 4 in unitVectors.
		sampleStep = 4;
		pointCount = 360 / sampleStep;
		// The curves and spokes are drawn as outlines; the particles use the same paint.
		paint.setStyle(Paint.Style.STROKE);
        dotChain = new CurveSmoother(pointCount);
        innerPoints = new PointF[pointCount];
        outerPoints = new PointF[pointCount];
        for (int i = 0; i < pointCount; i++) {
        	innerPoints[i] = new PointF();
        	outerPoints[i] = new PointF();
		}
	}
	
	private void drawParticles(Canvas canvas, int w, int h) {
		if (!view.playing) {
			// Stopping clears the live particles without pooling them and restarts the spawn
			// timer.
			lastSpawnTime = -1;
			particles.clear();
			return;
		}
		
		long currentTime = SystemClock.elapsedRealtime();
		if (lastSpawnTime <= 0) {
			lastSpawnTime = currentTime;
		}
		if (currentTime - lastSpawnTime > 500) {
			lastSpawnTime = currentTime;
			// Spawns three particles at a time, at most once per frame drawn more than 500 ms
			// after the last spawn.
			for (int i = 0; i < 3; i++) {
				TriangleParticle particle = null;
				try {
					particle = !recycled.isEmpty() ? recycled.pop() : null;
				} catch (Exception e) {
				}
				particle = particle == null ? new TriangleParticle(context) : particle;
				particle.reset(random, w, h, radius);
				particles.add(particle);
			}
		}
		
		Iterator<TriangleParticle> iterator = particles.iterator();
		TriangleParticle particle;
		while(iterator.hasNext()) {
			particle = iterator.next();
			if (particle.isFinished()) {
				iterator.remove();
				recycled.add(particle);
				continue;
			}
			particle.draw(canvas, paint, matrix, path);
		}
	}
	
	private void drawRing(Canvas canvas, int w, int h) {
		if (waveData == null) {
			canvas.drawCircle(w / 2f, h / 2f, radius, paint);
			return;
		}

		// Restores full opacity, since the shared paint may still carry an alpha left from earlier
		// drawing.
		paint.setAlpha(255);
		
		float data;
		float extra;
		for (int i = 0; i < pointCount; i++) {
			data = waveData[i];
			// Levels under 8 count as silence, so small noise leaves the ring round.
			extra = data < 8 ? 0 : data;
			if (extra > 0) {
				// E.g. data 64 with maxLength 72 gives an extra of 36.
				extra = extra / 128 * maxLength;
			}
			int d = i * sampleStep;
			float r = radius + extra;
            float x = unitVectors[d].x * r + w / 2f;
            float y = unitVectors[d].y * r + h / 2f;
            // innerPoints move outward by extra: with extra 36 they sit at radius + 36.
            dotChain.set(innerPoints[i], x, y);
           
            // outerPoints move inward by half that amount, to radius - 18 in the same example, so
            // the band widens around the base circle.
            r = radius - extra / 2;
            x = unitVectors[d].x * r + w / 2f;
            y = unitVectors[d].y * r + h / 2f;
            dotChain.set(outerPoints[i], x, y);
		}

		// Each array's controls are computed just before that array is drawn, because both arrays
		// go through the same dotChain.
		dotChain.computeControls(innerPoints, 0.8);
		dotChain.draw(canvas, innerPoints, paint);
		
		dotChain.computeControls(outerPoints, 0.8);
		dotChain.draw(canvas, outerPoints, paint);
		// One spoke per sample joins the matching points of the two curves.
		for (int i = 0; i < innerPoints.length; i++) {
			dotChain.drawLine(canvas, innerPoints[i], outerPoints[i], paint);
		}
	}

	@Override
	public void updateSize(Canvas canvas, int width, int height) {
		super.updateSize(canvas, width, height);
		// Clipping comes first, so both the particles and the ring are hidden inside the disc of
		// baseLength, which lies baseRadius inside the ring.
		clipCircle(canvas, width, height);
		drawParticles(canvas, width, height);
		drawRing(canvas, width, height);
	}
}
