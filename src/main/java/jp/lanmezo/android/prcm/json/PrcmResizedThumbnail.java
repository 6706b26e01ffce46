/*
 * Serves another thumbnail scaled to fit inside a target width and height, keeping the scaled
 * bitmap both in a transient field of this object and in the shared ImageCache.net memory cache
 * under a size-specific key. Lookups try the field first, then the shared cache, and only then run
 * LoadResizedImageTask, which decodes the original, scales it and fills both caches. cacheRequest
 * forwards to the original with a power-of-two inSampleSize so the original is fetched near the
 * needed resolution rather than at full size.
 */
package jp.lanmezo.android.prcm.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.cache.TimeGuardedCache.TimeGuardedObject;
import jp.lanmezo.android.prcm.exception.OutOfMemoryException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * サムネイルをリサイズしたもの.
 * リサイズ済みの状態はキャッシュし、遅延読み込みはしない（できない）もの.
 *
 */
public class PrcmResizedThumbnail extends PrcmThumbnail {

    private static final long serialVersionUID = 8151925205974742644L;

    /**
     * オリジナルのサムネイル.
     */
    final PrcmThumbnail original;

    /**
     * リサイズ済みのものを保持するキャッシュ.
     */
    protected transient TimeGuardedObject<Bitmap> bitmapCache = null;

    /**
     * コンストラクタ.
     *
     * @param original
     * @param destWidth
     * @param destHeight
     */
    public PrcmResizedThumbnail(final PrcmThumbnail original,
            final int destWidth, final int destHeight) {
        // destWidth and destHeight go to the superclass; the code below reads this object's
        // getWidth and getHeight as that target box and the original's as the source size.
        super(original.getUrl(), destWidth, destHeight);
        this.original = original;
    }

    /**
     * The key includes the target size, e.g. "resize:<url>:120x90", so one URL scaled to different
     * sizes gets separate ImageCache entries.
     */
    public String getKey() {
        return "resize:" + getUrl() + ":" + getWidth() + "x" + getHeight();
    }

    @Override
    public void cacheRequest(final Options options) {
        // リサイズ済みのものを保持するので、それ用のサンプリング係数をcacheRequestする
        original.cacheRequest(generateSampledBitmapFactoryOptions(options));
    }

    @Override
    public boolean isCached() {
        boolean retVal = false;
        // The in-object holder is checked first; if it is null or empty, the shared memory cache
        // is asked by this object's key.
        if (null != bitmapCache && null != bitmapCache.get()) {
            retVal = true;
        } else {
            retVal = ImageCache.net.hasMemoryCache(getKey());
        }

        return retVal;
    }

    /*
     *
     * @see
     * jp.lanmezo.android.prcm.json.PrcmThumbnail#getBitmap(android.graphics
     * .BitmapFactory.Options)
     */
    @Override
    public Bitmap getBitmap(final Options opts) throws OutOfMemoryError,
            PrcmThumbnailReadException {
        Bitmap retVal = null;

        // キャッシュにあればそれを返却
        if (null == bitmapCache || null == bitmapCache.get() || bitmapCache.get().isRecycled()) {
            // Reached when the field is null, cleared or holds a recycled bitmap; the shared
            // memory cache is tried next and the task runs only on a miss.
            if (ImageCache.net.hasMemoryCache(getKey())) {
                // A hit here does not refill bitmapCache, so later calls go through the shared
                // cache again.
                retVal = ImageCache.net.getMemoryCachedImage(getKey());
            } else {
                // doTask is called directly, so decoding and scaling happen on the calling thread
                // and may throw OutOfMemoryError or PrcmThumbnailReadException.
                retVal = new LoadResizedImageTask(opts).doTask();
            }
        } else {
            retVal = bitmapCache.get();
        }

        return retVal;
    }

    @Override
    public Bitmap getCachedBitmap() throws OutOfMemoryError {
        Bitmap retVal = null;

        // Returns null when neither cache holds the image; this method never decodes or scales.
        if (null != bitmapCache && null != bitmapCache.get()) {
            retVal = bitmapCache.get();
        } else {
            if (ImageCache.net.hasMemoryCache(getKey())) {
                retVal = ImageCache.net.getMemoryCachedImage(getKey());
            }
        }

        return retVal;
    }

    /**
     * リサイズするBitmap用のオプションを生成して返す。
     *
     * @param opts
     * @return
     */
    private Options generateSampledBitmapFactoryOptions(final Options opts) {
        // The caller's Options object is modified in place and returned; a fresh one is made only
        // when null is passed.
        Options retVal = opts;
        if (null == retVal) {
            retVal = new BitmapFactory.Options();
        }

        // もとの幅、高さを取得
        final int origWidth = original.getWidth();
        final int origHeight = original.getHeight();

        // オリジナルの幅、高さが0より大きくない場合はcacheRequestする必要が無い
        if (0 < origWidth && 0 < origHeight) {

            // リサイズ後のサイズの倍率に合わせてinSampleSizeを決定する
            final float reqWidth = (float) getWidth();
            final float reqHeight = (float) getHeight();
            int inSampleSize = 1;
            // 幅、高さの倍率を求める
            final float heightRatio = reqHeight / origHeight;
            final float widthRatio = reqWidth / origWidth;
            // 少ない方の倍率を採用する
            final float scale = (float) Math.min(widthRatio, heightRatio);
            // Doubles while half the current step still reaches scale, giving the largest power of
            // two whose reciprocal is at least scale; e.g. original 800x600, target 200x200: scale
            // = min(0.25, 0.333) = 0.25, 1/2 and 1/4 pass, 1/8 fails, so inSampleSize is 4 and the
            // decode is about 200x150.
            while (1.0 / (inSampleSize * 2) >= scale) {
                inSampleSize *= 2;
            }

            // A scale of 0.5 or more leaves inSampleSize untouched, keeping whatever the caller
            // had set.
            if (1 < inSampleSize) {
                retVal.inSampleSize = inSampleSize;
            }
            // inJustDecodeBounds is forced off so the decode yields pixels, not only bounds, and
            // ARGB_4444 uses two bytes per pixel instead of four for ARGB_8888.
            retVal.inJustDecodeBounds = false;
            retVal.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }

        return retVal;
    }
    
    /**
     * Reads the shared cache, else decodes the original, scales it and stores the result; getKey
     * delegates to the enclosing object so both use one cache entry.
     */
    final class LoadResizedImageTask extends ChannelTask<Bitmap> {

        private BitmapFactory.Options options;

        public LoadResizedImageTask(final Options bmpOptions) {
            options = bmpOptions;
        }

        @Override
        public String getKey() {
            return PrcmResizedThumbnail.this.getKey();
        }

        @Override
        public Bitmap doTask() throws OutOfMemoryError, PrcmThumbnailReadException {
            Bitmap retVal = null;

            // キャッシュに存在しなければリサイズした画像を生成
            try {
                // An OutOfMemoryException from the cache read is logged and treated like a miss,
                // so the image is rebuilt from the original.
                retVal = ImageCache.net.getImage(getKey());
            } catch (OutOfMemoryException e) {
                Log.printStackTrace(e);
            }
            
            if (null == retVal) {
                /*
                 * キャッシュにサイズが合うものがなかった
                 */
                final Bitmap retBmp = original.getBitmap(options);
                // The source is decoded with the options handed to getBitmap, not with the sampled
                // ones built by generateSampledBitmapFactoryOptions.
                final int oWidth = retBmp.getWidth();
                final int oHeight = retBmp.getHeight();
    
                // 画像のリサイズ後の幅、高さを計算
                final float sw = (float) PrcmResizedThumbnail.this.getWidth() / oWidth;
                final float sh = (float) PrcmResizedThumbnail.this.getHeight() / oHeight;
                // The smaller ratio fits the image inside the box with its aspect ratio kept and
                // may exceed 1, enlarging small images; e.g. 400x300 into 200x200 gives min(0.5,
                // 0.667) = 0.5 and 200x150, while 100x75 gives ratio 2 and also 200x150.
                final float ratio = Math.min(sw, sh);
                final int tWidth = (int) Math.floor(oWidth * ratio);
                final int tHeight = (int) Math.floor(oHeight * ratio);
    
                // Bitmapをリサイズ
                Bitmap resizedBmp = null;
                // When scaling would not change the size the decoded bitmap is used as is;
                // otherwise the unscaled source is recycled right after copying, since only the
                // scaled copy is kept.
                if (oWidth == tWidth && oHeight == tHeight) {
                    resizedBmp = retBmp;
                } else {
                    resizedBmp = Bitmap.createScaledBitmap(retBmp, tWidth, tHeight, true);
                    // リサイズ前はもういらないのでrecycleさせる
                    retBmp.recycle();
                }
                // キャッシュに加える
                ImageCache.net.saveBitmap(getKey(), resizedBmp);
    
                // Sets the enclosing object's field so later getBitmap and isCached calls hit it
                // first; being transient, it is null after deserialization and lookups fall back
                // to ImageCache.
                bitmapCache = new TimeGuardedObject<Bitmap>(resizedBmp);
                retVal = resizedBmp;
            }
            return retVal;
        }
    }
}
