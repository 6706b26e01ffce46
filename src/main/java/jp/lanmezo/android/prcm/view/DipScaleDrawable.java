/*
 * Wraps a drawable in a ScaleDrawable whose width and height fractions are the requested dip size
 * times ratio, divided by the drawable's intrinsic size.
 */
package jp.lanmezo.android.prcm.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;

public class DipScaleDrawable extends ScaleDrawable {

    public DipScaleDrawable(Drawable drawable, int gravity, float ratio, int dipWidth, int dipHeight) {
        super(drawable, gravity, calcWidthRatio(drawable, ratio, dipWidth), calcHeightRatio(drawable, ratio, dipHeight));
    }

    private static float calcWidthRatio(Drawable d, float ratio, int dipWidth){
        // E.g. dipWidth 24, ratio 2 and an intrinsic width of 96 give 0.5; an intrinsic size of -1
        // gives a negative fraction.
        return (dipWidth * ratio) / d.getIntrinsicWidth();
    }

    private static float calcHeightRatio(Drawable d, float ratio, int dipHeight){
        return (dipHeight * ratio) / d.getIntrinsicHeight();
    }
}
