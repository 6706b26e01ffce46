/*
 * Per-frame update listener that passes a ValueAnimator's current value to one of several targets,
 * chosen by the type code given at construction. Cases 0 and 3 store the value in a field of a
 * custom view and request a new layout. Cases 1 and 2 resize a child view through its layout
 * params. Cases 4 and 5 drive a toolbar scrim and a tab strip's horizontal scroll, and the default
 * case notifies a move listener. The animator's value type must match the case: Float for case 0
 * and the default case, Integer for the others, or the cast fails.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.component.adexpress.widget.RingProgressView;
import com.bytedance.sdk.component.adexpress.widget.SlideRightView;
import com.bytedance.sdk.component.adexpress.widget.SlideUpView;
import com.bytedance.sdk.component.adexpress.widget.SplashDiffuseView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import gesture.MoveController;
import gesture.OnMoveListener;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int type;

    public AnimatorUpdateHandler(final Object aObject, final int i) {
        type = i;
        this.target = aObject;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (type) {
            case 0:
                final RingProgressView ringProgressView = (RingProgressView) target;
                // The animated Float goes into d; requestLayout then makes the view measure and
                // lay out again with the new value.
                ringProgressView.d = (Float) valueAnimator.getAnimatedValue();
                ringProgressView.requestLayout();
                break;
            case 1:
                final Integer width = (Integer) valueAnimator.getAnimatedValue();
                final SlideRightView slideRightView = (SlideRightView) target;
                // Child d must sit in a FrameLayout for this cast. The params are changed in place
                // and then set again, because editing their fields alone does not trigger a
                // relayout.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slideRightView.d.getLayoutParams();
                layoutParams.width = width;
                slideRightView.d.setLayoutParams(layoutParams);
                break;
            case 2:
                final Integer heights = (Integer) valueAnimator.getAnimatedValue();
                final SlideUpView slideUpView = (SlideUpView) target;
                // Same pattern as case 1, but it changes c's height, and c's parent must be a
                // RelativeLayout for the cast to hold.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideUpView.c.getLayoutParams();
                params.height = heights;
                slideUpView.c.setLayoutParams(params);
                break;
            case 3:
                final int height = (Integer) valueAnimator.getAnimatedValue();
                final SplashDiffuseView splashDiffuseView = (SplashDiffuseView) target;
                splashDiffuseView.b = height;
                splashDiffuseView.requestLayout();
                break;
            case 4:
                ((CollapsingToolbarLayout) target).setScrimAlpha((Integer) valueAnimator.getAnimatedValue());
                break;
            // Scrolls the tabs horizontally to the animated x offset and keeps y at 0.
            case 5:
                ((TabLayout) target).scrollTo((Integer) valueAnimator.getAnimatedValue(), 0);
                break;
            // On every frame the controller's onMoveListener is called with no arguments; a null
            // listener is skipped.
            default:
                ((Float) valueAnimator.getAnimatedValue()).floatValue();
                MoveController controller = (MoveController) target;
                OnMoveListener listener = controller.onMoveListener;
                if (listener != null) {
                    listener.onMove();
                }
                break;
        }
    }
}
