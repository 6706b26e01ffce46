/*
 * Dispatches animation callbacks to one of several targets, chosen by the type code given at
 * construction; each callback casts target to the class that code expects. When an animation ends,
 * types 0 and 1 post a follow-up runnable on a slide view 200 ms later, type 2 clears a field on a
 * HideBottomViewOnScrollBehavior, and any type above 4 treats target as a plain View and hides it.
 * If the type does not match target's runtime class, the cast throws ClassCastException.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.bumptech.glide.l_2;
import com.bytedance.sdk.component.adexpress.widget.SlideRightView;
import com.bytedance.sdk.component.adexpress.widget.SlideUpView;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    /**
     * Selects the branch in both callbacks and must agree with the runtime class of target.
     */
    public final int type;
    public final Object target;

    public AnimatorEndListener(final Object object, final int i) {
        this.type = i;
        this.target = object;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        // Every type except 3 falls through to the adapter's empty default.
        switch (type) {
            case 0 -> {
                super.onAnimationStart(animator);
            }
            case 1 -> {
                super.onAnimationStart(animator);
            }
            case 2 -> {
                super.onAnimationStart(animator);
            }
            case 3 -> {
                androidx.sqlite.db.a_2.B(target);
                throw null;
            }
            default -> {
                super.onAnimationStart(animator);
            }
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        switch (type) {
            // Schedules a follow-up on the view's message queue 200 ms after the slide animation
            // ends, passing this listener and code 14; type 1 does the same with code 15.
            case 0 -> {
                super.onAnimationEnd(animator);
                ((SlideRightView) target).postDelayed(new l_2(AnimatorEndListener.this, 14), 200L);
            }
            case 1 -> {
                super.onAnimationEnd(animator);
                ((SlideUpView) target).postDelayed(new l_2(AnimatorEndListener.this, 15), 200L);
            }
            case 2 -> {
                // Type 2 calls no super method and just resets the behavior's field c to null once
                // the animation completes.
                final HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) target;
                hideBottomViewOnScrollBehavior.c = null;
            }
            case 3 -> {
                androidx.sqlite.db.a_2.B(target);
                throw null;
            }
            case 4 -> {
                final ExpandableTransformationBehavior expandableTransformationBehavior = (ExpandableTransformationBehavior) target;
                expandableTransformationBehavior.getClass();
            }
            default -> {
                // Any type above 4 hides the view but keeps its layout space (INVISIBLE, not
                // GONE), and resets alpha to 1 so the view is fully opaque when it is shown again.
                final View view = (View) target;
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1.0F);
            }
        }
    }
}
