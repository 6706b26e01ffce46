/*
 * Inspects fetched or cached bytes and picks how the request continues. It records the byte count
 * on the request, then acts on the result type. It either returns the raw bytes as a success, or
 * reads only the image header to choose between decoding into a Bitmap and another outcome.
 */
package imageload;

import android.graphics.BitmapFactory;

import core.ImageRequest;

import image.ImageBytes;

import net.NetResponse;

public final class ImageTypeStep implements ImageStep {

    public final byte[] data;
    public final NetResponse loader;

    public ImageTypeStep(byte[] data, NetResponse loader) {
        this.data = data;
        this.loader = loader;
    }

    @Override
    public final String getName() {
        return "image_type";
    }

    @Override
    public final void process(ImageRequest imageRequest) {
        int nLength = this.data.length;
        imageRequest.dataSize = nLength;
        ImageFetchStep step = null;
        BitmapFactory.Options options;
        switch (ImageTypeMap.typeIndex[com.bumptech.glide.e_2.c(imageRequest.resultType)]) {
            case 1:
                step = new SuccessStep(this.data, this.loader, ImageBytes.check(this.data));
                break;
            case 3:
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the header, so no pixels are allocated; outWidth
                // is not positive when the bytes are not a readable image.
                BitmapFactory.decodeByteArray(this.data, 0, nLength, options);
                final boolean b = (options.outWidth > 0 ? true : false);
                if ((b ? 1 : 0) != 0) {
                    step = new DecodeStep(this.data, this.loader);
                } else {
                    // Non-image bytes from the network fail with 1001, while non-image bytes from
                    // a cache are dropped and fetched again from the network.
                    if (this.loader != null) {
                        step = new FailedStep(1001, "not image format", null);
                    } else {
                        step = new FetchStep(5);
                    }
                }
                break;
            default:
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(this.data, 0, nLength, options);
                // In the default branch non-image bytes are not an error; they are delivered raw
                // as the success result.
                if (options.outWidth <= 0) {
                    step = new SuccessStep(this.data, this.loader, ImageBytes.check(this.data));
                    break;
                } else {
                    step = new DecodeStep(this.data, this.loader);
                    break;
                }
        }
        imageRequest.proceed(step);
    }
}
