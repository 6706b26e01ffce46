/*
 * Collects fixed ad placement identifiers and keys as static constants, grouped by screen such as
 * grid, image flick, home, search and talk list.
 */
package jp.lanmezo.android.prcm.constants;

/**
 * Declared abstract so it cannot be created with new; it has no instance members.
 */
public abstract class AdConstants {

    public static final String PANGLE_APP_ID  = "YOUR_PANGLE_APP_ID";

    public static final String ADSTIR_MEDIA_ID = "YOUR_ADSTIR_MEDIA_ID";

    public static final int GRID_ADSTIR_FRAME_NO = 8;

    public static final int IMAGE_FLICK_RECTANGLE_ADSTIR_SPOTNO = 7;

    /**
     * Group and unit IDs come in pairs, one pair for flick and one for grid.
     */
    public static final String LORLEVIK_FLICK_GROUP_ID ="1000101152";
    public static final String LORLEVIK_FLICK_UNIT_ID = "1000155164";

    public static final String LORLEVIK_GRID_GROUP_ID ="1000101151";
    public static final String LORLEVIK_GRID_UNIT_ID = "1000155163";

    public static final String HOME_AD_GENERATION_LOCATION_ID = "52956";
    public static final String SEARCH_AD_GENERATION_LOCATION_ID = "22112";

    public static final String TABHOME_PIC_LIST_PROFITX_TAG_ID = "16912";


    public static final String GRID_INTERSITIAL_NEND_API_KEY = "YOUR_NEND_API_KEY";
    /**
     * Spot IDs are int while location and tag IDs are String, so each must be used with its
     * declared type.
     */
    public static final int GRID_INTERSITIAL_NEND_SPOT_ID = 435560;

    public static final String IMAGE_FLICK_RECTANGLE_NEND_API_KEY = "YOUR_NEND_API_KEY";
    public static final int IMAGE_FLICK_RECTANGLE_NEND_SPOTID = 90702;
    public static final String IMAGE_FLICK_RECTANGLE_AD_GENERATION_LOCATION_ID = "16694";

    public static final String TALK_LIST_AD_GENERATION_LOCATION_ID = "25752";
    public static final String TALK_LIST_PROFITX_TAG_ID = "15970";
    public static final String TALK_LIST_NEND_API_KEY = "YOUR_NEND_API_KEY";
    public static final int TALK_LIST_NEND_SPOT_ID = 392977;
    public static final String TALK_LIST_AD_NAME = "ProfitX";
}
