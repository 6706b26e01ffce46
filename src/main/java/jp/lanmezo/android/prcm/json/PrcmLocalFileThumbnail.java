/*
 * A thumbnail for an image file in local storage, decoded with BitmapFactory and held only through
 * a weak reference so the bitmap can be reclaimed under memory pressure. cacheRequest queues work
 * on the shared Channel at low priority. When the width or height is still unknown, as the
 * constructors leave them at -1, a size probe runs first and its onFinish queues the decode.
 * Otherwise a decode is queued only when no live bitmap remains. getBitmap decodes on the calling
 * thread on a miss; both paths replace bitmapCache, which isCached and getCachedBitmap read.
 */
package jp.lanmezo.android.prcm.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * 内部ストレージのサムネイル画像
 */
public class PrcmLocalFileThumbnail extends PrcmThumbnail {

    private static final long serialVersionUID = -2289512551952818058L;
    /**
     * Being transient, this field is not serialized; a deserialized instance has it null, and
     * isCached then reports false.
     */
    protected transient WeakReference<Bitmap> bitmapCache = null;

    public PrcmLocalFileThumbnail(File file) {
        super(file.getAbsolutePath(), -1, -1);
    }

    /**
     * アプリ内部ファイルへアクセスするため、ローカルファイルでインスタンス化
     * @param localpath
     */
    public PrcmLocalFileThumbnail(String localpath) {
        super(localpath, -1, -1);
    }

    /**
     * 同じURLをダウンロードするタスクが走らないようにキーを同一にする。
     */
    public class LoadImageTask extends ChannelTask<Bitmap> {

        /**
         * An OutOfMemoryError while this count is above 0 lowers it by one and asks the Channel to
         * retry after 1000 ms; at 0 the error is rethrown.
         */
        private int retry = 5;
        private BitmapFactory.Options options;

        public LoadImageTask(BitmapFactory.Options options) {
            this.options = options;
        }

        @Override
        public String getKey() {
            return PrcmLocalFileThumbnail.this.getUrl();
        }

        @Override
        public Bitmap doTask() throws Channel.RetryTaskDelayedSignal {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(PrcmLocalFileThumbnail.this.getUrl(), options);
                // decodeFile returns null when the file cannot be decoded; the reference then
                // holds null and isCached stays false.
                bitmapCache = new WeakReference<Bitmap>(bitmap);
                return bitmap;
            }
            catch (OutOfMemoryError e) {
                Log.printStackTrace(e);
                if (retry > 0) {
                    --retry;
                    throw new Channel.RetryTaskDelayedSignal(1000L);
                }
                throw e;
            }
        }
    }

    public class GetImageSizeTask extends ChannelTask<Pair<Integer,Integer>> {
        private GetImageSizeTask() {}

        @Override
        public String getKey() {
            return PrcmLocalFileThumbnail.this.getUrl();
        }

        @Override
        public Pair<Integer,Integer> doTask() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled and no pixels are allocated; on a decode
            // error outWidth is -1, so the size stays unknown and the next cacheRequest probes
            // again.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(PrcmLocalFileThumbnail.this.getUrl(), options);
            PrcmLocalFileThumbnail.this.setWidth(options.outWidth);
            PrcmLocalFileThumbnail.this.setHeight(options.outHeight);
            return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
        }
    }

    @Override
    public void cacheRequest(BitmapFactory.Options options) {
        if (getWidth() < 0 || getHeight() < 0) {
            // The anonymous subclass chains the decode from onFinish, so the size is recorded
            // before the bitmap is decoded.
            GetImageSizeTask task = new GetImageSizeTask() {
                @Override
                public void onFinish(Pair<Integer, Integer> result) throws Channel.RetryTaskDelayedSignal {
                    Channel.getInstance().putRequest(new LoadImageTask(options), Channel.Priority.LOW);
                }
            };
            Channel.getInstance().putRequest(task, Channel.Priority.LOW);
        }
        else {
            // The field is copied to a local first, so the null test and get act on the same
            // reference even if another thread replaces it.
            Reference<Bitmap> cache = bitmapCache;
            if (null == cache || cache.get() == null) {
                LoadImageTask task = new LoadImageTask(options);
                Channel.getInstance().putRequest(task, Channel.Priority.LOW);
            }
        }
    }

    @Override
    public Bitmap getBitmap(BitmapFactory.Options options) throws OutOfMemoryError {
        if (isCached()) {
            return getCachedBitmap();
        }
        else {
            // A miss decodes here synchronously rather than through the Channel.
            Bitmap bitmap = BitmapFactory.decodeFile(getUrl(), options);
            bitmapCache = new WeakReference<Bitmap>(bitmap);
            return bitmap;
        }
    }

    @Override
    public Bitmap getCachedBitmap() {
        if (isCached()) {
            // The referent can be cleared after isCached returns, so this can still return null.
            return bitmapCache.get();
        }
        return null;
    }

    public InputStream getStream() {
        File source = new File(this.getUrl());
        // Returns null when the file is unreadable or cannot be opened; the caller must close a
        // returned stream.
        if (!source.canRead()) {
            return null;
        }

        try {
            return new FileInputStream(source);
        } catch (FileNotFoundException fileNotFound) {
            Log.printStackTrace(fileNotFound);
        }
        return null;
    }

    @Override
    public boolean isCached() {
        Reference<Bitmap> cache = bitmapCache;
        return (null != cache && cache.get() != null);
    }
}
