/*
 * Decodes image bytes into a Bitmap sized to the request and moves the request's step chain on
 * with the result. A missing scale type or bitmap config falls back to the BitmapDecoder defaults.
 * A decoded bitmap goes to SuccessStep and into the memory cache. A failed decode of cached bytes,
 * where there is no network response, retries from the network, while a failed decode of
 * downloaded bytes fails with code 1002.
 */
package imageload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import core.ImageEngine;
import core.ImageRequest;

import decode.BitmapDecoder;

import net.NetResponse;

public final class DecodeStep extends ImageFetchStep {

    public final byte[] data;
    /**
     * Null when the bytes came from a cache rather than a network response; this decides between a
     * network retry and a failure below.
     */
    public final NetResponse loader;

    public DecodeStep(byte[] data, NetResponse loader) {
        this.data = data;
        this.loader = loader;
    }

    @Override
    public final String getName() {
        return "decode";
    }

    @Override
    public final void process(ImageRequest imageRequest) {
        NetResponse response = this.loader;
        ImageEngine imageImp = imageRequest.engine;
        ImageView.ScaleType scaleType = imageRequest.scaleType;
        if (scaleType == null) {
            scaleType = BitmapDecoder.DEFAULT_SCALE_TYPE;
        }
        Bitmap.Config config = imageRequest.bitmapConfig;
        if (config == null) {
            config = BitmapDecoder.DEFAULT_CONFIG;
        }
        BitmapDecoder renderer = new BitmapDecoder(imageRequest.width, imageRequest.height, scaleType, config);

        try {
            Bitmap decoded = renderer.decode(this.data);
            if (decoded != null) {
                imageRequest.proceed(new SuccessStep(decoded, response, false));
                // The bitmap is stored under the size-specific memory key only after the success
                // step has run.
                String key = imageRequest.memoryKey;
                imageImp.memoryCache(imageRequest.cachePolicy).put(key, decoded);
            } else if (response == null) {
                imageRequest.proceed(new FetchStep(5));
            } else {
                imageRequest.proceed(new FailedStep(1002, "decode failed bitmap null", null));
            }
        } catch (Throwable e) {
            String errorMsg = "decode failed:" + e.getMessage();
            if (response == null) {
                imageRequest.proceed(new FetchStep(5));
            } else {
                imageRequest.proceed(new FailedStep(1002, errorMsg, e));
            }
        }
    }
}
