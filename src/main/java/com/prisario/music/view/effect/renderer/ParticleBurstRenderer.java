/*
 * Spawns a new fading ring particle at the base radius every 800 ms while playing and draws all
 * live particles on each frame. Dead particles go to a pool for reuse. The wave levels are
 * ignored, and motion advances only when the view is redrawn.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.prisario.music.view.effect.EffectView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ParticleBurstRenderer extends BaseRenderer{
	
	private Random random = new Random();
	private List<FadingRingParticle> particles = new ArrayList<>();
	private LinkedList<FadingRingParticle> recycled = new LinkedList<>();
	private long lastSpawnTime = -1;

	public ParticleBurstRenderer(Context context, EffectView view) {
		super(context, view);
		// Zero makes radius equal to baseLength, so the rings start exactly at the scaled
		// half-size.
		baseRadius = 0;
	}

	private void drawParticles(Canvas canvas, int w, int h) {
		
		// Stopping drops all live particles without pooling them and resets the timer, so the next
		// spawn comes 800 ms after the first frame once playing resumes.
		if (!view.playing) {
			lastSpawnTime = -1;
			particles.clear();
			return;
		}
		
		long currentTime = SystemClock.elapsedRealtime();
		if (lastSpawnTime <= 0) {
			lastSpawnTime = currentTime;
		}
		// A spawn happens only on a frame drawn more than 800 ms after the last spawn, so each
		// frame adds at most one particle.
		if (currentTime - lastSpawnTime > 800) {
			lastSpawnTime = currentTime;
			
			FadingRingParticle particle = null;
			try {
				particle = !recycled.isEmpty() ? recycled.pop() : null;
			} catch (Exception e) {
			}
			particle = particle == null ? new FadingRingParticle(context) : particle;
			// Pooled particles are reset with the current size and radius, so a recycled particle
			// behaves like a new one.
			particle.reset(random, w, h, radius);
			particles.add(particle);
		}
		
		Iterator<FadingRingParticle> iterator = particles.iterator();
		FadingRingParticle particle;
		while(iterator.hasNext()) {
			particle = iterator.next();
			// Dead particles are removed through the iterator, which avoids a concurrent
			// modification error, and are kept for the next spawn.
			if (particle.isDead()) {
				iterator.remove();
				recycled.add(particle);
				continue;
			}
			particle.draw(canvas, paint);
		}
	}
	
	@Override
	public void updateSize(Canvas canvas, int width, int height) {
		super.updateSize(canvas, width, height);
		drawParticles(canvas, width, height);
	}
}
