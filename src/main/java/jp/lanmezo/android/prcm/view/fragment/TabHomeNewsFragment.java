/*
 * Shows the popular news list in the home tab. onCreateView inflates and binds the layout, starts
 * a load, and returns the layout wrapped in a swipe-refresh view whose pull runs the same load
 * again. Each load clears the rows, shows a progress message and queues a high-priority task on
 * the shared Channel. The task asks the news API for articles with the fields the row views
 * declare plus url. Its results arrive in onFinish or onException, both of which return early once
 * the fragment's view is gone. A successful result becomes one row per article, followed by a
 * read-more button that opens the web news top page.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.BindView;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.NewsApi;
import jp.lanmezo.android.prcm.api.data.NewsDetailList;
import jp.lanmezo.android.prcm.api.data.NewsDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.CustomSwipeRefreshLayout;
import jp.lanmezo.android.prcm.view.TabHomeNewsListItemView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TabHomeNewsFragment extends PrcmFragment implements CustomSwipeRefreshLayout.CustomRefreshListener {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressMessage)
    TextView progressMessage;

    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.btnReadmore)
    TextView btnReadmore;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private CustomSwipeRefreshLayout refreshLayout;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_home_news, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, root);

        loadData();

        // The swipe-refresh wrapper, not the inflated root, is returned as the fragment's view,
        // with this fragment as its refresh listener.
        refreshLayout = CustomSwipeRefreshLayout.createWrappedView(getContext(), this, root);

        return refreshLayout;
    }

    private void loadData() {
        clearContents();

        showProgressMessage("読み込み中");
        // A new Handler, bound to the thread running this method, is passed to each task; a swipe
        // refresh queues a fresh task the same way.
        Channel.getInstance().putRequest(new NewsPopularChannelTask(new Handler()), Channel.Priority.HIGH);
    }

    public void showContents() {
        btnReadmore.setVisibility(View.VISIBLE);
    }

    public void clearContents() {
        contentLayout.removeAllViews();
        btnReadmore.setVisibility(View.GONE);
    }

    public void showProgressMessage(String message) {
        progressBar.setVisibility(View.VISIBLE);
        // An empty message hides only the label; the spinner is shown either way.
        if (StringUtils.isEmpty(message)) {
            progressMessage.setVisibility(View.GONE);
        } else {
            progressMessage.setText(message);
            progressMessage.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressMessage.setVisibility(View.GONE);
    }

    private void onFinishTask(NewsDetailList data) {
        // Remove old rows.

        contentLayout.removeAllViews();
        // Stops the swipe spinner whether the rows then build or fail.
        refreshLayout.setRefreshing(false);

        try {
            // One row view per article in list order, e.g. a count of 5 adds 5 rows.
            for (int i = 0; i < data.getCount(); i++) {
                NewsDetailResult info = data.getAt(i);
                TabHomeNewsListItemView view = new TabHomeNewsListItemView(getContext());
                view.setInfo(info);
                contentLayout.addView(view);
            }

            hideProgress();
            showContents();
        } catch (Exception e) {
            clearContents();
            showProgressMessage("ニュースリストの読み込みに失敗しました。");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super releases the view references bound in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.btnReadmore}) public void onBtnReadmoreClickListener(View v) {
        Intent intent = getActivityLauncher().showWebNewsTopActivityIntent();
        // The analytics event is sent before the web news top activity starts.
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home_news", "click_news_more", null, null);
        startActivity(intent);
    }

    public final class NewsPopularChannelTask extends ApiChannelTask<NewsDetailList> {
        public NewsPopularChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return "TabHomeNewsFragment.NewsPopularChannelTask";
        }

        @Override
        public NewsDetailList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
            // Starts from an empty field set, then adds the fields each row view declares plus url
            // under the articles entry.
            limiter.defaultEmpty();

            TabHomeNewsListItemView.addRequiredApiFieldParameters(limiter.get("articles"));
            limiter.get("articles").addAll("url");

            return NewsApi.getPopular(TabHomeNewsFragment.this.getApiAccessKey(), limiter);
        }

        @Override
        public void onFinish(NewsDetailList data) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(data);
            // If the view was destroyed while the request ran, the result is dropped so no
            // detached views are touched.
            if (TabHomeNewsFragment.this.getView() == null) {
                return;
            }
            onFinishTask(data);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization errors are shown like any other error; no login screen is opened here.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            if (TabHomeNewsFragment.this.getView() == null) {
                return;
            }
            clearContents();
            refreshLayout.setRefreshing(false);
            // A PrcmException's own message is shown; other exceptions show the generic
            // network_error string.
            if (e instanceof PrcmException) {
                showProgressMessage(e.getMessage());
            } else {
                showProgressMessage(getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onSwipeRefresh() {
        loadData();
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Reports that the content can scroll up whenever the scroll view is below its top, e.g.
        // scrollY 120 gives true and 0 gives false.
        return scrollView.getScrollY() > 0;
    }
}
