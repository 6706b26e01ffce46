/*
 * Waits for a rotate animation to end and then posts a follow-up runnable onto a guide view after
 * a short delay. It reaches the view through the runnable passed in, which must be an l_2 whose
 * field b holds a ShakeAnimationView for type 0 or a WriggleGuideAnimationView for any other type.
 */
package app.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.bumptech.glide.l_2;
import com.bytedance.sdk.component.adexpress.widget.ShakeAnimationView;
import com.bytedance.sdk.component.adexpress.widget.WriggleGuideAnimationView;

public final class GuideAnimationListener implements Animation.AnimationListener {

    public final int type;
    public final Runnable runnable;
    public final RotateAnimation animation;

    public GuideAnimationListener(final Runnable runnableArg, final RotateAnimation animation, final int type) {
        this.type = type;
        this.runnable = runnableArg;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // Type 0 waits 250 ms and any other type waits 300 ms; the new runnable is given this
        // listener and code 11 or 16.
        switch (type) {
            case 0:
                ((ShakeAnimationView) ((l_2) runnable).b).postDelayed(new l_2(GuideAnimationListener.this, 11), 250L);
                break;
            default:
                ((WriggleGuideAnimationView) ((l_2) runnable).b).postDelayed(new l_2(GuideAnimationListener.this, 16), 300L);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
