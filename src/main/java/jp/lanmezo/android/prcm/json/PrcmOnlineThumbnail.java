/*
 * A thumbnail whose image lives at a remote URL; disk and memory caching go through ImageCache.net
 * and downloading through ImageDownloadChannelTask. ImageDownloadTask extends the download so that
 * it records the image's pixel size from the downloaded file. cacheRequest queues that task on the
 * Channel at low priority. getBitmap tries the cache first, and on a miss runs the same task on
 * the calling thread before reading the cache again with the downloaded file.
 */
package jp.lanmezo.android.prcm.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;

import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.OutOfMemoryException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ImageDownloadChannelTask;

public class PrcmOnlineThumbnail extends PrcmThumbnail {

    private static final long serialVersionUID = 359509101034584533L;

    public PrcmOnlineThumbnail(JsonNode jsonNode) {
        // get returns null for a missing "url", "width" or "height" field, so such a node throws
        // here.
        super(jsonNode.get("url").asText(), jsonNode.get("width").asInt(), jsonNode.get("height").asInt());
    }

    public PrcmOnlineThumbnail(String url) {
        // -1 marks the width and height as unknown until a download measures them.
        this(url, -1, -1);
    }

    public PrcmOnlineThumbnail(String url, int width, int height) {
        super(url, width, height);
    }

    public class ImageDownloadTask extends ImageDownloadChannelTask {
        public ImageDownloadTask(String key) {
            super(key);
        }
        public File doTask() throws IOException {
            File imageFile = super.doTask();
            if (null != imageFile && imageFile.canRead()) {
                BitmapFactory.Options imageoption = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                imageoption.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getPath(), imageoption);
                PrcmOnlineThumbnail.this.setWidth(imageoption.outWidth);
                PrcmOnlineThumbnail.this.setHeight(imageoption.outHeight);
            }
            return imageFile;
        }
    }

    @Override
    public void cacheRequest(BitmapFactory.Options options) {
        ImageDownloadTask task = new ImageDownloadTask(getUrl());
        Channel.getInstance().putRequest(task, Channel.Priority.LOW);
    }

    @Override
    public Bitmap getBitmap(BitmapFactory.Options options) throws PrcmThumbnailReadException {
        Bitmap bitImage = null;
        try {
            //ImageCache.net open => decode from file
            //ファイルキャッシュを取得してみる
            bitImage = ImageCache.net.getImage(getUrl(), null, options);
        } catch (OutOfMemoryException e) {
            Log.printStackTrace(e);
        }

        //ファイルキャッシュから正常に読み込めた場合
        if (null != bitImage && !bitImage.isRecycled()) {
            return bitImage;
        }

        //ファイルの取得を試みるタスクを発行して終了待ち合わせ
        File image = null;
        try {
            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(getUrl());
            // doTask is called directly, so the download blocks this thread; an IOException is
            // rethrown as PrcmThumbnailReadException.
            image = imageDownloadTask.doTask();
        } catch (IOException e) {
            throw new PrcmThumbnailReadException(e);
        }

        //取得したファイルから再度読み込む
        try {
            bitImage = ImageCache.net.getImage(getUrl(), image, options);
        } catch (OutOfMemoryException e) {
            Log.printStackTrace(e);
            // An out-of-memory error on this second read is logged and gives null, whereas the
            // same error on the first read falls through to the download.
            return null;
        }

        //正常に読み込めた場合
        if (null != bitImage) {
            return bitImage;
        }
        return null;
    }

    @Override
    public Bitmap getCachedBitmap() {
        return ImageCache.net.getMemoryCachedImage(getUrl());
    }

    @Override
    public boolean isCached() {
        // Only the memory cache is checked, so an image held only on disk reports false.
        return ImageCache.net.hasMemoryCache(getUrl());
    }
}
