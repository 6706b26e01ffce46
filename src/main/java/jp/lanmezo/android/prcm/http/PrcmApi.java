/*
 * Holds the constants and lookups used to build ad and list API requests: default and last-item id
 * markers, the grid page size, the ad placements with their status and view URLs, and the mapping
 * from numeric ids to ad placements and ad status values.
 */
package jp.lanmezo.android.prcm.http;

import jp.lanmezo.android.prcm.PrcmApplication;

/**
 * APIのURLや引数
 */
public class PrcmApi {
    /** id 指定がない場合 */
    public static final int DEFAULT_SINCE_ID = -1;
    public static final int LAST_SINCE_ID = 0;
    public static final int LAST_LAST_ID = 0;
    /** グリッドレイアウトの表示件数 */
    public static final int GRID_COUNT = 50;

    /**
     * Each placement pairs a status path, relative to the API host, with a full view URL that
     * includes the query string naming the view.
     */
    public enum AdType {
        /**
         * The view URLs are built once, when the enum class is first initialized, so they keep the
         * API host returned at that moment.
         */
        SLIDE("/pics/ad/status?v=5", AD_PAGE_URL_BASE() + "?view=flick"),
        SEARCH("/pics/ad/status?v=5", AD_PAGE_URL_BASE() + "?view=search"),
        SEARCH_GRID("/pics/ad/list-status?v=5", AD_PAGE_URL_BASE() + "?view=search"),
        PIC_DETAIL("/pics/ad/pic-detail-status?v=5", AD_PAGE_URL_BASE() + "?view=pic-detail"),
        HOME_ABOVE("/pics/ad/home-above-status?v=5", AD_PAGE_URL_BASE() + "?view=home-above"),
        TALK_CONTENT("/pics/ad/talk-content-status?v=5", AD_PAGE_URL_BASE() + "?view=talk-content");

        public final String statusUrl;
        public final String viewUrl;

        private static String AD_PAGE_URL_BASE() {
            return "https://" + PrcmApplication.getApiHost() + "/pics/ad/app";
        }

        AdType(String statusUrl, String viewUrl) {
            this.statusUrl = statusUrl;
            this.viewUrl = viewUrl;
        }

        /**
         * Maps ids 0 to 3 to SEARCH_GRID, SLIDE, PIC_DETAIL and HOME_ABOVE. SEARCH and
         * TALK_CONTENT have no id here.
         */
        public static final AdType valueOf(int id) {
            switch (id) {
                case 0:
                    return SEARCH_GRID;
                case 1:
                    return SLIDE;
                case 2:
                    return PIC_DETAIL;
                case 3:
                    return HOME_ABOVE;
                default:
            }
            // Any other id, for example 4 or -1, returns null, so callers must check for null.
            return null;
        }
    }

    public enum AdStatusV1 {
        SDK, WEB, UNKOWN, ADDISPLAY, ADSTIR, FIVE, APPLOVIN
    }

    /**
     * Only ids 0, 1 and 3 map to a named status. Id 2, for example, falls to the default and
     * yields UNKOWN.
     */
    public static AdStatusV1 valueOfAdStatusV1(int id) {
        switch (id) {
            case 0:
                return AdStatusV1.SDK;
            case 1:
                return AdStatusV1.WEB;
            case 3:
                return AdStatusV1.ADDISPLAY;
            default:
                return AdStatusV1.UNKOWN;
        }
    }
}
