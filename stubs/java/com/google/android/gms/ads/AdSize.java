// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): the ad sizes the app names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
