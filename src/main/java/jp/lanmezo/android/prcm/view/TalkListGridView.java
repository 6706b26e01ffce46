/*
 * Shows one talk as a grid cell with a Glide-loaded thumbnail, the title, the member count and an
 * optional last-commented timestamp. setTalkDetail swaps the held talk for the shared
 * TalkDetailResult cache's instance and registers this view as that entry's listener. Later cache
 * updates reach onUpdateApiResultCache, which posts updateTalkInfo to the Handler made in the
 * constructor. When drawing throws ApiResultReducedException, reloadTalkInfo queues a
 * TalkGetApiChannelTask on the API request channel at low priority, and that task's callbacks
 * toggle the loading overlay or show an error text. Tapping opens the talk content screen and
 * sends the optional analytics event.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * 話題1件ぶんをグリッド表示するView。
 * @see jp.lanmezo.android.prcm.view.TalkListRowView
 */
public class TalkListGridView extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<TalkDetailResult> {

	@BindView(R.id.image)
    ImageView image;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.member_count)
    TextView memberCount;

    @BindView(R.id.timestamp)
    TextView timestamp;

    @BindView(R.id.icon_timestamp)
    ImageView iconTimestamp;

    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;

    @BindView(R.id.loading)
    RelativeLayout loading;

    @BindView(R.id.loading_message)
    TextView loadingMessage;

    /**
     * Precondition: set this through setTalkDetail before performClick, reloadTalkInfo() or
     * updateTalkInfo run, because those read it directly.
     */
    TalkDetailResult talk = null;

	/**
	 * Wraps the construction context; doTask takes the API access key from it.
	 */
	final PrcmContextWrapper contextWrapper;

    /**
     * Event sent on each tap that opens the talk screen; null means nothing is tracked.
     */
    private AnalyticsUtils.EventTrackInterface analyticsEventTrackData = null;

    /**
     * Shared by both thumbnail loads; autoClone makes any later modification return a copy instead
     * of changing this shared instance.
     */
    private final RequestOptions requestOptions = new RequestOptions().autoClone();

    /**
     * Called by the cache when the held talk's entry changes; posting makes the redraw run on the
     * Handler's thread rather than on the caller's thread.
     */
    @Override
    public void onUpdateApiResultCache(final TalkDetailResult object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTalkInfo();
            }
        });
    }

    /**
     * Each constructor creates this with new Handler(), which ties it to the Looper of the thread
     * that builds the view.
     */
    private Handler handler;

    public TalkListGridView(Context context) {
		super(context);
        contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
		init();
	}
    public TalkListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }
    public TalkListGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the inflated children
     * by id and fails if a required one is missing. Turning off font padding tightens the text
     * lines, and setClickable lets taps reach performClick.
     */
    private void init(){
    	inflate();
        ButterKnife.bind(this, this);
		title.setIncludeFontPadding(false);
		memberCount.setIncludeFontPadding(false);
		timestamp.setIncludeFontPadding(false);
		setClickable(true);
    }
    /**
     * Inflates the grid layout with this view as root and returns the resulting hierarchy.
     */
    public View inflate() {
        return inflate(new PrcmContextWrapper(getContext()), R.layout.v2_search_with_talk_recommend, this);
    }

    @Override
    public boolean performClick(){
        boolean result = super.performClick();
        if (result == true) {
            return true;
        }

        Intent intent = new PrcmActivityLauncher(getContext()).showTalkContentActivityIntent(talk.getTalkId());
        getContext().startActivity(intent);
        if (analyticsEventTrackData != null) {
            AnalyticsUtils.getInstance().trackEvent(analyticsEventTrackData);
        }

        return false;
    }

    /**
     * 各項目を改めて話題APIで読み直す。
     */
    public void reloadTalkInfo() {
        reloadTalkInfo(talk.getTalkId());
    }

	public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackInterface data) {
        analyticsEventTrackData = data;
	}

    /**
     * このインスタンスにアサインされる話題情報を指定する。
     * 有効なTalk情報を指定すれば、後続の操作を行わなくても、Talk情報がサーバ上で更新されても、routineで再描画されるようにする。
     * @param object Talk情報
     */
    public void setTalkDetail(TalkDetailResult object) {
        // An equal talk leaves the current listener registration and display untouched.
        if (talk != null) {
            if (talk.equals(object)) {
                return;
            }
        }
        ApiResultCache<TalkDetailResult> cache = TalkDetailResult.cache;
        // Detaching from the previous entry first means updates for an old talk can no longer
        // redraw this view.
        cache.removeListener(this);
        // The held talk becomes the cache's instance for this input, and the listener is attached
        // to that instance.
        talk = cache.getNewerNoCheck(object);
        cache.addListener(talk, this);
        updateTalkInfo();
    }

    /**
     * 保持しているTalk情報をもとに、ダミー表示にせず、それなりに各項目を設定する。
     */
    public void updateTalkInfo() {
        // An ApiResultReducedException from drawing is logged and answered with a reload of the
        // same talk id through the API channel.
        try{
            this.updateTalkInfoInner();
        }catch(ApiResultReducedException e){
            Log.printStackTrace(e);
            this.reloadTalkInfo();
        }
    }
    public void updateTalkInfoInner() throws ApiResultReducedException{
        // The spinner is shown and the old bitmap cleared before a new load, so a reused cell does
        // not show the previous talk's image while loading. A request listener hides the spinner
        // when the bitmap is ready.
        loadingProgress.setVisibility(View.VISIBLE);
        image.setImageDrawable(null);

        // A thumbnail URL containing the default-icon marker is replaced by the bundled no-image
        // drawable, and any other URL is loaded directly. Using the application context ties the
        // Glide request to the application's lifecycle rather than to an Activity.
        Pattern p = Pattern.compile("prcm_talk-icon-default");
        Matcher m = p.matcher(talk.getImageThumbnail().getUrl());
        if (m.find()){
            RequestBuilder <Bitmap>thumbnailRequest = Glide.with(getContext().getApplicationContext()).asBitmap().load(R.drawable.talktop_noimage).apply(requestOptions);
            thumbnailRequest.listener(new TalktopImageRequestListener());
            thumbnailRequest.into(image);
        }else{
            RequestBuilder <Bitmap>thumbnailRequest = Glide.with(getContext().getApplicationContext()).asBitmap().load(talk.getImageThumbnail().getUrl()).apply(requestOptions);
            thumbnailRequest.listener(new TalkImageThumbnailRequestListener());
            thumbnailRequest.into(image);
        }
        title.setText(talk.getTitle());
        // Formatted with %d in the default locale; for example, 1234 becomes "1234" with no
        // grouping.
        memberCount.setText(String.format("%d", talk.getScores().getMember()));
        String dateStr = talk.getLastCommentedAt();
        // A null last-commented date hides both the clock icon and the text rather than showing an
        // empty label.
        if (dateStr != null) {
            iconTimestamp.setVisibility(VISIBLE);
            timestamp.setVisibility(VISIBLE);
            timestamp.setText(DateUtil.toScreen(dateStr, getContext()));
        } else {
        	iconTimestamp.setVisibility(GONE);
            timestamp.setVisibility(GONE);
        }
    }

    // Listener for updating loading flag, when background image loading is completed.
    public class TalktopImageRequestListener implements RequestListener{
        /**
         * The private constructor means only code inside this view creates these listeners.
         */
        private TalktopImageRequestListener() {}

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            // Returning false lets Glide apply its default failure handling; the spinner is left
            // as it is.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Casts the raw resource to Bitmap, which matches the asBitmap request this listener
            // is attached to, then forwards it to the typed overload.
            return onResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
        }

        public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Hides the spinner shown by updateTalkInfoInner; returning false still lets Glide set
            // the bitmap on the ImageView.
            loadingProgress.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Behaves like TalktopImageRequestListener and is used for thumbnails loaded from the talk's
     * own URL.
     */
    public class TalkImageThumbnailRequestListener implements RequestListener{
        private TalkImageThumbnailRequestListener() {}

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return onResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
        }

        public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            loadingProgress.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * 指定した話題情報をAPIで改めて読み直す。
     */
    public void reloadTalkInfo(long talkId) {
        // The Handler is created on the calling thread and given to the task, and the request is
        // queued at low priority on the shared API request channel.
        Handler h = new Handler();
        TalkGetApiChannelTask task = new TalkGetApiChannelTask(h, talkId);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    public class TalkGetApiChannelTask extends ApiChannelTask<Void> {

        private final long talkId;

        public TalkGetApiChannelTask(Handler handler, long talkId) {
            super(handler);
            this.talkId = talkId;
        }

        @Override
        public String getKey() {
            // Gives the same key string as the task in TalkListRowView for the same id; for
            // example, talkId 42 gives "TalkListRowView.reloadTalkInfo.42".
            return String.format("TalkListRowView.reloadTalkInfo.%s", talkId);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException exception) {
            // Authorization failures are shown the same way as any other error.
            onException(exception);
        }

        @Override
        public void onException(Exception exception) {
	        // Only the overlay's message changes; its visibility stays as onQueued set it.
	        loadingMessage.setText("エラーが発生しました。");
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // Shows the loading overlay once the task is queued.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The API result is discarded, so the task itself does not redraw any field.
            TalkApi.get(contextWrapper.getApiAccessKey(), talkId, null);
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // Hides the loading overlay after the base class's finish handling.
            loading.setVisibility(View.GONE);
        }
    }
}
