/*
 * Smooths a closed loop of points into cubic Bezier segments and draws it on a Canvas.
 * computeControls fills the midpoint, blend and control arrays, wrapping indices modulo the point
 * count so that the last point joins the first. draw and drawPetals read those controls, so
 * computeControls must run first on the same points. The constructor's count must equal the number
 * of points, because the first segment's wrapped control index is taken from the array's own
 * length. One Path is reused by every drawing method.
 */
package com.prisario.music.view.effect.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class CurveSmoother {
    private PointF[] midPoints;
    private PointF[] blendPoints;
    private PointF[] controlPoints;
    private Path path = new Path();
    private PointF ctrlA = new PointF();
    private PointF ctrlB = new PointF();

    public CurveSmoother(int count) {
        midPoints = new PointF[count];
        blendPoints = new PointF[count];
        // There are two per point: index 2i is the control before points[(i+1)%len] and index 2i+1
        // is the control after it.
        controlPoints = new PointF[2 * count];
        for (int i = 0, k = 0; i < count; i++) {
            midPoints[i] = new PointF();
            blendPoints[i] = new PointF();
            controlPoints[k++] = new PointF();
            controlPoints[k++] = new PointF();
        }
    }

    private void buildPath(PointF[] points) {
        int len = points.length;
        path.reset();
        for (int i = 0; i < len; i++) {
            PointF start = points[i];
            PointF end = points[(i + 1) % len];
            // The outgoing control of points[i] was written at index 2i-1, which wraps to the last
            // slot when i is 0.
            PointF ctrl1 = controlPoints[(controlPoints.length + (2 * i) - 1) % controlPoints.length];
            PointF ctrl2 = controlPoints[(2 * i) % controlPoints.length];
            // Each segment starts its own subpath, so the loop is drawn as a run of joined curves
            // rather than one closed contour.
            path.moveTo(start.x, start.y);
            path.cubicTo(ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, end.x, end.y);
        }
    }

    public void computeControls(PointF[] points, double smoothing) {
        int len = points.length;
        for (int i = 0; i < len; i++) {
            PointF start = points[i];
            PointF end = points[(i + 1) % len];
            PointF mp = midPoints[i];
            set(mp, (start.x + end.x) / 2, (start.y + end.y) / 2);
        }

        // Wrapping makes the final iterations pair the last points with the first ones, so the
        // blend and control points bend the curve smoothly through the seam.
        for (int i = 0; i < len; i++) {
            PointF start = points[i];
            PointF mid = points[(i + 1) % len];
            PointF end = points[(i + 2) % len];
            double dis1 = distance(start, mid);
            double dis2 = distance(mid, end);
            double ratio = dis1 / (dis1 + dis2);
            PointF bp = blendPoints[i];
            lerp(midPoints[(i + 1) % len], midPoints[i], ratio, bp);
        }

        // The smoothing value 0.8 that the renderers pass keeps 80% of the distance from each
        // point to its shifted midpoints.
        for (int i = 0, k = 0; i < len; i++) {
            PointF bp = blendPoints[i];
            PointF op = points[(i + 1) % len];
            float dx = bp.x - op.x;
            float dy = bp.y - op.y;
            set(ctrlA, midPoints[i].x - dx, midPoints[i].y - dy);
            set(ctrlB, midPoints[(i + 1) % len].x - dx, midPoints[(i + 1) % len].y - dy);
            lerp(ctrlA, op, smoothing, controlPoints[k++]);
            lerp(ctrlB, op, smoothing, controlPoints[k++]);
        }
    }

    public double distance(PointF p1, PointF p2) {
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    public void draw(Canvas canvas, PointF[] points, Paint paint) {
        buildPath(points);
        canvas.drawPath(path, paint);
    }

    /**
     * Paints one closed wedge per segment: from center out to points[i], along that segment's
     * curve to the next point, then back to center. Each wedge is its own drawPath call.
     */
    public void drawPetals(Canvas canvas, PointF[] points, Paint paint, PointF center) {
        int n = points.length;
        for (int i = 0; i < n; i++) {
            PointF p0 = points[i];
            PointF p1 = points[(i + 1) % n];
            PointF c0 = controlPoints[(controlPoints.length + (2 * i) - 1) % controlPoints.length];
            PointF c1 = controlPoints[(2 * i) % controlPoints.length];
            path.reset();
            path.moveTo(center.x, center.y);
            path.lineTo(p0.x, p0.y);
            path.cubicTo(c0.x, c0.y, c1.x, c1.y, p1.x, p1.y);
            path.lineTo(center.x, center.y);
            canvas.drawPath(path, paint);
        }
    }

    public void drawLine(Canvas canvas, PointF p0, PointF p1, Paint paint) {
        if (p0.equals(p1))
            return;
        path.reset();
        path.moveTo(p0.x, p0.y);
        path.lineTo(p1.x, p1.y);
        canvas.drawPath(path, paint);
    }

    // Interpolates from p1 towards p0 by amount, truncating to whole pixels.
    public void lerp(PointF p0, PointF p1, double amount, PointF out) {
        out.x = (int) ((p0.x - p1.x) * amount + p1.x);
        out.y = (int) (amount * (p0.y - p1.y) + p1.y);
    }

    public void set(PointF p, float x, float y) {
        p.x = x;
        p.y = y;
    }
}
