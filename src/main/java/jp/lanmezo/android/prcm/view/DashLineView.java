/*
 * Shows a dashed line by setting a DashLineDrawable as the background and forcing the view to one
 * density-scaled pixel of height; because the drawable takes its stroke width from its bounds, the
 * dashes fill that height.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

/**
 * 簡単に点線が描ける
 */
public class DashLineView extends View {

    private DashLineDrawable dashLineDrawable;

    public DashLineView(Context context) {
        super(context);
        dashLineDrawable = new DashLineDrawable();
        setBackgroundDrawable(dashLineDrawable);
        // Renders through a software layer that uses the drawable's paint as the layer paint, the
        // same setup each constructor repeats.
        setLayerType(LAYER_TYPE_SOFTWARE, dashLineDrawable.getMDotPaint());
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dashLineDrawable = new DashLineDrawable();
        setBackgroundDrawable(dashLineDrawable);
        setLayerType(LAYER_TYPE_SOFTWARE, dashLineDrawable.getMDotPaint());
    }

    public DashLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dashLineDrawable = new DashLineDrawable();
        setBackgroundDrawable(dashLineDrawable);
        setLayerType(LAYER_TYPE_SOFTWARE, dashLineDrawable.getMDotPaint());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always EXACTLY 1 times the relative density, truncated to int (2.0 gives 2 px,
        // 1.5 gives 1 px); width keeps the parent's spec.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (1 * PrcmDisplay.getRelativeDensity(getContext())), View.MeasureSpec.EXACTLY));
    }

    public void setColor(int color){
        dashLineDrawable.setColor(color);
    }
}
