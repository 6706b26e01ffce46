/*
 * Shows search results for one keyword across three tabs (images, users, talks). The screen also
 * has a title-bar search box with suggestions, sort buttons, related-word chips, a novel banner
 * and an interstitial ad. A TabHost and a ViewPager follow each other through their listeners. The
 * pager's fragments read searchWord, the sort choices and myProfile only when they are created, so
 * a new search or an image-tab sort change goes through doSearchAction into onNewIntent and
 * doSearchWithIntent, which rebuild the pager. Fragments report back through the
 * ListResultGridFragment.Listener callbacks, which update tab counts, save history and decide when
 * the sort bar and related words appear. Suggestions come from a Realm cache first, then from a
 * debounced API request whose answer is written back to Realm.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.PredictArrayAdapter;
import jp.lanmezo.android.prcm.api.PredictionApi;
import jp.lanmezo.android.prcm.api.WordApi;
import jp.lanmezo.android.prcm.api.data.NovelSearchResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NovelSearch;
import jp.lanmezo.android.prcm.api.ok.ProfileApi;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.model.SearchPredictionWord;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.SearchWordSaveTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RealmUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.AdViewLayout;
import jp.lanmezo.android.prcm.view.NovelBannerWebView;
import jp.lanmezo.android.prcm.view.RecommendWordHorizontalScrollView;
import jp.lanmezo.android.prcm.view.buttons.TalkCreateTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.TalkSearchedListFragment;
import jp.lanmezo.android.prcm.view.fragment.UserSearchedListFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the grid fragments' listener, supplies the ad display URL for AdViewLayout, and
 * receives the interstitial ad's load and display callbacks. EventBus delivers related-word and
 * slide events to it only between onResume and onPause.
 */
public class SearchPicsScrollActivity extends PrcmActivityMainV2 implements ListResultGridFragment.Listener, AdViewLayout.AdDisplayUrlCreator, MaxAdListener {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated from saved state.
     */
    private static final String SAVE_KEY_KEYWORD = "keyword";
    private static final String SAVE_KEY_PICS_SORT = "pics_sort";
    private static final String SAVE_KEY_USER_SORT = "user_sort";
    private static final String SAVE_KEY_TALK_SORT = "talk_sort";
    private static final String SAVE_KEY_MY_PROFILE = "my_profile";
    private static final String SAVE_KEY_RECOMMEND_WORD_LIST = "recommend_word_list";
    private static final String SAVE_KEY_TALK_SEARCH_COUNT = "talk_search_count";
    /**
     * Placeholders replaced in the remote-config banner HTML of the non-filler variant: the
     * keyword placeholder takes the HTML-escaped keyword, and the count placeholder takes the
     * novel search hit count.
     */
    private static final String NOVEL_BANNER_CONST_KEYWORD = "#KEYWORD#";
    private static final String NOVEL_BANNER_CONST_COUNT = "#COUNT#";

    /**
     * Intent extras read by onNewIntent and by the pager fragments when they are built;
     * INTENT_EXTRA_SHOW_TAB takes one of the TAB_ values below and defaults to TAB_IMG.
     */
    public static final String INTENT_EXTRA_POST_ON = "post_on";
    public static final String INTENT_EXTRA_NO_HISTORY = "no_history";
    public static final String INTENT_EXTRA_IS_RELATED_WORD = "INTENT_EXTRA_IS_RELATED_WORD";
    public static final String INTENT_EXTRA_IS_GRID_RECOMMEND_WORD = "INTENT_EXTRA_IS_GRID_RECOMMEND_WORD";
    public static final String INTENT_EXTRA_TAPPED_TIME = "INTENT_EXTRA_TAPPED_TIME";
    public static final String INTENT_EXTRA_SHOW_TAB = "show_tab";
    public static final String INTENT_EXTRA_RESET_TAB_COUNT_VIEW = "reset_tab_count_view";
    public static final String PAGER_FRAGMENT_POSITION = "pager_fragment_position";
    /**
     * Tab indices. onCreate adds the tabs in this order, so each value is also the TabHost index,
     * the ViewPager page and the tab spec tag that onTabChanged parses back. TAB_COUNT sizes both
     * the pager and the indicator.
     */
    public static final int TAB_IMG = 0;
    public static final int TAB_USER = 1;
    public static final int TAB_TALK = 2;
    public static final int TAB_COUNT = 3;

    /**
     * Parsed in onCreate. Once the current time is after it, or if it fails to parse, the campaign
     * image on the user tab is never shown.
     */
    private static final String USER_SEARCH_RELEASE_CAMPAIGN_IMAGE_VIEW_HIDE_DATE = "2018/03/19 17:00:00";
    public static final String GA_SCREENNAME_IMAGE = "Image Search Result Grid";
    public static final String GA_SCREENNAME_IMAGE_POPULAR = "Image Search Result Grid Popular";
    public static final String GA_SCREENNAME_TALK = "Talk List";
    /**
     * Frame and screen names sent with each interstitial load success or failure event.
     */
    private static final String TD_FRAME_GRID_INTERSTITIAL_AD = "imagesearchresult_interstitial";
    private static final String TD_SCREEN_GRID_INTERSTITIAL_AD = "Image Search Result Grid";

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Tab requested by the latest intent. The getMyProfile callbacks select it after rebuilding
     * the pager, because a fresh adapter starts on page 0.
     */
    private int showTab = TAB_IMG;
    /**
     * Density factor from PrcmDisplay. Every dp size in this class is multiplied by it; for
     * example, the 240 dp dropdown cap becomes 720 px at 3.0.
     */
    private float dip;
    private AutoCompleteTextView editText;
    private PredictArrayAdapter predictAdapter;
    private InputMethodManager inputMethodManager;
    private FrameLayout titleBarLayout;
    private RelativeLayout buttonLayout;
    private TalkCreateTitlebarIconView talkCreateTitlebarIconView;
    /**
     * Current keyword. Fragments made by the pager read it, and doSearchAction compares a new word
     * with it to decide whether the related words must be fetched again.
     */
    private String searchWord = "";
    /**
     * Text the box held before its latest edit, sent as context with the analytics event when a
     * suggestion is picked.
     */
    private String justBeforeKeyword;
    /**
     * Debounce delay in milliseconds before a suggestion request is queued; set by initPrediction.
     */
    private int predictionWait;
    /**
     * Sum of the hit totals reported by all tabs since the last doSearchAction reset.
     * onGridFragmentRequestSuccess reads a non-zero sum as "this keyword has hits somewhere" when
     * deciding to save history.
     */
    private int searchHitTotalCount = 0;
    /**
     * Parallel lists: a suggested word and its hit count sit at the same index. The Realm lookup,
     * the API task and adjustDropdownHeight all share them.
     */
    private ArrayList<String> predictList = new ArrayList<>();
    private ArrayList<String> predictCountList = new ArrayList<>();
    /**
     * Debounce handler for suggestion requests; updateCheck removes all its pending posts before
     * scheduling the next one.
     */
    private Handler handler = new Handler();
    /**
     * Last Realm row found by updateList, assigned inside the transaction callback.
     */
    private SearchPredictionWord word;
    private String input;
    /**
     * Assigned only by initPrediction. While false, updateList returns right after encoding, so
     * the dropdown never gets suggestions.
     */
    private boolean isSuggestActivated = false;
    /**
     * True when the latest search reused the current keyword, as a sort click does. The existing
     * related words are then kept and not fetched again.
     */
    private boolean nonRefreshRecommendWord = false;
    /**
     * Set by an image-tab sort click so that the next refreshRecommendWord does not lay out the
     * related words again; refreshRecommendWord clears it on every call.
     */
    private boolean onClickedSort = false;
    /**
     * These flags record what the slide animations in onEventMainThread last showed, so each view
     * slides in or out only when its state changes.
     */
    private boolean recommendWordViewVisible = false;
    private boolean userSearchReleaseCampaignImageViewVisible = false;
    /**
     * Tooltip intent once it has been started. A non-null value means the tooltip has already been
     * launched for this activity instance.
     */
    private Intent tutorialGridTooltip = null;
    /**
     * True between onPause and onResume; the tooltip layout listener does nothing while it is set.
     */
    private boolean isOnPause = false;
    /**
     * Set from outside through setStartSearchFlickActivity. onResume consumes it to try showing
     * the interstitial once.
     */
    private boolean startSearchFlickActivity = false;
    private boolean footerViewVisible = true;
    /**
     * Total scroll range of the app bar, measured on the first offset callback while the banner is
     * visible; -1 means not measured yet.
     */
    private int appBarScrollRange = -1;
    /**
     * Whether the app bar counted as on screen at the last offset callback. Each switch from
     * hidden to shown sends one banner impression.
     */
    private boolean isAppBarShow;
    /**
     * isNovelBannerVisible is true on the image and talk tabs. isNovelSearchResultReceived turns
     * true once the novel search has answered, with or without a result. isNovelFillerView marks a
     * banner built without hits.
     */
    private boolean isNovelBannerVisible;
    private boolean isNovelSearchResultReceived;
    private boolean isNovelFillerView;
    /**
     * Remote-config variant picked in setupNovelBanner; it is appended to the banner impression
     * event name.
     */
    private String abGridNovelBanner;

    /**
     * Views bound by ButterKnife in onCreate. If binding throws IllegalStateException, onCreate
     * finishes the activity before any of them is used.
     */
    @BindView(R.id.tab_host) TabHost tabHost;
    @BindView(R.id.sort_relative_layout) LinearLayout sortRelativeLayout;
    @BindView(R.id.sort_left_text_view) TextView sortLeftTextView;
    @BindView(R.id.sort_right_text_view) TextView sortRightTextView;
    @BindView(R.id.sort_left_relative_layout) RelativeLayout sortLeftRelativeLayout;
    @BindView(R.id.sort_right_relative_layout) RelativeLayout sortRightRelativeLayout;
    @BindView(R.id.recommend_word_horizontal_scroll_view) RecommendWordHorizontalScrollView recommendWordHorizontalScrollView;
    @BindView(R.id.appbar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.user_search_release_campaign_image_view) ImageView userSearchReleaseCampaignImageView;
    @BindView(android.R.id.tabs) TabWidget tabWidget;
    @BindView(R.id.tab_indicator) View tabIndicator;
    @BindView(R.id.tab_indicator_layout) View tabIndicatorLayout;

    /**
     * Guest search count that triggers the registration guidance. The check is an exact match, so
     * only reaching 30 fires it, not 31 or later.
     */
    private static final int NO_LOGIN_SEARCH_TIMES = 30;

    /**
     * Sort choice per tab: 0 is the left button and 1 the right. The choices are saved with the
     * instance state and read by the pager fragments.
     */
    public SelectedSortTypes selectedSortTypes = new SelectedSortTypes();

    /**
     * Profile given to the image grid fragment. It survives recreation through the saved state,
     * and getMyProfile fetches it only while it is null.
     */
    ProfileApiResult myProfile = null;
    /**
     * Last total written by updateTabCountView, saved and restored with the instance state.
     */
    private int talkSearchCount;
    /**
     * Set once in onCreate from the hide date. When true, the user-tab campaign image stays hidden
     * in every code path that could show it.
     */
    private boolean userSearchReleaseCampaignImageViewHideFlag;

    /**
     * Creates a tab whose indicator is the inflated label-plus-count layout, with the count
     * starting at "0", and whose tag is the tab index as text. All tabs share
     * android.R.id.tabcontent as their content, because the ViewPager shows the pages.
     */
    private ViewGroup addTab(TabHost tabHost, String label, int tabContentId) {
        TabHost.TabSpec spec = tabHost.newTabSpec(Integer.toString(tabContentId));
        FrameLayout childTabViewLayout = new FrameLayout(getContext());
        childTabViewLayout.addView(
                getLayoutInflater().inflate(R.layout.v2_search_with_talk_tab,
                        getRootLayout(),
                        false));

        TextView childTabViewText = (TextView)childTabViewLayout.findViewById(R.id.text);
        childTabViewText.setIncludeFontPadding(false);
        childTabViewText.setText(label);
        TextView childTabViewCount = (TextView)childTabViewLayout.findViewById(R.id.count);
        childTabViewCount.setIncludeFontPadding(false);
        childTabViewCount.setText("0");
        spec.setIndicator(childTabViewLayout);
        spec.setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        return childTabViewLayout;
    }

    /**
     * Finds the count view inside the indicator built by addTab and shows the total with the
     * locale's grouping; for example, 12345 becomes "12,345" in an English locale. The index must
     * be an existing tab position.
     */
    public void updateTabCountView(int index, final int searchHitTotal) {
        TextView childTabViewCount = (TextView)((ViewGroup) tabWidget.getChildTabViewAt(index)).findViewById(R.id.count);
        childTabViewCount.setText(NumberFormat.getNumberInstance().format(searchHitTotal));
        this.talkSearchCount = searchHitTotal;
    }

    /**
     * Runs a search for word by building the current tab's search intent and passing it to this
     * activity's own onNewIntent, not to a new activity. Most flags are forwarded into the intent.
     * shouldSendSearchCountEvent and countLaunchModal only bump guest counters here. When
     * isNeedAddRealm and shouldSendSearchCountEvent are both false, as on an image sort click, the
     * tab counts are kept.
     */
    private void doSearchAction(String word, boolean isNeedAddRealm, boolean shouldCheckReadingModeTutorial,
                                boolean isNeedAddSearchRealm, boolean shouldSendSearchCountEvent, boolean countLaunchModal){
        // Guest searches are counted here so that showNoLoginDialogIfNeed fires on the search that
        // brings the count to NO_LOGIN_SEARCH_TIMES.
        if(!getContext().isLoggedIn() && shouldSendSearchCountEvent){
            Preferences.setSearchCount(getContext(), Preferences.getSearchCount(getContext()) + 1);
            showNoLoginDialogIfNeed();
        }
        if(!getContext().isLoggedIn() && countLaunchModal){
            Preferences.setSearchCountForSearchLaunchModal(getContext(), Preferences.getSearchCount(getContext()) + 1);
        }

        // The same keyword means a re-sort or a repeat. A new keyword clears the related-word list
        // so the image tab fetches fresh ones later.
        nonRefreshRecommendWord = searchWord.equals(word);
        if (!nonRefreshRecommendWord) {
            recommendWordHorizontalScrollView.setRecommendWordList(null);
        }
        // searchWord is assigned before onNewIntent runs. doSearchWithIntent reads the query extra
        // only when searchWord is empty, so a non-empty word set here wins, and any fragment
        // created afterwards picks it up.
        searchWord = word;
        // Reset so that hit totals from the previous keyword do not count when deciding whether to
        // save history.
        searchHitTotalCount = 0;
        if (tabHost.getCurrentTab() == TAB_IMG) {
            Intent intent = getActivityLauncher().showSearchGridActivityIntent(word, isNeedAddRealm, shouldCheckReadingModeTutorial, isNeedAddSearchRealm, 0);
            if(!isNeedAddRealm && !shouldSendSearchCountEvent) {
                // タブカウント表示をリセットしない
                intent.putExtra(INTENT_EXTRA_RESET_TAB_COUNT_VIEW, false);
            }
            this.onNewIntent(intent);
        } else if (tabHost.getCurrentTab() == TAB_USER) {
            this.onNewIntent(getActivityLauncher().showSearchUserGridActivityIntent(word, shouldCheckReadingModeTutorial));
        } else if (tabHost.getCurrentTab() == TAB_TALK) {
            this.onNewIntent(getActivityLauncher().showSearchTalkGridActivityIntent(word, shouldCheckReadingModeTutorial));
        }
        // Keeps the pager on the tab that ran the search, then drops focus from the box and hides
        // the keyboard.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
        titleBarClearFocus();
    }

    /**
     * Replaces the adapter, which recreates all three fragments from the current searchWord, sort
     * choices and myProfile. The offscreen limit of TAB_COUNT - 1, which is 2, keeps every page
     * alive, so the find helpers in PagerAdapter get the live fragment instead of a new one.
     */
    private void initializeViewPager(){
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
    }

    /**
     * フリックへ遷移させるボタンがタップされたフラグ
     * @param startSearchFlickActivity フラグ
     */
    public void setStartSearchFlickActivity(boolean startSearchFlickActivity) {
        this.startSearchFlickActivity = startSearchFlickActivity;
    }

    /**
     * インタースティシャル広告の作成
     */
    private void createInterstitialAd(){
        // Creates the interstitial with the unit id from resources, registers this activity for
        // its callbacks and starts the first load. The ad is only shown from onResume after the
        // flick screen was opened.
        interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.app_lovin_max_interstitial_unit_id), this);
        interstitialAd.setListener(this);

        // Load the first ad
        interstitialAd.loadAd();
    }

    // インタースティシャル広告
    private MaxInterstitialAd interstitialAd;
    /**
     * Count of consecutive failed loads. It drives the retry backoff and is reset to 0 by a
     * successful load.
     */
    private int interstitialAdRetryAttempt;
    /**
     * Posts delayed retry loads. onDestroy clears it so that no reload runs against a destroyed
     * ad.
     */
    private final Handler adRetryHandler = new Handler();

    /**
     * Reports a successful load as an ad impression event with the unit id and the frame and
     * screen names above.
     */
    @Override
    public void onAdLoaded(MaxAd ad)
    {
        TreasureDataUtils.getInstance().uploadAdImpEvent(
                "app_lovin_max",
                TD_FRAME_GRID_INTERSTITIAL_AD,
                getResources().getString(R.string.app_lovin_max_interstitial_unit_id),
                TD_SCREEN_GRID_INTERSTITIAL_AD,
                "success"
        );

        // A success resets the backoff, so the next failure waits 2 seconds again.
        interstitialAdRetryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        TreasureDataUtils.getInstance().uploadAdImpEvent(
                "app_lovin_max",
                TD_FRAME_GRID_INTERSTITIAL_AD,
                getResources().getString(R.string.app_lovin_max_interstitial_unit_id),
                TD_SCREEN_GRID_INTERSTITIAL_AD,
                "failure"
        );

        // Retry with exponentially higher delays, up to a maximum delay of 64 seconds.
        interstitialAdRetryAttempt++;
        // The delay is 2 to the power of min(6, attempts) seconds: 1 failure waits 2 s, 3 failures
        // wait 8 s, and 6 or more wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, interstitialAdRetryAttempt ) ) );

        adRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad)
    {
        // Interstitial ad is hidden. Pre-load the next ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        // Interstitial ad failed to display. Load the next ad
        interstitialAd.loadAd();
    }

    /**
     * Builds the three tab fragments from the activity's state at creation time.
     * FragmentStatePagerAdapter keeps fragments it has created, so a new keyword or sort reaches
     * them only through a new adapter from initializeViewPager.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * instantiateItem returns the fragment already held for the position and calls getItem
         * only when none exists. Each cast relies on getItem placing that fragment type at that
         * tab constant.
         */
        private UserSearchedListFragment findUserSearchedListFragment() {
            return (UserSearchedListFragment)this.instantiateItem(viewPager, TAB_USER);
        }

        private SearchPicsGridFragment findSearchPicsGridFragment() {
            return (SearchPicsGridFragment)this.instantiateItem(viewPager, TAB_IMG);
        }

        private TalkSearchedListFragment findTalkSearchedListFragment() {
            return (TalkSearchedListFragment)this.instantiateItem(viewPager, TAB_TALK);
        }

        /**
         * Image grid fragment. It takes the keyword, the image sort, the profile, and the tapped
         * time and post flag from getIntent(). The position argument is what
         * onGridFragmentListChanged uses to pick which tab count to update.
         */
        private Fragment getItem0() {
            SearchPicsGridFragment fragment = new SearchPicsGridFragment();
            fragment.setKeyword(searchWord);
            fragment.setSort(selectedSortTypes.picsSort);
            fragment.setMyProfile(myProfile);
            fragment.tappedTime = getIntent().getLongExtra(INTENT_EXTRA_TAPPED_TIME, 0);
            fragment.setPostOn(getIntent().getBooleanExtra(INTENT_EXTRA_POST_ON, false));
            fragment.setIntArgument(PAGER_FRAGMENT_POSITION, TAB_IMG);
            return fragment;
        }

        private Fragment getItem1() {
            UserSearchedListFragment fragment = new UserSearchedListFragment();
            fragment.setKeywordArgument(searchWord);
            fragment.setPostOn(getIntent().getBooleanExtra(INTENT_EXTRA_POST_ON, false));
            fragment.setIntArgument(PAGER_FRAGMENT_POSITION, TAB_USER);
            return fragment;
        }

        private Fragment getItem2() {
            TalkSearchedListFragment fragment = new TalkSearchedListFragment();
            fragment.setKeywordArgument(searchWord);
            fragment.setIntArgument(PAGER_FRAGMENT_POSITION, TAB_TALK);
            fragment.setAnalyticsEventTrackDataArgument(new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) SearchPicsScrollActivity.this));
            return fragment;
        }

        /**
         * Positions map directly to the tab constants; any position other than 0, 1 or 2 throws.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_IMG:
                    return getItem0();
                case TAB_USER:
                    return getItem1();
                case TAB_TALK:
                    return getItem2();
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // 常に Fragment を作り直すため POSITION_NONE を返す
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Fetches related words for searchWord on the API request channel and shows them in the
     * horizontal scroll view. Any failure, including a missing authorization, hides the view
     * instead.
     */
    public class RecommendWordChannelTask extends ApiChannelTask<List<String>> {
        public RecommendWordChannelTask() {
            super(new Handler());
        }

        @Override
        public String getKey() {
            return "SearchPicsScrollActivity:onNewIntent:wordRecommend";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            hideRecommendWordView();
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        /**
         * searchWord is read when the channel runs the task, not when it is queued, so the latest
         * keyword is used.
         */
        @Override
        public List<String> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return WordApi.wordRecommend(getApiAccessKey(), searchWord, 30);
        }

        /**
         * The result is cast to ArrayList, so the API result must be one. The analytics event is
         * sent only when at least one word came back, and the chips are then laid out for the
         * current tab.
         */
        @Override
        public void onFinish(List<String> wordList) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(wordList);
            recommendWordHorizontalScrollView.setRecommendWordList((ArrayList<String>) wordList);
            if (wordList.size() > 0) {
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_grid_related_tag");
            }
            initViewRecommendWordLayout();
        }
    }

    /**
     * Click handler for one related-word chip. It sends two analytics events, switches the image
     * sort to the left option (0) and searches the word with history saving and guest counting on.
     */
    public class RecommendWordOnClickListener implements View.OnClickListener{
        private final String recommendWord;

        public RecommendWordOnClickListener(String recommendWord) {
            this.recommendWord = recommendWord;
        }

        @Override
        public void onClick(View view) {
            TreasureDataUtils.getInstance(SearchPicsScrollActivity.this).uploadImpEvent(recommendWord, "Image Search Result Grid Click Recommend", null);
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_image_related_tag", recommendWord);
            selectedSortTypes.picsSort = 0;
            doSearchAction(recommendWord, true, false, true, true, false);
        }
    }

    /**
     * Runs when the TabHost changes tab, whether from a tab tap or from onPageSelected. It moves
     * the pager, relabels the shared sort bar for the new tab and shows or hides it, and puts the
     * current keyword back in the search box.
     */
    public class TabHostOnTabChangeListener implements TabHost.OnTabChangeListener{
        private TabHostOnTabChangeListener(){
        }

        /**
         * There are four cases. The image tab with results shows the bar and refreshes related
         * words. The image tab without results hides related words and the bar. Other tabs only
         * show or hide the bar according to their results.
         */
        private void showOrHideSortRelativeLayout(boolean hasSearchResult, boolean isImageTab){
            if(hasSearchResult && isImageTab){
                showSortRelativeLayout();
                refreshRecommendWord();
            }else if(!hasSearchResult && isImageTab){
                hideItemsForNoImageSearchResult();
            }else if(hasSearchResult){ // !isImageTab &&
                showSortRelativeLayout();
            }else{ // !isImageTab && !hasSearchResult
                hideSortRelativeLayout();
            }
        }

        /**
         * tabId is the index string set by addTab. Each tab has its own left and right labels on
         * the same two buttons, and the chosen side comes from that tab's entry in
         * selectedSortTypes.
         */
        private void updateSortLayout(String tabId) {
            if(Integer.valueOf(tabId) == TAB_TALK){
                sortLeftTextView.setText("更新順");
                sortRightTextView.setText("新着順");
                showOrHideSortRelativeLayout(
                        pagerAdapter.findTalkSearchedListFragment().hasSomeResults(),
                        false);
            }else if(Integer.valueOf(tabId) == TAB_USER){
                sortLeftTextView.setText("投稿順");
                sortRightTextView.setText("初投稿順");
                showOrHideSortRelativeLayout(
                        pagerAdapter.findUserSearchedListFragment().hasSomeResults(),
                        false);
            }else{
                sortLeftTextView.setText("新着順");
                sortRightTextView.setText("人気順");
                showOrHideSortRelativeLayout(
                        pagerAdapter.findSearchPicsGridFragment().hasSomeResults,
                        true);
            }
        }

        /**
         * ViewPager.setCurrentItem ignores the page already shown once the pager has pages, and
         * TabHost.setCurrentTab ignores the tab already current. This stops this listener and
         * onPageSelected from calling each other without end.
         */
        @Override
        public void onTabChanged(String tabId) {
            viewPager.setCurrentItem(Integer.valueOf(tabId));
            // The pager may not exist yet while onCreate waits for the profile, and
            // updateSortLayout below needs it.
            if (pagerAdapter == null) {
                initializeViewPager();
            }
            updateSortLayout(tabId);
            // The talk create icon shows only on the talk tab, and only while the search box is
            // not being edited.
            if(Integer.valueOf(tabId) == TAB_TALK && !editText.hasFocus()){
                talkCreateTitlebarIconView.setVisibility(View.VISIBLE);
            }else{
                talkCreateTitlebarIconView.setVisibility(View.GONE);
            }
            titleBarClearFocus();
            // Discards any unsubmitted text so the box shows the keyword the tabs are displaying;
            // the sort buttons are then restyled for the new tab.
            editText.setText(searchWord);
            updateSortLayoutForcus();
        }
    }

    /**
     * Moves the sliding tab indicator as the pager moves, sets the TabHost to the selected page,
     * and shows or hides the per-tab side views and banner.
     */
    public class ViewPagerSimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener{

        /**
         * Last scroll state. onPageSelected places the indicator itself only when no drag or
         * settle is in progress, because onPageScrolled already moves it during those.
         */
        private int scrollingState;
        private ViewPagerSimpleOnPageChangeListener() {
            scrollingState = ViewPager.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
            updateIndicatorPosition(pageIndex, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollingState = state;
        }

        /**
         * The indicator is one third of the strip wide and offset by the fractional page. For
         * example, a 1080 px strip gives a 360 px indicator, and page 0 at offset 0.5 gives a left
         * margin of 180 px.
         */
        private void updateIndicatorPosition(int pageIndex, float positionOffset){
            int indicatorWidth = tabIndicatorLayout.getWidth() / TAB_COUNT;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
            layoutParams.width = indicatorWidth;
            layoutParams.setMargins((int) ((pageIndex + positionOffset) * indicatorWidth), 0, 0, 0);
            tabIndicator.setLayoutParams(layoutParams);
        }

        /**
         * Selecting the tab here fires onTabChanged. The banner flag is refreshed right after so
         * that the switch below sees the new tab.
         */
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (scrollingState == ViewPager.SCROLL_STATE_IDLE) {
                updateIndicatorPosition(position, 0);
            }
            tabHost.setCurrentTab(position);
            updateTabViewTextStyle(position);
            setIsNovelBannerVisible();
            // The user tab hides related words and the novel banner. The talk tab shows the
            // banner. The image tab also shows the banner and fetches related words if none are
            // loaded; its page view name depends on the image sort.
            switch (position) {
                case TAB_USER:
                    hideRecommendWordView();
                    hideNovelBanner();
                    String trackName = selectedSortTypes.userSort == 0 ? "view_grid_user_search" : "view_grid_user_search_first_post";
                    TreasureDataUtils.getInstance(getContext()).uploadImpEvent(trackName, "", "");
                    FirebaseUtils.logEvent(getContext(), "view_user_search_list");
                    break;
                case TAB_TALK:
                    hideRecommendWordView();
                    hideUserSearchReleaseCampaignImageView();
                    showNovelBannerAtValidPlace();
                    AnalyticsUtils.getInstance().trackPageView(getContext(), GA_SCREENNAME_TALK);
                    break;
                default:
                    hideUserSearchReleaseCampaignImageView();
                    showNovelBannerAtValidPlace();
                    if (recommendWordHorizontalScrollView.getRecommendWordList() == null) {
                        refreshRecommendWord();
                    }
                    if (selectedSortTypes.picsSort == 0) {
                        AnalyticsUtils.getInstance().trackPageView(getContext(), GA_SCREENNAME_IMAGE);
                    } else {
                        AnalyticsUtils.getInstance().trackPageView(getContext(), GA_SCREENNAME_IMAGE_POPULAR);
                    }
                    break;
            }
            // Asks onEventMainThread to slide the footer and side views back in after a page
            // change.
            EventBus.getDefault().post(new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(true));
        }
    }

    //editTextの各種処理
    private void updateList(String text){
        //予測候補リスト取得（realmから）
        input = "";
        // Suggestions are keyed by the UTF-8 URL-encoded text, both in the Realm cache and in the
        // prediction request. If encoding throws, input stays empty.
        try {
            input = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Encoding runs first, so input is current even for users with suggestions off.
        if (!isSuggestActivated) return;
        try {
            // executeTransaction runs the block synchronously on this thread; adapter changes are
            // handed to runOnUiThread.
            RealmUtils.getRealm(getApplicationContext(), "search_prediction_word_with_count").executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery query = realm.where(SearchPredictionWord.class);
                    query.equalTo("word", input);
                    word = (SearchPredictionWord) query.findFirst();
                    // Three cases. With no cached row, a debounced API request is scheduled. A row
                    // with words fills the adapter from its comma-joined lists. A row with an
                    // empty list, cached from a request that returned nothing, clears the adapter
                    // without asking again.
                    if (word == null) {
                        updateCheck(input);
                    } else if (!word.getList().equals("")) {
                        // Splits the strings PredictWordChannelTask joined. For example, "cat,dog"
                        // and "120,45" give two suggestions with counts 120 and 45.
                        predictList = new ArrayList<>(Arrays.asList(word.getList().split(",")));
                        predictCountList = new ArrayList<>(Arrays.asList(word.getCountList().split(",")));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                predictAdapter.clear();
                                predictAdapter.setResultCountList(predictCountList);
                                predictAdapter.addAll(predictList);
                                adjustDropdownHeight();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                predictAdapter.clear();
                                adjustDropdownHeight();
                            }
                        });
                    }
                }
            });
        } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
            // When Realm fails to open or its native library fails to load, the error is logged
            // and recorded, and no suggestions change.
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    /**
     * Caps the dropdown at 240 dp once there are four or more suggestions, which is 480 px at
     * density 2.0; with fewer, the dropdown wraps its rows. The size is taken from predictList,
     * not from the adapter.
     */
    private void adjustDropdownHeight() {
        if (predictList.size() >= 4) {
            editText.setDropDownHeight((int) (dip * 240));
        } else {
            editText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Turns suggestions on when the view user id ends in a digit below target. For example, target
     * 3 enables ids ending in 0, 1 or 2, and target 0 enables none. wait is in seconds, so 0.4
     * becomes 400 ms.
     */
    private void initPrediction(long target, double wait) {
        if (getApiAccessKey().viewUserId % 10 < target) isSuggestActivated = true;
        predictionWait = (int) (wait * 1000);
    }

    /**
     * Debounces suggestion requests. Each call cancels the pending one, so only the last input
     * typed within predictionWait ms reaches the API channel, at high priority.
     */
    private void updateCheck(final String input) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PredictWordChannelTask predictWordChannelTask = new PredictWordChannelTask(input, predictAdapter);
                Channel.getApiRequestChannel().putRequest(predictWordChannelTask, Channel.Priority.HIGH);
            }
        }, predictionWait);
    }

    /**
     * Fetches suggestions for the encoded word, caches them in Realm under that word and refills
     * the dropdown. Errors are ignored, which leaves the dropdown as it was.
     */
    public class PredictWordChannelTask extends ApiChannelTask<JsonNode> {
        private final String parameter;
        private final PredictArrayAdapter predictAdapter;

        public PredictWordChannelTask(String parameter, PredictArrayAdapter predictAdapter) {
            super(new Handler());
            this.parameter = parameter;
            this.predictAdapter = predictAdapter;
        }

        @Override
        public String getKey() {
            return "SearchPicsScrollActivity:onNewIntent:wordRecommend";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public JsonNode doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return PredictionApi.getPrediction(parameter);
        }

        /**
         * Each element of the response is read as a pair, with the word at index 0 and its hit
         * count at index 1.
         */
        @Override
        public void onFinish(JsonNode prediction) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(prediction);
            //新しい予測リスト生成
            predictList = new ArrayList<>();
            predictCountList = new ArrayList<>();
            for (JsonNode p : prediction) {
                predictList.add(p.get(0).asText());
                predictCountList.add(p.get(1).asText());
            }
            // Copies go into the async transaction, which runs later on a Realm background thread,
            // while the fields may be replaced by newer input in the meantime.
            final List<String> words = new ArrayList<>(predictList);
            final List<String> counts = new ArrayList<>(predictCountList);

            //サジェスト候補をrealmに保存
            try {
                // A new row is created per response, keyed by the encoded parameter; updateList
                // reads the first row it finds for that word.
                RealmUtils.getRealm(getContext(), "search_prediction_word_with_count").executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        final SearchPredictionWord word = (SearchPredictionWord) realm.createObject(SearchPredictionWord.class);
                        Date date = new Date();
                        word.setWord(parameter);
                        StringBuilder plist = new StringBuilder();
                        // Joins the words with commas and drops the trailing one, so [cat, dog]
                        // becomes "cat,dog". An empty response stores "", which updateList treats
                        // as cached with no suggestions.
                        if (words.size() >= 1) {
                            for (String str : words) {
                                plist.append(str).append(",");
                            }
                            plist.deleteCharAt(plist.lastIndexOf(","));
                        }
                        word.setList(plist.toString());

                        StringBuilder pcountlist = new StringBuilder();
                        if (counts.size() >= 1) {
                            for (String strcount : counts) {
                                pcountlist.append(strcount).append(",");
                            }
                            pcountlist.deleteCharAt(pcountlist.lastIndexOf(","));
                        }
                        word.setCountList(pcountlist.toString());
                        word.setCreatedAt(date);
                    }
                });
            } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
            }

            // The dropdown is refilled from the new lists whether or not the Realm write could be
            // queued.
            predictAdapter.clear();
            predictAdapter.setResultCountList(predictCountList);
            predictAdapter.addAll(predictList);
            adjustDropdownHeight();
        }
    }

    /**
     * Replaces the title bar's text with a search AutoCompleteTextView that takes over the
     * titlebar_text id. It adds a right-aligned talk create icon and a clear button, and routes
     * suggestion picks, Enter-key searches, and text and focus changes into updateEditText and
     * doSearchAction.
     */
    private void setupHeaderView(){
        final RelativeLayout titleBarRelativeLayout = (RelativeLayout) _findViewById(R.id.frame_main_header);
        // The old title layout is removed and rebuilt as a FrameLayout with the same id, so the
        // RIGHT_OF and LEFT_OF rules below can place it between the back button and the talk icon.
        titleBarRelativeLayout.removeView(_findViewById(R.id.titlebar_text_layout));
        titleBarLayout = new FrameLayout(getContext());
        titleBarLayout.setId(R.id.titlebar_text_layout);
        titleBarRelativeLayout.addView(titleBarLayout);

        RelativeLayout.LayoutParams childTitlebarTalkCreateIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childTitlebarTalkCreateIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        talkCreateTitlebarIconView = new TalkCreateTitlebarIconView(this);
        talkCreateTitlebarIconView.setId(R.id.titlebar_talk_create_icon_button);
        talkCreateTitlebarIconView.setVisibility(View.GONE);
        titleBarRelativeLayout.addView(talkCreateTitlebarIconView, childTitlebarTalkCreateIconLayoutParams);

        // addView has already given the new layout default RelativeLayout params; they are edited
        // in place here.
        RelativeLayout.LayoutParams childTitlebarLayoutParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
        childTitlebarLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.titlebar_back_btn);
        childTitlebarLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.titlebar_talk_create_icon_button);
        childTitlebarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        childTitlebarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        childTitlebarLayoutParams.alignWithParent = true;
        childTitlebarLayoutParams.rightMargin = (int) (8 * dip);
        titleBarLayout.removeView(_findViewById(R.id.titlebar_text));

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View layout = inflater.inflate(R.layout.header_edittext_layout, null);
        editText = (AutoCompleteTextView) layout.findViewById(R.id.header_edittext_layout);
        editText.setId(R.id.titlebar_text);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Negative offsets of 6 dp and 5 dp move the dropdown up and left of where it would
        // otherwise anchor below the box.
        editText.setDropDownVerticalOffset((int) (-6 * dip));
        editText.setDropDownHorizontalOffset((int) (-5 * dip));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        //TODO: 以下のカスタム係数が各デバイスに対応してるかが不安
        editText.setDropDownWidth(width - ((int) (46 * dip)));
        editText.setSingleLine(true);
        predictAdapter = new PredictArrayAdapter(this, R.layout.predict_list_item);
        editText.setAdapter(predictAdapter);

        titleBarLayout.addView(editText);


        Button deleteButton = new Button(getContext());
        deleteButton.setBackgroundResource(R.drawable.ic_close);
        deleteButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        int imgSize = (int) (20 * dip);

        RelativeLayout.LayoutParams deleteButtonLayoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
        deleteButtonLayoutParams.rightMargin = (int) (6 * dip);
        deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        deleteButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteButton.setLayoutParams(deleteButtonLayoutParams);


        // The clear button sits in a 52 dp wide tap area on the right of the box. It stays hidden
        // until the box has both focus and text.
        buttonLayout = new RelativeLayout(getContext());
        // クリックエリアは 52dp
        FrameLayout.LayoutParams childLayoutFrameParams = new FrameLayout.LayoutParams((int) (52 * dip), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        buttonLayout.setLayoutParams(childLayoutFrameParams);
        buttonLayout.addView(deleteButton);
        buttonLayout.setOnClickListener(new CloseButtonOnClickListener());
        buttonLayout.setVisibility(View.GONE);

        titleBarLayout.addView(buttonLayout);

        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each suggestion row is a LinearLayout whose second child holds the word, as laid
                // out by predict_list_item.
                LinearLayout linearLayout = (LinearLayout) view;
                TextView textView = (TextView) linearLayout.getChildAt(1);

                TreasureDataUtils.getInstance(SearchPicsScrollActivity.this).uploadImpEvent(textView.getText().toString(), "Select Suggest Word", justBeforeKeyword);

                // A picked suggestion searches at once and counts for both guest counters; it is
                // not saved to the search Realm.
                doSearchAction(textView.getText().toString(), true, false, false, true, true);
            }
        });

        editText.setOnEditorActionListener(new TitlebarSearchTextOnEditorActionListener());

        //editTextのテキスト状態に応じてバーの状態を変化させる
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                justBeforeKeyword = s.toString(); // サジェストワードを選択された時のイベント
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, using the box's current focus state.
                updateEditText(editText.hasFocus(), s.toString());
            }
        });

        //editTextのフォーカスの状態に応じてバーの状態を変化させる
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes while the window is not visible leave the suggestions and clear
                // button as they are.
                if (v.getWindowVisibility() == View.VISIBLE) {
                    updateEditText(hasFocus, editText.getText().toString());
                }
                // The talk create icon is hidden while editing and comes back when focus leaves
                // the box on the talk tab.
                if (talkCreateTitlebarIconView.getVisibility() == View.VISIBLE) {
                    talkCreateTitlebarIconView.setVisibility(View.GONE);
                }
                if (!hasFocus && tabHost.getCurrentTab() == TAB_TALK) {
                    talkCreateTitlebarIconView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Looks up suggestions for text of 1 to 19 characters; empty text or 20 or more characters
     * clears them. The clear button and the dropdown show only while the box is focused and has
     * text.
     */
    private void updateEditText(boolean hasFocus, String text) {
        int textLength = text.length();
        //サジェスト表示
        if (textLength >= 1 && textLength < 20) {
            updateList(text);
        } else {
            predictAdapter.clear();
            predictList.clear();
            predictCountList.clear();
            adjustDropdownHeight();
        }

        if (hasFocus && !text.isEmpty()) {
            buttonLayout.setVisibility(View.VISIBLE);
            editText.showDropDown();
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Searches on the Enter key. Actions that arrive without a KeyEvent return false and are not
     * handled here.
     */
    public class TitlebarSearchTextOnEditorActionListener implements TextView.OnEditorActionListener {
        private TitlebarSearchTextOnEditorActionListener() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event == null) return false;
            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) return false;

            // The key-down is consumed without searching, so the search runs once, on release.
            if (event.getAction() != KeyEvent.ACTION_UP) return true;
            String query = v.getText().toString();
            if (TextUtils.isEmpty(query)) {
                PrcmToast.show(getContext(), "検索するキーワードを入力してください");
                return false;
            }

            // A typed search on the image tab resets all three sorts and counts for both guest
            // counters. The talk and user tabs keep their sorts and count nothing.
            switch (tabHost.getCurrentTab()) {
                case TAB_IMG: {
                    TreasureDataUtils.getInstance(SearchPicsScrollActivity.this).uploadImpEvent(query, "Image Search Result Form", editText.getText().toString());
                    selectedSortTypes.reset();
                    doSearchAction(query, true, false, false, true, true);
                } break;
                case TAB_TALK: {
                    TreasureDataUtils.getInstance(SearchPicsScrollActivity.this).uploadImpEvent(query, "Talk Search Result Form", editText.getText().toString());
                    doSearchAction(query, true, false, false, false, false);
                } break;
                default: {
                    TreasureDataUtils.getInstance(SearchPicsScrollActivity.this).uploadEventsToActivity("grid_user_search", query);
                    doSearchAction(query, true, false, false, false, false);
                } break;
            }
            return true;
        }
    }

    /**
     * Clearing the text fires afterTextChanged, which empties the suggestions as well.
     */
    public class CloseButtonOnClickListener implements View.OnClickListener {
        private CloseButtonOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            editText.setText("");
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the box had focus. If it did, focus is dropped and the keyboard is hidden.
     */
    private boolean titleBarClearFocus() {
        if (editText.hasFocus()) {
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(titleBarLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * While editing, a back press only leaves the box and restores the current keyword. Otherwise
     * the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (titleBarClearFocus()) {
            editText.setText(searchWord);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches related words only when the keyword changed and the image grid has results.
     * Otherwise the loaded words are laid out again, except right after a sort click. For example,
     * re-sorting the same word sets both flags, so nothing happens and onClickedSort is cleared.
     */
    private void refreshRecommendWord() {
        if (!(nonRefreshRecommendWord || !pagerAdapter.findSearchPicsGridFragment().hasSomeResults)) {
            RecommendWordChannelTask task = new RecommendWordChannelTask();
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
        } else if (!onClickedSort) {
            initViewRecommendWordLayout();
        }
        onClickedSort = false;
    }

    // ListFragment でリストの更新があった場合に呼ばれる
    @Override
    public boolean onGridFragmentListChanged(ListResultGridFragment<?, ?> instance) {
        // The position argument set in PagerAdapter names the tab this fragment belongs to. Its
        // total becomes that tab's count and is also added to the running sum.
        int index = instance.getIntArgument(PAGER_FRAGMENT_POSITION);
        int ht = instance.getResultList().getTotalCount();
        searchHitTotalCount += ht;
        updateTabCountView(index, ht);
        return false;
    }

    @Override
    public boolean onGridFragmentRequestStart(ListResultGridFragment<?, ?> listResultGridFragment) {
        return false;
    }

    @Override
    public boolean onGridFragmentRequestError(ListResultGridFragment<?, ?> listResultGridFragment, Throwable t) {
        return false;
    }

    @Override
    public boolean onGridFragmentRequestFinish(ListResultGridFragment<?, ?> listResultGridFragment) {
        return false;
    }

    /**
     * Called when a tab's page request succeeds. It saves history, sends the grid view event,
     * removes the no-result view and shows the tooltip, or otherwise still reveals the sort bar
     * for an image page.
     */
    @Override
    public boolean onGridFragmentRequestSuccess(ListResultGridFragment<?, ?> instance, SinceListResultInterface<?> result) {
        // The word is saved to history only if some tab reported hits and the intent did not ask
        // for no history. The list change that adds a page's hits is posted, so it comes after
        // this; the page's own total counts too.
        if (!getIntent().getBooleanExtra(INTENT_EXTRA_NO_HISTORY, false) && (searchHitTotalCount != 0 || result.getTotal() != 0)) {
            // History is saved on its own low-priority channel; everything after this concerns the
            // image grid only.
            Handler handler = new Handler();
            Channel.getSearchHistorySaveChannel().putRequest(new SearchWordSaveTask(handler, getContext(), searchWord), Channel.Priority.LOW);

            if (!(instance instanceof SearchPicsGridFragment)) return false;
            SearchPicsGridFragment fragment = (SearchPicsGridFragment) instance;
            // The grid view event is sent once per grid fragment, and only for results whose
            // getSince() is 0 or 2; sendTdGridSv sets the flag that blocks repeats.
            if (!fragment.sendedTdEventForGridSv && (result.getSince() == 0 || result.getSince() == 2)) {
                sendTdGridSv();
                fragment.removeNoSearchResultFragment();// 表示を削除させる
                showSortRelativeLayout();
                refreshRecommendWord();
            }
            // The grid tooltip keeps being offered until a preference records that it was shown.
            if (!Preferences.isTutorialGridTooltipShown(getContext())) {
                showTutorialGridTooltip();
            }
        } else {
            // Reached when history is off or no tab has hits yet. For getSince() 0 or 2, the image
            // grid is still marked as having results and the sort bar and related words appear.
            if (!(instance instanceof SearchPicsGridFragment)) return false;
            SearchPicsGridFragment fragment = (SearchPicsGridFragment) instance;
            if (result.getSince() == 0 || result.getSince() == 2) {
                fragment.hasSomeResults = true;
                showSortRelativeLayout();
                refreshRecommendWord();
            }
        }
        return false;
    }

    /**
     * Waits for a layout pass to read the sort bar's position. It then starts the tooltip activity
     * with that position, the bar height, the novel banner layout's top margin and a 34 dp banner
     * height.
     */
    public void showTutorialGridTooltip() {
        // ソート部分の親に対する相対的な座標からツールチップの位置を求める
        sortRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams tree = (LinearLayout.LayoutParams) sortRelativeLayout.getLayoutParams();
                if (isOnPause) return;
                // The listener stays registered, and later layout passes return here once the
                // intent exists, so the tooltip starts at most once per activity instance.
                if (tutorialGridTooltip != null) {
                    return;
                }
                float topMargin = ((LinearLayout.LayoutParams) sortRelativeLayout.getLayoutParams()).topMargin;
                // Top of the sort bar minus its top margin; for example, y 300 with a 24 px margin
                // gives 276.
                int tabPointY = (int) (sortRelativeLayout.getY() - topMargin); // marginTop 分を引く
                int novelBannerViewLayoutHeight = ((LinearLayout.LayoutParams) findViewById(R.id.novel_banner_view_layout).getLayoutParams()).topMargin;
                int novelBannerHeight = ((int) (34 * dip));
                tutorialGridTooltip = getActivityLauncher().getTutorialGridTooltipActivityIntent(
                        tabPointY, sortRelativeLayout.getHeight(),
                        novelBannerViewLayoutHeight, novelBannerHeight,
                        tree);
                startActivity(tutorialGridTooltip);
            }
        });
    }

    /**
     * Marks the grid as having sent its view event, re-arms the flick transition event for the
     * same fragment, and uploads the grid view event.
     */
    private void sendTdGridSv() {
        pagerAdapter.findSearchPicsGridFragment().sendedTdEventForTransitionToFlick = false;
        pagerAdapter.findSearchPicsGridFragment().sendedTdEventForGridSv = true;
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_grid");
    }

    public void hideItemsForNoImageSearchResult() {
        // 検索結果が無い場合に表示アイテムを非表示にする
        hideRecommendWordView();
        hideSortRelativeLayoutWithTabCheck(TAB_IMG);
    }

    public void hideSortRelativeLayout() {
        sortRelativeLayout.setVisibility(View.GONE);
    }

    private void showSortRelativeLayout() {
        sortRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * recommendWordViewVisible is kept in step so that a later visible event can slide the view
     * back in.
     */
    private void hideRecommendWordView() {
        recommendWordHorizontalScrollView.setVisibilityGone();
        recommendWordViewVisible = false;
    }

    /**
     * Shows nothing once the hide flag has been set in onCreate.
     */
    private void showUserSearchReleaseCampaignImageView() {
        if (!userSearchReleaseCampaignImageViewHideFlag) {
            userSearchReleaseCampaignImageView.setVisibility(View.VISIBLE);
            userSearchReleaseCampaignImageViewVisible = true;
        }
    }

    private void hideUserSearchReleaseCampaignImageView() {
        userSearchReleaseCampaignImageView.setVisibility(View.GONE);
        userSearchReleaseCampaignImageViewVisible = false;
    }

    public void hideSortRelativeLayoutOfUser() {
        hideSortRelativeLayoutWithTabCheck(TAB_USER);
    }

    public void hideSortRelativeLayoutOfTalk() {
        hideSortRelativeLayoutWithTabCheck(TAB_TALK);
    }

    /**
     * Fragments on background tabs call these hide methods too. Only the tab in front may hide the
     * shared sort bar.
     */
    private void hideSortRelativeLayoutWithTabCheck(int idx) {
        if (tabHost.getCurrentTab() != idx) return;
        hideSortRelativeLayout();
    }

    /**
     * Left sort button. On the image tab it reruns the search with sort 0 without counting,
     * history or resetting tab counts. On the user and talk tabs it tells the live fragment to
     * re-sort in place. The selected button is disabled by updateSortLayoutForcus, so this only
     * runs when the other side was chosen.
     */
    @OnClick(R.id.sort_left_relative_layout) public void onClickSortLeftRelativeLayout() {
        if (tabHost.getCurrentTab() == TAB_IMG) {
            onClickedSort = true;
            // Set before searching so that a grid fragment created afterwards reads the new sort
            // in getItem0.
            selectedSortTypes.picsSort = 0;
            doSearchAction(searchWord, false, false, false, false, false);
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_grid_new");
        } else if (tabHost.getCurrentTab() == TAB_USER) {
            selectedSortTypes.userSort = 0;
            pagerAdapter.findUserSearchedListFragment().showIndex = 0;
            updateSortLayoutForcus();
            // The user fragment takes the sort type's ordinal, and showIndex is set to the
            // matching side.
            pagerAdapter.findUserSearchedListFragment().updateResultByTabSelected(UserSearchResultSortType.LATEST.ordinal());
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("view_grid_user_search", "", "");
        } else if (tabHost.getCurrentTab() == TAB_TALK) {
            selectedSortTypes.talkSort = 0;
            updateSortLayoutForcus();
            pagerAdapter.findTalkSearchedListFragment().updateResultByTabSelected(0);
        }
    }

    /**
     * Mirror of the left button with sort value 1; the user tab passes the FIRST_POST ordinal and
     * the talk tab passes 1.
     */
    @OnClick(R.id.sort_right_relative_layout) public void onClickSortRightRelativeLayout() {
        if (tabHost.getCurrentTab() == TAB_IMG) {
            onClickedSort = true;
            selectedSortTypes.picsSort = 1;
            doSearchAction(searchWord, false, false, false, false, false);
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_grid_popular");
        } else if (tabHost.getCurrentTab() == TAB_USER) {
            selectedSortTypes.userSort = 1;
            pagerAdapter.findUserSearchedListFragment().showIndex = 1;
            updateSortLayoutForcus();
            pagerAdapter.findUserSearchedListFragment().updateResultByTabSelected(UserSearchResultSortType.FIRST_POST.ordinal());
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("view_grid_user_search_first_post", "", "");
        } else if (tabHost.getCurrentTab() == TAB_TALK) {
            selectedSortTypes.talkSort = 1;
            updateSortLayoutForcus();
            pagerAdapter.findTalkSearchedListFragment().updateResultByTabSelected(1);
        }
    }

    @OnClick(R.id.user_search_release_campaign_image_view)
    @Optional
    public void onClickUserSearchReleaseCampaignImageView(View v) {
        Intent intent = getActivityLauncher().showSimpleWebBrowseActivityIntent(PrcmUrl.getUrl("/campaign/search-user?mode=app"), "ユーザー検索リリースキャンペーン");
        startActivity(intent);
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_user_search_campaign_banner");
    }

    /**
     * Builds the tabs, the pager, the search box and the listeners. It then either handles the
     * launch intent or restores saved state, checks the guest guidance, watches the app bar for
     * banner impressions and starts loading the interstitial.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_search_with_talk);
        try {
            // If binding fails the activity finishes at once, before any bound view is used.
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        dip = PrcmDisplay.getRelativeDensity(getContext());

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // TabHost needs setup() before addTab when it is not hosted by a TabActivity; the tabs go
        // in TAB_ index order so indices and tags match.
        tabHost.setup();
        addTab(tabHost, "画像", TAB_IMG);
        addTab(tabHost, "ユーザー", TAB_USER);
        addTab(tabHost, "トーク", TAB_TALK);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setId(R.id.pager);

        // When logged in with the recommend-user view still open, the pager waits for the profile
        // and is built in getMyProfile's callback. Until then pagerAdapter is null, which
        // onTabChanged and showRecommendWordView handle by building it.
        if (getContext().isLoggedIn() && !Preferences.getBool(getContext(), "pref_search_grid_recommend_user_view_closed")) {
            getMyProfile();
        } else {
            initializeViewPager();
        }

        //どのタブが選択されているかによって分岐させる
        tabHost.setOnTabChangedListener(new TabHostOnTabChangeListener());

        // Returns false so that key events on the TabHost keep their default handling.
        tabHost.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPagerSimpleOnPageChangeListener());

        setupHeaderView();

        // Suggestion rollout and debounce delay come from Firebase values read at creation.
        initPrediction(FirebaseUtils.getSuggestTargetValue(), FirebaseUtils.getSuggestWaitValue()); // サジェスト時間の設定
        RealmUtils.deleteSuggestCache();

        // ユーザー検索リリースキャンペーンイメージ表示・非表示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date releaseCampaignImageViewHideDate = null;
        try {
            releaseCampaignImageViewHideDate = sdf.parse(USER_SEARCH_RELEASE_CAMPAIGN_IMAGE_VIEW_HIDE_DATE);
            // The hide flag is set once the current date is after the parsed one; a parse failure
            // hides the image as well.
            if (DateUtil.currentDate().compareTo(releaseCampaignImageViewHideDate) > 0) {
                userSearchReleaseCampaignImageViewHideFlag = true;
            }
        } catch (ParseException e) {
            Log.printStackTrace(e);
            userSearchReleaseCampaignImageViewHideFlag = true;
        }

        // A fresh start handles the launch intent as a search. Recreation instead restores the
        // keyword, sorts, count, profile and related words without searching again.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            setTitle(searchWord = savedInstanceState.getString(SAVE_KEY_KEYWORD));
            selectedSortTypes.picsSort = savedInstanceState.getInt(SAVE_KEY_PICS_SORT);
            selectedSortTypes.userSort = savedInstanceState.getInt(SAVE_KEY_USER_SORT);
            selectedSortTypes.talkSort = savedInstanceState.getInt(SAVE_KEY_TALK_SORT);
            talkCreateTitlebarIconView.setKeyword(searchWord);
            talkSearchCount = savedInstanceState.getInt(SAVE_KEY_TALK_SEARCH_COUNT);
            myProfile = savedInstanceState.getParcelable(SAVE_KEY_MY_PROFILE);
            // Saved related words are put back and laid out without a new fetch.
            recommendWordHorizontalScrollView.setRecommendWordList(savedInstanceState.getStringArrayList(SAVE_KEY_RECOMMEND_WORD_LIST));
            initViewRecommendWordLayout();
            initViewUserSearchReleaseCampaignImageView(); // 現在選択されているタブに応じて表示する
        }

        // Checked again at every creation, so a guest whose count is exactly NO_LOGIN_SEARCH_TIMES
        // sees the guidance each time the screen opens until the count moves on.
        showNoLoginDialogIfNeed();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (!isNovelBannerVisible) return;

                // The range is measured once and reused. The bar counts as showing while the
                // offset is within it; with a range of 300, an offset of -120 is showing and -300
                // is not.
                if (appBarScrollRange == -1) appBarScrollRange = appBarLayout.getTotalScrollRange();
                if ((appBarScrollRange > Math.abs(verticalOffset)) ) {
                    if (!isAppBarShow) {
                        isAppBarShow = true;
                        // An impression is sent on each change from hidden to shown, not on every
                        // offset callback.
                        sendNovelBannerImpEventIfNeeded();
                    }
                } else {
                    if (isAppBarShow) isAppBarShow = false;
                }
            }
        });

        // インタースティシャル広告
        createInterstitialAd();
    }

    @Override
    public final String getAnalyticsScreenName() { return ""; }

    /**
     * Handles both external intents and those built by doSearchAction. It resets tab counts unless
     * told not to, runs the search for ACTION_SEARCH or for ACTION_VIEW with
     * FLAG_ACTIVITY_NEW_TASK, logs how the search was triggered and selects the requested tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored for getMyProfile, whose callback may rebuild the pager after this method has
        // returned.
        showTab = intent.getIntExtra(INTENT_EXTRA_SHOW_TAB, TAB_IMG);

        // Counts go back to 0 by default; image sort clicks pass false to keep them.
        if (intent.getBooleanExtra(INTENT_EXTRA_RESET_TAB_COUNT_VIEW, true)) {
            updateTabCountView(TAB_IMG, 0);
            updateTabCountView(TAB_USER, 0);
            updateTabCountView(TAB_TALK, 0);
        }

        // The related-word and grid-recommend flags choose the event name. Anything else counts as
        // a typed search and also increments the counter kept by
        // Preferences.incrementSearchCountForFirebaseUserList.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            doSearchWithIntent(intent);

            // タップ原因ごとの分析
            if (intent.getBooleanExtra(INTENT_EXTRA_IS_RELATED_WORD, false)) {
                FirebaseUtils.logEvent(getContext(), "img_click_recommend");
                AnalyticsUtils.getInstance(getContext()).trackEvent(SearchPicsScrollActivity.this, "img", "click_recommend", searchWord, null);
            } else if (intent.getBooleanExtra(INTENT_EXTRA_IS_GRID_RECOMMEND_WORD, false)) {
                FirebaseUtils.logEvent(getContext(), "img_grid_recommend");
                AnalyticsUtils.getInstance(getContext()).trackEvent(SearchPicsScrollActivity.this, "img", "grid_recommend", searchWord, null);
            } else {
                FirebaseUtils.logEvent(getContext(), "img_click_search");
                AnalyticsUtils.getInstance(getContext()).trackEvent(SearchPicsScrollActivity.this, "img", "click_search", searchWord, null);
                // firebase user list
                Preferences.incrementSearchCountForFirebaseUserList(getContext());
            }
        }

        // External view intents run the search only when they start a new task; other view intents
        // just select a tab.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            int flags = intent.getFlags();
            if((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) doSearchWithIntent(intent);
        }

        // The image tab only logs a page view and leaves the current page as it is; an unknown tab
        // value throws IllegalStateException.
        switch (intent.getIntExtra(INTENT_EXTRA_SHOW_TAB, TAB_IMG)) {
            case TAB_IMG: {
                if(selectedSortTypes.picsSort == 0){
                    AnalyticsUtils.getInstance().trackPageView(getContext(), GA_SCREENNAME_IMAGE);
                }else{
                    AnalyticsUtils.getInstance().trackPageView(getContext(), GA_SCREENNAME_IMAGE_POPULAR);
                }
            } break;
            case TAB_USER: {
                viewPager.setCurrentItem(TAB_USER);
                initViewUserSearchReleaseCampaignImageView();
            } break;
            case TAB_TALK: {
                viewPager.setCurrentItem(TAB_TALK);
            } break;
            default: throw new IllegalStateException();
        }
        //見た目の調整
        updateTabViewTextStyle(intent.getIntExtra(INTENT_EXTRA_SHOW_TAB, TAB_IMG));
        updateSortLayoutForcus();

        // On the image and talk tabs, the banner space is reserved as invisible until the novel
        // result arrives.
        setNovelBannerSpace();
    }

    /**
     * Opens the registration guidance for a guest when the stored search count equals
     * NO_LOGIN_SEARCH_TIMES exactly; a count of 30 shows it, while 29 or 31 do not.
     */
    private void showNoLoginDialogIfNeed(){
        if(!getContext().isLoggedIn() && Preferences.getSearchCount(this) == NO_LOGIN_SEARCH_TIMES ){
            startActivityForResult(
                    getActivityLauncher().showTutorialRegisterGuidanceFromSearchActivityIntent(
                            "プロフィールを作ろう！",
                            "チュートリアル - 画像投稿",
                            "post"
                    ),
                    REQUEST_CODE_NAVIGATION_MYPAGE);
            SearchPicsScrollActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
        }
    }

    /**
     * Saves the keyword, sorts, count, profile and related words that onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_KEY_KEYWORD, searchWord);
        outState.putInt(SAVE_KEY_PICS_SORT, selectedSortTypes.picsSort);
        outState.putInt(SAVE_KEY_USER_SORT, selectedSortTypes.userSort);
        outState.putInt(SAVE_KEY_TALK_SORT, selectedSortTypes.talkSort);
        outState.putInt(SAVE_KEY_TALK_SEARCH_COUNT, talkSearchCount);
        outState.putParcelable(SAVE_KEY_MY_PROFILE, myProfile);
        outState.putStringArrayList(SAVE_KEY_RECOMMEND_WORD_LIST, recommendWordHorizontalScrollView.getRecommendWordList());
    }

    /**
     * Delivered on the posting thread because no thread mode is set, and only while resumed, since
     * registration lasts from onResume to onPause. The app bar is expanded without animation
     * before searching.
     */
    @Subscribe
    public void onEvent(SearchRelatedWordEvent event) {
        appBarLayout.setExpanded(true, false);
        this.searchRelatedWord(event.getWord());
    }

    public static class SearchRelatedWordEvent {
        private String word;
        public SearchRelatedWordEvent(String word) {
            this.word = word;
        }

        public String getWord() {
            return word;
        }
    }

    /**
     * Uses the same flags as a related-word chip click but leaves the image sort unchanged.
     */
    public void searchRelatedWord(String word) {
        doSearchAction(word, true, false, true, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set when the flick screen was opened from here. Returning shows the interstitial if one
        // is loaded, and the flag is cleared even when no ad is ready.
        if(startSearchFlickActivity){
            startSearchFlickActivity = false;

            // Check if ad exists and is ready to be shown
            if ( interstitialAd.isReady() )
            {
                interstitialAd.showAd();
            }
        }

        isOnPause = false;
        // Balanced by unregister in onPause, so subscriber methods only run while the activity is
        // in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Pending retry loads are dropped before the ad is destroyed.
        adRetryHandler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * The selected tab label is bold and every other label plain.
     */
    public void updateTabViewTextStyle(int selectedTabIndex) {
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView textView = (TextView)((ViewGroup) tabWidget.getChildTabViewAt(i)).findViewById(R.id.text);
            textView.setTypeface(selectedTabIndex == i ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Takes the trimmed query from the intent only when no keyword is set. It then rebuilds the
     * pager, refetching the profile first when that view is on, and starts a novel search for the
     * banner.
     */
    private void doSearchWithIntent(Intent intent) {
        if (searchWord.isEmpty()) searchWord = intent.getStringExtra(SearchManager.QUERY).trim();
        setTitle(searchWord);
        talkCreateTitlebarIconView.setKeyword(searchWord);
        // A null pagerAdapter means onCreate's profile fetch is still pending, and that callback
        // will build the pager with the new keyword.
        if (pagerAdapter != null) {
            if(getContext().isLoggedIn() && !Preferences.getBool(getContext(), "pref_search_grid_recommend_user_view_closed")){
                // Cleared so getMyProfile fetches again instead of skipping.
                myProfile = null;
                getMyProfile();
            }else{
                initializeViewPager();
            }
        }

        // No banner impression is sent until the new result arrives, and the old banner content is
        // blanked meanwhile.
        isNovelSearchResultReceived = false;
        NovelBannerWebView novelBannerWebView = (NovelBannerWebView) findViewById(R.id.novel_banner_web_view);
        novelBannerWebView.loadUrl("about:blank");

        // Success and every failure both mark the result as received; failures build a filler
        // banner from a null result.
        NovelSearch.getNovelSearchResult(searchWord, new ApiWorker.Callback<NovelSearchResult>() {
            @Override
            public void onFinish(NovelSearchResult result) {
                isNovelSearchResultReceived = true;
                setupNovelBannerView(result);
            }
            @Override
            public void onException(Exception e) {
                handleError();
            }

            private void handleError() {
                isNovelSearchResultReceived = true;
                setupNovelBannerView(null);
            }
            @Override
            public void onQueued() { }
            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                handleError();
            }
        });
    }

    private void setNovelBannerVisibility(int visibility) {
        findViewById(R.id.novel_banner_view_layout).setVisibility(visibility);
    }

    /**
     * Off the user tab, the banner layout becomes INVISIBLE, which keeps its space, until
     * setupNovelBannerView makes it visible. On the user tab nothing changes here.
     */
    private void setNovelBannerSpace() {
        setIsNovelBannerVisible();
        if (!isNovelBannerVisible) return;
        setNovelBannerVisibility(View.INVISIBLE);
    }

    /**
     * Tags the banner with the current tab's place name, makes it visible and sends an impression
     * if the result has arrived.
     */
    private void showNovelBannerAtValidPlace() {
        setPlaceNameToNovelBanner();
        setNovelBannerVisibility(View.VISIBLE);
        sendNovelBannerImpEventIfNeeded();
    }

    private void hideNovelBanner() {
        setNovelBannerVisibility(View.GONE);
    }

    /**
     * Builds the banner only on tabs that show it. A missing result or a count of 0 gives the
     * filler variant.
     */
    private void setupNovelBannerView(NovelSearchResult result) {
        if (!isNovelBannerVisible) return;
        isNovelFillerView = result == null || result.count == 0;
        setupNovelBanner(result);
        showNovelBannerAtValidPlace();
    }

    /**
     * Picks a remote-config variant and its HTML template, filling in the keyword and hit count
     * for the non-filler case. It records the variant for impression names and loads the HTML into
     * the web view.
     */
    private void setupNovelBanner(NovelSearchResult result) {
        NovelBannerWebView novelBannerWebView = findViewById(R.id.novel_banner_web_view);
        findViewById(R.id.novel_banner_view_layout).setVisibility(View.VISIBLE);

        novelBannerWebView.setKeyword(searchWord);
        novelBannerWebView.setFiller(isNovelFillerView);

        String abParam;
        String baseParam;

        if (!isNovelFillerView) {
            abParam = FirebaseUtils.getRemoteConfigAbGridNovelBanner();
            abGridNovelBanner = abParam;
            baseParam = FirebaseUtils.getRemoteConfigAbGridNovelBannerAB(abParam);
            // The keyword is HTML-escaped before insertion. The count goes in through replaceAll,
            // whose pattern has no regex metacharacters, so it matches literally.
            baseParam = baseParam.replace(NOVEL_BANNER_CONST_KEYWORD, TextUtils.htmlEncode(searchWord));
            baseParam = baseParam.replaceAll(NOVEL_BANNER_CONST_COUNT, String.valueOf(result.count));
        } else {
            abParam = FirebaseUtils.getRemoteConfigAbGridFillerNovelBanner();
            abGridNovelBanner = abParam;
            baseParam = FirebaseUtils.getRemoteConfigAbGridFillerNovelBannerAB(abParam);
        }

        novelBannerWebView.setAbGridNovelBanner(abGridNovelBanner);

        StringBuilder html = new StringBuilder();
        html.append(baseParam);

        // Android 10 以降は base64 にエンコードして読み込む
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String encodeString = Base64.encodeToString(html.toString().getBytes(), Base64.DEFAULT);
            novelBannerWebView.loadData(encodeString, null, "base64");
        } else {
            novelBannerWebView.loadData(html.toString(), "text/html; charset=utf8", "utf8");
        }
    }

    private void setPlaceNameToNovelBanner() {
        ((NovelBannerWebView) findViewById(R.id.novel_banner_web_view)).setPlaceName(tabHost.getCurrentTab() == TAB_TALK ? NovelBannerWebView.PLACE_NAME_TALK : NovelBannerWebView.PLACE_NAME_IMG);
    }

    /**
     * Sends one impression named from parts joined by underscores; a filler banner on the talk tab
     * with variant b gives novel_banner_filler_talk_b. Nothing is sent before the novel result
     * arrives or on the user tab.
     */
    public void sendNovelBannerImpEventIfNeeded () {
        if (!(isNovelBannerVisible && isNovelSearchResultReceived)) return;

        ArrayList<String> subNames = new ArrayList<>();
        subNames.add("novel_banner");
        if (isNovelFillerView) subNames.add("filler");
        String placeName = tabHost.getCurrentTab() == TAB_TALK ? "talk" : "img";
        subNames.add(placeName);
        subNames.add(abGridNovelBanner);

        String subName = "";

        for (String item : subNames) {
            subName += item + "_";
        }

        // Drops the trailing underscore the loop leaves.
        subName = subName.substring(0, subName.lastIndexOf("_"));

        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(subName);
    }

    /**
     * The banner belongs to the image and talk tabs only.
     */
    private void setIsNovelBannerVisible() {
        isNovelBannerVisible = tabHost.getCurrentTab() == TAB_USER ? false : true;
    }

    /**
     * Builds the ad display URL on the application's web host, with the URL-encoded keyword as the
     * k parameter. It returns null if UTF-8 encoding is unavailable.
     */
    @Override
    public String createAdDisplayUrl() {
        try {
            return "http://" + PrcmApplication.getWebHost() + "/ad-display/android-app-list?k=" + URLEncoder.encode(searchWord, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("PrcmApi", "bug ?", e);
        }
        return null;
    }

    /**
     * Slides views on the main thread. A visible event first brings back the footer if it is
     * hidden. It then slides in related words on the image tab or the campaign image on the user
     * tab, each only if not already showing. A hidden event slides every showing view down and
     * fades it out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent event) {
        if (event.isVisible()) {
            if (!footerViewVisible) {
                getActivity().findViewById(R.id.part_footer_navigation).animate().translationY(0).alpha(1.0f)
                        .setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the footer animation ends, so the side views appear only once
                        // the footer is back.
                        if (!recommendWordViewVisible && tabHost.getCurrentTab() == TAB_IMG && recommendWordHorizontalScrollView.hasRecommendWordList()) {
                            recommendWordViewVisible = true;
                            initViewRecommendWordLayout();
                            recommendWordHorizontalScrollView.animate().translationY(0).alpha(1.0f).setDuration(100).start();
                        }
                        if (!userSearchReleaseCampaignImageViewVisible && tabHost.getCurrentTab() == TAB_USER && !userSearchReleaseCampaignImageViewHideFlag) {
                            userSearchReleaseCampaignImageViewVisible = true;
                            initViewUserSearchReleaseCampaignImageView();
                            userSearchReleaseCampaignImageView.animate().translationY(0).alpha(1.0f).setDuration(100).start();
                        }
                    }
                });
                footerViewVisible = true;
            } else {
                if (!recommendWordViewVisible && tabHost.getCurrentTab() == TAB_IMG  && recommendWordHorizontalScrollView.hasRecommendWordList()) {
                    recommendWordViewVisible = true;
                    initViewRecommendWordLayout();
                    recommendWordHorizontalScrollView.animate().translationY(0).alpha(1.0f).setDuration(100).start();
                }
                if (!userSearchReleaseCampaignImageViewVisible && tabHost.getCurrentTab() == TAB_USER  && !userSearchReleaseCampaignImageViewHideFlag) {
                    userSearchReleaseCampaignImageViewVisible = true;
                    initViewUserSearchReleaseCampaignImageView();
                    userSearchReleaseCampaignImageView.animate().translationY(0).alpha(1.0f).setDuration(100).start();
                }
            }
        } else {
            if (recommendWordViewVisible) {
                recommendWordHorizontalScrollView.animate().translationY(recommendWordHorizontalScrollView.getHeight()).alpha(0.0f).setDuration(200).start();
                recommendWordViewVisible = false;
            }
            if (userSearchReleaseCampaignImageViewVisible) {
                userSearchReleaseCampaignImageView.animate().translationY(recommendWordHorizontalScrollView.getHeight()).alpha(0.0f).setDuration(200).start();
                userSearchReleaseCampaignImageViewVisible = false;
            }
            if (footerViewVisible) {
                View footerView = getActivity().findViewById(R.id.part_footer_navigation);
                footerView.animate().translationY(footerView.getHeight()).alpha(0.0f).setDuration(200);
                footerViewVisible = false;
            }
        }
    }

    /**
     * Shows related words only on the image tab and only when the grid has results. The scroll
     * view then builds its chips, and each gets a click listener for its word.
     */
    private void initViewRecommendWordLayout() {
        int currentTab = tabHost.getCurrentTab();
        if (currentTab != TAB_USER && currentTab != TAB_TALK) {
            showRecommendWordView();
        } else {
            hideRecommendWordView();
        }
        recommendWordHorizontalScrollView.initView(new RecommendWordHorizontalScrollView.RecommendWordLayoutInitCallback() {
            @Override
            public void initialized(LinearLayout recommendWordLinearLayout, String word) {
                recommendWordLinearLayout.setOnClickListener(new RecommendWordOnClickListener(word));
            }
        });
    }

    /**
     * The campaign image shows only on the user tab, unless the hide flag is set. A visible event
     * is then posted so the footer and side views slide in.
     */
    private void initViewUserSearchReleaseCampaignImageView() {
        int currentTab = tabHost.getCurrentTab();
        if (currentTab != TAB_IMG && currentTab != TAB_TALK) {
            showUserSearchReleaseCampaignImageView();
        } else {
            hideUserSearchReleaseCampaignImageView();
        }

        EventBus.getDefault().post(new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(true));
    }

    /**
     * Marks the current tab's chosen sort: 0 selects the left button and any other value the
     * right. The selected button is disabled and unclickable, so tapping it again does nothing,
     * while the other stays active with the unselected styling.
     */
    private void updateSortLayoutForcus() {
        int selectedSort;
        if (tabHost.getCurrentTab() == TAB_IMG) {
            selectedSort = selectedSortTypes.picsSort;
        } else if (tabHost.getCurrentTab() == TAB_USER) {
            selectedSort = selectedSortTypes.userSort;
        } else {
            selectedSort = selectedSortTypes.talkSort;
        }
        if (selectedSort == 0) {
            sortLeftRelativeLayout.setFocusable(false);
            sortLeftRelativeLayout.setClickable(false);
            sortLeftRelativeLayout.setEnabled(false);
            sortRightRelativeLayout.setFocusable(true);
            sortRightRelativeLayout.setClickable(true);
            sortRightRelativeLayout.setEnabled(true);
            sortLeftRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.search_pics_scroll_new_sort_selected_border));
            sortRightRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.search_pics_scroll_popular_sort_unselected_border));
            sortLeftTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            sortRightTextView.setTextColor(ContextCompat.getColor(this, R.color.search_pics_scroll_sort));
        } else {
            sortLeftRelativeLayout.setFocusable(true);
            sortLeftRelativeLayout.setClickable(true);
            sortLeftRelativeLayout.setEnabled(true);
            sortRightRelativeLayout.setFocusable(false);
            sortRightRelativeLayout.setClickable(false);
            sortRightRelativeLayout.setEnabled(false);
            sortLeftRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.search_pics_scroll_new_sort_unselected_border));
            sortRightRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.search_pics_scroll_popular_sort_selected_border));
            sortLeftTextView.setTextColor(ContextCompat.getColor(this, R.color.search_pics_scroll_sort));
            sortRightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Builds the pager first if it is missing, because the check needs the grid fragment. The view
     * stays as it is when the grid has no results.
     */
    private void showRecommendWordView() {
        if (pagerAdapter == null) initializeViewPager();

        if (pagerAdapter.findSearchPicsGridFragment().hasSomeResults) {
            recommendWordHorizontalScrollView.setVisibilityVisible();
        }
    }

    private void getMyProfile(){
        // A cached profile skips the request and the pager is not rebuilt here. doSearchWithIntent
        // nulls the profile first to force a refetch. On failure the error is logged and the pager
        // is built without the profile.
        if(myProfile == null){
            ProfileApi.get(Preferences.getAccountId(this), new ApiWorker.Callback<ProfileApiResult>() {
                @Override
                public void onFinish(ProfileApiResult result) {
                    myProfile = result;
                    initializeViewPager();
                    // The new adapter starts on page 0; onNewIntent's tab is shown now.
                    viewPager.setCurrentItem(showTab);
                }
                @Override
                public void onException(Exception e) {
                    Log.printStackTrace(e);
                    initializeViewPager();
                    viewPager.setCurrentItem(showTab);
                }
                @Override
                public void onQueued() { }
                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                    onException(e);
                }
            });
        }
    }

    /**
     * Holds the three tabs' sort choices in package fields read directly by the activity and
     * pager; 0 is the left button and 1 the right.
     */
    public class SelectedSortTypes {
        int picsSort = 0; // 新着順
        int userSort = 0; // 投稿順
        int talkSort = 0; // 更新順

        private SelectedSortTypes() {
        }

        /**
         * Used by a typed image-tab search so that every tab starts again on its left sort.
         */
        public void reset() {
            picsSort = 0; // 新着順
            userSort = 0; // 投稿順
            talkSort = 0; // 更新順
        }
    }
}
