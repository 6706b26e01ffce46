/*
 * Shows a picture thumbnail cropped to fill the view exactly, and rebuilds the image whenever the
 * laid-out size changes. Each size change posts a runnable that clears the thumbnail and then sets
 * the same one again, which starts a new load. The private load listener holds loading back while
 * the view has no size. Before the bitmap is shown, the listener swaps in a cached ".carrousel"
 * variant if one exists, or otherwise a center-cropped copy made by resizeImage. The progress bar
 * and the base view's cache shortcut are switched off.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.OutOfMemoryException;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class CarrouselImageView extends PrcmImageView {

    private final PrcmContextWrapper contextWrapper;
    private int lastW = 0;
    private int lastH = 0;

    /**
     * Keeps the current thumbnail before clearing so the same one can be set again. The
     * clear-then-set pair starts a fresh load, which the listener crops to the view's new size.
     */
    private Runnable resizeRunnable = new Runnable() {
        @Override
        public void run() {
            final PrcmThumbnail prcmThumbnail = getPrcmThumbnail();
            setImagePrcmThumbnail((PrcmThumbnail) null);
            setImagePrcmThumbnail(prcmThumbnail);
        }
    };

    public CarrouselImageView(Context context) {
        super(context);
        contextWrapper = new PrcmContextWrapper(context);
        setOnImageLoadListener(new CarrouselImageLoadListener());
    }

    public CarrouselImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextWrapper = new PrcmContextWrapper(context);
        setOnImageLoadListener(new CarrouselImageLoadListener());
    }

    public CarrouselImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextWrapper = new PrcmContextWrapper(context);
        setOnImageLoadListener(new CarrouselImageLoadListener());
    }

    @Override
    public void showProgressBar(long minimumMillis) {
    }

    /**
     * Accepts only CarrouselImageLoadListener instances. Any other listener type fails the cast
     * with ClassCastException, so the cropping listener cannot be replaced by a plain one.
     */
    @Override
    public void setOnImageLoadListener(OnImageLoadListener listener) {
        super.setOnImageLoadListener(((CarrouselImageLoadListener) listener));
    }

    /**
     * Center-crops srcImage to the view's aspect ratio and scales it to exactly viewWidth by
     * viewHeight. It uses the larger scale factor so the image covers the whole view, and the
     * source rectangle is the view size divided by that factor, centered in the source. srcImage
     * is not recycled here, and on OutOfMemoryError the method returns null.
     */
    protected Bitmap resizeImage(Bitmap srcImage, int viewWidth, int viewHeight) {
        Bitmap bm = null;
        try {
            int bw = srcImage.getWidth();
            int bh = srcImage.getHeight();
            bm = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            double rw = (double) viewWidth / (double) bw;
            double rh = (double) viewHeight / (double) bh;
            // Example: a 400x400 source in a 200x100 view gives rw 0.5, rh 0.25 and r 0.5. That
            // yields sw 400, sh 200, sl 0 and st 100, so the band (0,100)-(400,300) is scaled into
            // the view.
            double r = Math.max(rw, rh);

            // 変形後のBitmapはviewPortと同じサイズですが src部分の矩形サイズはoutViewportRectのサイズと同等になります。
            int sw = (int) ((double) viewWidth / r);
            int sh = (int) ((double) viewHeight / r);
            int sl = (bw - sw) / 2;
            int st = (bh - sh) / 2;
            int sr = sl + sw;
            int sb = st + sh;
            Rect srcRect = new Rect(sl, st, sr, sb);
            Rect dstRect = new Rect(0, 0, viewWidth, viewHeight);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(srcImage, srcRect, dstRect, paint);
        } catch (OutOfMemoryError e) {
            Log.printStackTrace(e);
            bm = null;
        }
        return bm;
    }

    /**
     * Returns false on every call, so this view never reports that its image came from the cache.
     */
    @Override
    protected boolean setImagePrcmThumbnailFromCache() throws OutOfMemoryError {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = right - left;
        final int h = bottom - top;
        // Only a real size change posts the reload. lastW and lastH start at 0, so the first
        // non-empty layout always triggers it. Posting to the UI thread handler runs the reload
        // after the current layout pass instead of inside it.
        if (changed && (w != lastW || h != lastH)) {
            lastW = w;
            lastH = h;
            contextWrapper.getUiThreadHandler().post(resizeRunnable);
        }
    }

    private class CarrouselImageLoadListener extends OnImageLoadListener {

        /**
         * One listener is created per view and these counters are never reset, so the retry budget
         * covers the view's whole lifetime rather than one load.
         */
        private int retry = 10;
        private int wait = 10;

        @Override
        public void onBeforeLoadImage(PrcmImageView view, PrcmThumbnail prcmThumbnail, ChannelTask<Bitmap> loadImageTask) throws Channel.RetryTaskDelayedSignal {
            super.onBeforeLoadImage(view, prcmThumbnail, loadImageTask);
            // While the view has no size, this asks the channel to retry after wait ms, and the
            // finally block updates the counters even though the throw leaves the method. The
            // delays are 10, 20, 40 and so on up to 5120 ms; after ten retries, loading goes on
            // without a size.
            if (getWidth() <= 0 || getHeight() <= 0) {
                if (retry > 0) {
                    try {
                        throw new Channel.RetryTaskDelayedSignal(wait);
                    } finally {
                        retry--;
                        wait *= 2;
                    }
                }
            }
        }

        @Override
        public Bitmap onBeforeSetImage(PrcmImageView view, PrcmThumbnail prcmThumbnail, Bitmap result) {
            Bitmap bm = super.onBeforeSetImage(view, prcmThumbnail, result);
            Bitmap cache = null;
            try {
                // The prepared variant is looked up under the image URL plus ".carrousel". A cache
                // error is logged and treated as a miss.
                cache = ImageCache.net.getImage(getUrl() + ".carrousel");
            } catch (OutOfMemoryException e) {
                Log.printStackTrace(e);
            }
            if (cache != null && !cache.isRecycled()) {
                bm = cache;
            } else if (bm != null) {
                int width = CarrouselImageView.this.getWidth();
                int height = CarrouselImageView.this.getHeight();

                // With no size there is nothing to crop to, so the bitmap passes through
                // unchanged.
                if (width > 0 && height > 0) {
                    // Locking on the bitmap makes the recycled check, the crop and the recycle one
                    // step for any other code that locks the same bitmap. The source is recycled
                    // even if cropping throws. If resizeImage returned null for lack of memory,
                    // null is returned.
                    synchronized (bm) {
                        if (!bm.isRecycled()) {
                            Bitmap resized;
                            try {
                                resized = resizeImage(bm, width, height);
                            } finally {
                                bm.recycle();
                            }
                            bm = resized;
                        }
                    }
                }
            }
            return bm;
        }
    }
}
