/*
 * When a view animation ends, clears the text of an AnimationText's field c; the start and repeat
 * callbacks do nothing.
 */
package app.animation;

import android.view.animation.Animation;

import com.bytedance.sdk.component.adexpress.widget.AnimationText;

public final class TextClearListener implements Animation.AnimationListener {

    public final AnimationText text;

    public TextClearListener(final AnimationText animationText) {
        this.text = animationText;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // If c is null, the end of the animation changes nothing.
        if (text.c != null) {
            text.c.setText("");
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
