/*
 * Mutable holder with public fields for a filter type, intensity, current width and height,
 * maxSize and an image URI.
 */
package jp.lanmezo.imagedecoration.model;

import android.net.Uri;

import jp.lanmezo.imagedecoration.utils.filter.FilterType;

public class DecorateInfo {

    public FilterType filterType;
    public int intensity;
    public int currentWidth;
    public int currentHeight;
    public int maxSize;
    public Uri imageUri;

}
