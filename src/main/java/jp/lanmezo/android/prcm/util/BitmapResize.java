/*
 * Decodes image files into bitmaps scaled down by a whole-number sample size. The size is picked
 * from the file's dimensions, which a bounds-only decode reads first. On running out of memory it
 * clears the image memory cache, requests garbage collection and returns null.
 */
package jp.lanmezo.android.prcm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import jp.lanmezo.android.prcm.cache.ImageCache;

public final class BitmapResize {

    private BitmapResize() {

    }

    public static Bitmap decodeLargeFile(String filePath) {
        return decodeLargeFile(new File(filePath));
    }

    public static Bitmap decodeLargeFile(File f) {
        // Default target box is 380 by 420, in non-exact mode.
        return decodeLargeFile(f, 380, 420, false);
    }

    public static Bitmap decodeLargeFile(File f, int width, int height, boolean exact) {
        try {
            Size sizeInfo = sizeInfo(f);
            int widthRatio = sizeInfo.width / width;
            int heightRatio = sizeInfo.height / height;
            // Integer division truncates, and the larger ratio decides so both sides are reduced
            // enough.
            int ratio = Math.max(widthRatio, heightRatio);

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            if (exact) {
                opts.inSampleSize = ratio == 0 ? 1 : ratio;
            } else {
                // Non-exact mode always adds one: a 1000 by 900 file at 380 by 420 gives ratios 2
                // and 2, so a requested sample size of 3.
                opts.inSampleSize = ratio + 1;
            }
            return BitmapFactory.decodeFile(f.getPath(), opts);
        } catch (OutOfMemoryError e) {
            Log.printStackTrace(e);
            ImageCache.memoryCacheClear();
            System.gc();
            return null;
        }
    }

    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Size sizeInfo(File f) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), opts);
        return new Size(opts.outWidth, opts.outHeight);
    }

}
