/*
 * Builds a talk home screen with a keyword search box, a loading strip and a swipe-to-refresh list
 * of recommended-talk blocks, category blocks, a create-talk panel and a bottom spacer. When the
 * view is created or the user swipes to refresh, a category-list request is queued on the API
 * channel. Its result is handed to a new DataLoader, which queues one recommendation request and
 * one request per category and counts each reply on a shared CountDownLatch. A background
 * AsyncTask waits on that latch and then, through a Handler, tells the fragment to stop the
 * refresh indicator and install a fresh ContentAdapter. The adapter turns each list position into
 * one of these blocks, and click listeners on the blocks log analytics events and open search,
 * category or create screens.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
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
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.LayoutUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.view.CustomSwipeRefreshLayout;
import jp.lanmezo.android.prcm.view.HorizonalWrapLayout;
import jp.lanmezo.android.prcm.view.PrcmMultilineEllipsizeTextView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.TalkHomeCategoryTagsLayout;
import jp.lanmezo.android.prcm.view.TalkHomeCategoryTalkListGridView;
import jp.lanmezo.android.prcm.view.TalkListGridView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * トーク内カテゴリ表示
 */
public class TalkTopFragment extends PrcmFragment implements CustomSwipeRefreshLayout.CustomRefreshListener {

    /**
     * Spinner strip shown under the search box. It stays visible until the first DataLoader
     * reports completion, and initializeContentView then hides it.
     */
    private View loadingView;
    /**
     * Wraps contentView. Its refreshing flag is cleared when loading ends or when the category
     * request fails.
     */
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Single-column list. It gets a new ContentAdapter each time a DataLoader finishes.
     */
    private RecyclerView contentView;
    /**
     * Stays null until the first category-list response arrives.
     * ChannelTaskTalkCategoryList.onFinish then replaces it on every successful refresh before
     * reloadContents runs.
     */
    @Nullable
    private ArrayList<TalkCategoryResult> talkCategoryList = null;

    /**
     * Builds the loading strip from ViewUtil.createLoadingView, with a white background and a
     * fixed height of 30dp.
     */
    private View createLoadingView() {
        View v = ViewUtil.createLoadingView(getContext());
        v.setBackgroundColor(Color.WHITE);
        // Only changes the height of existing layout params, so it relies on
        // ViewUtil.createLoadingView having already given the view a params object.
        v.getLayoutParams().height = LayoutUtils.convertDipValue(getContext(), 30);
        return v;
    }

    /**
     * Called once per completed load. It hides the loading strip and replaces the adapter, so the
     * list is rebuilt from the new DataLoader's data and does not keep earlier content.
     */
    private void initializeContentView(DataLoader dataLoader) {
        AnalyticsUtils.EventTrackData trackData = new AnalyticsUtils.EventTrackData(this);
        loadingView.setVisibility(View.GONE);
        contentView.setAdapter(new ContentAdapter(getContext(), dataLoader, trackData));
    }

    /**
     * Returns the search box inside its own FrameLayout, so the margins below apply inside the
     * vertical root layout.
     */
    public View getTalkSearchEditTextView(ViewGroup container) {
        float density = PrcmDisplay.getRelativeDensity(container.getContext());
        // The height comes from convertDipValue, but the margins below are scaled by
        // PrcmDisplay.getRelativeDensity, so the two use separate density helpers.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutUtils.convertDipValue(getContext(), 32));
        // With a relative density of 3, the margins become 45px left and right, 6px top and 24px
        // bottom.
        int left = (int) (15 * density);
        int top = (int) (2 * density);// 2dp to px conversion
        int right = (int) (15 * density);
        int bottom = (int) (8 * density);// 8dp to px conversion
        params.setMargins(left, top, right, bottom);
        // Each search box gets a new EventTrackData built from this fragment, and its search
        // events are derived from it.
        TalkSearchEditTextView edittext = new TalkSearchEditTextView(container.getContext(), new AnalyticsUtils.EventTrackData(this));

        FrameLayout layout = new FrameLayout(container.getContext());
        layout.addView(edittext, params);
        return layout;
    }

    /**
     * Runs after a category list has arrived. It starts a new DataLoader for that list and does
     * not reuse the previous loader's results.
     */
    private void reloadContents() {
        // The Handler is created on the thread that calls reloadContents, and the loader's
        // completion callback is posted back to that thread.
        DataLoader dataLoader = new DataLoader(getContext(), new Handler(), talkCategoryList);
        dataLoader.setListener(new DataLoader.Listener() {
            @Override
            public void onLoadFinish(DataLoader dataLoader) {
                // The refresh indicator is cleared only here or in
                // ChannelTaskTalkCategoryList.onException, so a swipe stays in the refreshing
                // state until loading ends or the category request fails.
                refreshLayout.setRefreshing(false);
                initializeContentView(dataLoader);
            }
        });
        dataLoader.loadAll();
    }

    /**
     * Starts the whole load chain. When the category task finishes, reloadContents runs, which
     * starts the recommendation and per-category requests.
     */
    private void reloadTaskTalkCategoryList() {
        ChannelTask<ArrayList<TalkCategoryResult>> task = new ChannelTaskTalkCategoryList(new Handler());
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Returns true while the list can still scroll toward its top, using a negative direction
        // in canScrollVertically.
        return contentView.canScrollVertically(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.addView(getTalkSearchEditTextView(rootLayout));

        loadingView = createLoadingView();
        rootLayout.addView(loadingView);

        // A GridLayoutManager with one span lays the blocks out as a plain vertical list.
        contentView = new RecyclerView(getContext());
        contentView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Passes this fragment as the listener, so swipes reach onSwipeRefresh and scroll checks
        // reach canSwipeRefreshChildScrollUp.
        refreshLayout = CustomSwipeRefreshLayout.createWrappedView(getContext(), this, contentView);
        // The request is queued every time the view is created, so returning to the fragment
        // reloads everything. The adapter is set only later, in initializeContentView.
        reloadTaskTalkCategoryList();

        // The order of addView calls gives the screen order: search box, then loading strip, then
        // the refreshable list.
        rootLayout.addView(refreshLayout);

        return rootLayout;
    }

    @Override
    public void onSwipeRefresh() {
        // Only the category list is re-requested here. Recommendations and category talks follow
        // through reloadContents once it arrives.
        reloadTaskTalkCategoryList();
    }

    /**
     * Panel shown after all recommendation and category blocks. It has a prompt text and a button
     * that starts talk creation or the sign-up guidance.
     */
    public class TalkCreateView extends FrameLayout {
        public TalkCreateView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            // The background must be built first because the text and the button are both added to
            // the RelativeLayout it returns.
            RelativeLayout relativeLayout = initializeBackground(this);
            initializeText(relativeLayout);
            initializeButton(relativeLayout);
        }

        private RelativeLayout initializeBackground(FrameLayout frameLayout) {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
            // 14 units of relative density give top and bottom padding, for example 42px at
            // density 3. No horizontal padding is set; the 8-unit side margins supply the inset
            // instead.
            int paddingPx = (int) (14 * density);
            relativeLayout.setPadding(0, paddingPx, 0, paddingPx);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = (int) (8 * density);
            params.topMargin = (int) (16 * density);
            params.rightMargin = (int) (8 * density);
            // No bottom margin, so the panel sits directly on the spacer item that follows it in
            // the list.
            params.bottomMargin = 0;
            frameLayout.addView(relativeLayout, params);

            return relativeLayout;
        }

        private void initializeText(RelativeLayout relativeLayout) {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            TextView textView = new TextView(getContext());
            // The id is needed so that initializeButton can place the button below this text with
            // RelativeLayout.BELOW.
            textView.setId(R.id.editTextTitle);
            textView.setText("気になるトークが見つからなかったときは");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_font_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) (10 * density);
            relativeLayout.addView(textView, params);
        }

        private void initializeButton(RelativeLayout relativeLayout) {
            TextView textView = new TextView(getContext());
            textView.setText("新しいトークを作成する");
            textView.setBackgroundResource(R.drawable.talktop_search_text_button);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setClickable(true);
            textView.setOnClickListener(new TalkCreateBtnOnClickListener());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The button is centered horizontally and anchored under the text by its id. Adding
            // the button before the text would leave the BELOW rule without a laid-out anchor.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, R.id.editTextTitle);
            relativeLayout.addView(textView, params);
        }

        public class TalkCreateBtnOnClickListener implements OnClickListener {
            private TalkCreateBtnOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                // The login check calls getContext on the fragment explicitly. The unqualified
                // getContext calls in this listener resolve to the enclosing TalkCreateView,
                // because that is the innermost class with such a method.
                if (TalkTopFragment.this.getContext().isLoggedIn()) {
                    // ログイン済みの場合
                    Intent intent = getActivityLauncher().showTalkCreateActivityIntent();
                    getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    // goole analytics
                    {
                        FirebaseUtils.logEvent(getContext(), "talk_click_talk_create_talk_list_icon");
                        AnalyticsUtils analytics = AnalyticsUtils.getInstance(getContext());
                        analytics.trackEvent(getContext(), null, "talk", "click_talk_create",
                                "talk_top_icon", null);
                    }
                } else {
                    // ログインしていない場合
                    {
                        // Guest path: opens the registration guidance screen, passing a message, a
                        // screen label and a "talk_create" key, with a fade-in transition and no
                        // talk-creation analytics.
                        Intent intent = getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("トークを作成してみよう！", "チュートリアル - トーク作成", "talk_create");
                        getContext().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fixed);
                    }
                }
            }
        }
    }

    /**
     * One category block: a title row with the category name and its sub-category tags, then a
     * single horizontal row of talk thumbnails. Any tap opens the category's own top screen.
     */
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
            // Sets the white touch-state background on the whole block before any children are
            // added.
            PrcmViewUtil.setTouchSteteBackgroundColor(this, ContextCompat.getColor(getContext(), R.color.white));

            // トークタイトル、タグ表示部
            initializeTitle();

            // グリッド表示
            initializeGrid();
        }

        /**
         * Puts the category name and the tag layout side by side in one horizontal row, with
         * margins of 8, 15, 8 and 5 relative-density units.
         */
        private void initializeTitle() {
            float density = PrcmDisplay.getRelativeDensity(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            View titleTextView = generateTitleTextView();
            linearLayout.addView(titleTextView);
            View titleTagsLayout = generateTitleTagsLayout();
            linearLayout.addView(titleTagsLayout);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.leftMargin = (int) (8 * density);
            titleLayoutParams.topMargin = (int) (15 * density);
            titleLayoutParams.rightMargin = (int) (8 * density);
            titleLayoutParams.bottomMargin = (int) (5 * density);

            addView(linearLayout, titleLayoutParams);
        }

        private View generateTitleTextView() {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            PrcmMultilineEllipsizeTextView category_name_textView = new PrcmMultilineEllipsizeTextView(getContext());
            // setTextAppearance(int) exists only from API 23 (M). Older devices need the
            // deprecated overload that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                category_name_textView.setTextAppearance(getContext(), R.style.boldText); // リソースファイルからスタイルを読み込む場合
            } else {
                category_name_textView.setTextAppearance(R.style.boldText);
            }
            // Limits the name to one line. Whether long names are cut or wrapped depends on
            // PrcmMultilineEllipsizeTextView.
            category_name_textView.setLines(1);
            category_name_textView.setMaxLines(1);
            category_name_textView.setGravity(Gravity.CENTER_VERTICAL);
            category_name_textView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_tag_color));
            category_name_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            category_name_textView.setCompoundDrawablePadding((int) (6 * density));
            category_name_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_talk_cate, 0, 0, 0);
            category_name_textView.setText(category.getName());
            category_name_textView.setClickable(true);
            // The name tap and the thumbnail taps use the same listener class and differ only in
            // their analytics action string.
            category_name_textView.setOnClickListener(new CategoryTitleViewOnClickListener("click_talk_category"));

            LinearLayout.LayoutParams category_name_textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            category_name_textViewParams.gravity = Gravity.CENTER_VERTICAL;
            category_name_textView.setLayoutParams(category_name_textViewParams);

            return category_name_textView;
        }

        /**
         * Adds one tag per entry in the category's sub-category map, keyed by sub-category id and
         * labelled with its name. The tags appear in the map's iteration order.
         */
        private View generateTitleTagsLayout() {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            TalkHomeCategoryTagsLayout layout = new TalkHomeCategoryTagsLayout(getContext());

            for (Map.Entry<Integer, String> subCategory : category.getSubCategories().entrySet()) {
                layout.addTag(category.getId(), subCategory.getKey(), subCategory.getValue());
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (6 * density);
            layout.setLayoutParams(params);
            return layout;
        }

        /**
         * Each thumbnail is a square one third of parentLayoutWidth wide, and integer division
         * drops the remainder. All talks go into one horizontal row, so a list longer than three
         * goes past the available width.
         */
        private LinearLayout generateCategoryTalkGridLayout(int parentLayoutWidth) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            int gridWidth = parentLayoutWidth / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, gridWidth);

            // Every thumbnail shares one LayoutParams instance. That works here because the params
            // are only read and are the same for all.
            for (TalkDetailResult talkDetailResult : talks) {
                TalkHomeCategoryTalkListGridView talkHomeCategoryTalkListGridView = new TalkHomeCategoryTalkListGridView(getContext());
                // Each thumbnail gets a freshly generated view id, so sibling views never share
                // one.
                talkHomeCategoryTalkListGridView.setId(PrcmActivityV2.generateViewId());
                talkHomeCategoryTalkListGridView.setTalkDetail(talkDetailResult);
                talkHomeCategoryTalkListGridView.setClickable(true);
                talkHomeCategoryTalkListGridView.setOnClickListener(new CategoryTitleViewOnClickListener("click_talk_category_thumbnail"));
                linearLayout.addView(talkHomeCategoryTalkListGridView, params);
            }

            return linearLayout;
        }

        private void initializeGrid() {
            float density = PrcmDisplay.getRelativeDensity(getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.leftMargin = (int) (7 * density);
            contentLayoutParams.rightMargin = (int) (8 * density);

            // The available width is the display width minus the 7-unit and 8-unit side margins.
            // For example, 1080px at density 3 gives 1080 - 21 - 24 = 1035, so each square is
            // 345px.
            LinearLayout gridLayout = generateCategoryTalkGridLayout(PrcmDisplay.getWidth(getContext()) - contentLayoutParams.leftMargin - contentLayoutParams.rightMargin);
            addView(gridLayout, contentLayoutParams);
        }

        /**
         * Copies the shared track data so the block's category, action and label do not change the
         * adapter's instance. It then logs to analytics and to Firebase under "home_talk_" plus
         * the action, and opens the category top screen.
         */
        public class CategoryTitleViewOnClickListener implements OnClickListener {
            private final String gaAction;

            public CategoryTitleViewOnClickListener(String gaAction) {
                this.gaAction = gaAction;
            }

            @Override
            public void onClick(View v) {
                AnalyticsUtils.EventTrackData analytics = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                analytics.setCategory("home_talk");
                analytics.setAction(gaAction);
                analytics.setLabel(category.getName());
                AnalyticsUtils.getInstance(getContext()).trackEvent(analytics);
                FirebaseUtils.logEvent(getContext(), "home_talk_" + gaAction);

                Intent intent = new PrcmActivityLauncher(getContext()).showTalkCategoryTopActivityIntent(category.getId());
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * One recommendation block: a keyword title above a two-column wrap of talk thumbnails.
     * Tapping the title, any thumbnail or the wrap area opens a talk search for that keyword.
     */
    @SuppressLint("ViewConstructor")
    public static class RecommendTalkView extends LinearLayout {
        private PrcmMultilineEllipsizeTextView titleView;
        private TalkRecommendDetailList data;
        private final AnalyticsUtils.EventTrackData analyticsEventTrackData;

        public RecommendTalkView(Context context, TalkRecommendDetailList data, AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            super(context);
            this.data = data;
            this.analyticsEventTrackData = analyticsEventTrackData;
            initialize();
        }

        /**
         * The title must be built first, because both methods add to this vertical layout in call
         * order.
         */
        public void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            PrcmViewUtil.setTouchSteteBackgroundColor(this, ContextCompat.getColor(getContext(), R.color.white));

            // キーワード表示部
            initializeTitleView();

            // トーク一覧表示
            initializeTalkGrid();
        }

        private void initializeTitleView() {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            PrcmMultilineEllipsizeTextView textView = new PrcmMultilineEllipsizeTextView(getContext());
            // Kept as a field, and the styling calls below go through it. It refers to the same
            // view as the local textView.
            titleView = textView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(getContext(), R.style.boldText);
            } else {
                textView.setTextAppearance(R.style.boldText);
            }
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_tag_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setCompoundDrawablePadding((int) (3 * density));
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_tag, 0, 0, 0);
            titleView.setClickable(true);
            titleView.setOnClickListener(new RecommendViewOnClickListener());
            // The text is set after the click listener. Both the label and the click action use
            // data.getKeyword.
            titleView.setText(data.getKeyword());

            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleViewParams.leftMargin = (int) (8 * density);
            titleViewParams.topMargin = (int) (13 * density);
            titleViewParams.bottomMargin = (int) (5 * density);
            addView(titleView, titleViewParams);
        }

        private void initializeTalkGrid() {
            float density = PrcmDisplay.getRelativeDensity(getContext());

            HorizonalWrapLayout wrapLayout = new HorizonalWrapLayout(getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.leftMargin = (int) (8 * density);
            contentLayoutParams.rightMargin = contentLayoutParams.leftMargin;

            // 2列表示の1要素分の幅
            int gridWidth = PrcmDisplay.getWidth(getContext()) / 2 - (contentLayoutParams.leftMargin + contentLayoutParams.rightMargin) / 2;

            // Iterates the recommendation data directly as TalkDetailResult items, one thumbnail
            // each, sized to the column width with wrap-content height.
            for (TalkDetailResult talkDetailResult : data) {
                TalkListGridView talkListGridView = new TalkListGridView(getContext());
                talkListGridView.setId(PrcmActivityV2.generateViewId());
                talkListGridView.setTalkDetail(talkDetailResult);
                talkListGridView.setClickable(true);
                talkListGridView.setOnClickListener(new RecommendViewOnClickListener());
                wrapLayout.addView(talkListGridView, gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // The wrap layout is clickable as well, so taps in the gaps between thumbnails also
            // open the keyword search.
            wrapLayout.setClickable(true);
            wrapLayout.setOnClickListener(new RecommendViewOnClickListener());
            addView(wrapLayout, contentLayoutParams);
        }

        /**
         * A new instance is created for each clickable view, but all of them log the same
         * "click_talk_pickup" event with the keyword label and open the same search.
         */
        public class RecommendViewOnClickListener implements OnClickListener {
            private RecommendViewOnClickListener() {
            }

            @Override
            public void onClick(View v) {
                AnalyticsUtils.EventTrackData analytics = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                analytics.setCategory("home_talk");
                analytics.setAction("click_talk_pickup");
                analytics.setLabel(data.getKeyword());
                AnalyticsUtils.getInstance(getContext()).trackEvent(analytics);
                FirebaseUtils.logEvent(getContext(), "home_talk_click_talk_pickup");

                PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
                Intent intent = launcher.showSearchTalkGridActivityIntent(data.getKeyword(), false);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Search box whose keyboard action key is set to search. Pressing Enter with a non-empty query
     * opens the talk search grid for that text.
     */
    @SuppressLint("ViewConstructor")
    public static class TalkSearchEditTextView extends AppCompatEditText {
        private final AnalyticsUtils.EventTrackInterface analyticsEventTrackData;

        public TalkSearchEditTextView(Context context, AnalyticsUtils.EventTrackInterface analyticsEventTrackData) {
            super(context);
            this.analyticsEventTrackData = analyticsEventTrackData;
            initialize();
        }

        private void initialize() {
            float density = PrcmDisplay.getRelativeDensity(getContext());
            // Uses the shared titlebar_search_text id.
            setId(R.id.titlebar_search_text);
            setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_blue_gray));
            // The size is in pixels computed from relative density and truncated to int, rather
            // than in sp, so the system font scale does not affect it.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * density));
            setHint("キーワードで検索");
            setHintTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_blue_gray));
            setImeOptions(EditorInfo.IME_ACTION_SEARCH); // 検索
            setBackgroundResource(R.drawable.talktop_search_text_border);
            setCompoundDrawablePadding((int) (11 * density));
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_search_off, 0, 0, 0);
            setLines(1);
            // setSingleLine keeps Enter from inserting a newline, so the key reaches the editor
            // action listener.
            setSingleLine(true);
            setOnEditorActionListener(new TitlebarSearchTextOnEditorActionListener());
        }

        public class TitlebarSearchTextOnEditorActionListener implements OnEditorActionListener {
            private TitlebarSearchTextOnEditorActionListener() {
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The key-down of Enter is consumed by returning true, so the search runs
                    // once, on the matching key-up.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        result = true;
                    } else {
                        String searchWord = v.getText().toString();
                        // An empty query shows a toast asking for a keyword and returns false
                        // without logging or navigating.
                        if (TextUtils.isEmpty(searchWord)) {
                            PrcmToast.show(getContext(), "検索するキーワードを入力してください");
                            return false;
                        }

                        // Copies the shared track interface so that setting the category, action
                        // and query label does not change it. It then logs to Firebase and
                        // analytics before starting the search activity.
                        AnalyticsUtils.EventTrackData analytics = new AnalyticsUtils.EventTrackData(analyticsEventTrackData);
                        analytics.setCategory("home_talk");
                        analytics.setAction("click_talk_search");
                        analytics.setLabel(searchWord);
                        FirebaseUtils.logEvent(getContext(), "home_talk_click_talk_search");
                        AnalyticsUtils.getInstance(getContext()).trackEvent(analytics);

                        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
                        Intent intent = launcher.showSearchTalkGridActivityIntent(searchWord, false);
                        getContext().startActivity(intent);

                        result = true;
                    }
                }

                return result;
            }
        }
    }

    /**
     * Fetches the category list for the fragment. A success replaces talkCategoryList and starts a
     * new DataLoader; a failure stops the refresh indicator and shows an error dialog.
     */
    public class ChannelTaskTalkCategoryList extends ApiChannelTask<ArrayList<TalkCategoryResult>> {

        public ChannelTaskTalkCategoryList(Handler handler) {
            super(handler);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // An authorization failure gets no separate handling here and takes the same path as
            // any other exception.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Without this the spinner would keep running after a failed swipe, because
            // onLoadFinish is never reached.
            refreshLayout.setRefreshing(false);
            TalkTopFragment.this.showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public ArrayList<TalkCategoryResult> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Uses the fragment's API access key. This runs as a channel task, so onFinish or
            // onException receives the result.
            return TalkApi.talkCategoryList(TalkTopFragment.this.getApiAccessKey(), null);
        }

        @Override
        public void onFinish(@NonNull ArrayList<TalkCategoryResult> talkCategoryList) throws Channel.RetryTaskDelayedSignal {
            // Stores the list before reloadContents, because reloadContents reads the field when
            // it builds the DataLoader.
            TalkTopFragment.this.talkCategoryList = talkCategoryList;
            TalkTopFragment.this.reloadContents();
        }

        @Override
        public String getKey() {
            // Fixed key string, so every instance of this task reports the same key to the
            // channel.
            return "TabHomeTalkFragment.ChannelTaskTalkCategoryList";
        }
    }

    /**
     * Each item is a bare FrameLayout. The real content view is swapped in on every bind.
     */
    public class TalkViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootView;

        public TalkViewHolder(FrameLayout itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    public class ContentAdapter extends RecyclerView.Adapter<TalkViewHolder> {
        private final Context context;
        private final DataLoader dataLoader;
        private final AnalyticsUtils.EventTrackData analyticsEventTrackData;

        public ContentAdapter(Context context, DataLoader dataLoader, AnalyticsUtils.EventTrackData analyticsEventTrackData) {
            this.context = context;
            this.dataLoader = dataLoader;
            this.analyticsEventTrackData = analyticsEventTrackData;
        }

        /**
         * Counts all recommendation blocks and all categories, plus two fixed rows: the create
         * panel and the spacer. Each part is counted only when its has-check passes. For example,
         * 2 recommendations and 3 categories give 7 items, and with no data at all there are 2.
         */
        @Override
        public int getItemCount() {
            int itemCount = 0;

            // おすすめトークの個数
            if (dataLoader.hasRecommendTalk()) {
                itemCount += dataLoader.getRecommendTalkList().size();
            }
            // カテゴリトークの個数
            if (dataLoader.hasCategoryTalk()) {
                itemCount += dataLoader.getTalkCategoryList().size();
            }
            // トーク作成View
            itemCount += 1;
            // トーク作成Viewの余白表示
            itemCount += 1;

            return itemCount;
        }

        @Override
        public TalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(context);
            return new TalkViewHolder(frameLayout);
        }


        /**
         * Maps a position to a block by subtracting each section's size. With 2 recommendations
         * and 3 categories, position 4 becomes 2 (the third category), position 5 becomes 0 (the
         * create panel) and position 6 becomes 1 (the spacer). The sections are checked in the
         * same order as getItemCount, so the two stay aligned.
         */
        public View getView(int index) {
            // おすすめトークの要素数より少ない場合、おすすめトークを表示する
            if (dataLoader.hasRecommendTalk()) {
                List<TalkRecommendDetailList> recommendTalkList = dataLoader.getRecommendTalkList();
                if (index < recommendTalkList.size()) {
                    return new RecommendTalkView(context, recommendTalkList.get(index), analyticsEventTrackData);
                } else {
                    // indexをおすすめトークの要素数を引く、指定位置を更新する。
                    index -= recommendTalkList.size();
                }
            }

            // カテゴリトークの要素数より少ない場合、カテゴリトークを表示する
            if (dataLoader.hasCategoryTalk()) {
                List<TalkCategoryResult> talkCategoryList = dataLoader.getTalkCategoryList();
                // Category talks are looked up by category id. A category whose request failed has
                // no entry in this map.
                Map<Integer, TalkList> categoryList = dataLoader.getCategoryTalkList();
                if (index < talkCategoryList.size()) {
                    TalkCategoryResult category = talkCategoryList.get(index);
                    TalkList talkList = categoryList.get(category.getId());
                    // A missing or empty talk list does not return here. The code falls through to
                    // the subtraction, so that slot still takes a position.
                    if (!(talkList == null || talkList.getTalks().size() <= 0)) {
                        return new CategoryTalkGridView(context, category, talkList.getTalks(), analyticsEventTrackData);
                    }
                }
                // indexをカテゴリトークの要素数を引く、指定位置を更新する。
                index -= talkCategoryList.size();
            }

            // トーク作成Viewとその下の余白を表示する
            if (index == 0) {
                return new TalkCreateView(context);
            } else if (index == 1) {
                // Spacer below the create panel with a fixed height of 45dp, so the panel can be
                // scrolled up past the bottom edge.
                View view = new View(getContext());
                final int heightInDip = 45;
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.convertDipValue(getContext(), heightInDip)));
                return view;
            }

            // Returned for any index outside the two fixed rows, such as a category slot with no
            // talks.
            return new View(getContext());
        }

        @Override
        public void onBindViewHolder(TalkViewHolder holder, int position) {
            // A new view is built on every bind. The reused holder's earlier child is removed
            // first so that only one child remains.
            holder.rootView.removeAllViews();
            holder.rootView.addView(getView(position));
        }

        @Override
        public void onViewRecycled(TalkViewHolder holder) {
            // Drops the child when the holder is recycled, so the built block is released before
            // the holder is reused.
            holder.rootView.removeAllViews();
        }
    }

    /**
     * Gathers the recommendation list and the talks for each category through channel tasks, waits
     * for all of them on a CountDownLatch, then calls the Listener once through the Handler.
     * Create a new instance for each load.
     */
    public static class DataLoader {
        final Context context;
        private final PrcmContextWrapper prcmContextWrapper;
        final Handler handler;
        Listener listener;

        /**
         * Stays null until the recommendation task succeeds, and is reset to null just before that
         * task runs.
         */
        private List<TalkRecommendDetailList> recommendTalkList = null;
        private ArrayList<TalkCategoryResult> talkCategoryList = null;
        /**
         * Category id to that category's talks. It starts empty and gets one entry per successful
         * category request.
         */
        private Map<Integer, TalkList> categoryTalkList = new HashMap<>();

        /**
         * Created in loadAll with one count per queued task. Every task counts it down in onFinish
         * or onError, so the waiting AsyncTask is released only after each task has done one or
         * the other.
         */
        private CountDownLatch latch;

        public DataLoader(@NonNull Context context, @NonNull Handler handler, @NonNull ArrayList<TalkCategoryResult> talkCategoryList) {
            this.context = context;
            this.handler = handler;
            this.talkCategoryList = talkCategoryList;
            this.prcmContextWrapper = new PrcmContextWrapper(context);
        }

        private boolean hasCategoryTalk() {
            // Becomes true once the category list is set and at least one category request has
            // succeeded. If every category request fails, the adapter leaves the category section
            // out.
            return talkCategoryList != null && !categoryTalkList.isEmpty();
        }

        private boolean hasRecommendTalk() {
            return recommendTalkList != null && !recommendTalkList.isEmpty();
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

        private ChannelTask<TalkList> prepareRequestCategory(int categoryId) {
            return new ChannelTaskCategoryTalkList(categoryId);
        }

        private ChannelTask<List<TalkRecommendDetailList>> prepareRequestRecommend(String[] keywords) {
            return new ChannelTaskTalkListRecommend(keywords);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void loadAll() {
            // カテゴリ毎のリクエスト数 + おすすめトークのリクエスト
            latch = new CountDownLatch((talkCategoryList != null ? talkCategoryList.size() : 0) + 1);
            {
                // Search-history words become the keyword array sent with the recommendation
                // request.
                ArrayList<String> searchHistoryList = SearchHistoryUtil.getHistoryWords(context, 5);
                String[] keywords = searchHistoryList.toArray(new String[searchHistoryList.size()]);
                Channel.getApiRequestChannel().putRequest(
                        prepareRequestRecommend(keywords),
                        Channel.Priority.HIGH
                );
            }

            // The category tasks are built first and queued in a second loop, all at HIGH priority
            // like the recommendation task.
            ArrayList<ChannelTask> channelTasks = new ArrayList<>();
            if (talkCategoryList != null) {
                for (TalkCategoryResult category : talkCategoryList) {
                    channelTasks.add(prepareRequestCategory(category.getId()));
                }
            }
            for (ChannelTask channelTask : channelTasks) {
                Channel.getApiRequestChannel().putRequest(channelTask, Channel.Priority.HIGH);
            }

            // Starts waiting only after every task has been queued and the latch already exists,
            // since the tasks count down this same latch.
            new AsyncTaskLatchAwait().execute();
        }

        /**
         * Callback fired once per loadAll, on the Handler's thread, after every request has
         * finished or failed.
         */
        public interface Listener {
            void onLoadFinish(DataLoader o);
        }

        public class ChannelTaskTalkListRecommend extends ChannelTask<List<TalkRecommendDetailList>> {
            private final String[] keywords;

            public ChannelTaskTalkListRecommend(String[] keywords) {
                this.keywords = keywords;
            }

            @Override
            public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
                // Locks on the DataLoader, the same monitor the category tasks use for the map.
                synchronized (DataLoader.this) {
                    recommendTalkList = null;
                }
                return super.beforeExecute();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // The error path counts down too. Without it the latch would never reach zero and
                // the listener would never fire.
                latch.countDown();
            }

            @Override
            public List<TalkRecommendDetailList> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                return TalkApi.recommendList(prcmContextWrapper.getApiAccessKey(), keywords, null);
            }

            @Override
            public void onFinish(List<TalkRecommendDetailList> result) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(result);
                // The result is stored before the countdown, so it is in place by the time the
                // listener runs.
                recommendTalkList = result;
                latch.countDown();
            }

            @Override
            public String getKey() {
                // Fixed key, the same for every recommendation task instance.
                return "TabHomeTalkFragment.TalkList.recommend";
            }
        }

        /**
         * Blocks a background thread on the latch so the UI thread does not wait, then hands
         * completion to the loader's Handler.
         */
        public class AsyncTaskLatchAwait extends AsyncTask<Void, Void, Void> {
            private AsyncTaskLatchAwait() {
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    latch.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute already runs on the UI thread. Posting through handler delivers
                // the callback on the Handler's own thread and after any messages already queued
                // there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, completion is silently dropped.
                        if (listener != null) {
                            listener.onLoadFinish(DataLoader.this);
                        }
                    }
                });
            }
        }

        /**
         * Fetches the talk list for one category and stores it in the shared map under that
         * category's id.
         */
        public class ChannelTaskCategoryTalkList extends ChannelTask<TalkList> {
            private final int categoryId;

            public ChannelTaskCategoryTalkList(int categoryId) {
                this.categoryId = categoryId;
            }

            @Override
            public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
                synchronized (DataLoader.this) {
                    // Removes any entry already held for this category id before the request runs,
                    // so a failed request leaves no earlier result. The comparison unboxes the
                    // Integer key to compare it with the int id.
                    for (Integer id : categoryTalkList.keySet()) {
                        if (categoryId == id) {
                            categoryTalkList.remove(id);
                            break;
                        }
                    }
                }
                return super.beforeExecute();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Counts down even on failure, so one failing category cannot keep the listener
                // from firing.
                latch.countDown();
            }

            @Override
            public TalkList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
                // Builds a field limiter: it starts from defaultEmpty, adds the fields TalkList
                // requires, then adds image_url, scores, updated_at and last_commented_at under
                // "talks".
                ApiFieldParameterLimiter limit = new ApiFieldParameterLimiter();
                limit.defaultEmpty();
                TalkList.addRequiredApiFieldParameters(limit);
                limit.get("talks").addAll("image_url");
                limit.get("talks").addAll("scores");
                limit.get("talks").addAll("updated_at");
                limit.get("talks").addAll("last_commented_at");
                return TalkApi.searchCategoryTalks(prcmContextWrapper.getApiAccessKey(), categoryId, 0, 0, 1, 3, limit);
            }

            @Override
            public void onFinish(TalkList result) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(result);
                synchronized (DataLoader.this) {
                    // Each category task writes only its own key, under the DataLoader lock,
                    // before counting the latch down.
                    categoryTalkList.put(categoryId, result);
                }
                latch.countDown();
            }

            @Override
            public String getKey() {
                // Fixed key, the same for every category task regardless of categoryId.
                return "TabHomeTalkFragment.TalkList.category";
            }
        }
    }

}
