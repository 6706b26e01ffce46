/*
 * Piecewise-linear interpolator with two shapes. Mode 0 comes from the no-arg constructor; every
 * other mode uses the second shape, including 1 from the Object constructor, whose argument is
 * ignored.
 */
package app.animation;

import android.view.animation.Interpolator;

public final class ZigzagInterpolator implements Interpolator {
    public int mode;

    public ZigzagInterpolator(int mode) {
        this.mode = mode;
    }

    public ZigzagInterpolator() {
        this(0);
    }

    public ZigzagInterpolator(Object object) {
        this(1);
    }

    public final float getInterpolation(float f) {
        switch (this.mode) {
            case 0: {
                // Goes 0.5 at f = 0, 0 at 0.25, 1 at 0.5, 0 at 0.75 and 0.5 at f = 1.
                return f <= 0.25f ? (-2.0f * f) + 0.5f : f <= 0.5f ? (4.0f * f) - 1.0f : f <= 0.75f ? (-4.0f * f) + 3.0f : (2.0f * f) - 1.5f;
            }
            default:
                break;
        }
        // Rises to 1 at f = 0.4 and falls to 0.1 at f = 0.8, then the last piece starts from 0.14
        // and reaches 0 at f = 1.
        return f <= 0.4f ? 2.5f * f : f <= 0.8f ? (-2.2f * f) + 1.86f : (-0.7f * f) + 0.7f;
    }
}
