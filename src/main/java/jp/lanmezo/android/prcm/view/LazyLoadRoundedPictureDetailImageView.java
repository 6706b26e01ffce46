/*
 * Holds back loading the real picture for a configurable lock time, showing a progress bar
 * meanwhile. setImagePrcmThumbnail stores the thumbnail and options as a reservation with a start
 * time, and posts a delayed runnable. The reservation is applied either by that runnable when the
 * view has a parent, or by onDraw on the first draw after the lock expires. Both paths clear the
 * reservation, so it loads once. A new call discards any pending reservation and runnable. With a
 * lock time of zero or less, or for temporary pictures, calls go straight to
 * PictureDetailImageView.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;

public class LazyLoadRoundedPictureDetailImageView extends PictureDetailImageView {
    /**
     * ロックを開始した時刻(ミリ秒)です。
     */
    long lockStartTimeMillis = 0;
    /**
     * 仮画像が外されて、本画像へリクエストされる時間(ミリ秒)です。
     */
    long lockTimeMillis = 0;

    /**
     * 読み込む予定のサムネイルです。
     */
    Pair<PrcmThumbnail, BitmapFactory.Options> loadReservedThumbnail = null;

    /**
     * 仮画像の寿命を管理するためのメッセージをポストします。
     */
    Handler handler = new Handler();

    private Runnable postedMessage = null;

    /**
     * This constructor skips initialize, so the lock time stays 0 and the view behaves like its
     * parent until setLazyLockTime is called.
     */
    public LazyLoadRoundedPictureDetailImageView(Context context) {
        super(context);
    }

    public LazyLoadRoundedPictureDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public LazyLoadRoundedPictureDetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, jp.lanmezo.android.prcm.R.styleable.LazyLoadRoundedPictureDetailImageView, defStyle, 0);
        // Reads the styleable's first attribute as the lock time in milliseconds, with 0 (no
        // delay) as the default.
        this.setLazyLockTime(a.getInt(0, 0));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadReservedThumbnail != null) {
            // Example: with lockStartTimeMillis 1000 and lockTimeMillis 500, a draw at time 1501
            // applies the reservation, while draws up to 1500 leave it pending.
            if (lockStartTimeMillis + lockTimeMillis < System.currentTimeMillis()) {
                setRealImagePrcmThumbnail(loadReservedThumbnail.first, loadReservedThumbnail.second);
                loadReservedThumbnail = null;
            }
        }
    }

    /**
     * 画像を置き換えてからActual ImageViewにPrcmThumbnailを設定するまでのロック時間を設定します。
     */
    public void setLazyLockTime(long milliseconds) {
        lockTimeMillis = milliseconds;
    }

    @Override
    public void setImagePrcmThumbnail(PictureDetailResult pic, PictureDetailResult.Thumbnails.SIZE size,
            BitmapFactory.Options options) {
        // 現在保持してる予約情報を削除する
        loadReservedThumbnail = null;
        lockStartTimeMillis = 0;
        if (postedMessage != null) {
            handler.removeCallbacks(postedMessage);
            postedMessage = null;
        }
        if (lockTimeMillis <= 0) {
            super.setImagePrcmThumbnail(pic, size, options);
        } else {
            // Clearing through the parent cancels its pending tasks and also resets its pic and
            // size to null, so both are set again just below when pic is not null.
            super.setImagePrcmThumbnail((PictureDetailResult) null, null, null);
            if (pic != null) {
                setPic(pic);
                setThumbnailSize(size);
                boolean isTemporary = false;
                try {
                    isTemporary = pic.getFlags().isTemporary;
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }

                // Temporary pictures skip the delay and use the parent's polling path.
                if (isTemporary) {
                    super.setImagePrcmThumbnail(pic, size, options);
                } else {
                    try {
                        PictureDetailResult.Thumbnails thumbnails = pic.getThumbnails();
                        showProgressBar();
                        showDummyDrawable();
                        loadReservedThumbnail = new Pair<PrcmThumbnail, BitmapFactory.Options>(thumbnails.get(size), options);
                        // The start time is taken after the reservation is stored, so onDraw
                        // measures the lock from this moment.
                        lockStartTimeMillis = System.currentTimeMillis();

                        postedMessage = new Runnable() {
                            @Override
                            public void run() {
                                postedMessage = null;
                                // Invalidating first means a draw will follow. If the view has no
                                // parent now, the reservation stays, and because the lock has
                                // already expired, the next onDraw applies it.
                                invalidate();
                                if (LazyLoadRoundedPictureDetailImageView.this.getParent() != null && loadReservedThumbnail != null) {
                                    setRealImagePrcmThumbnail(loadReservedThumbnail.first, loadReservedThumbnail.second);
                                    loadReservedThumbnail = null;
                                }
                            }
                        };
                        handler.postDelayed(postedMessage, lockTimeMillis);
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                        super.setImagePrcmThumbnail(pic, size, options);
                    }
                }
            }
        }
    }

    /**
     * This override is final, so subclasses cannot bypass setRealImagePrcmThumbnail. The parent's
     * cache fallbacks call this overload, so an image found in a cache also hides the progress
     * bar.
     */
    @Override
    @Deprecated
    public final void setImagePrcmThumbnail(PrcmThumbnail thumbnail, BitmapFactory.Options options) {
        setRealImagePrcmThumbnail(thumbnail, options);
    }

    /**
     * Hides the progress bar shown during the lock before handing the thumbnail to the parent.
     */
    void setRealImagePrcmThumbnail(PrcmThumbnail thumbnail, BitmapFactory.Options options) {
        hideProgressBar();
        super.setImagePrcmThumbnail(thumbnail, options);
    }

    @Override
    public void hideProgressBar() {
        // Every progress-bar hide in this view goes through the base overload with the value 400.
        super.hideProgressBar(400);
    }
}
