/*
 * Loads a thumbnail URL through Glide as a bitmap, crops it to fill the view's fixed layout size,
 * and drives the inherited spinner from Glide's load callbacks. The nested BitmapTransformation
 * does the center crop. It also supplies the cache key and the equality Glide uses to tell results
 * of different sizes apart.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.request.RequestOptions;

public class CarouselPictureView extends PictureView {
    public CarouselPictureView(@NonNull Context context) {
        super(context);
    }

    public CarouselPictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets FIT_XY. The bitmap is already cropped to the view's size, so
        // it is drawn as is.
        getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void setImagePrcmThumbnail(String src) {
        // Uses the layout params, not the measured size. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // fail the check below, so only fixed positive dimensions load.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        if (TextUtils.isEmpty(src) || width <= 0 || height <= 0) {
            // An empty URL or unusable size cancels any current request and loads nothing.
            cancelRequest();
            return;
        }
        RequestBuilder builder = Glide.with(getContext()).asBitmap();
        // the load source is set on the builder with load()
        builder = builder.load(src);
        builder
                .apply(new RequestOptions()
                        .transform(
                                new MultiTransformation(
                                        new CarouselPictureViewBitmapTransformation(width, height)))
                )
                .into(new BitmapImageViewTarget(imageView) {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Without an error listener, the view shows the system delete icon;
                        // otherwise the listener decides. The spinner is hidden either way.
                        if (errorListener == null) {
                            imageView.setImageResource(android.R.drawable.ic_delete);
                        } else {
                            errorListener.onError(imageView);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        showLoading();
                    }

                    @Override
                    public void setResource(Bitmap resource) {
                        super.setResource(resource);
                        hideLoading();
                    }
                });
    }

    /**
     * Crops the center of the source to the target aspect ratio and scales it to exactly viewWidth
     * by viewHeight. Glide's outWidth and outHeight are ignored.
     */
    public class CarouselPictureViewBitmapTransformation extends BitmapTransformation {

        final int viewWidth;
        final int viewHeight;

        public CarouselPictureViewBitmapTransformation(int viewWidth, int viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap dstBitmap = pool.get(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Canvas canvas = new Canvas(dstBitmap);
            double rw = viewWidth /(double) width;
            double rh = viewHeight / (double)height;
            double r = Math.max(rw, rh);
            double rtw = (viewWidth / r);
            double rth = (viewHeight / r);
            int tw = (int) rtw;
            int th = (int) rth;
            int l = (width - tw) / 2;
            int t = (height - th) / 2;
            Rect src = new Rect(l, t, l + tw, t + th);
            Rect dst = new Rect(0, 0, viewWidth, viewHeight);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            canvas.drawBitmap(toTransform, src, dst, paint);

            return dstBitmap;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The size is part of the disk cache key, so results for different view sizes are
            // cached apart.
            messageDigest.update(("jp.lanmezo.android.prcm.view.CarouselPictureViewBitmapTransformation"
                    + viewWidth + "x" + viewHeight).getBytes(Key.CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CarouselPictureViewBitmapTransformation) {
                CarouselPictureViewBitmapTransformation other = (CarouselPictureViewBitmapTransformation) o;
                return viewWidth == other.viewWidth && viewHeight == other.viewHeight;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same string that the cache key uses, so objects that are equal share a
            // hash.
            return ("jp.lanmezo.android.prcm.view.CarouselPictureViewBitmapTransformation"
                    + viewWidth + "x" + viewHeight).hashCode();
        }
    }
}
