/*
 * Animator listener that drives press and diffuse guide views, chosen by a type code that must
 * match target's class. On start, types 0 to 2 fade the view's field b in over 200 ms and make it
 * visible, and any other type shows a SplashDiffuseView at full alpha. On end, only the default
 * type does any work: it starts that view's animator c. On each repeat, types 0 to 2 flip the
 * view's boolean e, so successive repeats alternate between two branches.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.bytedance.sdk.component.adexpress.widget.HandLongPressView;
import com.bytedance.sdk.component.adexpress.widget.PressButtonInteractView;
import com.bytedance.sdk.component.adexpress.widget.PressInteractView;
import com.bytedance.sdk.component.adexpress.widget.SplashDiffuseView;

public final class ViewAnimatorListener implements Animator.AnimatorListener {
    public final View target;
    public final int type;

    public ViewAnimatorListener(final View view, final int i) {
        this.type = i;
        target = view;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        switch (type) {
            case 0:
                final HandLongPressView handLongPressView = (HandLongPressView) target;
                // b fades from 0 to 1 over 200 ms at a constant rate, and it is made visible right
                // after the fade starts.
                final ObjectAnimator shineAnimat = ObjectAnimator.ofFloat(handLongPressView.b, "alpha", 0.0F, 1.0F);
                shineAnimat.setDuration(200L);
                shineAnimat.setInterpolator(new LinearInterpolator());
                shineAnimat.start();
                handLongPressView.b.setVisibility(View.VISIBLE);
                break;
            case 1:
                final PressButtonInteractView pressButtonInteractView = (PressButtonInteractView) target;
                // Same fade as type 0, but with AccelerateDecelerateInterpolator, so b eases in
                // and out instead of changing at a constant rate.
                final ObjectAnimator shineAnimators = ObjectAnimator.ofFloat(pressButtonInteractView.b, "alpha", 0.0F, 1.0F);
                shineAnimators.setDuration(200L);
                shineAnimators.setInterpolator(new AccelerateDecelerateInterpolator());
                shineAnimators.start();
                pressButtonInteractView.b.setVisibility(View.VISIBLE);
                break;
            case 2:
                final PressInteractView pressInteractView = (PressInteractView) target;
                final ObjectAnimator shineAnimator = ObjectAnimator.ofFloat(pressInteractView.b, "alpha", 0.0F, 1.0F);
                shineAnimator.setDuration(200L);
                shineAnimator.setInterpolator(new LinearInterpolator());
                shineAnimator.start();
                pressInteractView.b.setVisibility(View.VISIBLE);
                break;
            default:
                final SplashDiffuseView splashDiffuseView = (SplashDiffuseView) target;
                // With the default type the splash view appears fully opaque at start, and its
                // inner animator c only starts once this animation ends.
                splashDiffuseView.setVisibility(View.VISIBLE);
                splashDiffuseView.setAlpha(1.0F);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (type) {
            // Types 0 to 2 have no end work; their state changes happen on each repeat.
            case 0, 1, 2:
                break;
            default:
                ((SplashDiffuseView) target).c.start();
                break;
        }
    }

    public final void onAnimationCancel(Animator animator) {

    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        // The default type has no case here, so a SplashDiffuseView does nothing on repeat.
        switch (type) {
            case 0:
                final HandLongPressView handLongPressView = (HandLongPressView) target;
                // e picks the branch and is then flipped. When e is true, c's flag f is set, c is
                // redrawn and shown at alpha 1; when it is false, c.a() runs and c is hidden at
                // alpha 0. Starting from e false, repeats go hide, show, hide.
                if (handLongPressView.e) {
                    handLongPressView.c.f = true;
                    handLongPressView.c.invalidate();
                    handLongPressView.c.setAlpha(1.0F);
                } else {
                    handLongPressView.c.a();
                    handLongPressView.c.setAlpha(0.0F);
                }
                handLongPressView.e = !handLongPressView.e;
                break;
            case 1:
                final PressButtonInteractView pressButtonInteractView = (PressButtonInteractView) target;
                // Unlike type 0, c.a() runs only on repeats where e is true, which is every second
                // repeat, and alpha is left alone.
                if (pressButtonInteractView.e) {
                    pressButtonInteractView.c.a();
                }
                pressButtonInteractView.e = !pressButtonInteractView.e;
                break;
            case 2:
                final PressInteractView pressInteractView = (PressInteractView) target;
                // Same toggle as type 1, applied to a PressInteractView.
                if (pressInteractView.e) {
                    pressInteractView.c.a();
                }
                pressInteractView.e = !pressInteractView.e;
                break;
        }
    }
}
