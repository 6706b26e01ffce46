package jp.lanmezo.android.prcm.host;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native bitmap copy (libimagepipeline.so, which the JVM can't load), done in Java: Fresco copies a
 * postprocessed image through Bitmaps.copyBitmap (registered in robolectric.properties).
 */
@Implements(Bitmaps.class)
public class JavaBitmaps {
    /** The class would load libimagepipeline.so here; its one native method is below. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Copies rows lines of the source's pixels into the destination (copyBitmap has checked both have one config and width). */
    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        int[] pixels = new int[src.getWidth() * rows];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), rows);
        dest.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), rows);
    }
}
