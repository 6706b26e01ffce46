/*
 * Renders one talk as a list row with a PictureView thumbnail, title, caption, member count and
 * timestamp, plus an owner mark. DateType chooses the timestamp's source, and the owner mark
 * appears only when it is enabled for the row and the talk's owner flag is set. setTalkDetail
 * attaches the row to the shared TalkDetailResult cache entry and redraws it, or shows
 * placeholders when given null. Cache updates are posted back through the Handler made in the
 * constructor. When drawing throws ApiResultReducedException, the row switches to placeholders and
 * queues a low-priority reload task on the API channel.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * 一覧表示の各項目を構成するためのカスタムView。
 * 各種情報が未設定になった時点でAPIを発行して、必要情報を読み込み動的に更新される。
 * owner_markなど、各画面でしか必要ないが、共通にすることで流用できるUIも各viewごとに制御して表示する場合あり。
 */
public class TalkListRowView extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<TalkDetailResult> {
    /**
     * Chooses the timestamp source in updateTalkInfoInner: UPDATED_AT reads the last-commented
     * date and CREATED_AT reads the creation date.
     */
    public enum DateType{UPDATED_AT, CREATED_AT};

	@BindView(R.id.line_top)
    View lineTop;

    @BindView(R.id.image)
    PictureView pictureView;

    @BindView(R.id.owner_mark)
    ImageView ownerMark;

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

	private AnalyticsUtils.EventTrackInterface analyticsEventTrackData = null;

    private boolean showOwnerMark = false;

    /**
     * Null before setTalkDetail is called and after setTalkDetail(null); each method that reads it
     * checks for null first.
     */
    @Nullable
    TalkDetailResult talk = null;

    /**
     * Defaults to the last-commented date; setTimestampType redraws at once.
     */
    private DateType timestampType = DateType.UPDATED_AT;

	final PrcmContextWrapper contextWrapper;

    private Handler handler;

    public TalkListRowView(Context context){
        super(context);
        contextWrapper = new PrcmContextWrapper(context);
        // Tied to the Looper of the thread that constructs the row.
        handler = new Handler();
        init();
    }

    public TalkListRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    public TalkListRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextWrapper = new PrcmContextWrapper(context);
        handler = new Handler();
        init();
    }

    /**
     * Adds TalkDetailResult's own required fields, then the fields this row displays: the xhdpi
     * and xxhdpi image URLs, description, the member score, created_at, updated_at,
     * last_commented_at and the is_owner flag. Nested names are added under their parent through
     * get(...).
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter allowFieldParameters) {
        TalkDetailResult.addRequiredApiFieldParameters(allowFieldParameters);
        allowFieldParameters.get("image_url").addAll("xhdpi");
        allowFieldParameters.get("image_url").addAll("xxhdpi");
        allowFieldParameters.addAll("description");
        allowFieldParameters.get("scores").addAll("member");
        allowFieldParameters.addAll("created_at");
        allowFieldParameters.addAll("updated_at");
        allowFieldParameters.addAll("last_commented_at");
        allowFieldParameters.get("flags").addAll("is_owner");
    }

    /**
     * Binding needs the inflated children, so inflate must run first.
     */
    private void init(){
        inflate();
        ButterKnife.bind(this, this);
        title.setIncludeFontPadding(false);
        description.setIncludeFontPadding(false);
        memberCount.setIncludeFontPadding(false);
        timestamp.setIncludeFontPadding(false);
        setClickable(true);
    }

    public DateType getTimestampType() {
        return timestampType;
    }

    public void hideTopLine() {
        lineTop.setVisibility(GONE);
    }

    /**
     * Inflates the row layout with this view as root.
     */
    public View inflate() {
        return inflate(new PrcmContextWrapper(getContext()), R.layout.v2_talk_list_row, this);
    }
    /**
     * onTouchEventを用いず、各view単位でタッチ操作後の挙動を設定する。
     */
    @Override
    public boolean performClick() {
        // An OnClickListener that handles the click suppresses the default navigation. With no
        // talk set, the click does nothing and returns false.
        boolean result = super.performClick();
        if (result){
            return true;
        }
        if (talk == null) {
            return false;
        }

        Intent i = new PrcmActivityLauncher(getContext()).showTalkContentActivityIntent(talk.getTalkId());
        getContext().startActivity(i);
        if (analyticsEventTrackData != null) {
            AnalyticsUtils.getInstance().trackEvent(analyticsEventTrackData);
        }

        return false;
    }

    /**
     * 各項目を改めて話題APIで読み直す。
     * @see #reloadTalkInfo(long)
     */
    public void reloadTalkInfo() {
        // Without a held talk there is no id to reload, so nothing is queued.
        if (talk == null) {
            return;
        }
        reloadTalkInfo(talk.getTalkId());
    }

	public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackInterface data) {
        analyticsEventTrackData = data;
	}

    /**
     * Does not redraw; the new value takes effect at the next updateTalkInfoInner.
     */
    public void setShowOwnerMark(boolean showOwnerMark) {
        this.showOwnerMark = showOwnerMark;
    }

    /**
     * このインスタンスにアサインされる話題情報を指定する。
     * 有効なTalk情報を指定すれば、後続の操作を行わなくても、Talk情報がサーバ上で更新されても、routineで再描画されるようにする。
     * @param object Talk情報
     */
    public void setTalkDetail(TalkDetailResult object) {
    	// An equal talk returns early, keeping the current listener registration and display.
    	if (talk != null) {
    		if (talk.equals(object)) {
    			return;
    		}
    	}
        ApiResultCache<TalkDetailResult> cache = TalkDetailResult.cache;
    	// Unregistering from the old entry before switching means updates for a previous talk
    	// cannot redraw this row.
    	cache.removeListener(this);
        if (object != null) {
            // The row holds the cache's instance for the input and listens to that instance.
            talk = cache.getNewerNoCheck(object);
            cache.addListener(talk, this);
            updateTalkInfo();
        } else {
            // A null input clears the talk and shows placeholders, and no listener is registered.
            talk = null;
            updateTalkInfoLoading();
        }
    }

    public void setTimestampType(DateType dateType) {
        timestampType = dateType;
        if (talk == null) {
            return;
        }
        // Unlike updateTalkInfo, a failure here is only logged, with no placeholders and no
        // reload.
        try{
            updateTalkInfoInner();
        }catch(ApiResultReducedException e){
            Log.printStackTrace(e);
        }
    }


    public void showTopLine() {
        lineTop.setVisibility(VISIBLE);
    }

    /**
     * 保持しているTalk情報をもとに、ダミー表示にせず、それなりに各項目を設定する。
     */
    public void updateTalkInfo() {
        // On ApiResultReducedException the row shows placeholders first, then queues a reload for
        // the same talk id.
        try{
            updateTalkInfoInner();
        }catch(ApiResultReducedException e){
            Log.printStackTrace(e);
            updateTalkInfoLoading();
            reloadTalkInfo();
        }
    }

    public void updateTalkInfoInner() throws ApiResultReducedException {
        if (talk == null) {
            return;
        }
        // The thumbnail URL is passed to PictureView unchanged, without the grid cell's
        // default-icon check.
        String url = talk.getImageThumbnail().getUrl();
        pictureView.setImagePrcmThumbnail(url);
        title.setText(talk.getTitle());
        description.setText(talk.getCaption());
        // Formatted with %d in the default locale; for example, 1234 becomes "1234".
        memberCount.setText(String.format("%d", talk.getScores().getMember()));
        String dateStr;
        // UPDATED_AT reads getLastCommentedAt, not a separate updated date. A null result hides
        // both the icon and the text.
        if (timestampType == DateType.UPDATED_AT) {
            dateStr = talk.getLastCommentedAt();
        } else {
            dateStr = talk.getCreatedAt();
        }
        if (dateStr != null) {
            iconTimestamp.setVisibility(VISIBLE);
            timestamp.setVisibility(VISIBLE);
            timestamp.setText(DateUtil.toScreen(dateStr, getContext()));
        } else {
            iconTimestamp.setVisibility(GONE);
            timestamp.setVisibility(GONE);
        }
        // The mark is visible only when showOwnerMark is true and the talk's owner flag is set;
        // every other combination hides it.
        if (showOwnerMark) {
            if (talk.getFlags().isOwner()) {
                ownerMark.setVisibility(VISIBLE);
            } else {
                ownerMark.setVisibility(GONE);
            }
        } else {
            ownerMark.setVisibility(GONE);
        }
    }

    /**
     * 本タイミングでAPIの発行などは行わず、とりあえず表示するものを設定するのみ。
     * @see #updateTalkInfo()
     * @see #updateTalkInfoLoading()
     * @see #reloadTalkInfo(long)
     * @see #setTalkDetail(TalkDetailResult)
     */
    public void updateTalkInfoLoading() {
        // The placeholder state leaves the thumbnail untouched, so it keeps whatever PictureView
        // last showed.
        title.setText("読み込み中");
        description.setText("");
        memberCount.setText("-");
        iconTimestamp.setVisibility(GONE);
        timestamp.setVisibility(GONE);
        ownerMark.setVisibility(GONE);
    }

    @Override
    public void onUpdateApiResultCache(TalkDetailResult object) {
        // Posting runs the redraw on the Handler's thread, whichever thread the cache notifies
        // from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTalkInfo();
            }
        });
    }

    /**
     * 指定した話題情報をAPIで改めて読み直す。
     */
    public void reloadTalkInfo(long talkId) {
        // The Handler made on the calling thread is passed to the task, and the request goes to
        // the shared channel at low priority.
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
            // The key includes the talk id; for example, 42 gives
            // "TalkListRowView.reloadTalkInfo.42".
            return String.format("TalkListRowView.reloadTalkInfo.%s", talkId);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException exception) {
            // Authorization failures are shown the same way as any other error.
            onException(exception);
        }

        @Override
        public void onException(Exception exception) {
            // Sets the error text only; the overlay's visibility is left to onQueued and onFinish.
            loadingMessage.setText("エラーが発生しました。");
        }

        @Override
        public void onQueued() {
            super.onQueued();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The result is discarded, so this task does not redraw the row.
            TalkApi.get(contextWrapper.getApiAccessKey(), talkId, null);
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // The overlay is hidden after the base class's finish handling.
            loading.setVisibility(View.GONE);
        }
    }
}
