/*
 * Maps an animation fraction through a cubic Bezier easing curve with end points (0,0) and (1,1),
 * a caller-supplied first control point and a second control point fixed at (0.3, 1). It finds t
 * by stepping through 4096 samples of the curve's x until x reaches the input, then returns the
 * curve's y at that t.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class CubicBezierInterpolator implements Interpolator {
    private static final float RESOLUTION = 4096.0f;
    /**
     * Sample index matched on the previous call; the scan resumes there so rising fractions do not
     * rescan from zero.
     */
    public int lastIndex = 0;
    public final PointF controlPoint1 = new PointF();
    public final PointF controlPoint2 = new PointF();

    public CubicBezierInterpolator(final float cp1x, final float cp1y) {
        this.controlPoint1.x = cp1x;
        this.controlPoint1.y = cp1y;
        this.controlPoint2.x = 0.3f;
        this.controlPoint2.y = 1.0f;
    }

    @Override
    public final float getInterpolation(final float frac) {
        if (frac < lastIndex) {
            lastIndex = 0;
        }

        // If no sample reaches frac, t is left at the last step, 4095/4096.
        double t = frac;

        // Step t forward from the last match until the curve's x reaches frac
        for (int i = lastIndex; i < RESOLUTION; i++) {
            t = i / RESOLUTION;
            final double x = bezier(t, controlPoint1.x, controlPoint2.x);
            if (x >= frac) {
                lastIndex = i;
                break;
            }
        }

        return (float) bezier(t, controlPoint1.y, controlPoint2.y);
    }

    private static double bezier(final double t, final double p1, final double p2) {
        final double invert = 1.0 - t;
        // Bezier with P0 = 0 and P3 = 1, so the t³ term has weight 1. For example, t = 0.5, p1 =
        // 0.25, p2 = 0.3 gives 0.09375 + 0.1125 + 0.125 = 0.33125.
        return 3.0 * invert * invert * t * p1 + 3.0 * invert * t * t * p2 + t * t * t;
    }
}
