/*
 * Turns a row of points into a smooth curve and resamples its height at evenly spaced x positions.
 * setPoints stores the caller's points between padding points at each end. computeControls then
 * derives two Bezier control points around each point from the midpoints of the neighbouring
 * chords. sampleCurve walks the cubic segments from the first stored point to the first right-hand
 * padding point and writes y values into the array that getSamples returns. The calls must run in
 * that order, because each one reads arrays filled by the one before.
 */
package com.prisario.music.view.effect.common;

import android.graphics.PointF;

public class CurveSampler {
    private PointF[] midPoints;
    private PointF[] blendPoints;
    private PointF[] controlPoints;
    private PointF ctrlA = new PointF();
    private PointF ctrlB = new PointF();
    /**
     * Slot 0 and the last two slots are padding, and slots 1 to pointCount hold the caller's
     * points.
     */
    private PointF[] points;
    private float[] samples;

    private int sampleCount = 120;
    private int pointCount;

    public CurveSampler(int pointCount) {
        this.pointCount = pointCount;
        samples = new float[sampleCount];

        points = new PointF[pointCount + 3];
        midPoints = new PointF[pointCount + 2];
        blendPoints = new PointF[pointCount + 2];
        // There are two per interior point: index 2i lies before points[i+1] and index 2i+1 lies
        // after it.
        controlPoints = new PointF[(pointCount + 2) * 2];
        for (int i = 0, k = 0; i < pointCount + 2; i++) {
            points[i] = new PointF();
            midPoints[i] = new PointF();
            blendPoints[i] = new PointF();
            controlPoints[k++] = new PointF();
            controlPoints[k++] = new PointF();
        }
        // The loop above stops one slot short, so the final padding slot is allocated here.
        points[pointCount + 2] = new PointF();
    }

    public CurveSampler(int sampleCount, int pointCount) {
        this(pointCount);
        // samples is allocated again here so its length matches sampleCount.
        this.sampleCount = sampleCount;
        samples = new float[sampleCount];
    }

    public void computeControls(double smoothing) {
        for (int i = 0; i < pointCount + 2; i++) {
            PointF start = points[i];
            PointF end = points[i + 1];
            set(midPoints[i], (start.x + end.x) / 2, (start.y + end.y) / 2);
        }

        // Each blend point lies between the two midpoints around points[i+1], at a fraction set by
        // the two chord lengths. For chords 3 and 1 the ratio is 0.75, which places it three
        // quarters of the way from midPoints[i] to midPoints[i+1].
        for (int i = 0; i < pointCount + 1; i++) {
            PointF start = points[i];
            PointF mid = points[i + 1];
            PointF end = points[i + 2];
            double dis1 = distance(start, mid);
            double dis2 = distance(mid, end);
            double ratio = dis1 / (dis1 + dis2);
            PointF bp = blendPoints[i];
            lerp(midPoints[i + 1], midPoints[i], ratio, bp);
        }


        // Both midpoints are shifted by the offset that moves the blend point onto points[i+1],
        // which gives two tangent ends through that point. Smoothing then pulls them toward the
        // point: 0 collapses both controls onto it, and 1 keeps the shifted midpoints.
        for (int i = 0, k = 0; i < pointCount + 1; i++) {
            PointF bp = blendPoints[i];
            PointF op = points[i + 1];
            float dx = bp.x - op.x;
            float dy = bp.y - op.y;
            set(ctrlA, midPoints[i].x - dx, midPoints[i].y - dy);
            set(ctrlB, midPoints[i + 1].x - dx, midPoints[i + 1].y - dy);
            lerp(ctrlA, op, smoothing, controlPoints[k++]);
            lerp(ctrlB, op, smoothing, controlPoints[k++]);
        }
    }

    // Walks the bezier segments and records y values at evenly spaced x positions.
    public void sampleCurve() {
        PointF p0, p1;

        PointF c0, c1;
        int steps = 0;
        int idx = 0;
        float samplePos = 0;
        // Spacing runs from x=0 to the right-hand padding point. For example, an end x of 600 with
        // 120 samples gives one sample every 5 units.
        float interval = points[pointCount + 1].x / sampleCount;
        for (int i = 1; i < pointCount + 1; i++) {
            p0 = points[i];
            p1 = points[i + 1];

            // The segment from points[i] uses the control after points[i] (2i-1) and the control
            // before points[i+1] (2i).
            c0 = controlPoints[i * 2 - 1];
            c1 = controlPoints[i * 2];

            // There is one step per whole pixel of the larger axis span. A segment shorter than
            // one pixel on both axes gives zero steps and adds no samples.
            steps = (int) Math.max(Math.abs(p0.x - p1.x), Math.abs(p0.y - p1.y));
            for (int k = 0; k < steps; k++) {
                PointF pf = BezierUtil.cubicPoint(k / (float) steps, p0, c0, c1, p1);
                // At most one sample is taken per step, and writing stops at the end of the array.
                // Slots that are not reached keep their values from earlier calls.
                if (pf.x >= samplePos && idx < samples.length) {
                    samples[idx] = pf.y;
                    idx++;
                    samplePos += interval;
                }
            }
        }
    }

    public double distance(PointF p1, PointF p2) {
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    public float[] getSamples() {
        return samples;
    }

    public int getSampleCount() {
        return sampleCount;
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

    // Copies data into the inner slots and pads both ends with wrapped-around points.
    public void setPoints(PointF[] data, float fx) {
        float last = data[data.length - 1].y;
        // The right padding sits at the last x plus fx and plus 2fx and carries the first and
        // second y values. The left pad at -fx carries the last y, so the curve wraps at both
        // ends.
        float lastPos = (int) (data[data.length - 1].x + fx);
        float first = data[0].y;
        float firstPos = (int) (data[data.length - 1].x + fx + fx);
        float second = data[1].y;

        points[0].x = (int) -fx;
        points[0].y = last;

        points[points.length - 2].x = lastPos;
        points[points.length - 2].y = first;

        points[points.length - 1].x = firstPos;
        points[points.length - 1].y = second;

        // Only references are stored, so later changes to the caller's PointF objects reach
        // computeControls and sampleCurve. data needs at least two entries and should hold
        // pointCount of them.
        for (int i = 0; i < data.length; i++) {
            points[i + 1] = data[i];
        }
    }
}
