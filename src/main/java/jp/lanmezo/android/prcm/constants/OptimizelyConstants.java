/*
 * Holds string keys and one default value for use by other code; nothing here computes anything.
 */
package jp.lanmezo.android.prcm.constants;

public class OptimizelyConstants {

    public static final class Initialized {
    }

    public static final String LIVE_WORD_POPULAR = "word_popular";
    /**
     * Comma-separated default value kept next to the LIVE_WORD_POPULAR key it pairs with.
     */
    public static final String LIVE_WORD_POPULAR_DEFAULT = "\uff8c\uff9f\uff98\uff78\uff97,LOVE,\uff80\uff72\uff91\uff97\uff72\uff9d,\u81ea\u64ae\u308a,\u604b\u611b,\uff72\uff97\uff7d\uff84,\u5f85\u3061\u53d7\u3051,\u304a\u3082\u3057\u308d,\u304b\u308f\u3044\u3044,\u6b4c\u8a5e";

    public static final String SPLASH_PATTERN = "splash_pattern";
}
