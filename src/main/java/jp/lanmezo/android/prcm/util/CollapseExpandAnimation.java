package jp.lanmezo.android.prcm.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from fromHeight to toHeight (pixels; values below 0 show as 0).
 * A collapse (toHeight 0) ends with the view GONE and its layout height as before, so it keeps
 * its natural size; an expand of a view that an earlier collapse hid grows it from 0 to that
 * natural size.
 */
public class CollapseExpandAnimation extends Animation {

    private final View view;
    private final int layoutHeight;
    private int fromHeight;
    private int toHeight;

    public CollapseExpandAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.layoutHeight = view.getLayoutParams().height;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        if (view.getVisibility() == View.GONE && toHeight >= fromHeight) {
            view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fromHeight = 0;
            toHeight = view.getMeasuredHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime >= 1f) {
            params.height = layoutHeight;
            view.setVisibility(toHeight > 0 ? View.VISIBLE : View.GONE);
        } else {
            params.height = Math.max(0, Math.round(fromHeight + (toHeight - fromHeight) * interpolatedTime));
            view.setVisibility(View.VISIBLE);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
