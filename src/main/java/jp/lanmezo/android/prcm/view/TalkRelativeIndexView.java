/*
 * Shows talks related to a keyword beneath a header, loading them in the background through the
 * shared API request channel. setKeyword stores the keyword and queues a task, and the task
 * searches with it. On finish the task either adds an empty-state view or passes the list to
 * setInfo; on error it adds an error view. The button opens the full talk search for the same
 * keyword.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class TalkRelativeIndexView extends TalkIndexView {
    /**
     * Read by the queued task when it runs and by the button handler, so both use the latest value
     * passed to setKeyword.
     */
    String keyword;

    public TalkRelativeIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TalkRelativeIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkRelativeIndexView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        mHeaderView.setInfo(R.drawable.ic_talk_balloon, "関連トークで盛り上がろう");
        // The progress indicator stays visible until a result arrives in onFinish or onError.
        showProgress();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // that has one. Calling it twice queues two tasks, and both read whatever keyword is
        // current when they run.
        ChannelTask<TalkList> task = new TalkListChannelTask(new Handler());
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    @Override
    public void onClickButton(View v) {
        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
        Intent intent = launcher.showSearchTalkGridActivityIntent(keyword, true);
        getContext().startActivity(intent);
    }

    /**
     * Built only from code with an error to show, so it lacks the constructors the layout inflater
     * expects.
     */
    @SuppressLint("ViewConstructor")
    public static class ErrorView extends TextView {

        /**
         * A PrcmException's message is shown as is; any other error shows the generic network
         * error text.
         */
        public ErrorView(Context context, Throwable throwable) {
            super(context);
            if (throwable instanceof PrcmException) {
                this.setText(throwable.getMessage());
            } else {
                this.setText(R.string.network_error);
            }
            this.setGravity(Gravity.CENTER);
        }
    }

    public static class EmptyView extends TextView {
        public EmptyView(Context context) {
            super(context);
            this.setText("トークはまだありません。");
            this.setGravity(Gravity.CENTER);
        }
    }

    private class TalkListChannelTask extends ChannelTask<TalkList> {
        public TalkListChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            // The key embeds the keyword, so tasks for different keywords get different keys.
            return "TalkRelativeIndexView.TalkListChannelTask#" + keyword;
        }

        @Override
        public TalkList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(getContext());
            TalkList result = TalkApi.searchTalks(prcmContextWrapper.getApiAccessKey(), keyword, 0, 1, 3, null);
            return result;
        }

        @Override
        public void onFinish(TalkList result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            hideProgress();
            // A total of zero adds the empty-state view to mList instead of calling setInfo.
            if(result.getTotal() == 0) {
                mList.addView(new EmptyView(getContext()));
            } else {
                setInfo(result);
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            hideProgress();
            mList.addView(new ErrorView(getContext(), e));
        }
    }
}
