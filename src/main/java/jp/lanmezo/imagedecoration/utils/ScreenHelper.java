/*
 * Converts between dp and pixels with the application's display density, and reads the default
 * display's pixel size once, on first request, into static fields. getLayoutParamForImage combines
 * the two to build a layout box that keeps the image's aspect ratio, fits within the screen minus
 * fixed dp margins, and is centred in its parent.
 */
package jp.lanmezo.imagedecoration.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.lanmezo.imagedecoration.ImageDecorationApplication;

public class ScreenHelper {
    /**
     * -1 means the screen size has not been read yet; both getters call init while the value is
     * negative.
     */
    private static int screenHeightInPx = -1;
    private static int screenWidthInPx = -1;

    public static int dpToPx(int dp) {
        // Adds 0.5 before truncating, so positive results round half-up: with density 2.625, 10 dp
        // gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) ((double) (dp * ImageDecorationApplication.getInstance().getResources().getDisplayMetrics().density) + 0.5d);
    }

    private static int getImageDecorationMaxHeight() {
        // Subtracts 48, 46 and 30 dp from the screen height.
        return (((getScreenHeightInPx() - dpToPx(48)) - dpToPx(46)) - dpToPx(30)) - 0;
    }

    private static int getImageDecorationMaxWidth() {
        return getScreenWidthInPx() - dpToPx(20);
    }

    public static RelativeLayout.LayoutParams getLayoutParamForImage(int width, int height) {
        float ratio = ((float) width) / ((float) height);
        int margin = dpToPx(10);
        int w = 0;
        int h = 0;
        // Wide image: it uses the full max width and derives the height from the ratio, so 400x200
        // with a max width of 1000 gives 1000x500, and the height is not checked against the max
        // height.
        if (width > height) {
            w = getImageDecorationMaxWidth();
            h = Math.round(((float) getImageDecorationMaxWidth()) / ratio);
        } else if (width == height) {
            w = getImageDecorationMaxWidth();
            h = w;
        } else {
            // Tall image: it first fits the max height, then shrinks both sides if too wide. With
            // max height 1500, a 300x400 image gives w = 1125; if maxW is 1000, h = 1500 / 1.125 =
            // 1333 and w = 1000.
            w = Math.round(((float) getImageDecorationMaxHeight()) / ((float) height) * ((float) width));
            h = getImageDecorationMaxHeight();
            int maxW = getImageDecorationMaxWidth();
            if (w > maxW) {
                h = Math.round(((float) h) / (((float) w) / ((float) maxW)));
                w = maxW;
            }
        }
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(w, h);
        // Rule 13 with -1 has the values of RelativeLayout.CENTER_IN_PARENT and
        // RelativeLayout.TRUE, so the view is centred in its parent.
        linearParams.addRule(13, -1);
        linearParams.setMargins(margin, margin, margin, margin);
        return linearParams;
    }

    public static int getScreenHeightInPx() {
        if (screenHeightInPx < 0) {
            init();
        }
        return screenHeightInPx;
    }

    public static int getScreenWidthInPx() {
        if (screenWidthInPx < 0) {
            init();
        }
        return screenWidthInPx;
    }

    private static void init() {
        // Runs only while a cached value is negative, so later display changes are not picked up.
        Display display = ((WindowManager) ImageDecorationApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics screenMetrics = new DisplayMetrics();
        display.getMetrics(screenMetrics);
        screenHeightInPx = screenMetrics.heightPixels;
        screenWidthInPx = screenMetrics.widthPixels;
    }

    public static int pxToDp(int px) {
        return (int) ((double) (((float) px) / ((float) ImageDecorationApplication.getInstance().getResources().getDisplayMetrics().density)) + 0.5d);
    }
}
