/*
 * A composite view that combines a tab track, a ViewPager, a progress bar and an error text, and
 * can fetch the top topics itself. loadTopicsByHome shows the progress bar and starts an
 * asynchronous getAllTopics request. The inner listener then either installs a TopicsHomeAdapter
 * through setAdapter or shows an error message. setAdapter gives the tab track and the pager the
 * same adapter and registers a page listener, so a swipe updates the highlighted tab. Each show or
 * hide method sets the visibility of a fixed group of the bound views.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.TopicsApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.hometopics.adapter.BaseTabPagerAdapter;
import jp.lanmezo.android.prcm.hometopics.adapter.TopicsHomeAdapter;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;

/**
 * 共通ヘッダーの TabTrackView + ViewPager のレイアウトを持ったView.
 */
public class TabPagerView extends RelativeLayout {
    /**
     * These fields are not private because TabPagerView_ViewBinding assigns them directly.
     */
    @BindView(R.id.tabTrackView1)
    TabTrackView mTabTrackView;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.progress_bar)
    ProgressBar mProgress;
    @BindView(R.id.error_text)
    TextView mErrorView;

    /**
     * 設定されたアダプター.
     */
    private FragmentStatePagerAdapter adapter;
    private Activity activity;
    /**
     * The listener currently registered on the pager, kept so setAdapter can remove it before
     * adding a new one.
     */
    private PageChangeListener pageChangeListener;

    public TabPagerView(Context context) {
        super(context);
        init();
    }

    public TabPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TabTrackView getTabTrackView() {
        return mTabTrackView;
    }

    protected int getViewLayout() {
        return R.layout.view_topics_tab_pager_layout;
    }

    /**
     * All constructors end here. In the layout editor nothing is inflated or bound, so the bound
     * view fields stay null there.
     */
    protected void init() {
        if (!isInEditMode()) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(getViewLayout(), this);
            // Binding must follow the inflate call, because the bound ids are found among the
            // views it just added to this layout.
            ButterKnife.bind(this);

            // 非表示に
            mProgress.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
        }//end if
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void showProgress() {
        mErrorView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.INVISIBLE);
        mTabTrackView.setVisibility(View.INVISIBLE);
    }//end showProgress()

    /**
     * Unlike showProgress, this leaves the error text as it is and uses GONE rather than INVISIBLE
     * for the progress bar.
     */
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mTabTrackView.setVisibility(View.VISIBLE);
    }//end hideProgress()

    /**
     * プログレス、エラーを非表示にして、通常のレイアウトを表示する.
     */
    public void showNormal() {
        mErrorView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mTabTrackView.setVisibility(View.VISIBLE);
    }//end showNormal()

    /**
     * エラーメッセージを表示する.
     *
     * @param message 表示するメッセージ.
     */
    public void showMessage(String message) {
        // The tab track's visibility is not touched here, so after hideProgress the tabs stay
        // visible while the pager is hidden.
        mProgress.setVisibility(View.INVISIBLE);
        mErrorView.setText(message);
        mErrorView.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.INVISIBLE);
    }//end showMessage()

    /**
     * {@link FragmentActivity} からの起動用のメソッド.
     * ホームのAllTopicsResultをAPIで取得して、FragmentのAdapterをセットする.
     *
     * @param activity Topics
     */
    public void loadTopicsByHome(FragmentActivity activity) {
        // The activity is stored before the request starts, so getActivity returns it while the
        // call is in flight.
        setActivity(activity);

        showProgress();
        PrcmContextWrapper contextWrapper = new PrcmContextWrapper(getContext());
        ApiAccessKey apiKey = contextWrapper.getApiAccessKey();
        TopicsApi.AsyncRunner.getAllTopics(apiKey, new AllTopicsResultRequestListener(activity));
    }//end loadTopicsByHome()

    /**
     * ホーム取得のTopicsのAllTopicsResultのリクエストリスナー.
     */
    private class AllTopicsResultRequestListener implements TopicsApi.AsyncRunner.RequestListener<AllTopicsResult> {
        /**
         * As a non-static inner class, its callbacks drive the enclosing view's visibility
         * methods; the activity is kept for its support fragment manager.
         */
        private final FragmentActivity activity;

        public AllTopicsResultRequestListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(AllTopicsResult allTopicsResult) {
            hideProgress();

            // アダプターに取得したPageInfoを割り当てて画面に反映させる.
            List<PageInfo> pageInfoList = PageInfo.getDataList(allTopicsResult);
            TopicsHomeAdapter topicsHomeAdapter = new TopicsHomeAdapter(
                    activity.getSupportFragmentManager(), pageInfoList, getViewPager(), allTopicsResult);
            // Position 0 is used three times: for the tab drawn selected at creation, for the
            // pager's current item, and for an explicit setCurrentTab that restyles the tabs,
            // notifies any tab callback and scrolls the track.
            int curr = 0;
            setAdapter(topicsHomeAdapter, curr);
            // 先頭にセットする.
            getViewPager().setCurrentItem(curr);
            getTabTrackView().setCurrentTab(curr);
        }

        @Override
        public void onError(Exception e) {
            hideProgress();

            // The generic network error string is replaced by the exception's own message only for
            // a PrcmException.
            String networkError = getResources().getString(R.string.network_error);
            if (e instanceof PrcmException) {
                networkError = e.getMessage();
            }

            // A PrcmException with a null message shows nothing, leaving the pager and tabs
            // visible as hideProgress set them.
            if (networkError != null) {
                showMessage(networkError);
            }
        }
    }

    /**
     * アダプターを設定する.
     *
     * @param fragmentPagerAdapter アダプター.
     * @param firstPosition        ページングの初期位置.
     */
    public TabPagerView setAdapter(FragmentStatePagerAdapter fragmentPagerAdapter, int firstPosition) {
        // Any other adapter type is ignored: nothing changes, and the view is still returned for
        // chaining.
        if (fragmentPagerAdapter instanceof BaseTabPagerAdapter) {
            adapter = fragmentPagerAdapter;

            BaseTabPagerAdapter adapter = (BaseTabPagerAdapter) fragmentPagerAdapter;
            mTabTrackView.setAdapter(adapter, firstPosition);

            // 3枚持ってキャッシュ
            mViewPager.setOffscreenPageLimit(1);
            // Removing the previous listener first keeps only the newest one attached across
            // repeated setAdapter calls.
            mViewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = new PageChangeListener(mTabTrackView);
            mViewPager.addOnPageChangeListener(pageChangeListener);
            mViewPager.setAdapter(adapter);
        }
        return this;
    }

    /**
     * Forwards only page selections, by index, to the tab track; scroll progress and scroll state
     * changes are ignored.
     */
    private static class PageChangeListener implements ViewPager.OnPageChangeListener {
        private TabTrackView mTabTrackView = null;

        private PageChangeListener() {
        }

        public PageChangeListener(TabTrackView tabTrackView) {
            mTabTrackView = tabTrackView;
        }//end PageChangeListener()

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing.
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // do nothing.
        }

        @Override
        public void onPageSelected(int position) {
            mTabTrackView.setCurrentTab(position);
        }
    }

    /**
     * TrackTabViewの、トラック位置設定.
     *
     * @param top
     * @return
     */
    public TabPagerView setTopMargin(float top) {
        if (mTabTrackView != null) {
            // The value goes to ViewUtil along with the display density and is applied as the tab
            // track's top margin.
            float density = getResources().getDisplayMetrics().density;
            ViewUtil.setTopMargin(mTabTrackView, top, density);
        }
        return this;
    }

    /**
     * ViewPagerのBottomMargin設定
     *
     * @param bottom
     * @return
     */
    public TabPagerView setBottomMargin(float bottom) {
        // This null check covers the editor case, where init skipped binding.
        if (mViewPager != null) {
            float density = getResources().getDisplayMetrics().density;
            ViewUtil.setBottomMargin(mViewPager, bottom, density);
        }
        return this;
    }
}
