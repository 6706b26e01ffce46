/*
 * Caps the width handed to LinearLayout's measuring at maxWidth; a maxWidth of 0 or below leaves
 * it uncapped.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout that is never wider than the given width (the tutorial cards on wide screens).
 */
public class MaxWidthLinearLayout extends LinearLayout {

    private final int maxWidth;

    public MaxWidthLinearLayout(Context context, int maxWidth) {
        super(context);
        this.maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With maxWidth 960 and the parent offering EXACTLY 1440, the spec becomes EXACTLY 960;
        // UNSPECIFIED becomes AT_MOST 960, so the content may still be narrower.
        if (maxWidth > 0 && width > maxWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
