/*
 * Geometry helper for stickers that turns a flat list of corner points into the axis-aligned
 * rectangle enclosing them.
 */
package jp.lanmezo.imagedecoration.utils.stickers;

import android.graphics.RectF;

public class StickerUtils {
    private static final String TAG = "StickerView";
    
    /**
     * Reads the array as x,y pairs, rounds each coordinate to one decimal and widens a rectangle
     * that starts inverted at the infinities; e.g. {1.24, 3.0, 0.55, 2.96} gives left 0.6, top
     * 3.0, right 1.2, bottom 3.0. A trailing unpaired value is skipped.
     */
    public static RectF trapToRect(float[] array) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < array.length; i += 2) {
            float x = Math.round(array[i - 1] * 10) / 10f;
            float y = Math.round(array[i] * 10) / 10f;
            r.left = x < r.left ? x : r.left;
            r.top = y < r.top ? y : r.top;
            r.right = x > r.right ? x : r.right;
            r.bottom = y > r.bottom ? y : r.bottom;
        }
        // Only has an effect for an array with fewer than two values, where the untouched
        // infinities are swapped into an unbounded rect instead of staying inverted.
        r.sort();
        return r;
    }
}
