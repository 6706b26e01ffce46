package jp.lanmezo.android.prcm.util;

import android.content.Context;

/**
 * Layout size helpers.
 */
public class LayoutUtils {

    /**
     * dip to pixels on this device, rounded (30 dip is 90 px at density 3).
     */
    public static int convertDipValue(Context context, int dip) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }
}
