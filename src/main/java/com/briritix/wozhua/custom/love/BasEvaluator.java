/*
 * Maps an animation fraction t to a point on a cubic Bézier curve from the start value to the end
 * value, bent by the two control points fixed in the constructor.
 */
package com.briritix.wozhua.custom.love;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BasEvaluator implements TypeEvaluator<PointF> {

    private PointF p1, p2;

    public BasEvaluator(PointF p1, PointF p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue,
                           PointF endValue) {
        PointF pointF = new PointF();
        // Bernstein weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3; at t = 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125, and at t = 0 or 1 the result equals the start or end exactly.
        pointF.x = startValue.x * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.x * t * (1 - t) * (1 - t) + 3 * p2.x * t * t * (1 - t)
                + endValue.x * t * t * t;
        pointF.y = startValue.y * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.y * t * (1 - t) * (1 - t) + 3 * p2.y * t * t * (1 - t)
                + endValue.y * t * t * t;
        return pointF;
    }
}
