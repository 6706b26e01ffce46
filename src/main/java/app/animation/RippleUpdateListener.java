/*
 * On each frame, copies a ValueAnimator's Float value into a RippleView's field g and invalidates
 * the view so it redraws.
 */
package app.animation;

import android.animation.ValueAnimator;

import com.bytedance.sdk.component.adexpress.widget.RippleView;

public final class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleView target;
    public final int type;

    public RippleUpdateListener(final RippleView rippleView, final int i) {
        this.type = i;
        target = rippleView;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // Every type takes the same path, so the type code does not change the behavior here.
        switch (this.type) {
            case 0:
            default:
                // invalidate schedules only a redraw, with no new layout pass.
                target.g = (Float) valueAnimator.getAnimatedValue();
                target.invalidate();
                break;
        }
    }
}
