/*
 * Shrinks each ViewPager page and slides it toward the middle, scaled by how far the page's center
 * sits from the pager's center, so side pages look smaller and closer. The pager is taken from the
 * first page's parent and cached, and the largest shift is fixed at construction as 180 dp in
 * pixels.
 */
package jp.lanmezo.imagedecoration.transform;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 拡大縮小アニメーション付きのViewPager用に作成したTransformerクラス
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private int maxTranslateOffsetX;

    public ZoomOutPageTransformer(Context context) {
        maxTranslateOffsetX = dp2px(context, 180);
    }

    /**
     * Adds 0.5 before truncating so the pixel count rounds to nearest, e.g. 180 dp at density 2.0
     * gives 360 px.
     */
    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }

        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        // Example: a page centered one full pager width to the right gives offsetRate 0.38, scale
        // 0.62 and a leftward shift of 0.38 times the 180 dp maximum.
        float offsetRate = (float) offsetX * 0.38f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);
        // Past about 2.63 pager widths the factor would be zero or negative, so no values are set
        // and the page keeps whatever it last had.
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }
    }
}
