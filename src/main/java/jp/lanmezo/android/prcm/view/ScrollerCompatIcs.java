/*
 * Static helper, marked for API 14, that returns a Scroller's current velocity by calling
 * getCurrVelocity.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
    public ScrollerCompatIcs() {}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
