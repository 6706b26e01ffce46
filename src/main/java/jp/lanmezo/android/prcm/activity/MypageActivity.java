/*
 * Runs the signed-in user's own profile screen. It reuses the parent profile screen, swaps in its
 * own action button and title-bar icons, and supplies a three-page pager (my collection, posts,
 * talk) whose fragments and tracking events depend on login state. The notification icon's unread
 * count comes from a shared cache this activity listens to, and from refreshes on resume and
 * profile reload. Results of the edit, settings and tutorial screens come back through
 * onActivityResult, which reloads profile data. Users who are not logged in get gated listeners
 * that open a registration tutorial instead.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityIsSingleton;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DataTransferConversionManager;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.ProfileBgImageLayout;
import jp.lanmezo.android.prcm.view.buttons.NotificationTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.DataTransferDialogFragment;
import jp.lanmezo.android.prcm.view.fragment.MyPageMyCollectionListFragment;
import jp.lanmezo.android.prcm.view.fragment.MypageNonLoginFragment;
import jp.lanmezo.android.prcm.view.fragment.MypagePostedPicsListFragment;
import jp.lanmezo.android.prcm.view.fragment.MypageTalkListFragment;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * Page indices 0 to 2 must match the positions used by the pager adapter, the tab click handlers
 * and getDefaultTabX.
 */
@SuppressWarnings("deprecation")
public class MypageActivity extends ProfileActivity implements ActivityIsSingleton, ApiResultCache.ApiResultCacheListener<NotificationApiScores> {

    /**
     * Intent extra holding the page to open first; when it is absent, onCreate falls back to
     * PAGE_POST (1).
     */
    public static final  String INTENT_EXTRA_CURRENT_PAGE = "current_item";
    /** 公開用マイコレ */
    public static final  int    PAGE_MY_COLLECTION        = 0;
    /** 投稿写真一覧 */
    public static final  int    PAGE_POST                 = PAGE_MY_COLLECTION + 1;
    /** 会話 */
    public static final  int    PAGE_TALK                 = PAGE_POST + 1;
    /** プロフィール編集から戻ってきた */
    public static final  int    REQUEST_CODE_PROFILE_SETTING      = PrcmActivityV2.generateViewId();
    /** チュートリアルの工程でプロフィールを設定する */
    private static final int REQUEST_CODE_TUTORIAL_PROFILE_TOOLTIP = 1;
    private static final int REQUEST_CODE_SETTING_MENU             = PrcmActivityV2.generateViewId();

    private NotificationTitlebarIconView notificationIconView;

    /**
     * Starting page, read in onCreate before super.onCreate; getDefaultTabX and
     * setPageChangeListenerToViewPager read it, so it must be set before either runs.
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the page is known by the time the parent builds the pager
        // and tabs.
        currentPage = getIntent().getIntExtra(MypageActivity.INTENT_EXTRA_CURRENT_PAGE, PAGE_POST);

        super.onCreate(savedInstanceState);
        setNavigationIconStateMypage(true);

        if (null != findViewById(R.id.tab2_indicator)) {
            findViewById(R.id.tab2_indicator).setVisibility(View.GONE);
        }
        if (null != findViewById(R.id.tab3_indicator)) {
            findViewById(R.id.tab3_indicator).setVisibility(View.VISIBLE);
        }

        // Without the profile header the button swap below cannot work, so the missing view is
        // reported to Crashlytics and logged, and the activity closes.
        if (profileBgImageLayout == null) {
            CrashlyticsUtils.recordException(new NullPointerException());
            Log.printStackTrace(new NullPointerException());
            finish();
            return;
        }
        // Replaces the header's action button with one inflated here; the new one is inflated
        // without a parent, so it copies the old button's layout params to take the same place.
        View profileActionBtn = profileBgImageLayout.findViewById(R.id.profile_action_btn);
        profileBgImageLayout.removeView(profileActionBtn);
        Button btn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.profile_action_button, null);
        if (getContext().isLoggedIn()) {
            btn.setText("編集");
            btn.setOnClickListener(new ProfileEditBtnOnClickListener());
        } else {
            btn.setText("データ引継ぎ");
            btn.setOnClickListener(new LoginBtnOnClickListener());
        }
        btn.setLayoutParams(profileActionBtn.getLayoutParams());
        profileBgImageLayout.addView(btn);

        // Drops the inherited block icon and adds settings and notification icons on the right
        // instead.
        titleBarIconHelper.removeTitlebarIcon(getBlockIconView(), baseLayout);

        SettingsTitlebarIconView settingIconView = new SettingsTitlebarIconView(this);
        titleBarIconHelper.addTitlebarIconRight(settingIconView, baseLayout, headerView);
        settingIconView.setOnClickListener(new SettingIconViewOnClickListener());

        notificationIconView = new NotificationTitlebarIconView(this);
        titleBarIconHelper.addTitlebarIconRight(notificationIconView, baseLayout, headerView);
        notificationIconView.setOnClickListener(new NotificationIconViewOnClickListener());
        // Registering as a cache listener keeps the badge in step with later cache updates; until
        // the cache has data the badge shows 0.
        NotificationApiScores.Cache cache = NotificationApiScores.cache;
        cache.addListener(this);
        NotificationApiScores cachedData = cache.get();
        if (cachedData != null) {
            onUpdateApiResultCache(cachedData);
        } else {
            notificationIconView.setCount(0);
        }

        // Follower and follow areas get subclasses that check login before running the parent
        // behaviour.
        profileBgImageLayout.setOnClickAlbumFollowerAreaListener(new MypageAlbumFollowerAreaOnClickListener());
        profileBgImageLayout.setOnClickUserFollowAreaListener(new MypageUserFollowAreaOnClickListener());
        profileBgImageLayout.setOnClickUserFollowerAreaListener(new MypageUserFollowerAreaOnClickListener());

        profileBgImageLayout.setProfileDescriptionLoadListener(new ProfileBgImageLayout.ProfileDescriptionLoadListener() {
            @Override
            public void onLoad(Boolean empty) {
                // The profile tooltip tutorial runs only while its preference is unset, only for
                // signed-in users, and only when the loaded description is empty (the listener is
                // told whether it is non-empty). Its result is handled in onActivityResult.
                if (!Preferences.isShownTutorialProfileTooltip(getContext()) && getContext().isLoggedIn() && !empty) {
                    startActivityForResult(getActivityLauncher().showTutorialProfileToolTipActivityIntent(), REQUEST_CODE_TUTORIAL_PROFILE_TOOLTIP);
                }
            }
        });
        // Tab sizes are given in density-independent units scaled by the relative density, e.g. at
        // density 2.0 each tab becomes 240 by 92 pixels and the indicator gets a 20-pixel top
        // margin.
        float density = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setMargin(findViewById(R.id.tab3_indicator), 0, 10, 0, 0, density);
        int[] viewIds ={R.id.tab3_post, R.id.tab3_talk, R.id.tab3_mycolle};
        for (int id : viewIds) {
            ViewUtil.setWH(findViewById(id), 120, 46, density);
        }

        // Impression event name depends on login state; users who are not logged in may also be
        // offered the data-transfer dialog.
        if (getContext().isLoggedIn()) {
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("view_prof", "", "");
        } else {
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("no_member_prof", "", "");
            showDataTransferDialog();
        }

        userFollowLayout.setVisibility(View.GONE);
    }

    /**
     * Offers the data-transfer dialog unless the "show_data_transfer_dialog" preference is set. It
     * fetches the picture count of the viewed user's collection and shows the dialog only when the
     * count reaches the remote-config threshold, e.g. with a threshold of 5, a count of 4 shows
     * nothing and 5 shows it.
     */
    private void showDataTransferDialog() {
        if (Preferences.getBool(getContext(), "show_data_transfer_dialog")) {
            return;
        }

        final String id = "MypageActivity.".concat(getClass().getSimpleName());
        MyCollectionApi.getCollectionPictureCount(id, getApiAccessKey().viewUserId, new MyCollectionApi.CallbackWithPictureCount() {
            @Override
            public void onCompletion(int pictureCount) {
                // Early returns skip both the modal event and the dialog.
                if (pictureCount < FirebaseUtils.getRemoteConfigCollectionCountToDisplayDataTransferModal()) return;

                // The count arrives asynchronously, so the activity may be gone by then; without
                // it there is nothing to show the dialog on.
                if (getActivity() == null) return;
                DataTransferConversionManager.sendShowModalEvent(getContext(), DataTransferConversionManager.DATA_TRANSFER_TYPE_SUGGEST);
                DataTransferDialogFragment.show(getActivity());
            }
        });
    }

    /**
     * Adapter for three pages; the post and talk fragments are chosen by login state when the
     * pager asks for them.
     */
    @Override
    public PagerAdapter onCreatePagerAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getFragment(int position) {
                switch (position) {
                    case PAGE_MY_COLLECTION:
                        return getFragmentMyCollection();
                    case PAGE_POST:
                        return getFragmentPost();
                    case PAGE_TALK:
                        return getFragmentTalk();
                    default:
                        // Only positions 0 to 2 exist; getCount returns 3.
                        throw new IndexOutOfBoundsException();
                }
            }

            public PrcmFragment getFragmentMyCollection() {
                return new MyPageMyCollectionListFragment();
            }

            @Override
            public Fragment getFragmentPost() {
                // Users who are not logged in get a placeholder fragment told which tab it stands
                // in for.
                if (getContext().isLoggedIn()) {
                    return new MypagePostedPicsListFragment();
                } else {
                    MypageNonLoginFragment fragment = new MypageNonLoginFragment();
                    fragment.setSelectTabType("post_tab");
                    return fragment;
                }
            }

            @Override
            public Fragment getFragmentTalk() {
                // The talk list is shown for the viewed user's id.
                if (getContext().isLoggedIn()) {
                    MypageTalkListFragment fragment = new MypageTalkListFragment();
                    fragment.setViewUserIdArgument(getViewUserId());
                    return fragment;
                } else {
                    MypageNonLoginFragment fragment = new MypageNonLoginFragment();
                    fragment.setSelectTabType("talk_tab");
                    return fragment;
                }
            }

            @Override
            public Fragment findFragmentPost(ViewPager viewPager) {
                return findFragmentByPosition(viewPager, PAGE_POST);
            }

            @Override
            public Fragment findFragmentTalk(ViewPager viewPager) {
                return findFragmentByPosition(viewPager, PAGE_TALK);
            }
        };
    }

    /**
     * Registers the page listener and selects the starting page: the intent's page on a fresh
     * start, or the saved "current_tab" on restore (0 if absent). onPageSelected is called
     * directly because ViewPager reports a selection only when the item changes, so page 0 would
     * otherwise get no indicator or tracking.
     */
    @Override
    public void setPageChangeListenerToViewPager(Bundle savedInstanceState) {
        OnPageChangeListener pageChangeListener = new OnPageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);

        if (savedInstanceState == null) {
            viewPager.setCurrentItem(currentPage);
            pageChangeListener.onPageSelected(currentPage);
        } else {
            viewPager.setCurrentItem(savedInstanceState.getInt("current_tab"));
            pageChangeListener.onPageSelected(savedInstanceState.getInt("current_tab"));
        }
    }

    @Override
    public int getViewUserId() {
        return getApiAccessKey().viewUserId;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Mypage";
    }

    /**
     * Horizontal offset of the tab indicator for the starting page, in pixels: page index times
     * tab width. With a 1080-pixel screen the width is 360, so page 2 gives 720; any other index
     * falls back to one tab width.
     */
    @Override
    public float getDefaultTabX() {
        int width      = getDefaultTabWidth();
        int currentTab = width;
        switch (currentPage) {
            case 0:
                currentTab = 0;
                break;
            case 1:
                currentTab = width;
                break;
            case 2:
                currentTab = width * 2;
                break;
        }
        return currentTab;
    }

    /**
     * Integer division by 3, so any remainder pixels are dropped, e.g. 1081 gives 360.
     */
    @Override
    public int getDefaultTabWidth() {
        int width = PrcmDisplay.getWidth(getContext());
        return width / 3;
    }

    /**
     * RESULT_FIRST_USER from settings or profile editing means the profile changed, so the header
     * is prepared and data reloaded, which also refreshes the badge. Every result is still passed
     * to the parent afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTING_MENU && resultCode == RESULT_FIRST_USER) {
            // As the edit button does before it opens the profile settings.
            profileBgImageLayout.prepareForReload();
            reLoadProfileData();
        }

        if (requestCode == REQUEST_CODE_PROFILE_SETTING && resultCode == RESULT_FIRST_USER) {
            profileBgImageLayout.prepareForReload();
            reLoadProfileData();
        }
        // Accepting the tooltip tutorial opens profile editing, whose result then comes back
        // through the branch above.
        if (requestCode == REQUEST_CODE_TUTORIAL_PROFILE_TOOLTIP && resultCode == RESULT_FIRST_USER) {
            startActivityForResult(getActivityLauncher().showProfileSettingActivityIntent(profile), REQUEST_CODE_PROFILE_SETTING);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tab handlers are bound by id in the view binding; each just moves the pager, and the page
     * listener does the indicator and tracking work.
     */
    @OnClick
    public void onClickTabMyCollection(View view) {
        getViewPager().setCurrentItem(PAGE_MY_COLLECTION);
    }

    @Override
    @OnClick
    public void onClickTabPost(View view) {
        viewPager.setCurrentItem(PAGE_POST);
    }

    @Override
    @OnClick
    public void onClickTabTalk(View view) {
        viewPager.setCurrentItem(PAGE_TALK);
    }

    /**
     * Reloading also refreshes the notification count.
     */
    @Override
    public void reLoadProfileData() {
        super.reLoadProfileData();
        updateNotificationCountInBackground();
    }

    /**
     * Refreshes the count each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNotificationCountInBackground();
    }

    /**
     * Users who are not logged in get the registration tutorial instead of the follow list; the
     * same pattern is used for the follower and album follower areas.
     */
    public class MypageUserFollowAreaOnClickListener extends UserFollowAreaOnClickListener {
        @Override
        public void onClick(View v) {
            // ログインしてないとダメ
            if (getContext().isLoggedIn()) {
                super.onClick(v);
            } else {
                showTutorial("フォローリストを閲覧するにはログインが必要です", "チュートリアル - フォローリスト", "mypage_follow_list");
            }
        }
    }

    public class MypageUserFollowerAreaOnClickListener extends UserFollowerAreaOnClickListener {
        @Override
        public void onClick(View v) {
            // ログインしてないとダメ
            if (getContext().isLoggedIn()) {
                super.onClick(v);
            } else {
                showTutorial("フォロワーを閲覧するにはログインが必要です", "チュートリアル - フォローワーリスト", "mypage_follower_list");
            }
        }
    }

    /**
     * Opens the registration guidance with the given texts and screen name, using the inherited
     * mypage request code and a fade-in animation.
     */
    private void showTutorial(String title, String heading, String screenName) {
        Intent i = getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(title, heading, screenName);
        startActivityForResult(i, REQUEST_CODE_NAVIGATION_MYPAGE);
        overridePendingTransition(R.anim.fadein, R.anim.fixed);
    }

    public class MypageAlbumFollowerAreaOnClickListener extends AlbumFollowerAreaOnClickListener {
        @Override
        public void onClick(View v) {
            // ログインしてないとダメ
            if (getContext().isLoggedIn()) {
                super.onClick(v);
            } else {
                showTutorial("アルバムのフォロワーを閲覧するにはログインが必要です", "チュートリアル - アルバムフォローワーリスト", "mypage_album_follower_list");
            }
        }
    }

    /**
     * Page listener for this screen's three tabs; each selection first resets all indicators, then
     * highlights one tab and sends tracking events.
     */
    public class OnPageChangeListener extends ProfileActivity.OnPageChangeListener {

        /**
         * Impression name depends on login state; then the post tab is highlighted and the post
         * tab event tracked.
         */
        @Override
        public void onPostPageSelected() {
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent(getContext().isLoggedIn() ? "prof_mycolle" : "no_member_prof_mycolle", "", "");
            setTabIndicatorSelected(R.id.tab3_post, true);
            trackPostTabEvent();
        }

        /**
         * Only users who are not logged in get an extra impression event here.
         */
        @Override
        public void onTalkPageSelected() {
            if (!getContext().isLoggedIn()) {
                TreasureDataUtils.getInstance(getContext()).uploadImpEvent("no_member_prof_talk_list", "", "");
            }
            setTabIndicatorSelected(R.id.tab3_talk, true);
            trackTalkTabEvent();
        }

        /**
         * Extends the parent reset to deselect the my-collection indicator too, which only this
         * screen has.
         */
        @Override
        public void reset() {
            super.reset();
            setTabIndicatorSelected(R.id.tab3_mycolle, false);
        }

        /**
         * Positions outside 0 to 2 leave every indicator deselected.
         */
        @Override
        public void onPageSelected(int position) {
            reset();
            switch (position) {
                case PAGE_MY_COLLECTION:
                    if (!getContext().isLoggedIn()) {
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("no_member_prof_mycolle", "", "");
                    }
                    setTabIndicatorSelected(R.id.tab3_mycolle, true);
                    AnalyticsUtils.getInstance().trackPageView(getContext(), getAnalyticsScreenName() + " My Collection");
                    break;
                case PAGE_POST:
                    onPostPageSelected();
                    break;
                case PAGE_TALK:
                    onTalkPageSelected();
                    break;
            }
        }
    }

    /**
     * Tag under which the notification score request is queued.
     */
    private static final String API_TAG = "MypageActivity.updateNotificationCountInBackground";

    /**
     * Asks the notification API for fresh scores and puts the unread count on the badge. Failures
     * and authorization errors are only logged, so the badge keeps its previous count.
     */
    private void updateNotificationCountInBackground() {
        final ApiFieldParameterLimiter params = new ApiFieldParameterLimiter();
        // Starts from an empty field set and adds only the fields the scores object needs.
        params.defaultEmpty();
        NotificationApiScores.addRequiredApiFieldParameters(params);
        NotificationApi.updateScores(API_TAG, params, new ApiWorker.Callback<NotificationApiScores>() {
            @Override
            public void onQueued() {
            }

            @Override
            public void onFinish(NotificationApiScores scores) {
                notificationIconView.setCount(scores.unread);
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
            }
        });
    }

    /**
     * Cache callback; the badge is updated through runOnUiThread so the view change runs on the UI
     * thread whatever thread the cache calls from, and nothing happens before the icon exists.
     */
    @Override
    public void onUpdateApiResultCache(final NotificationApiScores newData) {
        if (null != notificationIconView) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationIconView.setCount(newData.unread);
                }
            });
        }
    }

    /** プロフィール編集 */
    public class ProfileEditBtnOnClickListener implements View.OnClickListener {
        private ProfileEditBtnOnClickListener() {
        }

        /**
         * The header is prepared before the edit screen opens; a RESULT_FIRST_USER result then
         * triggers the reload in onActivityResult.
         */
        @Override
        public void onClick(View v) {
            profileBgImageLayout.prepareForReload();
            Intent intent = getActivityLauncher().showProfileSettingActivityIntent(profile);
            startActivityForResult(intent, REQUEST_CODE_PROFILE_SETTING);
        }
    }

    /** 歯車アイコン押下 */
    public class SettingIconViewOnClickListener implements View.OnClickListener {
        private SettingIconViewOnClickListener() {
        }

        /**
         * Clicks are ignored while the overlap loading view shows. Logged-in users get the
         * settings menu with a result for reloading; others get the non-login menu with no result.
         */
        @Override
        public void onClick(View v) {
            if (!isShownOverlapContentLoadingView()) {
                if (getContext().isLoggedIn()) {
                    Intent intent = getActivityLauncher().showSettingsMenuActivityIntent(getProfile());
                    startActivityForResult(intent, REQUEST_CODE_SETTING_MENU);
                } else {
                    startActivity(getActivityLauncher().getSettingsMenuNonLoginActivityIntent());
                }
            }
        }
    }

    /** 通知アイコン押下 */
    public class NotificationIconViewOnClickListener implements View.OnClickListener {
        private NotificationIconViewOnClickListener() {
        }

        /**
         * Users who are not logged in are recorded by an event, but both groups open the
         * notification list.
         */
        @Override
        public void onClick(View v) {
            if (!isShownOverlapContentLoadingView()) {
                if (!getContext().isLoggedIn()) {
                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("no_member_prof_alert_list");
                }

                Intent intent = getActivityLauncher().showNotificationListActivityIntent();
                startActivity(intent);
            }
        }
    }
    
    /**
     * Shown in place of the edit button for users who are not logged in; unlike
     * showDataTransferDialog it opens the dialog at once, without the preference or count checks.
     */
    public class LoginBtnOnClickListener  implements View.OnClickListener {
        private LoginBtnOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("no_member_prof_date_transfer");
            DataTransferConversionManager.sendShowModalEvent(getContext(), DataTransferConversionManager.DATA_TRANSFER_TYPE_PROF);
            DataTransferDialogFragment.show(getActivity());
        }
    }

}
