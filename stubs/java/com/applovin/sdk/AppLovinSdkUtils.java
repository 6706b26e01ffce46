// Stand-in for AppLovin SDK utilities (com.applovin.sdk.AppLovinSdkUtils): only the dp-to-pixel
// conversion the app calls, done with the display density.
package com.applovin.sdk;

import android.content.Context;
import android.util.TypedValue;

public class AppLovinSdkUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
