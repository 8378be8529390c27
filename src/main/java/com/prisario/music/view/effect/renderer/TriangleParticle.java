/*
 * Animates one small triangle that drifts outward from near the view centre while spinning and
 * fading. reset places it two thirds of the radius right of centre, with a random size, spin and
 * direction. Each draw advances it by the time since its first draw and paints it through a Path
 * and Matrix supplied by the caller. isFinished tells the owner when the particle is done.
 */
package com.prisario.music.view.effect.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import com.lb.library.DensityUtils;

import java.util.Random;

public class TriangleParticle {
    private Context context;
    private float offsetX, offsetY;
    private float scaleX = 1, scaleY = 1;
    private float pivotX, pivotY;
    private float spinAngle;
    private float baseAngle;
    private long startTime = -1;
    private int alpha = 255;
    private int viewWidth;
    private int viewHeight;
    private Path shapePath;

    public TriangleParticle(Context context) {
        this.context = context;
        shapePath = new Path();
    }

    /**
     * Because the matrix is built by pre-concatenation, points are first scaled about the pivot,
     * then rotated about it, then translated by the offset.
     */
    private void applyMatrix(Matrix mat) {
        mat.reset();
        mat.preTranslate(offsetX, offsetY);
        mat.preRotate(spinAngle, pivotX, pivotY);
        mat.preScale(scaleX, scaleY, pivotX, pivotY);
    }

    public void draw(Canvas canvas, Paint paint, Matrix mat, Path trianglePath) {
        long now = SystemClock.elapsedRealtime();
        if (startTime <= 0) {
            startTime = now;
        }
        // elapsed counts from the first draw, not from the previous frame, so the step grows each
        // frame. At 2 s, every draw moves the particle 2 dp, spins it 2 degrees and lowers alpha
        // by 4.
        long elapsed = now - startTime;
        offsetX += DensityUtils.dp2px(context, 1.0f * elapsed / 1000);
        spinAngle += (2.0f * elapsed / 1000);
        if (alpha > 0) {
            // The int cast makes the decrement zero for the first 500 ms, while 2*elapsed/1000 is
            // still below 1.
            alpha -= (int) (2.0f * elapsed / 1000);
        }
        if (alpha < 0)
            alpha = 0;
        canvas.save();
        // Rotating the canvas about the view centre turns the horizontal drift into a ray at
        // baseAngle.
        canvas.rotate(baseAngle, viewWidth / 2.0f, viewHeight / 2.0f);
        trianglePath.reset();
        paint.setAlpha(alpha);
        trianglePath.addPath(shapePath);
        applyMatrix(mat);
        trianglePath.transform(mat);
        canvas.drawPath(trianglePath, paint);
        canvas.restore();
    }

    public void reset(Random random, int w, int h, int radius) {
        viewWidth = w;
        viewHeight = h;
        offsetX = w / 2.0f + radius * 2 / 3.0f;
        offsetY = h / 2.0f;
        // Each shape unit becomes 2 to 3 dp across and 1 to 2 dp down, so the 10-unit triangle
        // ends up 20 to 30 dp wide.
        scaleX = DensityUtils.dp2px(context, 2 + random.nextFloat());
        scaleY = DensityUtils.dp2px(context, 1 + random.nextFloat());
        spinAngle = random.nextFloat() * 360.0f;
        baseAngle = random.nextFloat() * 360.0f;
        startTime = -1;
        alpha = 250;
        shapePath.reset();
        // The triangle spans x 0 to 10 and y 0 to 8.6, and the pivot (5, 4.3) is the centre of
        // that box, so scaling and spinning keep it in place.
        shapePath.moveTo(0.0f, 0.0f);
        shapePath.lineTo(10.0f, 0.0f);
        shapePath.lineTo(4.0f, 8.6f);
        shapePath.lineTo(0.0f, 0.0f);
        pivotX = 5.0f;
        pivotY = 4.3f;
    }

    public boolean isFinished() {
        // Before the first reset the pivot and view sizes are all zero, so a new particle reports
        // finished.
        if (pivotX <= 0.0f || pivotY <= 0.0f || pivotX >= viewWidth || pivotY >= viewHeight || alpha <= 0) {
            return true;
        }
        return false;
    }
}
