/*
 * Builds the home picture tab: a search field, an optional Five video ad, and a pull-to-refresh
 * list whose header holds two carousels, a topic view and sometimes the Five ad, followed by
 * search-word rows wrapped in two ad-blending adapters. Creation only builds an empty layout and
 * queues MovieAdFixChannelTask. That task's outcome sets movieAdFixFlag and calls setupView, which
 * rebuilds everything and then fills the list through UpdateListRunner. When the scroll listener
 * asks for more, onLoadMoreHandler picks a word from search history and, while the history is
 * short, queues GetRelatedKeywordTask to append related words not already in currentList. A swipe
 * refresh, or a NeedReloadHomePicTab event, queues the placement task again, so the whole view is
 * rebuilt.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.BlendAdAdapter;
import jp.lanmezo.android.prcm.adapter.HomeListAdapter;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.RelativeApi;
import jp.lanmezo.android.prcm.api.RelativeApi.GetRelativeKeywordsResult;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.RequestRunner;
import jp.lanmezo.android.prcm.listener.LoadMoreListener;
import jp.lanmezo.android.prcm.model.eventbus.CarouselBottomGoneHomePicTab;
import jp.lanmezo.android.prcm.model.eventbus.NeedReloadHomePicTab;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.CustomSwipeRefreshLayout;
import jp.lanmezo.android.prcm.view.TabHomeTopicView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import org.greenrobot.eventbus.ThreadMode;


/**
 * Supplies ad settings to the blending adapters and receives swipe-refresh callbacks; setupView
 * passes the fragment itself to both adapter layers and to the refresh wrapper.
 */
public class TabHomePicFragment extends PrcmFragment implements BlendAdAdapter.BlendAdAdapterInterface,
        CustomSwipeRefreshLayout.CustomRefreshListener {

    private ListView listView;
    private RelativeLayout mainLayout;
    private HomeListAdapter adapter;
    private LinearLayout listHeader;
    /**
     * Holds the last MovieAdFixChannelTask outcome. True places the Five ad above the list when
     * fiveAdLoadable allows it and shifts the ad start offsets by one. False puts the Five ad
     * inside the list header.
     */
    private boolean movieAdFixFlag = false;
    private boolean needRefresh = false; // 必要な場合は再読み込みするフラグ
    private LoadMoreListener loadMoreListener;
    private GetRelativeKeywordsResultRequestRunner getRelativeKeywordsResultRequestRunner;
    /**
     * Holds the words already shown, reloaded from search history on each setupView.
     * preProcessKeywordList checks new words against it and appends each accepted related word, so
     * later results skip that word too.
     */
    private ArrayList<String> currentList;
    /**
     * Set on the first onLoadMoreHandler call, so only that call steps the page back by one.
     */
    private boolean firstOnLoadMoreHandler = false;

    private CustomSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is still empty here; setupView fills it once MovieAdFixChannelTask finishes,
        // so the returned view starts blank.
        initializeListView();

        // The guard stops a repeated onCreateView from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView.setAdapter(null);
        // Registration lasts from onCreateView to onDestroy, so NeedReloadHomePicTab events still
        // set needRefresh while the tab is off screen, and onResume then acts on them.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default thread mode delivers on the posting thread, so any view work is handed to the
     * list's UI thread through post.
     */
    @Subscribe
    public void onEvent(NeedReloadHomePicTab event) {
        needRefresh = true;
        // While the tab is on screen (the first run's popular words are saved after the list was
        // built) the reload runs once after the saves, as onResume would run it.
        if (isResumed() && listView != null) {
            listView.post(new Runnable() {
                public void run() {
                    // Rechecked because onResume may already have used the flag, or the tab may
                    // have left the screen, before the posted runnable runs.
                    if (needRefresh && isResumed()) {
                        needRefresh = false;
                        onSwipeRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a reload requested while the tab was paused. Clearing the flag first keeps the
        // runnable posted in onEvent from reloading a second time.
        if (needRefresh) {
            needRefresh = false;
            onSwipeRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initializeListView() {
        mainLayout = new RelativeLayout(getPrcmContext());

        // Queued at high priority. Its onFinish or onException calls setupView, the only place
        // where the list content, adapters and header are built.
        Channel.getInstance().putRequest(new MovieAdFixChannelTask(new Handler()), Channel.Priority.HIGH);

        listView = new ListView(getPrcmContext());
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        // A transparent selector hides the pressed highlight on rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }


        // This listener drives paging through onLoadMoreHandler, turns pull-to-refresh on and off,
        // and slides the activity's footer navigation in or out.
        loadMoreListener = new LoadMoreListener(2) {
            // These hold values from the previous scroll callback; comparing against them gives
            // the scroll direction.
            private int lastFirstVisibleItem = 0;
            private int lastVisibleItemCount = 0;
            private int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // onLoadMoreHandler returns false once the history has no word for the requested
                // page.
                return onLoadMoreHandler(page);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // listViewのgetChildAt(0).getTopでリスト一番上からの位置を取得する
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only while the first visible row's top is not above
                // the list's top edge. With no children the position counts as 0, so refresh stays
                // enabled.
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }

                // onScroll also fires while idle, for example after the adapter changes. Checking
                // the last state limits footer toggling to real scrolling.
                if (this.lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    showOrHideFooterView(firstVisibleItem, visibleItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Remembered so onScroll can tell user scrolling from layout-driven callbacks.
                this.lastScrollState = scrollState;
            }

            private void showOrHideFooterView(int firstVisibleItem, int visibleItemCount) {
                // Past the first row, firstVisibleItem gives the direction: 3 after 2 means moving
                // down and hides the footer; 2 after 3 means moving up and shows it.
                if (firstVisibleItem > 0) {
                    if (firstVisibleItem > lastFirstVisibleItem) {
                        hideFooterView();
                    } else if (firstVisibleItem < lastFirstVisibleItem) {
                        showFooterView();
                    }
                } else {
                    // At the top, firstVisibleItem stays 0, so the visible row count stands in for
                    // it: more rows visible than before hides the footer, fewer shows it.
                    if (lastVisibleItemCount < visibleItemCount) {
                        hideFooterView();
                    } else if (lastVisibleItemCount > visibleItemCount) {
                        showFooterView();
                    } else {
                        // With equal counts, a first row flush with the top shows the footer and a
                        // last row flush with the bottom hides it. getLastVisiblePosition serves
                        // as a child index here because firstVisibleItem is 0 in this branch.
                        if (listView.getChildAt(0).getTop() == 0) {
                            showFooterView();
                        } else if ((listView.getChildAt(listView.getLastVisiblePosition()).getBottom()) == listView.getHeight()) {
                            hideFooterView();
                        }
                    }
                }

                // Stored after the comparisons, so the next callback compares against this one.
                lastVisibleItemCount = visibleItemCount;
                lastFirstVisibleItem = firstVisibleItem;
            }

            private void hideFooterView() {
                Activity activity = getActivity();
                final View v = activity.findViewById(R.id.part_footer_navigation);
                // Slides the footer down by its own height and fades it out over 200 ms;
                // showFooterView reverses both.
                v.animate().translationY(v.getHeight()).alpha(0).setDuration(200).start();
            }

            private void showFooterView() {
                Activity activity = getActivity();
                final View v = activity.findViewById(R.id.part_footer_navigation);
                v.animate().translationY(0).alpha(1).setDuration(200).start();
            }
        };
        listView.setOnScrollListener(loadMoreListener);
    }

    @Override
    public BlendAdStatus getBlendAdStatus() {
        // The blended-list ad type comes from remote config; the other two arguments are fixed.
        return new BlendAdStatus(0, FirebaseUtils.getRemoteConfigHomeListAdType(), null);
    }

    @Override
    public String getAdGenerationLocationId() {
        return "YOUR_AD_GENERATION_LOCATION_ID";
    }

    @Override
    public int getProfitXAdLayoutId() {
        return R.layout.v2_talk_list_row_ad;
    }

    @Override
    public String getProfitXTagId() {
        return "YOUR_PROFITX_TAG_ID";
    }

    @Override
    public BlendAdAdapter.NendAdParam getNendAdParam() {
        return null;
    }

    @Override
    public String getFiveAdSlotId() {
        return null;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Returns true, blocking the pull gesture, unless the list is at its top. The -1 asks
        // about scrolling upward, and a missing list counts as scrollable.
        return listView == null || listView.canScrollVertically(-1);
    }

    @Override
    public void onSwipeRefresh() {
        // A refresh reruns the ad-placement request, and its result rebuilds the whole view
        // through setupView rather than updating the adapter in place.
        Channel.getInstance().putRequest(new MovieAdFixChannelTask(new Handler()), Channel.Priority.HIGH);
        if (refreshLayout != null) {
            // The spinner stops at once; the rebuild happens only when the queued task completes.
            refreshLayout.setRefreshing(false);
            // Runs only when the refresh wrapper exists, which is after setupView has run at least
            // once.
            loadMoreListener.resetLoadMore();
        }
    }

    /**
     * リストの内容を更新するランナー
     */
    public class UpdateListRunner implements Runnable {
        /**
         * setupView passes in the adapter and history words. run must come after listHeader is
         * inflated, since it adds views into the header's slots.
         */
        private HomeListAdapter adapter;
        private List<String> histories;

        public UpdateListRunner(HomeListAdapter adapter, List<String> histories) {
            this.adapter = adapter;
            this.histories = histories;
        }

        public void run() {
            // アダプタ内のデータをクリア
            adapter.clear();
            // When the fixed Five ad above the list was not chosen, the Five ad goes into the
            // header instead and scrolls with the list.
            if (!movieAdFixFlag) {
                RelativeLayout movieAdInHeader = (RelativeLayout) listHeader.findViewById(R.id.home_movie_ad_in_header);
                HomeFiveAdView homeFiveAdView =
                        new HomeFiveAdView(getPrcmContext(),
                                getPrcmContext().getString(R.string.five_ad_slot_id_home));
                homeFiveAdView.initialize();
                movieAdInHeader.addView(homeFiveAdView);
            }

            // Both carousels go through child fragment transactions into frames of the freshly
            // inflated header.
            addCarouselFragment(R.id.home_carrousel);

            addCarouselFragment(R.id.home_carrousel_bottom);

            // add topic view
            RelativeLayout topicInHeader = (RelativeLayout) listHeader.findViewById(R.id.tab_home_topic_in_header);
            TabHomeTopicView topicView = new TabHomeTopicView(getPrcmContext());
            topicView.setClickable(true);
            topicInHeader.addView(topicView);
            // Added before the history words, so this entry comes ahead of them in
            // viewTypeStructure.
            adapter.viewTypeStructure.add(1); // Button
            // 連想検索ワードを入れる
            adapter.viewTypeStructure.addSearches(histories);

            Log.d("UpdateListRunner");
            // Notifies only the inner adapter; the two ad-blending adapters from setupView sit
            // between it and the list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 各種ViewをListViewに追加
     */
    private void setupView() {
        // Task callbacks can arrive after detaching. Without an activity, the header cannot be
        // inflated and the search view cannot be created.
        if (getActivity() == null) return;

        // 親Layoutから全ViewをremoveAllViewsで削除
        mainLayout.removeAllViews();

        // MainのListViewのヘッダーはMainLayout変更毎にリセットする
        listView.removeHeaderView(listHeader);

        // add search field & title
        float density = PrcmDisplay.getRelativeDensity(getPrcmContext());

        // SearchInputView takes the main activity, so this cast throws under any other activity.
        View v = new SearchInputView(getPrcmContext(), (PrcmActivityMainV2) getActivity());
        v.setId(R.id.titlebar_search_text);
        LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sizes scale with relative density. At density 2 the field is 64 px tall, with 30 px side
        // margins and 16 px top and bottom margins.
        vp.height = (int) (density * 32);
        int smargin = (int) (density * 15);
        int tmargin = (int) (density * 8);
        vp.setMargins(smargin, tmargin, smargin, tmargin);

        mainLayout.addView(v, vp);

        // FiveAd
        final boolean fiveAdShown = movieAdFixFlag && fiveAdLoadable();
        // The fixed ad needs both the server flag and the elapsed wait. If the flag is true but
        // the wait has not passed, neither placement adds a Five ad.
        if (fiveAdShown) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.titlebar_search_text);
            HomeFiveAdView homeFiveAdView = new HomeFiveAdView(getPrcmContext(), getPrcmContext().getString(R.string.five_ad_slot_id_home));
            homeFiveAdView.initialize();
            // This id lets the list below anchor to the ad.
            homeFiveAdView.setId(R.id.home_movie_ad);
            mainLayout.addView(homeFiveAdView, layoutParams);
        }

        // check current history list
        currentList = SearchHistoryUtil.getHistoryWords(getPrcmContext());
        // A null history becomes an empty list, so needAddKeyword still has something to compare
        // against.
        if (currentList == null) {
            currentList = new ArrayList<String>();
        }

        RelativeLayout.LayoutParams listViewLayoutParam;
        listViewLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // setup list.
        if (fiveAdShown) {
            // 5 spot exists
            listViewLayoutParam.addRule(RelativeLayout.BELOW, R.id.home_movie_ad);
        } else {
            // 5 spot doesn't exist
            listViewLayoutParam.addRule(RelativeLayout.BELOW, R.id.titlebar_search_text);
        }

        // SwipeRefreshLayoutでラップする
        if (refreshLayout == null) {
            // Created once and kept across rebuilds; each later setupView re-adds the same wrapper
            // to the cleared mainLayout.
            refreshLayout = CustomSwipeRefreshLayout.createWrappedView(getPrcmContext(), this, listView);

            // 引っ張って更新を最初は無効にしておく
            refreshLayout.setEnabled(false);
        }
        mainLayout.addView(refreshLayout, listViewLayoutParam);

        // Adapter
        adapter = new HomeListAdapter(this);
        BlendAdAdapter.BlendAdOptions opt = new BlendAdAdapter.BlendAdOptions();
        // Inner ad layer: ratio 6, repeating, start 9 with the fixed ad or 10 without it, so the
        // offsets differ by one between the two layouts.
        opt.ratio = 6;
        opt.repeat = true;
        if (movieAdFixFlag) {
            opt.start = 9;
        } else {
            opt.start = 10;
        }
        BlendAdAdapter blendAdapter = new BlendAdAdapter(this, adapter, opt);

        // The outer layer wraps the inner one without repeating, starting at 0, with ratio 9 or 10
        // chosen by the same flag.
        BlendAdAdapter.BlendAdOptions outerOptions = new BlendAdAdapter.BlendAdOptions();
        if (movieAdFixFlag) {
            outerOptions.ratio = 9;
        } else {
            outerOptions.ratio = 10;
        }

        outerOptions.repeat = false;
        outerOptions.start = 0;
        BlendAdAdapter outerAdapter = new BlendAdAdapter(this, blendAdapter, outerOptions);

        adapter.notifyDataSetChanged();

        // header
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with the list as parent for layout params but not attached. It must exist
        // before UpdateListRunner and addCarouselFragment look up their slots.
        listHeader = (LinearLayout) inflater.inflate(R.layout.tab_home_header, listView, false);
        // The header is added before setAdapter and marked not selectable.
        listView.addHeaderView(listHeader, null, false);

        listView.setAdapter(outerAdapter);

        Activity a = getActivity();
        // Runs at once if already on the UI thread, otherwise posts to it. The history passed here
        // may be null, unlike currentList.
        a.runOnUiThread(new UpdateListRunner(adapter, SearchHistoryUtil.getHistoryWords(getPrcmContext())));
    }

    private void addCarouselFragment(int type) {
        float height = 0;
        PrcmContextWrapper context = getPrcmContext();
        Fragment fragment;

        // The header carousel keeps a 424:1024 ratio to screen width plus 13 scaled-density units.
        // At width 1080 and scaled density 3 that is 447.19 + 39, truncated to 486 px.
        if (type == R.id.home_carrousel) {
            // Header carousel.
            height = 424.0f * (float) (PrcmDisplay.getWidth(context)) / 1024
                    + 13.0f * PrcmDisplay.getScaledDensity(context);

            Bundle arg = new Bundle();
            // Passes 3000 under startSlideShow to the carousel fragment.
            arg.putInt("startSlideShow", 3000);

            fragment = new CarouselFragment();
            fragment.setArguments(arg);
        } else {
            // Bottom carousel.
            height = 80 * PrcmDisplay.getRelativeDensity(context);
            // The bottom carousel is 80 relative-density units tall, for example 160 px at density
            // 2.
            fragment = new CarouselBottomFragment();
        }

        // type is both the frame id inside listHeader and the container id for replace. The casts
        // need that frame to be a FrameLayout inside a LinearLayout.
        FrameLayout frame = (FrameLayout) listHeader.findViewById(type);
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
        frameParams.height = (int) height;
        frame.setLayoutParams(frameParams);

        // トランザクション開始
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Fragmentの変更（差し替え）
        transaction.replace(type, fragment);
        // コミット（確定）
        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CarouselBottomGoneHomePicTab event) {
        // Hides the bottom carousel slot; the frame stays in the header but takes no space.
        listHeader.findViewById(R.id.home_carrousel_bottom).setVisibility(LinearLayout.GONE);
    }

    private boolean onLoadMoreHandler(int page) {
        // 履歴からワードを取得
        ArrayList<String> keywords = SearchHistoryUtil.getHistoryWords(getPrcmContext());

        // 初回は先頭から取得するため
        if (!firstOnLoadMoreHandler) {
            // The first call uses page minus one, clamped to zero: page 1 becomes index 0, and
            // page 0 becomes -1, then 0. Later calls use page directly.
            firstOnLoadMoreHandler = true;
            page--;
        }

        // 0以下にはならないように
        if (page < 0) page = 0;

        // リストが存在する
        if (keywords != null && keywords.size() > page) {
            // Only the word at index page is sent. The history size must exceed page, so with 3
            // words, pages 0 to 2 succeed and page 3 returns false.
            String[] searchKeyword = new String[1];
            searchKeyword[0] = keywords.get(page);
            // Related keywords are fetched only while the history holds fewer than 10 words. The
            // runner is stored in a field, and each queued task keeps the runner stored when it was created.
            if (keywords.size() < 10) {
                getRelativeKeywordsResultRequestRunner =
                        new GetRelativeKeywordsResultRequestRunner(searchKeyword);

                // 連想検索結果取得（履歴が10件未満の場合のみ）
                Channel.getApiRequestChannel().putRequest(new GetRelatedKeywordTask(),
                        Channel.Priority.LOW);
            }

            // Returns true even when no request was queued because the history already holds 10 or
            // more words.
            return true;
        } else {
            Log.e("End of list");
            return false;
        }
    }

    public class GetRelatedKeywordTask extends ApiChannelTask<GetRelativeKeywordsResult> {
        private final GetRelativeKeywordsResultRequestRunner runner = getRelativeKeywordsResultRequestRunner;

        private GetRelatedKeywordTask() {
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Failures are only logged; that page simply gets no related words.
            Log.printStackTrace(e);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
        }

        @Override
        public GetRelativeKeywordsResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The runner's run is called directly on the thread executing doTask. The task returns
            // null, so onFinish always receives null.
            if (runner != null) {
                runner.run();
            }
            return null;
        }

        @Override
        public void onFinish(GetRelativeKeywordsResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // 無処理。
        }

        @Override
        public String getKey() {
            // Every instance of this task uses the same fixed key.
            return "GetRelatedKeywordTask";
        }
    }

    /**
     * 連想検索を取得するランナー
     */
    public class GetRelativeKeywordsResultRequestRunner extends RequestRunner<GetRelativeKeywordsResult> {

        public GetRelativeKeywordsResultRequestRunner(String[] args) {
            // args carries a single history word; onRequestStart reads only args[0].
            super(getApiAccessKey(), args);
        }

        @Override
        public GetRelativeKeywordsResult onRequestStart(ApiAccessKey accessKey, String[] args) throws Exception {
            return RelativeApi.getRelativeKeywords(getApiAccessKey(), args[0]);
        }

        @Override
        public void onComplete(final GetRelativeKeywordsResult result) {
            // Null or empty results are ignored, and so are results that arrive before any adapter
            // exists. Adapter and currentList changes are moved to the UI thread.
            if (result != null && result.keywords.size() > 0 && adapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.viewTypeStructure.addSearches(preProcessKeywordList(result.keywords));
                        // The notify is posted again, so it runs in a later UI-thread message,
                        // after addSearches.
                        listView.post(new Runnable() {
                            public void run() {
                                Log.d("GetRelativeKeywordsResultRequestRunner");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * リストに入れるため連想検索結果のリスト内容を前処理する
     *
     * @param keywords 連想検索結果
     * @return 前処理したリスト
     */
    private Collection<String> preProcessKeywordList(List<RelativeApi.GetRelativeKeywordsResult.Keyword> keywords) {
        // With currentList [a, b] and results [b, c, c], only c is returned, once, and c is
        // appended to currentList.
        ArrayList<String> addKeywords = new ArrayList<String>();
        // 空なら即終了
        if (keywords == null || keywords.size() == 0) {
            return addKeywords;
        }

        // 既存のリストと比較して存在しなければリストに追加
        for (RelativeApi.GetRelativeKeywordsResult.Keyword keyword : keywords) {
            if (needAddKeyword(keyword)) {
                addKeywords.add(keyword.getKeyword());
                // Appending here makes a word repeated within one result, or in a later result,
                // count as already present.
                currentList.add(keyword.getKeyword());
                Log.e("Add: " + keyword.getKeyword());
            }
        }

        return addKeywords;
    }

    /**
     * 引数で渡された新出のワードが必要か判断する
     *
     * @param keyword 既存と比較する新出のワード
     * @return falseは存在する（必要なし）
     */
    private boolean needAddKeyword(RelativeApi.GetRelativeKeywordsResult.Keyword keyword) {
        // 即終了
        if (currentList == null || keyword == null || !StringUtils.isNotEmpty(keyword.getKeyword())) {
            // Null or empty words are rejected as well, so blank related keywords never reach the
            // adapter.
            return false;
        }

        // 新出のワードとすでにリストに存在するワードを比較する
        for (String h : currentList) {
            // ワードが存在する
            if (h != null && h.equals(keyword.getKeyword())) {
                return false;
            }
        }

        // 存在しない
        return true;
    }

    /**
     * The remote config value is in seconds: 3600 becomes 3,600,000 ms, and a first launch
     * 7,200,000 ms ago makes the ad loadable. An elapsed time equal to the wait counts as not
     * loadable.
     */
    private Boolean fiveAdLoadable() {
        // remote configでFiveAd表示までの秒数を取得
        long waitTime = FirebaseUtils.getRemoteConfigHomeFiveAdsWaitTime() * 1000L;
        // 初回起動時の時間を取得
        long firstStartedTime = Preferences.getFirstAppStartedTimestamp(getPrcmContext());
        // 現在の時間
        long current_time = System.currentTimeMillis();
        // remote configの秒数を過ぎている場合はtrueを返す
        return (current_time - firstStartedTime) > waitTime;
    }

    /**
     * Asks the server whether the Five ad should be fixed above the list. Success and failure both
     * end in setupView, so the view is built even when the request fails.
     */
    public final class MovieAdFixChannelTask extends ApiChannelTask<Boolean> {
        public MovieAdFixChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // An authorization failure is handled like any other failure: the flag becomes false
            // and the view is rebuilt.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            movieAdFixFlag = false;
            setupView();
        }

        @Override
        public Boolean doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiAccessKey accessKey = getApiAccessKey();
            return AdApi.homeMovieAdFix(accessKey);
        }

        @Override
        public void onFinish(Boolean result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // The flag must be set before setupView, which reads it for both the ad placement and
            // the ad offsets.
            movieAdFixFlag = result;
            setupView();
        }

        @Override
        public String getKey() {
            return "TabHomePicFragment.MovieAdFixChannelTask";
        }
    }
}
