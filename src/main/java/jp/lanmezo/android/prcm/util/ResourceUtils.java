/*
 * Static resource lookups through the application instance's Resources, so callers need no Context
 * of their own. getColor passes a null theme, so the color is resolved without any theme.
 */
package jp.lanmezo.android.prcm.util;

import androidx.core.content.res.ResourcesCompat;

import jp.lanmezo.android.prcm.PrcmApplication;

public class ResourceUtils {

    public static String getString(int stringResId) {
        return PrcmApplication.getInstance().getResources().getString(stringResId);
    }

    public static int getColor(int colorResId) {
        return ResourcesCompat.getColor(PrcmApplication.getInstance().getResources(), colorResId, null);
    }

    public static String[] getStringArray(int arrayResId) {
        return PrcmApplication.getInstance().getResources().getStringArray(arrayResId);
    }

}
