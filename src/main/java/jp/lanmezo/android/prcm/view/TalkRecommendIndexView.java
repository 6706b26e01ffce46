/*
 * Shows a "recommended talks" block with a header and a button. init shows a progress indicator
 * and queues a high-priority task on the API request channel. The task turns search-history words
 * into tags and asks TalkApi for a recommended talk list, limited to the fields this view needs.
 * When the task ends, progress is hidden and the view shows an error text, an empty text, or the
 * list through setInfo. The button opens the talk top screen and, if tracking data was set,
 * records a click event.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class TalkRecommendIndexView extends TalkIndexView {

    /**
     * Centered placeholder text, added to the list when the response reports a total of zero
     * talks.
     */
    public static class EmptyView extends AppCompatTextView {
        public EmptyView(Context context) {
            super(context);
            setText("トークはまだありません。");
            setGravity(Gravity.CENTER);
        }
    }

    @SuppressLint("ViewConstructor")
    public static class ErrorView extends AppCompatTextView {
        /**
         * A PrcmException shows its own message as-is; any other throwable falls back to the
         * generic network error string.
         */
        public ErrorView(Context context, Throwable throwable) {
            super(context);

            if (throwable instanceof PrcmException) {
                setText(throwable.getMessage());
            } else {
                setText(R.string.network_error);
            }
            setGravity(Gravity.CENTER);
        }
    }

    public TalkRecommendIndexView(Context context) {
        super(context);
    }

    public TalkRecommendIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkRecommendIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        mHeaderView.setInfo(R.drawable.ic_talk_balloon, "おすすめトーク");

        // Progress is shown before the request is queued, and both onError and onFinish hide it
        // again.
        showProgress();
        // new Handler() binds to the Looper of the thread calling init, and the task is given that
        // handler.
        TalkListChannelTask task = new TalkListChannelTask(new Handler());
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    public class TalkListChannelTask extends ChannelTask<TalkList> {

        public TalkListChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            // Every instance returns this same constant key.
            return "TalkRecommendIndexView.TalkListChannelTask";
        }

        @Override
        public TalkList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Requests five history words; the resulting array may be empty if there is less
            // history.
            ArrayList<String> strTag = SearchHistoryUtil.getHistoryWords(getContext(), 5);
            String[] tags = strTag.toArray(new String[strTag.size()]);

            ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter(false);
            // Adds the fields this view needs to the limiter, so the API returns only those.
            addRequiredApiFieldParameters(limiter);

            PrcmContextWrapper wrapper = new PrcmContextWrapper(getContext());
            return TalkApi.recommendList(wrapper.getApiAccessKey(),
                    tags, 1, 3, true, limiter);
        }

        @Override
        public void onError(Exception e) {
            // The superclass handler runs first, then the progress is removed and the error text
            // is appended to the list.
            super.onError(e);
            hideProgress();
            mList.addView(new ErrorView(getContext(), e));
        }

        @Override
        public void onFinish(TalkList result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            hideProgress();
            // Assumes a non-null result: a total of 0 gives the empty text, and anything else is
            // passed to setInfo for rendering.
            if (result.getTotal() == 0) {
                mList.addView(new EmptyView(getContext()));
            } else {
                setInfo(result);
            }
        }
    }

    @Override
    public void onClickButton(View view) {
        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
        Intent intent = launcher.showTalkTopActivityIntent();

        getContext().startActivity(intent);
        // Tracking is optional; the event is sent only when analyticsEventTrackData has been set,
        // using a new EventTrackData built from it with the click action.
        if (analyticsEventTrackData != null) {
            AnalyticsUtils.EventTrackData eventTrackData
                    = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
            eventTrackData.setAction("click_talk_list");
            AnalyticsUtils.getInstance().trackEvent(eventTrackData);
        }
    }
}
