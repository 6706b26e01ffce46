/*
 * Decides when to show the review dialog. countUp increments a per-type counter kept in
 * Preferences. showDialogIfNeeded shows ReviewDialogFragment once that counter reaches the type's
 * threshold, then stores a single flag, after which it returns false for every type.
 */
package jp.lanmezo.android.prcm.util;

import androidx.fragment.app.FragmentActivity;

import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.fragment.ReviewDialogFragment;

public class ReviewDialogPrompter {
    public enum PresentType {
        /**
         * key names the type's counter in preferences, and times is the threshold count: here the
         * dialog is eligible after 10 count-ups.
         */
        SEARCH_IMAGE_LAUNCH_APP("start", 10);

        private String key;
        private int times;

        PresentType(String key, int times) {
            this.key = key;
            this.times = times;
        }

        public String getKey() {
            return key;
        }

        public int getTimes() {
            return times;
        }
    }
    public static boolean showDialogIfNeeded(FragmentActivity activity, PresentType presentType) {
        if (!isShowed(activity)) {
            boolean checkCondition = checkCondition(activity, presentType);

            if (checkCondition) {
                ReviewDialogFragment.show(activity, presentType);
                saveShowed(activity);
                return true;
            }
        }

        return false;
    }

    /**
     * Prefix plus the type key gives the counter key, for example "review_dialog_count_404_start".
     */
    private static final String PREFERENCES_COUNT_KEY_PREFIX = "review_dialog_count_404_";

    /**
     * One flag shared by all types, so showing the dialog for any type suppresses it for the rest.
     */
    private static final String PREFERENCES_SHOWED_KEY = "review_dialog_save_404_";

    private static boolean checkCondition(FragmentActivity activity, PresentType presentType) {
        int count = getCount(activity, presentType);
        // Inclusive comparison: a count of 9 returns false and a count of 10 returns true.
        return presentType.getTimes() <= count;
    }

    private static void saveShowed(FragmentActivity activity) {
        Preferences.addBool(activity, PREFERENCES_SHOWED_KEY, true);
    }

    private static boolean isShowed(FragmentActivity activity) {
        return Preferences.getBool(activity, PREFERENCES_SHOWED_KEY);
    }

    private static int getCount(FragmentActivity activity, PresentType presentType) {
        return Preferences.getInt(activity, getKey(presentType), 0);
    }

    private static String getKey(PresentType presentType) {
        return PREFERENCES_COUNT_KEY_PREFIX + presentType.getKey();
    }

    /**
     * Reads the stored value, which defaults to 0, and stores it plus one, so the first call
     * stores 1.
     */
    public static void countUp(FragmentActivity activity, PresentType presentType) {
        int count = getCount(activity, presentType);
        int add = count + 1;

        Preferences.addInt(activity, getKey(presentType), add);
    }
}
