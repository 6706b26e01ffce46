package jp.lanmezo.android.prcm.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Android's BitmapFactory decodes into options.inBitmap when one is given (Fresco's decoder hands it a bitmap from
 * its pool and fails if another comes back); Robolectric's legacy BitmapFactory returns a new bitmap instead. The
 * host does what Android does: the decoded pixels go into the given bitmap (registered in robolectric.properties).
 * Native graphics (the looks at screens) decodes as Android does, so there its own BitmapFactory is kept.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ReusingBitmapFactory.Picker.class)
public class ReusingBitmapFactory extends ShadowBitmapFactory {
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ReusingBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    @Implementation
    protected static Bitmap decodeStream(InputStream in, Rect outPadding, BitmapFactory.Options options) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(in, outPadding, options);
        if (decoded == null || options == null || options.inBitmap == null) {
            return decoded;
        }
        int[] pixels = new int[decoded.getWidth() * decoded.getHeight()];
        decoded.getPixels(pixels, 0, decoded.getWidth(), 0, 0, decoded.getWidth(), decoded.getHeight());
        options.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
        options.inBitmap.setPixels(pixels, 0, decoded.getWidth(), 0, 0, decoded.getWidth(), decoded.getHeight());
        return options.inBitmap;
    }
}
