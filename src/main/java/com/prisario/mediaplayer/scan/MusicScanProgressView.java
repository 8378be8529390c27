/*
 * Scan indicator that draws a faint grid of four rings and four crossing lines, then a disc filled
 * with a sweep gradient rotated by the current angle. A Handler advances the angle 2 degrees every
 * 15 ms while the loop runs; start, stop and requestStop control it, and setProgress sets the
 * angle from a fraction. The gradient is rebuilt on size changes and in setColor.
 */
package com.prisario.mediaplayer.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class MusicScanProgressView extends View {
  Handler handler;
  private float angle;
  private boolean running;
  private Paint paint0;
  private Paint paint1;
  private SweepGradient shader;

  public MusicScanProgressView(Context context, AttributeSet attr) {
    super(context, attr);
    angle = 270.0F;
    running = false;
    color = 0xFF0D96FF;
    stopping = false;
    handler =
        new Handler() {
          public void handleMessage(Message msg) {
            float prev = angle;
            angle += 2.0F;
            angle = angle % 360F;
            boolean reached = stopping && prev < 270F && angle >= 270F;
            if (reached) angle = 270F;
            invalidate();
            // After requestStop the loop keeps going until the angle reaches or passes 270, the
            // start angle, and then settles on 270, so the sweep stops where it began.
            if (!reached)
              handler.sendEmptyMessageDelayed(0, 15L);
            else
              stopping = false;
          }
        };
    paint0 = new Paint(1);
    paint0.setStyle(android.graphics.Paint.Style.FILL);
    paint1 = new Paint(1);
    paint1.setStyle(android.graphics.Paint.Style.STROKE);
    paint1.setStrokeWidth(3F);
    paint1.setColor(color);
  }

  private boolean stopping;
  private int color;

  private void updateShader(int w, int h) {
    paint1.setColor(color);
    // Before layout the size is 0, so only the stroke color changes and the gradient waits for the
    // next size change.
    if (w <= 0 || h <= 0) return;
    shader =
        new SweepGradient(
            w / 2.0F,
            h / 2.0F,
            (new int[] {
              0xFFFFFF, 0xFFFFFF, color
            }),
            null);
    paint0.setShader(shader);
    invalidate();
  }

  public void start() {
    if (running) return;
    else {
      running = true;
      stopping = false;
      // Clears any pending tick so only one chain of 15 ms messages runs.
      handler.removeMessages(0);
      handler.sendEmptyMessage(0);
      return;
    }
  }

  public void stop() {
    if (!running) return;
    else {
      running = false;
      // Drops the pending tick, so the sweep freezes at its current angle instead of returning to
      // 270.
      handler.removeMessages(0);
      return;
    }
  }

  public void requestStop() {
    if (!running) return;
    else {
      running = false;
      // Unlike stop, leaves the tick chain running; handleMessage ends it at 270.
      stopping = true;
      return;
    }
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float w = getWidth();
    float h = getHeight();
    float x = w / 2.0F;
    float y = h / 2.0F;
    float r = x <= y ? x : y;
    paint1.setColor(ColorUtils.setAlphaComponent(color, 128));
    for (int ri = 3; ri >= 0; ri--) {
      paint1.setStrokeWidth(ri < 3 ? 2.0F : 3F);
      // Radii run from r/4 - 2 to r - 2, the outer ring 3 wide; for r = 100 they are 23, 48, 73
      // and 98.
      canvas.drawCircle(x, y, (float) (r * (ri + 1)) / 4F - 2.0F, paint1);
    }

    double tmp = r;
    double tp2 = ((Math.sqrt(2D)));
    // r / sqrt(2) puts the diagonal ends on the circle of radius r; for r = 100 the offset is
    // about 70.7.
    tmp /= tp2;
    // offset of the diagonal lines from the center
    float diag = (float) tmp;
    float left = x - r;
    float top = y - r;
    float centerY = top + r;
    float size = r * 2.0F;
    canvas.drawLine(left, centerY, left + size, centerY, paint1);
    float centerX = left + r;
    canvas.drawLine(centerX, top, centerX, left + top + size, paint1);
    canvas.drawLine(centerX - diag, centerY - diag, centerX + diag, centerY + diag, paint1);
    canvas.drawLine(centerX + diag, centerY - diag, centerX - diag, centerY + diag, paint1);
    paint1.setColor(color);
    canvas.save();
    // Rotating the canvas turns the gradient about the center; restore keeps the rotation off
    // later drawing.
    canvas.rotate(angle, x, y);
    canvas.drawCircle(x, y, r, paint0);
    canvas.restore();
    return;
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateShader(w, h);
  }

  public void setColor(int theme) {
    color = theme;
    updateShader(getWidth(), getHeight());
  }

  public void setProgress(float progress) {
    // Maps 0 to -90, the same direction as the 270 start angle, and 1 to 269.
    angle = 359F * progress - 90F;
    postInvalidate();
  }
}
