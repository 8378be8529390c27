/*
 * Evaluates a cubic Bezier curve at parameter t and returns a new point on each call.
 */
package com.prisario.music.view.effect.common;

import android.graphics.PointF;

public class BezierUtil {
    public static PointF cubicPoint(float t, PointF start, PointF control1, PointF control2, PointF end) {
        PointF result = new PointF();
        float a = 1.0f - t;
        // These are the Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3. They sum to one,
        // so t=0 gives start and t=1 gives end.
        result.x = (start.x * a * a * a) + (control1.x * 3.0f * t * a * a) + (control2.x * 3.0f * a * t * t)
                + (end.x * t * t * t);
        result.y = (start.y * a * a * a) + (control1.y * 3.0f * t * a * a) + (control2.y * 3.0f * a * t * t)
                + (end.y * t * t * t);

        return result;
    }
}
