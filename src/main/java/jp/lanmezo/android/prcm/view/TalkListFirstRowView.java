/*
 * Displays one talk as a pickup row with its thumbnail, title, caption, member count and a
 * timestamp, and opens the talk screen when tapped. setTalkDetail replaces the given talk with the
 * newest copy held in TalkDetailResult.cache and subscribes this row to that cache. Cache updates
 * post updateTalkInfo onto the handler created in the constructor. If reading the talk throws
 * ApiResultReducedException, the row switches to a placeholder and queues a low-priority
 * TalkApi.get for the talk id on the API request channel. The timestamp type chooses between the
 * last-commented date and the creation date.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkListFirstRowView extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<TalkDetailResult> {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    PrcmMultilineEllipsizeTextView title;
    @BindView(R.id.description)
    PrcmMultilineEllipsizeTextView description;
    @BindView(R.id.icon_member_count)
    ImageView iconMember;
    @BindView(R.id.member_count)
    TextView memberCount;
    @BindView(R.id.icon_timestamp)
    ImageView iconTimestamp;
    @BindView(R.id.timestamp)
    TextView timestamp;
    @BindView(R.id.loading_message)
    TextView loadingMessage;
    @BindView(R.id.loading)
    RelativeLayout loading;

    @Nullable
    TalkDetailResult talk = null;
    /**
     * Selects which date the timestamp shows. The default, UPDATED_AT, displays the last-commented
     * time.
     */
    TalkListRowView.DateType timestampType = TalkListRowView.DateType.UPDATED_AT;
    /**
     * With autoClone, later changes to these options produce a copy, so this one instance can be
     * applied to every Glide request the row makes.
     */
    private final RequestOptions requestOptions = (RequestOptions) new RequestOptions().autoClone();

    /**
     * Requests the fields this row reads: the base talk fields, the xhdpi and xxhdpi thumbnail
     * sizes, the description, the member score, the three dates and the owner flag.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter param) {
        TalkDetailResult.addRequiredApiFieldParameters(param);

        param.get("image_url").addAll("xhdpi");
        param.get("image_url").addAll("xxhdpi");
        param.addAll("description");
        param.get("scores").addAll("member");
        param.addAll("created_at");
        param.addAll("updated_at");
        param.addAll("last_commented_at");
        param.get("flags").addAll("is_owner");
    }

    /**
     * Supplies the API access key to TalkGetApiChannelTask.
     */
    final PrcmContextWrapper contextWrapper;
    /**
     * Bound to the looper of the thread that constructed the row; cache callbacks are posted here
     * so that view updates run on that thread.
     */
    Handler handler;

    /**
     * The fields are bound right after inflating, so no view is touched before this point. Making
     * the row clickable lets taps reach performClick.
     */
    private void init() {
        inflate();
        ButterKnife.bind(this, this);
        title.setIncludeFontPadding(false);
        description.setIncludeFontPadding(false);
        memberCount.setIncludeFontPadding(false);
        timestamp.setIncludeFontPadding(false);
        setClickable(true);
    }

    public TalkListFirstRowView(Context context) {
        super(context);
        this.contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    public TalkListFirstRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    public TalkListFirstRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    public TalkListRowView.DateType getTimestampType() {
        return timestampType;
    }

    public View inflate() {
        return View.inflate(new PrcmContextWrapper(getContext()), R.layout.v2_talk_list_first_row, this);
    }

    /**
     * If a click listener set on the row handled the tap, no navigation happens. Otherwise, when a
     * talk is loaded, this starts the talk content screen and logs a Firebase event and an
     * analytics event labelled with the talk title.
     */
    @Override public boolean performClick() {
        if (super.performClick()) {
            return true;
        }
        if (talk == null) {
            return false;
        }
        Intent intent = new PrcmActivityLauncher(getContext()).showTalkContentActivityIntent(talk.getTalkId());
        getContext().startActivity(intent);
        FirebaseUtils.logEvent(getContext(), "home_talk_click_talk_category_pickup");
        AnalyticsUtils.getInstance(getContext()).trackEvent(
                getContext(), null, "home_talk", "click_talk_category_pickup", talk.getTitle(), null);
        return false;
    }

    /**
     * Does nothing while no talk is set; otherwise it refetches the talk by its id.
     */
    public void reloadTalkInfo() {
        if (talk == null) {
            return;
        }
        final long id = talk.getTalkId();
        reloadTalkInfo(id);
    }

    /**
     * 最新データへの更新
     * キャッシュから自身の保持するtalkIdの最新データを取得する
     *
     * @param talk
     */
    public void setTalkDetail(TalkDetailResult talk) {
        // Returns early when an equal talk is already shown, so the cache lookup, the listener
        // registration and the redraw are all skipped.
        if (this.talk != null && this.talk.equals(talk)) {
            return;
        }

        ApiResultCache<TalkDetailResult> talkCache = TalkDetailResult.cache;
        // Removes this row's current cache subscription before a new one is added below, or before
        // the row switches to its loading state.
        talkCache.removeListener(this);

        if (talk != null) {
            //アプリ中の最新データへ更新
            //キャッシュへ問い合わせる
            this.talk = talkCache.getNewerNoCheck(talk);
            //キャッシュ更新のリスナー登録
            talkCache.addListener(this.talk, this);
            // Draws the cached copy. A failure here leads to a reload through updateTalkInfo.
            updateTalkInfo();
        } else {
            this.talk = null;
            // A null talk shows the placeholder without making any API request.
            updateTalkInfoLoading();
        }
    }

    /**
     * 表示するタイムスタンプの種類を設定し、表示を更新する
     * @param timestampType {@link TalkListRowView.DateType#UPDATED_AT} なら最終コメント日時、それ以外は作成日時
     */
    public void setTimestampType(TalkListRowView.DateType timestampType) {
        this.timestampType = timestampType;
        // Redraws directly. Unlike updateTalkInfo, a failure here is only logged and no reload is
        // queued.
        if (talk != null) {
            try {
                updateTalkInfoInner();
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * On ApiResultReducedException, the row shows the placeholder and requests the talk again by
     * id.
     */
    public void updateTalkInfo() {
        try {
            updateTalkInfoInner();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            updateTalkInfoLoading();
            reloadTalkInfo();
        }
    }

    /**
     * The loading overlay is shown first and is hidden later by the image callbacks. An
     * ApiResultReducedException from the text or date getters propagates out of this method, while
     * one from the thumbnail is caught below.
     */
    public void updateTalkInfoInner () throws ApiResultReducedException {
        if (talk == null) {
            return;
        }
        loading.setVisibility(VISIBLE);

        // If the thumbnail is missing from a reduced result, only the image and the overlay are
        // hidden; the text fields below are still filled in.
        try {
            RequestBuilder<Bitmap> builder = Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(talk.getImageThumbnail().getUrl())
                    .apply(requestOptions);
            builder.listener(new TalkImageThumbnailRequestListener());
            // On success, the overlay hides and the image becomes visible. On failure, the
            // no-image drawable replaces the image.
            builder.into(new BitmapImageViewTarget(image) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            loading.setVisibility(View.INVISIBLE);
                            image.setImageResource(R.drawable.talktop_noimage);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            loading.setVisibility(View.INVISIBLE);
                            image.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            loading.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);
        }

        title.setText(talk.getTitle());
        description.setText(talk.getCaption());
        // The member score is shown as a plain decimal number.
        memberCount.setText(String.format("%d", talk.getScores().getMember()));

        String dateString;
        // Any type other than UPDATED_AT falls back to the creation date. A null date hides both
        // timestamp views instead of showing empty text.
        if (timestampType == TalkListRowView.DateType.UPDATED_AT) {
            dateString = talk.getLastCommentedAt();
        } else {
            dateString = talk.getCreatedAt();
        }
        if (dateString != null) {
            iconTimestamp.setVisibility(View.VISIBLE);
            timestamp.setVisibility(View.VISIBLE);
            timestamp.setText(DateUtil.toScreen(dateString, getContext()));
        } else {
            iconTimestamp.setVisibility(View.GONE);
            timestamp.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlay when loading fails. Returning false lets the BitmapImageViewTarget's
     * onLoadFailed run as well, which sets the no-image drawable.
     */
    public class TalkImageThumbnailRequestListener implements RequestListener<Bitmap> {
        private TalkImageThumbnailRequestListener() {}

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            loading.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Sets up the placeholder state: it loads the no-image drawable, hides the overlay once that
     * drawable is ready, shows the loading title, and shows "-" in place of the member count.
     */
    public void updateTalkInfoLoading() {
        RequestBuilder<Bitmap> builder = Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(R.drawable.talktop_noimage)
                .apply(requestOptions);
        builder.listener(new TalktopImageRequestListener());
        builder.into((ImageView) findViewById(R.id.image));
        title.setText("読み込み中");
        description.setText("");
        memberCount.setText("-");
        iconTimestamp.setVisibility(View.GONE);
        timestamp.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateApiResultCache(TalkDetailResult talk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTalkInfo();
            }
        });
    }

    /**
     * Hides the overlay once the placeholder image arrives. Returning false leaves the target to
     * display the image.
     */
    public class TalktopImageRequestListener implements RequestListener<Bitmap> {
        private TalktopImageRequestListener() {}

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            loading.setVisibility(View.GONE);

            return false;
        }
    }

    /**
     * Queues the fetch at low priority on the shared API request channel. The task is given a
     * handler created on the calling thread.
     */
    public void reloadTalkInfo(final long talkId) {
        Handler handler = new Handler();
        TalkGetApiChannelTask apiChannelTask = new TalkGetApiChannelTask(handler, talkId);
        Channel channel = Channel.getApiRequestChannel();
        channel.putRequest(apiChannelTask, Channel.Priority.LOW);
    }


    public class TalkGetApiChannelTask extends ApiChannelTask<Void> {

        private final long talkId;

        public TalkGetApiChannelTask(Handler handler, long talkId) {
            super(handler);
            this.talkId = talkId;
        }

        /**
         * The key is built from the talk id; for example, id 42 gives
         * "TalkListRowView.reloadTalkInfo.42".
         */
        @Override
        public String getKey() {
            return String.format("TalkListRowView.reloadTalkInfo.%s", talkId);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            loadingMessage.setText("エラーが発生しました。");
        }

        /**
         * Shows the overlay as soon as the request is queued.
         */
        @Override
        public void onQueued() {
            super.onQueued();
            loading.setVisibility(View.VISIBLE);
        }

        /**
         * The response is not kept. doTask returns null, and the row is not redrawn from within
         * this task.
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            TalkApi.get(contextWrapper.getApiAccessKey(),
                    talkId,
                    null);
            return null;
        }

        /**
         * Hides the overlay once the request has finished.
         */
        @Override
        public void onFinish(Void aVoid) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(aVoid);
            loading.setVisibility(View.GONE);
        }
    }


}
