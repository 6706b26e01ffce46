/*
 * Reads string, string array, dimension and colour resources through the application singleton, so
 * callers need no Context but the application instance must already exist. Colours are read with a
 * null theme, so theme attributes are not resolved.
 */
package jp.lanmezo.imagedecoration.utils;

import androidx.core.content.res.ResourcesCompat;

import jp.lanmezo.imagedecoration.ImageDecorationApplication;

public class ResourceUtils {
    public static String getString(int resId) {
        return ImageDecorationApplication.getInstance().getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return ImageDecorationApplication.getInstance().getResources().getStringArray(resId);
    }

    public static float getDimension(int resId) {
        return ImageDecorationApplication.getInstance().getResources().getDimension(resId);
    }

    public static int getColor(int colorId) {
        return ResourcesCompat.getColor(ImageDecorationApplication.getInstance().getResources(), colorId, null);
    }
}
