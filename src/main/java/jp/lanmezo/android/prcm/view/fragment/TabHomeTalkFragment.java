/*
 * Builds the Talk home tab: a single-column StaggeredGridView inside a CustomSwipeRefreshLayout.
 * It first shows a search box and a spinner, then a search box, recommended-talk blocks, one block
 * per talk category, a create-talk panel and a bottom spacer. Loading runs in two stages:
 * ChannelTaskTalkCategoryList fetches the category list, then reloadContents starts a DataLoader
 * that queues one recommendation request plus one request per category and waits on a
 * CountDownLatch until each has finished or failed. ContentAdapter maps adapter positions onto
 * those sections in order, the category list survives in saved state so a recreated fragment skips
 * stage one, and a swipe refresh restarts from stage one.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextDensityWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkRecommendDetailList;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.CustomSwipeRefreshLayout;
import jp.lanmezo.android.prcm.view.HorizonalWrapLayout;
import jp.lanmezo.android.prcm.view.PrcmMultilineEllipsizeTextView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.StaggeredGridView;
import jp.lanmezo.android.prcm.view.TalkHomeCategoryTagsLayout;
import jp.lanmezo.android.prcm.view.TalkHomeCategoryTalkListGridView;
import jp.lanmezo.android.prcm.view.TalkListGridView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * Tab Home Talkフラグメントです
 */
public class TabHomeTalkFragment extends PrcmFragment implements CustomSwipeRefreshLayout.CustomRefreshListener {

    /**
     * トークカテゴリ一覧
     */
    @Nullable
    private ArrayList<TalkCategoryResult> talkCategoryList;

    /**
     * Bundle key for the category list, written in onSaveInstanceState and read back in
     * onCreateView to decide whether the category list must be fetched again.
     */
    private static final String SAVE_KEY_TALK_CATEGORY_LIST = "talk_category_list";

    /**
     * Holds LoadingContentAdapter until the first DataLoader finishes, after which
     * initializeContentView installs a ContentAdapter and reuses it on later reloads.
     */
    private StaggeredGridView contentView;
    /**
     * Assigned only at the end of onCreateView, after a load has already been started; the finish
     * and error callbacks call setRefreshing(false) on it.
     */
    private CustomSwipeRefreshLayout refreshLayout;


    /**
     * A null list means the categories have not been loaded yet; reloadContents must not run until
     * it is set.
     */
    public TabHomeTalkFragment() {
        this.talkCategoryList = null;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Top";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One column, so each section (search box, recommendation block, category block, create
        // panel) spans the full width.
        this.contentView = new StaggeredGridView(getContext());
        contentView.setColumnCount(1);

        // ローディング
        initializeLoadingView();

        // 保存済みのカテゴリ一覧があれば再取得しない
        if (savedInstanceState != null) {
            // On recreation the saved list lets the fragment go straight to stage two
            // (per-category loading); if nothing was saved, for example because the state was
            // saved before the first category fetch finished, the categories are fetched again.
            talkCategoryList = savedInstanceState.getParcelableArrayList(SAVE_KEY_TALK_CATEGORY_LIST);
            if (talkCategoryList != null) {
                reloadContents();
            } else {
                reloadTaskTalkCategoryList();
            }
        } else {
            reloadTaskTalkCategoryList();
        }

        // The fragment itself is the refresh listener, so a pull calls onSwipeRefresh and the
        // scroll check below.
        this.refreshLayout = CustomSwipeRefreshLayout.createWrappedView(getContext(), this, contentView);
        return refreshLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This can store null while the category list is still loading; onCreateView handles that
        // case by fetching again.
        outState.putParcelableArrayList(SAVE_KEY_TALK_CATEGORY_LIST, talkCategoryList);
    }

    private void initializeLoadingView() {
        // ローディング表示用の設定
        AnalyticsUtils.EventTrackData analyticsEventTrackData = new AnalyticsUtils.EventTrackData(this);
        // Two rows are shown while loading: the search box and a spinner.
        contentView.setAdapter(new LoadingContentAdapter(analyticsEventTrackData));
    }

    /**
     * レイアウトを構成します
     *
     * @param dataLoader 表示データ
     *                   ※出現するもののみを並べる
     */
    private void initializeContentView(DataLoader dataLoader) {
        // Each rebuild creates a fresh EventTrackData from this fragment for the new or reused
        // adapter.
        AnalyticsUtils.EventTrackData analyticsEventTrackData = new AnalyticsUtils.EventTrackData(this);

        // Clears the child views built from the previous adapter data before the adapter is
        // swapped or refreshed.
        contentView.removeAllViews();

        // 再利用可能の場合は再利用する
        final BaseAdapter contentAdapter = contentView.getAdapter();
        // After a swipe refresh the grid already has a ContentAdapter, so only its DataLoader is
        // replaced and notifyDataSetChanged redraws; on the first load the LoadingContentAdapter
        // fails the instanceof test and is replaced. A null adapter also fails instanceof, so the
        // null check adds nothing.
        if (contentAdapter != null && contentAdapter instanceof ContentAdapter) {
            ContentAdapter adapter = (ContentAdapter) contentView.getAdapter();
            adapter.setDataLoader(dataLoader);
            adapter.notifyDataSetChanged();
        } else {
            contentView.setAdapter(new ContentAdapter(getContext(), dataLoader, analyticsEventTrackData));
        }
    }

    /**
     * Gathers everything the content list needs for one reload: the recommended talks and up to
     * three talks per category, fetched in parallel through the API channel. loadAll queues the
     * requests and an AsyncTask waits on the latch; the listener then receives this loader on the
     * given Handler. A new instance is created for each reload.
     */
    private static class DataLoader {

        public interface Listener {
            void onFinish(DataLoader loader);
        }

        /**
         * Called once per loadAll, through the handler, after every queued request has finished or
         * failed.
         */
        Listener listener;

        private final PrcmContextWrapper prcmContextWrapper;
        /**
         * Volatile because loadAll assigns it on the calling thread, while request callbacks count
         * it down and AsyncTaskLatchAwait awaits it on other threads.
         */
        private volatile CountDownLatch latch;
        /**
         * Stays null when the recommendation request fails; ContentAdapter then shows no
         * recommendation rows.
         */
        private List<TalkRecommendDetailList> recommendTalkList = null;
        private ArrayList<TalkCategoryResult> talkCategoryList = null;
        /**
         * Category id to its talk list; only categories whose request succeeded get an entry.
         * Writes are made while holding the DataLoader monitor.
         */
        private Map<Integer, TalkList> categoryTalkList = new HashMap<>();

        final Context context;
        final Handler handler;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * The category list must be non-null; it decides how many category requests loadAll
         * queues.
         */
        public DataLoader(@NonNull Context context, @NonNull Handler handler,
                          @NonNull ArrayList<TalkCategoryResult> talkCategoryList) {
            this.context = context;
            this.handler = handler;
            this.talkCategoryList = talkCategoryList;
            this.prcmContextWrapper = new PrcmContextWrapper(context);
        }

        public List<TalkRecommendDetailList> getRecommendTalkList() {
            return recommendTalkList;
        }

        public ArrayList<TalkCategoryResult> getTalkCategoryList() {
            return talkCategoryList;
        }

        public Map<Integer, TalkList> getCategoryTalkList() {
            return categoryTalkList;
        }

        void loadAll() {
            // One count per category plus one for the recommendation request. With 3 categories
            // the latch starts at 4 and opens after four onFinish or onError calls.
            latch = new CountDownLatch((talkCategoryList != null ? talkCategoryList.size() : 0) + 1);
            {
                // The user's search-history words become the keywords of the recommendation
                // request.
                final ArrayList<String> historyWords = SearchHistoryUtil.getHistoryWords(context, 5);
                Channel.getApiRequestChannel().putRequest(prepareRequestRecommend(historyWords.toArray(new String[historyWords.size()])), Channel.Priority.HIGH);
            }

            // All category tasks are built first and then queued at HIGH priority, the same
            // priority as the recommendation request.
            final ArrayList<ChannelTask<TalkList>> tasks = new ArrayList<>();
            if (talkCategoryList != null) {
                for (TalkCategoryResult talkCategoryResult : talkCategoryList) {
                    tasks.add(prepareRequestCategory(talkCategoryResult.getId()));
                }
            }
            for (ChannelTask<TalkList> task : tasks) {
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
            }

            // The wait runs on the AsyncTask background thread, so the caller's thread is not
            // blocked while the requests run.
            new AsyncTaskLatchAwait().execute();
        }

        private ChannelTask<List<TalkRecommendDetailList>> prepareRequestRecommend(String[] historyNames) {
            return new ChannelTaskTalkListRecommend(historyNames);
        }

        private ChannelTask<TalkList> prepareRequestCategory(int categoryId) {
            return new ChannelTaskCategoryTalkList(categoryId);
        }

        private class ChannelTaskTalkListRecommend extends ChannelTask<List<TalkRecommendDetailList>> {

            private final String[] keywords;

            public ChannelTaskTalkListRecommend(String[] keywords) {
                this.keywords = keywords;
            }

            @Override
            public String getKey() {
                return "TabHomeTalkFragment.TalkList.recommend";
            }

            @Override
            public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
                // Clears any earlier recommendation result under the loader's monitor before the
                // request runs.
                synchronized (DataLoader.this) {
                    recommendTalkList = null;
                }
                return super.beforeExecute();
            }

            @Override
            public List<TalkRecommendDetailList> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                return TalkApi.recommendList(prcmContextWrapper.getApiAccessKey(), keywords, null);
            }

            @Override
            public void onFinish(List<TalkRecommendDetailList> data) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(data);
                // The result is stored before the count-down, so it is already set when the latch
                // reaches zero and the listener reads it.
                recommendTalkList = data;
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A failure still counts down; otherwise the latch would never open.
                // recommendTalkList then stays null.
                latch.countDown();
            }
        }

        private class ChannelTaskCategoryTalkList extends ChannelTask<TalkList> {

            private final int categoryId;

            public ChannelTaskCategoryTalkList(int categoryId) {
                this.categoryId = categoryId;
            }

            @Override
            public String getKey() {
                return "TabHomeTalkFragment.TalkList.category";
            }

            @Override
            public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
                synchronized (DataLoader.this) {
                    // Removes any stored list for this category before fetching. The break stops
                    // iterating the key set right after the removal, which avoids a
                    // ConcurrentModificationException from the HashMap iterator.
                    for (Integer key : categoryTalkList.keySet()) {
                        if (categoryId == (int) key) {
                            categoryTalkList.remove(key);
                            break;
                        }
                    }
                }
                return super.beforeExecute();
            }

            @Override
            public TalkList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                // Limits the response fields: defaultEmpty, then the fields TalkList requires,
                // then four extra talk fields (image, scores, updated and last-commented times)
                // that the thumbnails use.
                ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
                limiter.defaultEmpty();
                TalkList.addRequiredApiFieldParameters(limiter);
                limiter.get("talks").addAll("image_url");
                limiter.get("talks").addAll("scores");
                limiter.get("talks").addAll("updated_at");
                limiter.get("talks").addAll("last_commented_at");

                // Fetches the talks of one category with the access key of the loader's context
                // and the fixed arguments shown.
                return TalkApi.searchCategoryTalks(prcmContextWrapper.getApiAccessKey(), categoryId, 0, 0, 1, 3, limiter);
            }

            @Override
            public void onFinish(TalkList data) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(data);
                synchronized (DataLoader.this) {
                    // Stored under the monitor and before the count-down, so the map is complete
                    // for every successful category once the latch opens.
                    categoryTalkList.put(categoryId, data);
                }
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A failed category counts down but leaves no map entry; ContentAdapter then
                // renders that category as an empty placeholder view.
                latch.countDown();
            }
        }

        /**
         * Bridges the blocking latch wait to the listener callback: doInBackground waits, and
         * onPostExecute, which AsyncTask runs on the main thread, posts the notification to the
         * loader's handler.
         */
        private class AsyncTaskLatchAwait extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Returns once every request has counted down. If the wait is interrupted,
                    // execution still continues to onPostExecute, and the listener gets whatever
                    // data has arrived by then.
                    latch.await();
                } catch (InterruptedException e) {
                    // 中断は無視
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The listener is read when the Runnable runs, and nothing is delivered if none
                // was set.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish(DataLoader.this);
                        }
                    }
                });
            }
        }
    }

    private class DataLoadFinishListener implements DataLoader.Listener {

        @Override
        public void onFinish(DataLoader loader) {
            // Stops the pull-to-refresh spinner and then builds or updates the list from the
            // finished loader.
            refreshLayout.setRefreshing(false);
            initializeContentView(loader);
        }
    }

    /**
     * コンテンツを作成・更新
     */
    private void reloadContents() {
        // Precondition: the category list must already be loaded or restored; calling this earlier
        // fails immediately with a NullPointerException.
        if (talkCategoryList == null) {
            throw new NullPointerException();
        }

        // new Handler() binds to the calling thread's Looper, and the loader's finish callback
        // runs on that thread.
        final DataLoader dataLoader = new DataLoader(getContext(), new Handler(), talkCategoryList);
        dataLoader.setListener(new DataLoadFinishListener());
        dataLoader.loadAll();
    }

    /**
     * Stage one of loading: fetches the category list through the API channel. On success it
     * starts stage two, and on any failure it stops the spinner and shows an error dialog.
     */
    private class ChannelTaskTalkCategoryList extends ApiChannelTask<ArrayList<TalkCategoryResult>> {

        public ChannelTaskTalkCategoryList(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return "TabHomeTalkFragment.ChannelTaskTalkCategoryList";
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public ArrayList<TalkCategoryResult> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Uses the fragment's API access key.
            return TalkApi.talkCategoryList(TabHomeTalkFragment.this.getApiAccessKey(), null);
        }

        @Override
        public void onFinish(@NonNull ArrayList<TalkCategoryResult> result) throws Channel.RetryTaskDelayedSignal {
            // Stores the categories first, because reloadContents requires a non-null list, and
            // then starts the per-category loading.
            talkCategoryList = result;
            reloadContents();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // An authorization failure gets the same spinner reset and error dialog as any other
            // exception.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            refreshLayout.setRefreshing(false);
            TabHomeTalkFragment.this.showErrorAlertDialog(e);
        }
    }

    private void reloadTaskTalkCategoryList() {
        // Each call queues a new task with a Handler bound to the calling thread.
        Channel.getApiRequestChannel().putRequest(new ChannelTaskTalkCategoryList(new Handler()), Channel.Priority.HIGH);
    }

    @Override
    public void onSwipeRefresh() {
        // A pull refetches the category list before the talks, so category changes also show up
        // after a refresh.
        reloadTaskTalkCategoryList();
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Reports that the grid can still scroll up whenever its vertical scroll offset is above
        // zero.
        return contentView.getScrollY() > 0;
    }

    /**
     * Placeholder adapter for the first load: row 0 is the search box and row 1 is a spinner.
     * ContentAdapter extends it to reuse the search-box row and the tracking data.
     */
    private static class LoadingContentAdapter extends BaseAdapter {

        protected final AnalyticsUtils.EventTrackData analyticsEventTrackData;

        public LoadingContentAdapter(AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            this.analyticsEventTrackData = analyticsEventTrackData;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return getTalkSearchEditTextView(convertView, parent);
            }
            return getLoadingProgressView(convertView, parent);
        }

        @NonNull
        private View getLoadingProgressView(View convertView, ViewGroup parent) {
            // Sizes are scaled by the relative density; at a density of 2 the spinner is 40 by 40
            // px with 30 px side padding and 20 px top padding.
            float dip = PrcmDisplay.getRelativeDensity(parent.getContext());
            ProgressBar view = new ProgressBar(parent.getContext());
            FrameLayout.LayoutParams childLp = new FrameLayout.LayoutParams((int) (20 * dip), (int) (20 * dip));
            childLp.gravity = Gravity.CENTER_HORIZONTAL;
            FrameLayout parentLayout = new FrameLayout(parent.getContext());
            parentLayout.setPadding((int) (15 * dip), (int) (10 * dip), (int) (15 * dip), 0);
            parentLayout.addView(view, childLp);
            return parentLayout;
        }

        /**
         * @return 編集テキスト(親はレイアウト)
         */
        protected View getTalkSearchEditTextView(View convertView, ViewGroup parent) {
            // A recycled row whose first child is already a TalkSearchEditTextView is returned as
            // is, so the existing EditText and any text typed into it are kept.
            if (convertView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) convertView;
                if (group.getChildCount() > 0 && group.getChildAt(0) instanceof TalkSearchEditTextView) {
                    return convertView;
                }
            }

            float dip = PrcmDisplay.getRelativeDensity(parent.getContext());
            TalkSearchEditTextView view = new TalkSearchEditTextView(parent.getContext(), analyticsEventTrackData);
            FrameLayout parentLayout = new FrameLayout(parent.getContext());
            parentLayout.setPadding((int) (15 * dip), (int) (10 * dip), (int) (15 * dip), 0);
            parentLayout.addView(view);
            return parentLayout;
        }
    }

    /**
     * Maps positions onto the loaded sections in this order: search box, recommendation blocks,
     * category blocks, create panel, bottom spacer. It is an inner class so the spacer row can use
     * the fragment's getContext().
     */
    private class ContentAdapter extends LoadingContentAdapter {

        private final Context context;
        private DataLoader dataLoader;

        public ContentAdapter(Context context, DataLoader dataLoader, AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            super(analyticsEventTrackData);
            this.context = context;
            this.dataLoader = dataLoader;
        }

        public void setDataLoader(DataLoader dataLoader) {
            this.dataLoader = dataLoader;
        }

        @Override
        public int getCount() {
            // Example: 2 recommendation blocks, 3 categories and at least one category fetched
            // gives 1 + 2 + 3 + 1 + 1 = 8 rows, at positions 0 (search), 1–2 (recommend), 3–5
            // (categories), 6 (create) and 7 (spacer).
            int viewCount = 1; // 検索入力ビュー
            if (dataLoader.getRecommendTalkList() != null) {
                viewCount += dataLoader.getRecommendTalkList().size();
            }
            if (dataLoader.getTalkCategoryList() != null) {
                // Category rows are counted only when at least one category request succeeded;
                // each counted category gets a row even if its own request failed.
                if (dataLoader.getCategoryTalkList() != null && dataLoader.getCategoryTalkList().size() > 0) {
                    viewCount += dataLoader.getTalkCategoryList().size();
                }
            }
            viewCount += 1; // トーク作成ビュー
            viewCount += 1; // 最後余白用
            return viewCount;
        }

        @Override
        public Object getItem(int position) {

            // Position 0 is the search box, which has no data item.
            if (position == 0) {
                return null;
            }
            int index = position - 1;

            if (dataLoader.getRecommendTalkList() != null) {
                if (index < dataLoader.getRecommendTalkList().size()) {
                    return dataLoader.getRecommendTalkList().get(index);
                }
                // Shifts the index past the recommendation rows, so 0 now points at the first
                // category.
                index -= dataLoader.getRecommendTalkList().size();
            }

            if (dataLoader.getTalkCategoryList() != null) {
                if (index < dataLoader.getTalkCategoryList().size()) {
                    if (dataLoader.getCategoryTalkList() != null && dataLoader.getCategoryTalkList().size() > 0) {
                        TalkCategoryResult category = dataLoader.getTalkCategoryList().get(index);
                        TalkList categoryTalkList = dataLoader.getCategoryTalkList().get(category.getId());
                        // A category is returned only when its fetched list holds at least one
                        // talk; otherwise this falls through to null.
                        if (categoryTalkList != null && categoryTalkList.getTalks().size() > 0) {
                            return category;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row 0 goes through the inherited method, so the search box keeps its recycled view
            // and text across refreshes.
            if (position == 0) {
                return getTalkSearchEditTextView(convertView, parent);
            }
            int index = position - 1;

            if (dataLoader.getRecommendTalkList() != null) {
                if (index < dataLoader.getRecommendTalkList().size()) {
                    // A new view is built on every call; convertView is not reused for
                    // recommendation rows.
                    return new RecommendTalkView(context, dataLoader.getRecommendTalkList().get(index), analyticsEventTrackData);
                }
                index -= dataLoader.getRecommendTalkList().size();
            }

            if (index < 0) {
                return null;
            }

            if (dataLoader.getTalkCategoryList() != null) {
                if (index < dataLoader.getTalkCategoryList().size()) {
                    if (dataLoader.getCategoryTalkList() != null && dataLoader.getCategoryTalkList().size() > 0) {
                        TalkCategoryResult category = dataLoader.getTalkCategoryList().get(index);
                        TalkList categoryTalkList = dataLoader.getCategoryTalkList().get(category.getId());
                        if (categoryTalkList != null && categoryTalkList.getTalks().size() > 0) {
                            return new CategoryTalkGridView(context, category, categoryTalkList.getTalks(), analyticsEventTrackData);
                        }
                        // A category whose request failed, or which returned no talks, still takes
                        // its row, but as a blank View built with StaggeredGridView layout params
                        // of 0 instead of a talk grid.
                        View emptyView = new View(context);
                        emptyView.setLayoutParams(new StaggeredGridView.LayoutParams(0));
                        return emptyView;
                    }
                }
                // Shifts the index past the category rows, so 0 now means the create panel and 1
                // the spacer.
                index -= dataLoader.getTalkCategoryList().size();
            }

            if (index < 0) {
                return null;
            }

            // Following the example above, position 6 gives index 6 - 1 - 2 - 3 = 0, the
            // create-talk panel.
            if (index == 0) {
                return new TalkCreateView(context);
            }
            if (index == 1) {
                // 最後余白用
                float dip = PrcmDisplay.getRelativeDensity(getContext());
                View view = new View(getContext());
                // Blank spacer row after the create panel, built with 45 dip (90 px at a density
                // of 2).
                StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams((int) (45 * dip));
                view.setLayoutParams(lp);
                return view;
            }
            return null;
        }
    }

    /**
     * Panel with a prompt line and a create-talk button. The button sends a logged-out user to the
     * registration tutorial and a logged-in user to talk creation.
     */
    public class TalkCreateView extends FrameLayout {
        public TalkCreateView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            // The background is built first because the text and the button are added into the
            // RelativeLayout it returns.
            RelativeLayout bgLayout = initializeBackground(this);
            initializeText(bgLayout);
            initializeButton(bgLayout);
        }

        private RelativeLayout initializeBackground(FrameLayout parent) {
            float dip = PrcmDisplay.getRelativeDensity(getContext());
            RelativeLayout view = new RelativeLayout(getContext());
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
            view.setPadding(0, (int) (14 * dip), 0, (int) (14 * dip));

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = (int) (8 * dip);
            lp.topMargin = (int) (16 * dip);
            lp.rightMargin = (int) (8 * dip);
            lp.bottomMargin = 0;

            parent.addView(view, lp);
            return view;
        }

        private void initializeText(RelativeLayout layout) {

            float dip = PrcmDisplay.getRelativeDensity(getContext());
            TextView textView = new TextView(getContext());
            // The id lets initializeButton place the button BELOW this text in the same
            // RelativeLayout.
            textView.setId(R.id.editTextTitle);
            textView.setText("気になるトークが見つからなかったときは");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_font_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = (int) (10 * dip);
            layout.addView(textView, lp);
        }

        private void initializeButton(RelativeLayout layout) {
            TextView btnTextView = new TextView(getContext());
            btnTextView.setText("新しいトークを作成する");
            btnTextView.setBackgroundResource(R.drawable.talktop_search_text_button);
            btnTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btnTextView.setClickable(true);
            btnTextView.setOnClickListener(new TalkCreateBtnOnClickListener());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Places the button centred under the text view that carries R.id.editTextTitle.
            lp.addRule(RelativeLayout.BELOW, R.id.editTextTitle);
            layout.addView(btnTextView, lp);
        }

        private class TalkCreateBtnOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The login state comes from the fragment's context, and each branch uses its own
                // transition animation.
                if(!TabHomeTalkFragment.this.getContext().isLoggedIn()) {
                    getContext().startActivity(getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("トークを作成してみよう！", "チュートリアル - トークトップ"));
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fixed);
                } else {
                    getContext().startActivity(getActivityLauncher().showTalkCreateActivityIntent());
                    getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    // The click event is tracked only on the logged-in path that opens talk
                    // creation.
                    AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "talk", "click_talk_create", "talk_top_icon", null);
                }
            }
        }
    }

    /**
     * One recommendation block: a tag-icon title showing the keyword and a wrapping row of talk
     * thumbnails. Every clickable part opens a talk search for that keyword.
     */
    @SuppressLint("ViewConstructor")
    public static class RecommendTalkView extends LinearLayout {

        private TalkRecommendDetailList data;
        private PrcmMultilineEllipsizeTextView titleView;
        private final AnalyticsUtils.EventTrackData analyticsEventTrackData;

        public RecommendTalkView(Context context, TalkRecommendDetailList data, AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            super(context);
            this.data = data;
            this.analyticsEventTrackData = analyticsEventTrackData;
            initialize();
        }

        public void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            PrcmViewUtil.setTouchSteteBackgroundColor(this, ContextCompat.getColor(getContext(), R.color.white));

            // タイトル
            initializeTitleView();

            // トークグリッド
            initializeTalkGrid();
        }

        private void initializeTitleView() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());
            titleView = new PrcmMultilineEllipsizeTextView(getContext());
            // The one-argument setTextAppearance exists only from API 23 (M); older versions use
            // the two-argument form that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                titleView.setTextAppearance(getContext(), R.style.boldText);
            } else {
                titleView.setTextAppearance(R.style.boldText);
            }

            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_tag_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setCompoundDrawablePadding((int) (3 * dip));
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_tag, 0, 0, 0);
            titleView.setClickable(true);
            titleView.setOnClickListener(new RecommendViewOnClickListener());
            // The title text is the recommendation keyword, which is also the click's analytics
            // label and search word.
            titleView.setText(data.getKeyword());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (8 * dip);
            lp.topMargin = (int) (13 * dip);
            lp.bottomMargin = (int) (5 * dip);
            addView(titleView, lp);
        }

        private void initializeTalkGrid() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());

            HorizonalWrapLayout layout = new HorizonalWrapLayout(getContext());
            // Adds one TalkListGridView per talk in the recommendation data, each with a generated
            // view id.
            for (TalkDetailResult talk : data) {
                TalkListGridView view = new TalkListGridView(new PrcmContextDensityWrapper(getContext()));
                view.setId(PrcmActivityV2.generateViewId());
                view.setTalkDetail(talk);
                view.setClickable(true);
                view.setOnClickListener(new RecommendViewOnClickListener());
                layout.addView(view);
            }
            layout.setClickable(true);
            // The wrapping layout is clickable as well, so taps between thumbnails also open the
            // search.
            layout.setOnClickListener(new RecommendViewOnClickListener());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (8 * dip);
            lp.rightMargin = (int) (8 * dip);
            addView(layout, lp);
        }

        private class RecommendViewOnClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Analytics
                AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                // Each click builds a new EventTrackData from the shared tracking data and sets
                // its own category, action and label on it.
                eventTrackData.setCategory("home_talk");
                eventTrackData.setAction("click_talk_pickup");
                eventTrackData.setLabel(data.getKeyword());
                AnalyticsUtils.getInstance(getContext()).trackEvent(eventTrackData);

                PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
                // Opens the talk search for the keyword, passing false as the second argument.
                getContext().startActivity(activityLauncher.showSearchTalkGridActivityIntent(data.getKeyword(), false));
            }
        }
    }

    /**
     * One category block: a header with the category name and its sub-category tags, then a
     * horizontal row of the fetched talk thumbnails. Both the title and the thumbnails open the
     * category's top page.
     */
    @SuppressLint("ViewConstructor")
    public static class CategoryTalkGridView extends LinearLayout {

        private final TalkCategoryResult category;
        private final ArrayList<TalkDetailResult> talks;
        private final AnalyticsUtils.EventTrackData analyticsEventTrackData;

        public CategoryTalkGridView(Context context, TalkCategoryResult category, ArrayList<TalkDetailResult> talks, AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            super(context);
            this.category = category;
            this.talks = talks;
            this.analyticsEventTrackData = analyticsEventTrackData;
            initialize();
        }

        private void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            PrcmViewUtil.setTouchSteteBackgroundColor(this, ContextCompat.getColor(getContext(), R.color.white));

            // タイトル
            initializeTitle();

            // トークグリッド
            initializeGrid();
        }

        private void initializeTitle() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());

            LinearLayout titleHeaderLayout = new LinearLayout(getContext());
            titleHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Places the name and the tag list side by side in one horizontal header row.
            titleHeaderLayout.addView(generateTitleTextView());
            titleHeaderLayout.addView(generateTitleTagsLayout());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (8 * dip);
            lp.topMargin = (int) (15 * dip);
            lp.rightMargin = (int) (8 * dip);
            lp.bottomMargin = (int) (5 * dip);
            addView(titleHeaderLayout, lp);
        }

        private View generateTitleTextView() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());

            PrcmMultilineEllipsizeTextView titleView = new PrcmMultilineEllipsizeTextView(getContext());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                titleView.setTextAppearance(getContext(), R.style.boldText);
            } else {
                titleView.setTextAppearance(R.style.boldText);
            }

            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_tag_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setCompoundDrawablePadding((int) (6 * dip));
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_talk_cate, 0, 0, 0);
            titleView.setText(category.getName());
            titleView.setClickable(true);
            // The action string passed in tells analytics apart title clicks
            // ("click_talk_category") and thumbnail clicks ("click_talk_category_thumbnail").
            titleView.setOnClickListener(new CategoryTitleViewOnClickListener("click_talk_category"));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            titleView.setLayoutParams(lp);

            return titleView;
        }

        private View generateTitleTagsLayout() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());
            TalkHomeCategoryTagsLayout tagsLayout = new TalkHomeCategoryTagsLayout(getContext());

            // Adds one tag per sub-category entry, passing the parent category id together with
            // the sub-category id and name.
            for (Map.Entry<Integer, String> subCategoryInfo : category.getSubCategories().entrySet()) {
                tagsLayout.addTag(category.getId(), subCategoryInfo.getKey(), subCategoryInfo.getValue());
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (6 * dip);
            tagsLayout.setLayoutParams(lp);

            return tagsLayout;
        }

        private void initializeGrid() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());

            LinearLayout listView = generateCategoryTalkGridLayout();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (7 * dip);
            lp.rightMargin = (int) (8 * dip);
            addView(listView, lp);
        }

        private LinearLayout generateCategoryTalkGridLayout() {
            LinearLayout listView = new LinearLayout(getContext());
            listView.setOrientation(LinearLayout.HORIZONTAL);

            // One thumbnail per talk; the list comes from the category request, so there are at
            // most as many as that request returned.
            for (TalkDetailResult talk : talks) {
                TalkHomeCategoryTalkListGridView view = new TalkHomeCategoryTalkListGridView(new PrcmContextDensityWrapper(getContext()));
                view.setId(PrcmActivityV2.generateViewId());
                view.setTalkDetail(talk);
                view.setClickable(true);
                view.setOnClickListener(new CategoryTitleViewOnClickListener("click_talk_category_thumbnail"));
                listView.addView(view);
            }
            return listView;
        }

        /**
         * Shared by the title and the thumbnails. Only gaAction differs, while the label is always
         * the category name and the destination is always the category's top page.
         */
        private class CategoryTitleViewOnClickListener implements OnClickListener {

            private final String gaAction;

            public CategoryTitleViewOnClickListener(String gaAction) {
                this.gaAction = gaAction;
            }

            @Override
            public void onClick(View v) {
                // Analytics
                AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                eventTrackData.setCategory("home_talk");
                eventTrackData.setAction(gaAction);
                eventTrackData.setLabel(category.getName());
                AnalyticsUtils.getInstance(getContext()).trackEvent(eventTrackData);

                PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
                // Opens the category top page by category id.
                getContext().startActivity(activityLauncher.showTalkCategoryTopActivityIntent(category.getId()));
            }
        }
    }

    /**
     * Search field shown as the first row in both adapters. It runs a talk search when an Enter
     * key is released.
     */
    @SuppressLint("ViewConstructor")
    public static class TalkSearchEditTextView extends EditText {

        private final AnalyticsUtils.EventTrackInterface analyticsEventTrackData;

        public TalkSearchEditTextView(Context context, AnalyticsUtils.EventTrackInterface analyticsEventTrackData) {
            super(context);
            this.analyticsEventTrackData = analyticsEventTrackData;
            initialize();
        }

        private void initialize() {
            float dip = PrcmDisplay.getRelativeDensity(getContext());
            setId(R.id.titlebar_search_text);
            setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_blue_gray));
            // The size is in pixels, computed as 12 times the relative density and truncated to an
            // int; 24 px at a density of 2.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * dip));
            setHint("キーワードで検索");
            setHintTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_blue_gray));
            // Shows a search action on the soft keyboard.
            setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            setBackgroundResource(R.drawable.talktop_search_text_border);
            setCompoundDrawablePadding((int) (11 * dip));
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_search_off, 0, 0, 0);
            setLines(1);
            setSingleLine(true);
            setOnEditorActionListener(new TitlebarSearchTextOnEditorActionListener());
        }

        private class TitlebarSearchTextOnEditorActionListener implements OnEditorActionListener {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Enter key events are handled. A null event or another key returns false,
                // and an Enter event returns true whether it is a press or a release, but only the
                // release searches.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String searchWord = v.getText().toString();

                        // Analytics
                        AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                        eventTrackData.setCategory("home_talk");
                        eventTrackData.setAction("click_talk_search");
                        eventTrackData.setLabel(searchWord);
                        AnalyticsUtils.getInstance(getContext()).trackEvent(eventTrackData);

                        // The analytics event above is sent before this check, so empty searches
                        // are tracked too. An empty word then shows a toast and returns false
                        // without starting the search.
                        if (StringUtils.isEmpty(searchWord)) {
                            PrcmToast.show(getContext(), "検索するキーワードを入力してください");
                            return false;
                        }
                        PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
                        getContext().startActivity(activityLauncher.showSearchTalkGridActivityIntent(searchWord, false));
                    }
                    // Both the press and the release of Enter are consumed, so the press is not
                    // passed on.
                    return true;
                }
                return false;
            }
        }
    }


}
