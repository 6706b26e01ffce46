/*
 * Maps a 0–100 percentage linearly onto a numeric range. Only SEPIA has a mapping; every other
 * type gets -1.
 */
package jp.lanmezo.imagedecoration.utils.filter;

public class FilterAdjuster {
    public static float getIntensity(FilterType type, int rawIntensity) {
        if (type == FilterType.SEPIA) {
            return range(rawIntensity, 0.0f, 1.0f);
        }
        return -1;
    }

    public static float range(int percentage, float start, float end) {
        return (((end - start) * ((float) percentage)) / 100.0f) + start;
    }

    public static int range(int percentage, int start, int end) {
        // Integer division truncates, so 50 percent of 0..255 gives 127.
        return ((((end - start) * percentage) / 100) + start);
    }
}
