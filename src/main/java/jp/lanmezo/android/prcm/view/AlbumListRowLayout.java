/*
 * Shows one album as a list row: a title, a picture count, a follower count, a badge and four
 * thumbnails. setAlbumDetail fills the text from an AlbumDetailResult. It then queues a
 * low-priority ListPicturesAlbumPicsApiChannelTask on the API channel, whose callbacks fill the
 * thumbnails through setPictures. The row also listens to AlbumDetailResult.cache, so a later
 * cache update rewrites the title and counts. The album field is shared state. The task compares
 * it with the sysId it captured, so a late result for an album the row no longer shows is dropped.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class AlbumListRowLayout extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<AlbumDetailResult> {
    /**
     * Supplies the API access key for fetches and the UI-thread handler for cache updates.
     */
    final PrcmContextWrapper prcmContextWrapper;

    public AlbumListRowLayout(Context context) {
        super(context);
        prcmContextWrapper = new PrcmContextWrapper(context);
        init();
    }

    public AlbumListRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prcmContextWrapper = new PrcmContextWrapper(context);
        init();
    }

    public AlbumListRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prcmContextWrapper = new PrcmContextWrapper(context);
        init();
    }

    /**
     * Inflates the row into this layout. It passes the four thumbnails (75 by 75) and the select
     * button (27 by 75) to ViewUtil.setWH together with the display's relative density.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_album_list_row, this);

        //サイズ調整
        float viewRelativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        int thumnailWidth = 75;
        int thumnailHeight = 75;
        int[] views = new int[]{R.id.album_thumbnail_1, R.id.album_thumbnail_2, R.id.album_thumbnail_3, R.id.album_thumbnail_4};
        for (int view : views) {
            ViewUtil.setWH(findViewById(view), thumnailWidth, thumnailHeight, viewRelativeDensity);
        }

        ViewUtil.setWH(findViewById(R.id.album_select_btn), 27, 75, viewRelativeDensity);
    }

    /**
     * The album currently bound to this row. It is set by setAlbumDetail and replaced by cache
     * updates, and the task callbacks read it to detect a rebound row.
     */
    AlbumDetailResult album = null;

    /**
     * The parameter must be non-null, because its flags, title and counts are read directly.
     * Binding an album equal to the current one returns at once, so no new listener is registered
     * and no fetch is queued.
     */
    public void setAlbumDetail(AlbumDetailResult album) {
        if (this.album != null && this.album.equals(album)) return;
        // Removes this row from every album it listened to before, so the row follows only the
        // album it now shows.
        AlbumDetailResult.cache.removeListener(this);
        this.album = AlbumDetailResult.cache.getNewerNoCheck(album);
        AlbumDetailResult.cache.addListener(this.album, this);

        try {
            // The badge appears only for an album the user owns that is not linked. If the flags
            // can't be read, the badge is hidden.
            if (album.getFlags().isOwner() && !album.getFlags().isLinked()) {
                View albumStatus = findViewById(R.id.album_anonymous_status);
                albumStatus.setVisibility(View.VISIBLE);
            } else {
                View albumStatus = findViewById(R.id.album_anonymous_status);
                albumStatus.setVisibility(View.GONE);
            }
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            View albumStatus = findViewById(R.id.album_anonymous_status);
            albumStatus.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.album_title)).setText(album.getTitle());
        {
            TextView picCountBefore = (TextView) findViewById(R.id.album_pics_count);
            try {
                // Formats with the default locale's grouping; for example, 12345 becomes "12,345"
                // in a locale that groups with commas. On failure the view is set INVISIBLE rather
                // than GONE, so it keeps its space.
                picCountBefore.setText(NumberFormat.getInstance().format(album.getPictureCount()));
                picCountBefore.setVisibility(View.VISIBLE);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                picCountBefore.setVisibility(View.INVISIBLE);
            }
        }
        //フォロワー数
        {
            TextView follwerCount = (TextView) findViewById(R.id.follower_count);
            try {
                follwerCount.setText(NumberFormat.getInstance().format(album.getScores().getFollowee()));
                follwerCount.setVisibility(View.VISIBLE);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                follwerCount.setVisibility(View.INVISIBLE);
            }
        }
        {
            // Clears every thumbnail's spinner before queuing. The task's onQueued turns the
            // spinners back on for these same views.
            int[] views = new int[]{R.id.album_thumbnail_1, R.id.album_thumbnail_2, R.id.album_thumbnail_3, R.id.album_thumbnail_4};
            for (int view : views) {
                PictureView thumbnail = (PictureView) findViewById(view);
                thumbnail.hideLoading();
            }
            // A Handler created with no arguments is bound to the calling thread's looper, so this
            // method must run on a thread that has a looper.
            Handler uiThread = new Handler();
            ListPicturesAlbumPicsApiChannelTask task = new ListPicturesAlbumPicsApiChannelTask(uiThread, album, views);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
        }
    }

    /**
     * Fetches the pictures of one album off the calling thread and fills the row's thumbnail views
     * with them.
     */
    public class ListPicturesAlbumPicsApiChannelTask extends ApiChannelTask<AlbumPicturesResult> {
        private final AlbumDetailResult mSource;
        private final int[] mImageViews;
        /**
         * The sysId of the album this task was created for. It is compared with the row's album
         * when results arrive.
         */
        private final int loadingSysId;

        public ListPicturesAlbumPicsApiChannelTask(Handler uiThread, AlbumDetailResult source, int[] imageViews) {
            super(uiThread);
            this.mSource = source;
            this.mImageViews = imageViews;
            loadingSysId = source.getSysId();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures get the same handling as any other failure.
            onException(e);
        }

        @Override
        public String getKey() {
            return "PicDetailActivity.onNewIntent.gazo_id";
        }

        @Override
        public void onQueued() {
            super.onQueued();
            for (int ImageView : mImageViews) {
                PictureView thumbnail = (PictureView) findViewById(ImageView);
                thumbnail.showLoading();
            }
        }

        /**
         * Builds a field list that starts empty and adds the fields SearchPicturesResult requires.
         * It then asks for the "original" and "m" thumbnails and created_at under "pictures", and
         * calls albumPics with the album id and -1.
         */
        @Override
        public AlbumPicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
            apiFieldParameterLimiter.defaultEmpty();
            SearchPicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);
            ApiFieldParameterLimiter pictures = apiFieldParameterLimiter.get("pictures");
            pictures.get("thumbnails").addAll("original");
            pictures.get("thumbnails").addAll("m");
            pictures.addAll("created_at");
            return ListPicturesApi.albumPics(prcmContextWrapper.getApiAccessKey(), apiFieldParameterLimiter, mSource.getAlbumId(), -1);
        }

        @Override
        public void onFinish(AlbumPicturesResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // Rows get rebound to other albums. Without this check, a slow result for the previous
            // album would overwrite the thumbnails of the current one.
            if (loadingSysId == AlbumListRowLayout.this.album.getSysId()) {
                setPictures(mImageViews, result);
            }
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
            // Spinners are cleared only if the row still shows the album this task loaded.
            if (loadingSysId == AlbumListRowLayout.this.album.getSysId()) {
                for (int ImageView : mImageViews) {
                    PictureView thumbnail = (PictureView) findViewById(ImageView);
                    thumbnail.hideLoading();
                }
            }
        }
    }

    /**
     * Pairs the views with the pictures by position. View i gets picture i's middle thumbnail. If
     * the result holds 2 pictures, views 3 and 4 have their requests cancelled and their spinners
     * hidden.
     */
    public void setPictures(int[] imageViews, AlbumPicturesResult result) {
        int i = 0;
        for (int ImageView : imageViews) {
            PictureView imageView = (PictureView) findViewById(ImageView);
            if (result.getCount() <= i) {
                imageView.cancelRequest();
                imageView.hideLoading();
            } else {
                try {
                    imageView.setImagePrcmThumbnail(result.getAt(i).getThumbnails().middle);
                    // Hides the image itself if its thumbnail fails to load, instead of showing an
                    // error image.
                    imageView.setErrorListener(new PictureView.ErrorListener() {
                        @Override
                        public void onError(ImageView originalImageView) {
                            originalImageView.setVisibility(GONE);
                        }
                    });
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    imageView.hideLoading();
                }
            }
            i++;
        }
    }

    /**
     * Stores the updated album at once, then posts the text updates to the UI-thread handler.
     * Visibility is not touched, so a count hidden at bind time stays hidden even if it can now be
     * read.
     */
    @Override
    public void onUpdateApiResultCache(AlbumDetailResult source) {
        album = source;
        prcmContextWrapper.getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.album_title)).setText(album.getTitle());
                {
                    TextView picCountBefore = (TextView) findViewById(R.id.album_pics_count);
                    try {
                        picCountBefore.setText(NumberFormat.getInstance().format(album.getPictureCount()));
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                    }
                }
                //フォロワー数
                {
                    TextView follwerCount = (TextView) findViewById(R.id.follower_count);
                    try {
                        follwerCount.setText(NumberFormat.getInstance().format(album.getScores().getFollowee()));
                    } catch (ApiResultReducedException e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }
}
