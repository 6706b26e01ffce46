/*
 * A context wrapper that hands out its own Resources. The display metrics are copied from the base
 * and only density is replaced, using PrcmDisplay.getRelativeDensity.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Resourcesを変更するためのContextWarpper
 */
public class PrcmContextDensityWrapper extends PrcmContextWrapper {

    /**
     * This stays null until the first getResources call builds it; after that, every call returns
     * the cached instance.
     */
    private Resources mResources = null;

    public PrcmContextDensityWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        // The Resources is built only once, so a later change to the base metrics is not picked
        // up.
        if (mResources == null) {
            // density だけ調整
            DisplayMetrics baseMetrics = new DisplayMetrics();
            // setTo copies the fields into a new object, so overwriting density leaves the base
            // Resources' metrics untouched.
            baseMetrics.setTo(super.getResources().getDisplayMetrics());
            baseMetrics.density = PrcmDisplay.getRelativeDensity(this);
            mResources = new Resources(
                    super.getAssets(),
                    baseMetrics,
                    super.getResources().getConfiguration());
        }

        return mResources;
    }

}
