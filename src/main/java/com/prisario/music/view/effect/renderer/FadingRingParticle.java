/*
 * Draws one expanding ring with a small dot on its rim around the view center while the ring
 * fades. reset prepares it for reuse with a random dot size and start angle. draw grows the
 * radius, turns the dot and lowers alpha based on the time since the first draw after reset.
 * isDead reports when alpha reaches zero so the owner can recycle the particle.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.lb.library.DensityUtils;

import java.util.Random;

public class FadingRingParticle {

	private Context context;
	
	private int width;
	private int height;
	private int radius;

	private float centerX;
	private float centerY;
	private float dotRadius;
	
	private float angle;
	
	private int alpha = 150;
	
	/**
	 * -1 means nothing has been drawn since reset; the first draw stores its time here.
	 */
	private long lastTime = -1;

	public FadingRingParticle(Context context) {
		this.context = context;
	}

	public void draw(Canvas canvas, Paint paint) {
		long currentTime = SystemClock.elapsedRealtime();
		if(lastTime <= 0) {
			lastTime = currentTime;
		}
		// lastTime is set only while it is not positive, so diff is the time since the first draw
		// and each frame's step grows with it; e.g. 1000 ms in, the radius gains 1 dp and alpha
		// drops 2 per frame.
		long diff = currentTime - lastTime;
		radius += DensityUtils.dp2px(context, diff * 1f / 1000);
		angle += diff * 2f / 1000;
		if (alpha > 0) {
			alpha -= (int) (diff * 2f / 1000);
		}
		alpha = alpha < 0 ? 0 : alpha;
		canvas.save();
		// The rotation is about the view center, which is also the ring center, so it moves only
		// the dot along the rim.
		canvas.rotate(angle, width / 2f, height / 2f);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, radius, paint);
		// Leaves the shared paint in FILL style and carrying this particle's alpha.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX + radius, centerY, dotRadius, paint);
		canvas.restore();
	}

	public void reset(Random random, int width, int height, int radius) {
		this.width = width;
		this.height = height;
		this.radius = radius;
		centerX = width / 2f;
		centerY = height / 2f;
		dotRadius = DensityUtils.dp2px(context, random.nextFloat() * 5 + 1);
		
		angle = random.nextFloat() * 360;
		
		// Restarts at 75 rather than the field's initial 150.
		alpha = 75;
		
		lastTime = -1;
	}

	public boolean isDead() {
		return alpha <= 0;
	}

}
