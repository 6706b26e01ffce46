/*
 * Height-based collapse and expand animations plus a one-shot rotation for views. Collapse and
 * expand rewrite the view's layout height on every animation frame and request a new layout,
 * taking one millisecond per dp of height travelled. Expand measures the view at its parent's
 * current width, so the parent must already be laid out.
 */
package jp.lanmezo.imagedecoration.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class AnimationUtil {
    
	public static void collapse(final View view) {
        // Read once before animating; each frame removes its fraction of it, e.g. 200 px at time
        // 0.25 leaves 150 px, and a 300 px view at density 3.0 collapses in 100 ms.
        final int initialHeight = view.getMeasuredHeight();
        
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of being set to zero, so its layout
                // params keep the last in-between height.
                if(interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    
                } else {
                    view.getLayoutParams().height = initialHeight
                      - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };

        // 1dpあたりの実行時間
        animation.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
	}
	
	public static void expand(final View view, final int maxHeight) {
        
		// Exact parent width with unbounded height yields the full content height, which is then
		// capped by maxHeight.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = Math.min(view.getMeasuredHeight(), maxHeight);
        
        // Starting at 1 px before making the view visible keeps it from showing at full size
        // before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                
                // Middle frames grow linearly toward targetHeight; the final frame switches to
                // WRAP_CONTENT so later content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1? 
                		ViewGroup.LayoutParams.WRAP_CONTENT: (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };

        // 1dpあたりの実行時間
        animation.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);	
	}
	
	// 画像回転アニメーション
	public static void rotateView(View view, int fromDegrees, int toDegrees) {
		// The pivot is the view's center in its own pixels, read at call time, so a view not yet
		// laid out pivots at 0,0; fill-after keeps the final angle after the 500 ms run.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				view.getWidth() / 2, view.getHeight() / 2);
		animation.setDuration(500);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

}
