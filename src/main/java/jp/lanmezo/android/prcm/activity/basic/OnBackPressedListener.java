package jp.lanmezo.android.prcm.activity.basic;

import android.app.Activity;

/**
 * Asked by PrcmActivityMainV2/PrcmActivityFrameMainV2 before the default back handling.
 */
public interface OnBackPressedListener {
    /**
     * @return true if the back press was handled here, so the activity must not handle it
     */
    boolean onBackPressed(Activity activity);
}
