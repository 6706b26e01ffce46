/*
 * Pairs each supported banner size with a fixed width and height, readable from the fields or
 * through heightOf.
 */
package com.socdm.d.adgeneration.mediation;

public enum BannerSize {
    /**
     * These are negative markers, not real dimensions; heightOf(SMART_BANNER) returns -2.
     */
    SMART_BANNER(-1, -2),
    BANNER(320, 50),
    LARGE_BANNER(320, 100),
    IAB_MRECT(300, 250),
    IAB_BANNER(468, 60),
    IAB_LEADERBOARD(728, 90);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static int heightOf(final BannerSize size) {
        return size.height;
    }
}
