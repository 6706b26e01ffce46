/*
 * Loads the thumbnail of a picture detail at a requested size, and first shows the best smaller
 * size already in memory. setImagePrcmThumbnail cancels any earlier work, then takes one of three
 * paths. A temporary picture is polled on the image channel until the server stops reporting it as
 * temporary, then fetched again and passed back in. Otherwise the memory cache is searched from
 * the requested size downward. If the thumbnails cannot be read, LoadRetryTask fetches the picture
 * again, with growing delays. runningTask and checkTemporaryApiTask each hold at most one pending
 * task of their kind for this view.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.TimeoutException;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class PictureDetailImageView extends PrcmImageView {
    private ApiAccessKey apiKey;
    private PictureDetailResult pic;
    private PictureDetailResult.Thumbnails.SIZE thumbnailSize;
    private LoadRetryTask runningTask = null;

    private CheckTemporaryApiTask checkTemporaryApiTask = null;

    public PictureDetailResult getPic() {
        return pic;
    }

    protected void setPic(PictureDetailResult pic) {
        this.pic = pic;
    }

    public PictureDetailResult.Thumbnails.SIZE getThumbnailSize() {
        return thumbnailSize;
    }

    protected void setThumbnailSize(PictureDetailResult.Thumbnails.SIZE thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public PictureDetailImageView(Context context) {
        super(context);
    }

    public PictureDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureDetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PictureDetailImageView(Context context, ImageView innerImageView) {
        super(context, innerImageView);
    }

    @Override
    public void setImagePrcmThumbnail(PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE size,
            BitmapFactory.Options options) {
        // Both tasks are cancelled first so that a result for an earlier picture cannot overwrite
        // this one. The temporary check is also removed from the channel queue, because it is a
        // delayed request that may still be waiting.
        if (runningTask != null) {
            runningTask.cancel();
            runningTask = null;
        }
        if (checkTemporaryApiTask != null) {
            Channel.getPrcmImageViewChannel().removeQueue(this.checkTemporaryApiTask);
            checkTemporaryApiTask.cancel();
            checkTemporaryApiTask = null;
        }
        this.pic = pic;
        this.thumbnailSize = size;
        if (pic == null) {
            super.setImagePrcmThumbnail(null);
        } else {
            boolean isTemporary = false;
            try {
                isTemporary = pic.getFlags().isTemporary;
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }

            // A temporary picture starts with the progress bar, and its first check is queued at
            // high priority after a 1000 ms delay.
            if (isTemporary) {
                showProgressBar();
                checkTemporaryApiTask = new CheckTemporaryApiTask(new Handler(), pic, size, options);
                Channel.getPrcmImageViewChannel().putDelayedRequest(checkTemporaryApiTask, Channel.Priority.HIGH,
                        1000);
            } else {
                try {
                    // This path searches only the memory cache, never the file cache. If reading
                    // the thumbnails throws ApiResultReducedException, the picture is fetched
                    // again by LoadRetryTask.
                    fallbackSetImageOnMemory(options);
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    runningTask = new LoadRetryTask();
                    Channel.getPrcmImageViewChannel().putRequest(runningTask, Channel.Priority.HIGH);
                }
            }
        }
    }

    @Override
    @Deprecated
    public void setImagePrcmThumbnail(PrcmThumbnail thumbnail, BitmapFactory.Options options) {
        super.setImagePrcmThumbnail(thumbnail, options);
    }

    /**
     * Tries the memory cache and then the file cache, each walking down from the requested size.
     * When the size shown differs from the one requested, the requested size is handed to the base
     * view. When nothing was found, the base placeholder is shown through super, because this
     * class's own showDummyDrawable is empty.
     */
    protected void fallbackSetImage(BitmapFactory.Options options) throws ApiResultReducedException {
        final PictureDetailResult.Thumbnails thumbnails = pic.getThumbnails();
        PictureDetailResult.Thumbnails.SIZE settedSize = fallbackSetImageOnMemory(thumbnails, thumbnailSize, options);
        if (settedSize == null) {
            settedSize = fallbackSetImageOnDisk(thumbnails, thumbnailSize, options);
        }
        if (settedSize != thumbnailSize) {
            super.setImagePrcmThumbnail(pic, thumbnailSize, options);
            if (settedSize == null) {
                super.showDummyDrawable();
            }
        }
    }

    protected void fallbackSetImageOnMemory(BitmapFactory.Options options) throws ApiResultReducedException {
        final PictureDetailResult.Thumbnails thumbnails = pic.getThumbnails();
        PictureDetailResult.Thumbnails.SIZE settedSize = fallbackSetImageOnMemory(thumbnails, thumbnailSize, options);
        // Example: if LARGE is requested and only MIDDLE is in memory, MIDDLE is shown and
        // returned, and the base is then given LARGE. If LARGE itself was cached, nothing more
        // happens.
        if (settedSize != thumbnailSize) {
            super.setImagePrcmThumbnail(pic, thumbnailSize, options);
            if (settedSize == null) {
                super.showDummyDrawable();
            }
        }
    }

    /**
     * メモリキャッシュに画像が存在すれば、それを指定したImageViewに設定します。<br>
     *
     * @return 実際に画像を設定した場合、画像サイズ。<br>
     * 設定されていない場合はnullが返ります。
     */
    protected PictureDetailResult.Thumbnails.SIZE fallbackSetImageOnMemory(final PictureDetailResult.Thumbnails thumbnails,
                                                       PictureDetailResult.Thumbnails.SIZE size,
                                                       final BitmapFactory.Options options) {
        // まずサイズ各種のチェックをする。（メモリキャッシュのみ）
        PrcmOnlineThumbnail thumb = thumbnails.get(size);
        // A size whose thumbnail is null or not in memory is skipped, and the search recurses
        // through getSmallerSize, covering at most five sizes from ORIGINAL down to EXTRA_SMALL. A
        // hit is set through the overridable two-argument setImagePrcmThumbnail, so a subclass
        // override runs here.
        if (thumb != null) {
            Bitmap bm = ImageCache.net.getMemoryCachedImage(thumb.getUrl());
            if (bm != null) {
                this.setImagePrcmThumbnail(thumb, options);
                return size;
            }
        }
        PictureDetailResult.Thumbnails.SIZE next = getSmallerSize(size);
        if (next != null) {
            return fallbackSetImageOnMemory(thumbnails, next, options);
        }
        return null;
    }

    /**
     * ファイルキャッシュに画像が存在すれば、それを指定したImageViewに設定します。<br>
     *
     * @return 実際に画像を設定した場合、画像サイズ。<br>
     * 設定されていない場合はnullが返ります。
     */
    protected PictureDetailResult.Thumbnails.SIZE fallbackSetImageOnDisk(PictureDetailResult.Thumbnails thumbnails,
                                                       PictureDetailResult.Thumbnails.SIZE size,
                                                       BitmapFactory.Options options) {

        PrcmOnlineThumbnail thumb = thumbnails.get(size);
        if (thumb != null) {
            // Only the existence of a cache file is checked. The bitmap itself is loaded by the
            // setImagePrcmThumbnail call, not here.
            boolean isExists = ImageCache.net.hasFileCache(thumb.getUrl());
            if (isExists) {
                this.setImagePrcmThumbnail(thumb, options);
                return size;
            }
        }
        PictureDetailResult.Thumbnails.SIZE next = getSmallerSize(size);
        if (next != null) {
            return fallbackSetImageOnDisk(thumbnails, next, options);
        }
        return null;
    }


    /**
     * Maps each size to the next smaller one. EXTRA_SMALL, and any value not listed, gives null,
     * which ends the fallback walks. A null size throws NullPointerException at the switch.
     */
    private PictureDetailResult.Thumbnails.SIZE getSmallerSize(PictureDetailResult.Thumbnails.SIZE size) {
        PictureDetailResult.Thumbnails.SIZE next = null;
        switch (size) {
            case ORIGINAL:
                next = PictureDetailResult.Thumbnails.SIZE.LARGE;
                break;
            case LARGE:
                next = PictureDetailResult.Thumbnails.SIZE.MIDDLE;
                break;
            case MIDDLE:
                next = PictureDetailResult.Thumbnails.SIZE.SMALL;
                break;
            case SMALL:
                next = PictureDetailResult.Thumbnails.SIZE.EXTRA_SMALL;
                break;
        }
        return next;
    }

    /**
     * Makes showDummyDrawable do nothing for this class and for subclasses that call it without
     * overriding it. The fallback methods call super.showDummyDrawable to reach the base
     * placeholder.
     */
    @Override
    protected void showDummyDrawable() {

    }

    private class CheckTemporaryApiTask extends ApiChannelTask<PictureDetailResult> {
        /**
         * This allows 120 retries 1000 ms apart, roughly two minutes after the first delayed
         * check, before the task gives up with TimeoutException.
         */
        private int retryRemain = 2 * 60;

        private final PictureDetailResult pic;
        private final PictureDetailResult.Thumbnails.SIZE thumbnailSize;
        private final BitmapFactory.Options bitmapFactoryOptions;

        public CheckTemporaryApiTask(Handler handler, PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE size,
                                     BitmapFactory.Options options) {
            super(handler);
            this.pic = pic;
            this.thumbnailSize = size;
            this.bitmapFactoryOptions = options;
        }

        @Override
        public String getKey() {
            // Every view and every picture uses this same key.
            return "PrcmImageView.checkTemporary";
        }

        @Override
        public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            PrcmContextWrapper contextWrapper = new PrcmContextWrapper(PictureDetailImageView.this.getContext());
            ApiAccessKey apiKey = contextWrapper.getApiAccessKey();
            // The temporary status is checked by gazo id, while the final fetch below uses the
            // picture id.
            boolean temporary = PictureApi.isTemporary(apiKey, pic.getGazoId());
            if (temporary) {
                if (retryRemain > 0) {
                    retryRemain--;
                    throw new Channel.RetryTaskDelayedSignal(1000);
                } else {
                    throw new TimeoutException();
                }
            }
            return PictureApi.get(apiKey, pic.getPictureId());
        }

        @Override
        public void onFinish(PictureDetailResult pic) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(pic);
            // Calls the outer setImagePrcmThumbnail again with the fresh result, dispatching to
            // any subclass override. In this class, that call dequeues and cancels this task. If
            // the picture is still temporary, it schedules a new check.
            setImagePrcmThumbnail(pic, thumbnailSize, bitmapFactoryOptions);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures are handled like any other error: the image becomes the
            // platform delete icon.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            imageView.setImageResource(android.R.drawable.ic_delete);
        }
    }

    private class LoadRetryTask extends ChannelTask<Void> {
        private long retryInterval = 50;
        /**
         * Allows up to five retries. The interval doubles before each throw, so the requested
         * waits are 100, 200, 400, 800 and 1600 ms, and the next failure rethrows.
         */
        private int retry = 4 + 1;

        /**
         * Copies the view's picture when the task is created, so the key and the fetch refer to
         * the picture this task was made for.
         */
        private PictureDetailResult pic = PictureDetailImageView.this.pic;

        @Override
        public String getKey() {
            return this.getClass().getCanonicalName() + "." + pic.getPictureId();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Replaces this task's picture with the refetched result.
            ApiAccessKey apiKey = new PrcmContextWrapper(PictureDetailImageView.this.getContext()).getApiAccessKey();
            pic = PictureApi.get(apiKey, pic.getGazoId());
            try {
                // Uses the base two-argument overload. ApiResultReducedException from this call
                // leads to the delayed retry below.
                PictureDetailImageView.super.setImagePrcmThumbnail(pic, thumbnailSize);
                // Clears runningTask only if it still points to this task, so a newer task set by
                // a later call is kept.
                if (runningTask == this) {
                    runningTask = null;
                }
                return null;
            } catch (ApiResultReducedException e) {
                if (retry > 0) {
                    Log.d("SetPrcmThumbnailTask.getBitmap: return null, retry: ", Integer.toString(retry));
                    retry--;
                    retryInterval *= 2;
                    throw new Channel.RetryTaskDelayedSignal(retryInterval);
                } else {
                    throw e;
                }
            }
        }

        @Override
        public void onError(Exception e) {
            Log.printStackTrace(e);
            // imageView is checked for null before the platform delete icon is shown.
            if (PictureDetailImageView.this.imageView != null) {
                imageView.setImageResource(android.R.drawable.ic_delete);
            }
        }
    }
}
