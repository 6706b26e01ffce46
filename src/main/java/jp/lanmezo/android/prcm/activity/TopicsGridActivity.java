/*
 * Shows a swipeable pager of topic image grids under a tab strip, opened at a topic id passed in
 * the intent. The pages come either from an AllTopicsResult carried in the intent or from a
 * TopicsApi fetch. Both paths build the adapter from PageInfo.getDataList, look up the topic's
 * page number, map it to the adapter's fake position and attach the tab layout after the adapter
 * is set. The real page list and position are saved to the state bundle and rebuilt on restore.
 * Page changes, header changes and the post button send analytics, and grid fragments report
 * request errors back through the Listener callbacks.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.TopicsPagerAdapter;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.TopicsApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.hometopics.view.TopicsGridHeaderView;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.TitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TopicsGridActivity extends PrcmActivityMainV2 implements ListResultGridFragment.Listener {
    /**
     * Key for a parcelable AllTopicsResult; onNewIntent uses it only together with
     * INTENT_EXTRA_TOPICS_ID and ignores it when the id is missing.
     */
    public static final String INTENT_EXTRA_TOPICS_API_RESULT = "INTENT_EXTRA_TOPICS_API_RESULT";
    /**
     * Key for the int topic id that picks the starting page; when it comes without a result extra,
     * it starts a fetch of all topics.
     */
    public static final String INTENT_EXTRA_TOPICS_ID = "INTENT_EXTRA_TOPICS_ID";

    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout mRecyclerTabLayout;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Rebuilt on each handled intent, fetch result or restore; null until one of these has run,
     * which the click, page-change, event and save handlers check for.
     */
    private TopicsPagerAdapter mPagerAdapter;

    // Only the first screen name includes the topic id from the intent
    private boolean first = true;

    /**
     * Title bar icon whose done and not-done states use the same drawable, so it shows one image
     * whatever its state.
     */
    public static class PostTopicTitlebarIconView extends TitlebarIconView {
        public PostTopicTitlebarIconView(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        public PrcmStateImageButton initializeIconStateImagebutton() {
            PrcmStateImageButton btn = super.initializeIconStateImagebutton();
            btn.setNotDoneImageResource(R.drawable.ic_category_entry);
            btn.setDoneImageResource(R.drawable.ic_category_entry);
            return btn;
        }

        @Override
        public void initializeView() {
            super.initializeView();
            setId(R.id.titlebar_topics_post_btn);

            // Both state images are sized 23 by 22, scaled by the display's relative density.
            float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
            ViewUtil.setWH(getIconStateImageButton().getDoneButton(), 23, 22, relativeDensity);
            ViewUtil.setWH(getIconStateImageButton().getNotDoneButton(), 23, 22, relativeDensity);
        }
    }

    /**
     * Opens multi-image upload for the current page's topic tag, then reports the tap through the
     * Treasure Data, analytics and Firebase utilities.
     */
    public class PostTopicButtonOnClickListener implements View.OnClickListener {
        private PostTopicButtonOnClickListener() {}

        @Override
        public void onClick(View view) {
            // The pager has no adapter until intent data or the fetch arrives, so taps before then
            // are ignored.
            if (mViewPager == null || mPagerAdapter == null) {
                return;
            }

            int position = mViewPager.getCurrentItem();
            PageInfo pageInfo = mPagerAdapter.getPageInfo(position);

            Bundle data = new Bundle();
            // The upload screen gets the topic's tag string under the key "tag".
            data.putString("tag", pageInfo.getTopics().tag_string);
            onClickNavigationUploadMulti(data);

            // The event name carries the topic id, e.g. id "12" gives
            // "app_click_topic_img_post_12".
            String event_name = "app_click_topic_img_post_".concat(pageInfo.getTopics().id);
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(event_name);

            AnalyticsUtils.getInstance(getContext()).
                    trackEvent(getActivity(), "topic", "click_topic_img_post", pageInfo.getTopics().id, null);

            FirebaseUtils.logEvent(getContext(), "topic_click_topic_img_post");
        }
    }

    public class PageChangeTrackerListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Separate from the activity's own flag; it only skips the first selection event this
         * listener receives.
         */
        private boolean first = true;

        private PageChangeTrackerListener() {}

        @Override
        public void onPageSelected(int position) {
            // The initial selection is not tracked
            if (first) {
                first = false;
            } else if (mPagerAdapter != null) {
                PageInfo pageInfo = mPagerAdapter.getPageInfo(position);
                // Sort category 0 is labelled " New " and any other value " Pop "; once the
                // activity's flag is spent, category 1 on topic "7" gives "Home Topic Image Grid
                // Pop 7".
                String sort_label = (pageInfo.getSortCategory() == 0) ? " New " : " Pop ";
                String topics_id = pageInfo.getTopics().id;
                String panel_name = getAnalyticsScreenName() + sort_label + topics_id;
                AnalyticsUtils.getInstance(getContext()).
                        trackPageView(getContext(), panel_name);
            }
        }
    }

    /**
     * Used when the intent carries a topic id but no topics result; the pager is built only after
     * the callback's onFinish.
     */
    private void getAllTopics(final int topicsId) {
        // Fetch all topics, then open the pager at the requested topic
        TopicsApi.getAllTopics("GetAllTopicsTask", new ApiWorker.Callback<AllTopicsResult>() {
            @Override
            public void onFinish(AllTopicsResult data_result) {
                List<PageInfo> data_list = PageInfo.getDataList(data_result);
                mPagerAdapter = new TopicsPagerAdapter(getSupportFragmentManager(), data_list);

                int position = mPagerAdapter.getPageInfoByTopicsId(topicsId).getPageNumber();

                mViewPager.setAdapter(mPagerAdapter);
                // The page number is turned into the adapter's fake index before selecting it, and
                // the tab layout is attached only after the adapter and position are set.
                mViewPager.setCurrentItem(mPagerAdapter.getCenterPosition(position).fake);
                mRecyclerTabLayout.setUpWithViewPager(mViewPager);

                // Removes the overlay that onQueued showed.
                hideOverlappedContentLoadingView();
            }

            @Override
            public void onQueued() {
                // Covers the content with the loading_layout overlay while the request waits.
                showOverlapContentLoadingView(R.id.loading_layout);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException exception) {
                // On failure the overlay is cleared before the error dialog, and the pager is left
                // without an adapter.
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(exception);
            }

            @Override
            public void onException(Exception exception) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(exception);
            }
        });
    }

    @Override
    public String getAnalyticsScreenName() {
        // The first call uses up the flag even when the intent has no topic id; with id 5 it
        // returns "Home Topic Image Grid New 5", and every later call returns the plain name.
        if (first) {
            first = false;
            Intent intent = getIntent();
            if (intent.hasExtra(INTENT_EXTRA_TOPICS_ID)) {
                Bundle extra = intent.getExtras();
                int topicsId = extra.getInt(INTENT_EXTRA_TOPICS_ID);
                return "Home Topic Image Grid New " + String.valueOf(topicsId);
            }
        }

        return "Home Topic Image Grid";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_tab_topics);
        // Binding must follow setContentView, because it looks up the tab layout and pager in the
        // inflated layout.
        ButterKnife.bind(this);

        setTitle("お題");

        initTitlebar();

        // Registered before any adapter is set, so the listener sees the pager's first selection
        // and skips it.
        mViewPager.addOnPageChangeListener(new PageChangeTrackerListener());

        // On restore the pager is rebuilt in onRestoreInstanceState
        if (savedInstanceState == null) {
            // Handles the launch intent the same way as an intent delivered later.
            onNewIntent(getIntent());
        }
    }

    @Subscribe
    public void onEvent(TopicsGridHeaderView.OnChangedEvent event) {
        if (mPagerAdapter != null) {
            PageInfo pageInfo = mPagerAdapter.getPageInfo(event.pageInfo.getPageNumber());
            String sort_label = (pageInfo.getSortCategory() == 0) ? " New " : " Pop ";
            String topics_id = pageInfo.getTopics().id;
            String panel_name = getAnalyticsScreenName() + sort_label + topics_id;
            AnalyticsUtils.getInstance(getContext()).
                    trackPageView(getContext(), panel_name);
        }
    }

    private void initTitlebar() {
        // The post button is added to the right side of the title bar inside root_layout.
        View titlebar = new TopicsGridActivity.PostTopicTitlebarIconView(getContext());
        titlebar.setOnClickListener(new PostTopicButtonOnClickListener());
        addTitlebarIconRight(titlebar, (ViewGroup) findViewById(R.id.root_layout));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra(INTENT_EXTRA_TOPICS_API_RESULT)) {
            AllTopicsResult topics_result = intent.getParcelableExtra(INTENT_EXTRA_TOPICS_API_RESULT);
            if (intent.hasExtra(INTENT_EXTRA_TOPICS_ID)) {
                int topicsId = intent.getExtras().getInt(INTENT_EXTRA_TOPICS_ID);
                List<PageInfo> data_list = PageInfo.getDataList(topics_result);
                mPagerAdapter = new TopicsPagerAdapter(getSupportFragmentManager(), data_list);

                int position = mPagerAdapter.getPageInfoByTopicsId(topicsId).getPageNumber();

                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(mPagerAdapter.getCenterPosition(position).fake);
                mRecyclerTabLayout.setUpWithViewPager(mViewPager);
            }
        } else if (intent.hasExtra(INTENT_EXTRA_TOPICS_ID)) {
            getAllTopics(intent.getExtras().getInt(INTENT_EXTRA_TOPICS_ID));
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Reads the "pageInfoList" and "position" keys that onSaveInstanceState writes.
        List<PageInfo> data_list = outState.getParcelableArrayList("pageInfoList");
        if (data_list == null) {
            // Nothing was saved, so the intent is handled again.
            onNewIntent(getIntent());
            return;
        }
        mPagerAdapter = new TopicsPagerAdapter(getSupportFragmentManager(), data_list);

        // A real page index, mapped back to the adapter's fake index below.
        int position = outState.getInt("position");

        mViewPager.setCurrentItem(mPagerAdapter.getCenterPosition(position).fake);
        mViewPager.setAdapter(mPagerAdapter);
        mRecyclerTabLayout.setUpWithViewPager(mViewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no adapter nothing is saved, and restore then falls back to handling the intent.
        if (mPagerAdapter == null) {
            return;
        }

        List<PageInfo> data_list = new ArrayList<>();
        // Copies only the real pages, indices 0 to getRealCount() - 1, so the saved list has one
        // entry per page.
        int count = mPagerAdapter.getRealCount();
        for (int i = 0; i < count; i++) {
            data_list.add(i, mPagerAdapter.getPageInfo(i));
        }
        outState.putParcelableArrayList("pageInfoList", (ArrayList<? extends Parcelable>) data_list);
        // Saves the real page index converted from the pager's fake current item by
        // positionFakeToReal.
        outState.putInt("position", mPagerAdapter.positionFakeToReal(mViewPager.getCurrentItem()).real);
    }

    @Override
    public boolean onGridFragmentRequestSuccess(ListResultGridFragment<?, ?> fragment, SinceListResultInterface<?> requestData) {
        // Returns false, as the start, finish and list-changed callbacks do; only the error
        // callback returns true.
        return false;
    }

    @Override
    public boolean onGridFragmentRequestError(ListResultGridFragment<?, ?> fragment, Throwable error) {
        Log.printStackTrace(error);

        // With nothing loaded yet, the fragment's content is replaced by the page header and a
        // centred message filling the rest; with items already shown, only a toast appears and the
        // list stays.
        if (fragment.getResultList().localSize() == 0) {
            fragment.getRootLayout().removeAllViews();
            LinearLayout rootLayout_ = new LinearLayout(getContext());
            rootLayout_.setOrientation(LinearLayout.VERTICAL);
            fragment.getRootLayout().addView(rootLayout_);

            // The header is built from the fragment's "pageInfo" argument, with the image count
            // hidden.
            PageInfo pageinfo = (PageInfo) fragment.getParcelableArgument("pageInfo");
            TopicsGridHeaderView topicHeaderView = new TopicsGridHeaderView(getContext());
            topicHeaderView.setPageInfo(pageinfo);
            topicHeaderView.showImageCount(false);
            topicHeaderView.setAnalyticsEventTrackData(new AnalyticsUtils.EventTrackData(fragment));
            rootLayout_.addView(topicHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView centerMessageView = new TextView(getContext());
            // A PrcmException's own message is shown and its cause's stack trace printed; any
            // other error shows the network_error string.
            if (error instanceof PrcmException) {
                if (error.getCause() != null) {
                    error.getCause().printStackTrace();
                }
                centerMessageView.setText(error.getMessage());
            } else {
                centerMessageView.setText(R.string.network_error);
            }
            centerMessageView.setGravity(Gravity.CENTER);
            rootLayout_.addView(centerMessageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            // An IllegalStateException thrown while showing the toast is caught and logged.
            try {
                if (error instanceof PrcmException) {
                    if (error.getCause() != null) {
                        error.getCause().printStackTrace();
                    }
                    PrcmToast.show(getContext(), error.getMessage());
                } else {
                    PrcmToast.show(getContext(), getString(R.string.network_error));
                }
            } catch (IllegalStateException e) {
                Log.printStackTrace(e);
            }
        }

        return true;
    }

    @Override
    public boolean onGridFragmentRequestStart(ListResultGridFragment<?, ?> fragment) {
        return false;
    }

    @Override
    public boolean onGridFragmentRequestFinish(ListResultGridFragment<?, ?> fragment) {
        return false;
    }

    @Override
    public boolean onGridFragmentListChanged(ListResultGridFragment<?, ?> fragment) {
        return false;
    }
}
