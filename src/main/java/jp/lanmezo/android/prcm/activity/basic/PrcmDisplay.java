package jp.lanmezo.android.prcm.activity.basic;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class PrcmDisplay {

	/**
	 * The density and scaled density are cached in statics shared by both overloads; 0 means not
	 * cached yet.
	 */
	private static float mScaledDensity;
	private static float mDensity;

	private PrcmDisplay() {}
	
	private static Display getDefaultDisplay(Context ctx) {
		WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}
	
	public static int getHeight(Context ctx) {
		return getDefaultDisplay(ctx).getHeight();
	}
	
	public static int getWidth(Context ctx) {
		return getDefaultDisplay(ctx).getWidth();
	}

	/**
	 * Get the device display density (cached after the first call)
	 */
    public static float getDensity(Resources res) {
    	if (mDensity == 0) {
	        DisplayMetrics dm = res.getDisplayMetrics();
	        // The value is kept as is, e.g. 2.625 or 0.75.
	        mDensity = dm.density;
    	}
        return mDensity;
    }

	public static int getDensityDpi(Context ctx) {
		return ctx.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Get the device scaled density (cached after the first call)
	 */
    public static float getScaledDensity(Resources res) {
    	if (mScaledDensity == 0) {
	        DisplayMetrics dm = res.getDisplayMetrics();
	        mScaledDensity = dm.scaledDensity;
    	}
        return mScaledDensity;
    }

	/**
	 * Get the device display density (cached after the first call)
	 */
    public static float getDensity(Context ctx) {
    	if (mDensity == 0) {
	        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	        mDensity = dm.density;
    	}
        return mDensity;
    }

	/**
	 * Get the device scaled density (cached after the first call)
	 */
    public static float getScaledDensity(Context ctx) {
    	if (mScaledDensity == 0) {
	        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	        mScaledDensity = dm.scaledDensity;
    	}
        return mScaledDensity;
    }

    public static float getRelativeDensity(Context ctx) {
    	// Screen width in pixels relative to a 360-wide baseline, e.g. 1080 gives 3.0.
    	return getWidth(ctx) / 360f;
    }

    public static boolean is_xxhdpi(Context ctx){
		int densityDpi = getDensityDpi(ctx);
		// True for DENSITY_XXHIGH (480 dpi) and anything denser.
		if(densityDpi < DisplayMetrics.DENSITY_XXHIGH) return false;
		return true;
    }
}
