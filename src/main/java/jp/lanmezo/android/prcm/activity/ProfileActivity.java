/*
 * Shows one user's profile: a header filled by ProfileBgImageLayout, a two-page ViewPager (posted
 * pictures at index 0, joined talks at index 1) and a footer follow bar that slides in and out as
 * the app bar scrolls. onCreate binds views, hides the content root, builds the pager and calls
 * onNewIntent to read either a ready profile or a user id from the intent. Each onResume calls
 * onLoadProfileData, which shows a held profile at once or queues ProfileLoadTask, whose onFinish
 * calls setProfileData and reveals the content. The profile, viewUserId and backPositionStack
 * fields are shared by the inner listeners, the adapter and the load task.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.ProfileBgImageLayout;
import jp.lanmezo.android.prcm.view.buttons.BlockButtonTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.ProfilePostedPicsListFragment;
import jp.lanmezo.android.prcm.view.fragment.ProfileTalkJoinedListFragment;
import jp.lanmezo.android.prcm.view.fragment.basic.FragmentScrollable;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.imagedecoration.utils.ResourceUtils;

public class ProfileActivity extends PrcmActivityMainV2 {

	/**
	 * Holds the two pages; the tab click handlers and onBackPressed set its current item directly
	 * by index.
	 */
	@BindView(R.id.paged_contents)
	ViewPager viewPager;

	/** 対象ユーザーのID。 */
	private int viewUserId;

	/** profile 取得 API の結果。 */
	ProfileApiResult profile = null;

	/**
	 * Created in onCreate and handed the loaded profile in setProfileData, so it has no user until
	 * the first profile arrives.
	 */
	private BlockButtonTitlebarIconView blockIconView;

	/**
	 * Built once in onCreate and used by the listeners to build the followee, follower, tutorial
	 * and recommended-user intents.
	 */
	private PrcmActivityLauncher launcher;

	/**
	 * Footer follow button; the two follow listeners copy the target profile between it and the
	 * header's profile_action_btn so both show the same follow state.
	 */
	@BindView(R.id.user_follow_btn)
	UserFollowStateImageButton userFollowBtn;
	/**
	 * Footer bar that setProfileData makes VISIBLE only for a followable, not yet followed
	 * profile; a completed follow sets it GONE again.
	 */
	@BindView(R.id.user_follow_layout)
	RelativeLayout userFollowLayout;
	@BindView(R.id.profile_bg_image_layout)
	ProfileBgImageLayout profileBgImageLayout;
	@BindView(R.id.titlebar_text)
	View titlebarText;
	@BindView(R.id.active_indicator_view)
	View activeIndicatorView;
	@BindView(R.id.appbar_layout)
	AppBarLayout appBarLayout;

	/** フッターのフォローバーを出し入れするオフセットリスナー。 */
	private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

	/** 未ログイン時にマイページのタイトルとして表示する名前。 */
	private static final String DEFAULT_NICKNAME = "名無しさん";

	/**
	 * 投稿画像一覧とトークリストを切り替える ViewPager のアダプタ
	 */
	private ProfileActivity.PagerAdapter pagerAdapter;

	/**
	 * Bundle key for the pager index, written in onSaveInstanceState and read back in
	 * setPageChangeListenerToViewPager.
	 */
	protected static final String SAVE_KEY_CURRENT_TAB = "current_tab";
	/**
	 * Page gap before density scaling; for example a relative density of 2.0 gives (int) (10 *
	 * 2.0) = 20 pixels.
	 */
	static final int CONTENT_MARGIN_LR = 10;

	/**
	 * 表示するユーザーのユーザー ID を格納する。
	 */
	public static final String INTENT_EXTRA_VIEW_USER_ID = "view_user_id";

	/** プロフィールレスポンスを格納する。 */
	public static final String INTENT_EXTRA_PROFILE = "profile";
	/**
	 * ユーザ検索画面から遷移したことを伝える。
	 */
	public static final String INTENT_EXTRA_FROM_USER_SEARCH = "from_user_search";

	/**
	 * ユーザ検索結果画面から遷移したときの画面の種類。
	 */
	public static final String INTENT_EXTRA_FROM_SEARCH_TYPE = "from_search_type";

	/**
	 * いいね後のポップアップから遷移したことを伝える。
	 */
	public static final String INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER = "flag_liked_tutorial_after";

	/**
	 * Root and header views that addTitlebarIconRight needs to place the block icon in the title
	 * bar.
	 */
	protected RelativeLayout baseLayout;
	protected View headerView;

	public ProfileActivity() {
		super();
	}

	/**
	 * コンテンツのルートビューを取得する。 profile データの読み込みが終わるまではこのビューを隠しておく。
	 */
	private View getContentView() {
		// The content root stays INVISIBLE from onCreate until either onLoadProfileData finds a
		// held profile or ProfileLoadTask.onFinish runs.
		return findViewById(R.id.coodinator_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_profile);
		// Every later line dereferences bound fields, so a failed bind finishes the activity
		// before any of them is touched.
		try {
			ButterKnife.bind(this);
		} catch (IllegalStateException e) {
			Log.printStackTrace(e);
			finish();
			return;
		}

		// コンテントが決まるまで隠す。
		getContentView().setVisibility(View.INVISIBLE);
		setTitle("プロフィール");
		titlebarText.setClickable(true);
		baseLayout = findViewById(R.id.frame_main_root);
		headerView = baseLayout.findViewById(R.id.part_header);
		
		// 3 タブ用のインジケータは表示しない
		findViewById(R.id.tab3_indicator).setVisibility(View.GONE);
		blockIconView = new BlockButtonTitlebarIconView(ProfileActivity.this);
		titleBarIconHelper.addTitlebarIconRight(blockIconView, baseLayout, headerView);

		float density = PrcmDisplay.getRelativeDensity(ProfileActivity.this);

		// The adapter must be set before the page change listener selects a page below.
		pagerAdapter = onCreatePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin((int) (CONTENT_MARGIN_LR * density));
		setPageChangeListenerToViewPager(savedInstanceState);

		this.launcher = new PrcmActivityLauncher(getPrcmContext());

		profileBgImageLayout.setOnClickAlbumFollowerAreaListener(
			new AlbumFollowerAreaOnClickListener());
		profileBgImageLayout.setOnClickUserFollowAreaListener(
			new UserFollowAreaOnClickListener());
		profileBgImageLayout.setOnClickUserFollowerAreaListener(
			new UserFollowerAreaOnClickListener());
		profileBgImageLayout.setOnPostExecuteUserFollowButtonListener(new UserFollowButtonOnClickListener());
		// Expand the header by default only when the launch intent says it came from user search.
		profileBgImageLayout.setDefaultExpandFlag(
				getIntent().getBooleanExtra(INTENT_EXTRA_FROM_USER_SEARCH, false));

		// Called by hand so the launch intent is read the same way as a re-delivered one, setting
		// profile or viewUserId before the first onResume loads data.
		onNewIntent(getIntent());

		float d = PrcmDisplay.getRelativeDensity(getPrcmContext());
		// Top margin of 10 and tab sizes of 180 by 46, each scaled by the relative density d.
		ViewUtil.setMargin(findViewById(R.id.tab2_indicator), 0, 10, 0, 0, d);
		for (int id : new int[] {R.id.tab2_talk, R.id.tab2_post}) {
			ViewUtil.setWH(findViewById(id), 180, 46, d);
		}

		// The profile tutorial modal opens only for a logged-out user on someone else's profile,
		// and only while Preferences reports it not yet shown.
		if (!getPrcmContext().isLoggedIn() && !(this instanceof MypageActivity)) {
			if (!Preferences.isTutorialProfileModalShown(getPrcmContext())) {
				startActivity(launcher.getTutorialProfileModalActivity());
				overridePendingTransition(R.anim.fadein, R.anim.fixed);
			}
		}

		// 他人のプロフィールを表示したときだけ送信する。
		if (!(this instanceof MypageActivity)) {
			TreasureDataUtils.getInstance(getPrcmContext()).uploadImpEvent("view_other_prof", "", "");
		}
	}

	/**
	 * Fragment を保持する ViewPager に表示させる PagerAdapter を作成する。
	 * 別の PagerAdapter が必要な場合には、このメソッドをオーバーライドする。
	 * 
	 * @return 有効な PagerAdapter
	 */
	public PagerAdapter onCreatePagerAdapter() {
		// Subclasses return their own adapter here; onCreate installs whatever this returns.
		return new PagerAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field can be null when onCreate returned early after a failed bind.
		if (profileBgImageLayout != null) {
			profileBgImageLayout.removeListener();
		}
	}

	/**
	 * profile データのロードを行う 必要に応じてサブクラスでオーバーライドする。
	 */
	public void onLoadProfileData() {
		// データは load が終わるまで表示させない。

		if (profile != null) {
			// A profile from the intent or an earlier load is shown without a network call; since
			// every onResume lands here, later resumes reuse it until reLoadProfileData clears it.
			setProfileData(profile);
			getContentView().setVisibility(View.VISIBLE);
		} else {
			// new Handler() binds to the calling thread's looper, the main thread when reached
			// from onResume.
			Channel.getApiRequestChannel().putRequest(new ProfileLoadTask(new Handler()), Channel.Priority.LOW);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		onLoadProfileData();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A profile extra wins over a bare user id extra; with neither, viewUserId keeps its
		// earlier value, 0 on first creation.
		if (intent.hasExtra(INTENT_EXTRA_PROFILE)) {
			profile = intent.getParcelableExtra(INTENT_EXTRA_PROFILE);
			viewUserId = profile.getViewUserId();
		} else {
			if (intent.hasExtra(INTENT_EXTRA_VIEW_USER_ID)) {
				viewUserId = intent.getIntExtra(INTENT_EXTRA_VIEW_USER_ID, 0);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_KEY_CURRENT_TAB, viewPager.getCurrentItem());
	}

	/**
	 * Profile データを再読み込みする。
	 */
	public void reLoadProfileData() {
		// ロード中は重ねてリクエストしない。
		if (!isShownOverlapContentLoadingView()) {
			// Clearing the held profile forces onLoadProfileData onto the network path.
			profile = null;
			onLoadProfileData();
		}
	}

	/** 投稿画像一覧やトークリストの変更時に切り替えタブの表示を更新する */
	public void setPageChangeListenerToViewPager(Bundle savedInstanceState) {

		// onPageSelected is called by hand as well, so tab colours and page-view tracking apply to
		// the initial page too; getInt falls back to 0, the post page, when the key is missing.
		final OnPageChangeListener listener = new OnPageChangeListener();

		viewPager.addOnPageChangeListener(listener);
		// 状態が保存されていれば前回表示していたタブを選択する。
		if (savedInstanceState == null) {
			viewPager.setCurrentItem(0);
			listener.onPageSelected(0);
		} else {
			viewPager.setCurrentItem(savedInstanceState.getInt(SAVE_KEY_CURRENT_TAB));
			listener.onPageSelected(savedInstanceState.getInt(SAVE_KEY_CURRENT_TAB));
		}
	}

	/**
	 * profile データを画面に設定する。
	 * 
	 * @param profile 表示するプロフィール
	 */
	public void setProfileData(ProfileApiResult profile) {
		// The profile is stored before the redirect check, so getProfile returns it even if this
		// activity is about to finish.
		this.profile = profile;
		// 自分のプロフィールが表示されていたらマイページにリダイレクトする。
		boolean isMypage = this instanceof MypageActivity;

		// Opening one's own profile here redirects to the Mypage activity and returns before any
		// view is touched.
		if (!isMypage && profile.getViewUserId() == getApiAccessKey().viewUserId) {
			startActivity(getActivityLauncher().showMypageActivityIntent());
			finish();
			return;
		}
		// On Mypage a logged-out viewer sees DEFAULT_NICKNAME as the title instead of the
		// nickname.
		if (isMypage && (profile.getViewUserId() == getApiAccessKey().viewUserId)) {
			if (getPrcmContext().isLoggedIn()) {
				setTitle(profile.getNickName());
			} else {
				setTitle(DEFAULT_NICKNAME);
			}
		} else {
			setTitle(profile.getNickName());
		}



		// View updates are skipped once the activity is destroyed.
		if (isDestroyed()) {
			return;
		}
		
		profileBgImageLayout.setProfileData(profile, true);
		blockIconView.setUser(profile);
		final View profileActionBtn = findViewById(R.id.profile_action_btn);
		// The footer bar needs both a follow-state button in the header and a followable profile;
		// otherwise it is hidden.
		if (profileActionBtn instanceof UserFollowStateImageButton
				&& profile.isUserFollowable(getPrcmContext())) {
			userFollowLayout.setVisibility(View.VISIBLE);

			userFollowBtn.setTargetProfile(profile);
			userFollowBtn.setOnPostExecuteClickListener(new UserFollowButtonFooterOnClickListener());

			// setProfileData runs on every resume and reload, so the old listener is removed to
			// keep listeners from piling up.
			if (offsetChangedListener != null) {
				appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
			}
			offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
					// y is the header button's bottom edge and i the app bar offset, which goes
					// negative as it collapses; for y = 300, i = -200 gives 100 > 0 so the footer
					// slides down its own height and fades out, while i = -350 gives -50 so it
					// slides back.
					final int y = (int) (profileActionBtn.getY() + profileActionBtn.getHeight());
					if (y + i > 0) {
						userFollowLayout.animate()
								.translationY(userFollowLayout.getHeight())
								.alpha(0.0F)
								.setDuration(100L)
								.start();
					} else {
						userFollowLayout.animate()
								.translationY(0.0F)
								.alpha(1.0F)
								.setDuration(100L)
								.start();
					}
				}
			};
			appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

				// An already followed user gets no footer bar, and neither does a profile whose
				// flags are unavailable and throw ApiResultReducedException.
				try {
					if (profile.getFlags().isFollowed()) {
						userFollowLayout.setVisibility(View.GONE);
					}
				} catch (ApiResultReducedException e) {
					userFollowLayout.setVisibility(View.GONE);
					Log.printStackTrace(e);
				}
		} else {
			userFollowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * タブの選択時の色を設定する。
	 *
	 * @param targetId tabTextView ID
	 * @param flag     選択したのか非選択にしたのか。trueのとき選択
	 */
	public void setTabIndicatorSelected(final int targetId, boolean flag) {
		final TextView view = findViewById(targetId);

		// reset() also passes the tab3 ids, so any id with no TextView in the layout is skipped.
		if (view == null) {
			return;
		}

		if (flag) {
			view.setTextColor(ResourceUtils.getColor(R.color.tealish));
			float x = view.getX();
			int width = view.getWidth();

			// レイアウト前で幅が 0 のときはデフォルトタブの幅、座標を使う
			if (width == 0) {
				width = getDefaultTabWidth();
				x = getDefaultTabX();
			}

			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activeIndicatorView.getLayoutParams();
			lp.width = width;
			activeIndicatorView.setLayoutParams(lp);
			activeIndicatorView
					.animate()
					.x(x)
					.setDuration(300)
					.start();
		} else {
			view.setTextColor(ResourceUtils.getColor(R.color.v2_renewal_font_color));
		}
		// 選択中のタブはクリックできないようにする
		view.setClickable(!flag);
	}

	@OnClick
	public void onClickTabTalk(View v){
		// Index 1 is PAGE_TALK; AlbumFollowerAreaOnClickListener reuses onClickTabPost the same
		// way with index 0.
		viewPager.setCurrentItem(1);
	}

	@OnClick
	public void onClickTabPost(View v){
		viewPager.setCurrentItem(0);
	}

	@OnClick
	public void onClickTitlebarText(){
		// Expands the app bar, then asks each page that implements FragmentScrollable to scroll
		// its own list to the top.
		scrollToTop();
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			final Fragment fragment = pagerAdapter.findFragmentByPosition(viewPager, i);
			if (fragment instanceof FragmentScrollable) {
				((FragmentScrollable)fragment).scrollTop();
			}
		}
	}

	private void scrollToTop() {
		appBarExpanded(true);
	}

	public void appBarExpanded(boolean expanded) {
		final AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
		// Expands or collapses with animation; AlbumFollowerAreaOnClickListener collapses it and
		// onBackPressed expands it again.
		appBarLayout.setExpanded(expanded, true);
	}

	/**
	 * getItem is final and routes through getFragment, so subclasses swap pages by overriding
	 * getFragment or its two helpers; each page reads viewUserId only when it is created.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		private static final int PAGE_POST = 0;
		private static final int PAGE_TALK = 1;

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public final Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			// onClickTitlebarText loops up to this count, so it must match the cases in
			// getFragment.
			return 2;
		}

		/**
		 * 必要に応じてサブクラスでオーバーライドする。
		 *
		 * @param position 番号
		 * @return Fragment
		 */
		public Fragment getFragment(int position) {
			switch (position) {
				case PAGE_POST:
					return getFragmentPost();

				case PAGE_TALK:
					return getFragmentTalk();

				default: {
					// Any position other than 0 or 1 throws.
					throw new IndexOutOfBoundsException();
				}
			}
		}

		public Fragment getFragmentPost() {
			final ProfilePostedPicsListFragment f = new ProfilePostedPicsListFragment();
			f.setViewUserIdArgument(getViewUserId());
			return f;
		}

		public Fragment getFragmentTalk() {
			final ProfileTalkJoinedListFragment f = new ProfileTalkJoinedListFragment();
			f.setViewUserIdArgument(getViewUserId());
			return f;
		}

		public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
			// instantiateItem returns the fragment the FragmentManager already holds for that
			// position and only calls getItem when there is none.
			return (Fragment) instantiateItem(viewPager, position);
		}

		public Fragment findFragmentPost(ViewPager viewPager) {
			return findFragmentByPosition(viewPager, PAGE_POST);
		}

		public Fragment findFragmentTalk(ViewPager viewPager) {
			return findFragmentByPosition(viewPager, PAGE_TALK);
		}
	}

	public BlockButtonTitlebarIconView getBlockIconView() {
		return blockIconView;
	}

	public ProfileApiResult getProfile() {
		return profile;
	}

	public int getViewUserId() {
		return viewUserId;
	}

	/**
	 * Each selection first deselects all four tab ids, then highlights the tab for the page and
	 * records a page view.
	 */
	public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			reset();

			switch (position) {
				case PagerAdapter.PAGE_POST:
					onPostPageSelected();
					break;

				case PagerAdapter.PAGE_TALK:
					onTalkPageSelected();
					break;

				default:
					break;
			}
		}

		public void reset() {
			setTabIndicatorSelected(R.id.tab2_post, false);
			setTabIndicatorSelected(R.id.tab2_talk, false);
			setTabIndicatorSelected(R.id.tab3_post, false);
			setTabIndicatorSelected(R.id.tab3_talk, false);
		}

		public void onPostPageSelected() {
			setTabIndicatorSelected(R.id.tab2_post, true);

			trackPostTabEvent();
		}

		public void onTalkPageSelected() {
			setTabIndicatorSelected(R.id.tab2_talk, true);

			trackTalkTabEvent();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		public void trackPostTabEvent() {
			// Both events use getAnalyticsScreenName, so a subclass that overrides it changes the
			// post and talk names together; the talk event adds the " Talk List" suffix.
			AnalyticsUtils.getInstance().trackPageView(getPrcmContext(), getAnalyticsScreenName());
		}

		public void trackTalkTabEvent() {
			AnalyticsUtils.getInstance().trackPageView(getPrcmContext(), getAnalyticsScreenName() + " Talk List");
		}
	}

	/**
	 * Remembers the current page, moves to the post page, opens the album view there and collapses
	 * the app bar so a back press can restore the earlier page.
	 */
	public class AlbumFollowerAreaOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Captured before onClickTabPost changes the page, so it records the page the user
			// came from.
			backPositionStack = new BackPositionStack(ProfileActivity.this);
			onClickTabPost(v);
			if (pagerAdapter.findFragmentPost(viewPager) instanceof ProfilePostedPicsListFragment) {
				((ProfilePostedPicsListFragment)pagerAdapter.findFragmentPost(viewPager)).instantiateAlbumFragment();
			}
			appBarExpanded(false);
		}
	}

	public class UserFollowAreaOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both list screens receive the current profile field as loaded by setProfileData.
			getPrcmContext().startActivity(launcher.showUserFolloweeActivityIntent(profile));
		}
	}

	public class UserFollowerAreaOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getPrcmContext().startActivity(launcher.showUserFollowerActivityIntent(profile));
		}
	}

	/**
	 * Runs after the header follow button finishes; it logs the search origin and tutorial source,
	 * then syncs the footer bar with the button's new state.
	 */
	public class UserFollowButtonOnClickListener implements View.OnClickListener {
		private UserFollowButtonOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (getIntent().hasExtra(INTENT_EXTRA_FROM_SEARCH_TYPE)
				&& v instanceof UserFollowStateImageButton
				&& ((UserFollowStateImageButton) v).isStateDone()) {
				// The hasExtra check makes sure the extra exists, so the UNKNOWN default is never
				// used here; unmatched search types leave fromSearch at its initial value.
				final UserSearchResultSortType searchType = UserSearchResultSortType.getTypeFromValue(
						getIntent().getIntExtra(INTENT_EXTRA_FROM_SEARCH_TYPE, UserSearchResultSortType.UNKNOWN.ordinal()));
				String fromSearch = "";
				if (searchType == UserSearchResultSortType.LATEST) {
					fromSearch = "user_search_to_prof_follow";
				} else if (searchType == UserSearchResultSortType.FIRST_POST) {
					fromSearch = "user_search_first_post_to_prof_follow";
				} else if (searchType == UserSearchResultSortType.SEARCH_GRID_RECOMMEND) {
					fromSearch = "search_grid_recommend_user_to_prof_follow";
				} else if (searchType == UserSearchResultSortType.TIMELINE_GRID_RECOMMEND) {
					fromSearch = "timeline_grid_recommend_user_to_prof_follow";
				}

				TreasureDataUtils.getInstance(getPrcmContext()).uploadEventsToActivity(fromSearch);
			}
			if (getIntent().hasExtra(INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER)) {
				FirebaseUtils.logEvent(getPrcmContext(), "afterlike_popup_action_follow");
				AnalyticsUtils.getInstance(getPrcmContext()).trackEvent(getActivity(),
						"afterlike_popup_action",
						"follow",
						null, null);
			}

			if (v instanceof UserFollowStateImageButton) {
				// The footer button takes over the header button's target profile so both show the
				// same follow state.
				userFollowBtn.setTargetProfile(((UserFollowStateImageButton) v).getTargetProfile());
				if (((UserFollowStateImageButton) v).isStateDone()) {
					userFollowLayout.setVisibility(View.GONE);
					Preferences.incrementFollowCount(getPrcmContext());
					int followCount = Preferences.getFollowCount(getPrcmContext());
					// The recommend modal opens on the 1st follow and on every 3rd after it:
					// counts 1, 3, 6 and 9 open it, while 2, 4 and 5 do not.
					if (followCount == 1 || followCount % 3 == 0) {
						getActivity().startActivity(launcher.getRecommendUserListModalActivity());
					}
				} else if (((UserFollowStateImageButton) v).isStateNotDone()) {
					// Unfollowing brings the footer bar back.
					userFollowLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Footer variant: it runs the shared follow handling first, then mirrors the profile back onto
	 * the header button, logs the scroll-button click and shows a toast.
	 */
	public class UserFollowButtonFooterOnClickListener extends UserFollowButtonOnClickListener {
		private UserFollowButtonFooterOnClickListener() {
			super();
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			final View btnView = findViewById(R.id.profile_action_btn);
			// Both the header button and the clicked view must be follow-state buttons before the
			// profile is copied across.
			if (!(btnView instanceof UserFollowStateImageButton) || !(v instanceof UserFollowStateImageButton)) {
				return;
			}

			((UserFollowStateImageButton) btnView).setTargetProfile(((UserFollowStateImageButton)v).getTargetProfile());
			// スクロール時のフォローボタンのクリックを送信
			TreasureDataUtils.getInstance(getPrcmContext()).uploadEventsToActivity("click_user_follow_scroll_button");

			final String text = "フォローしました！";
			PrcmToast.show(getPrcmContext(), text);
		}
	}

	/**
	 * Snapshot of the pager index, taken when the album area is tapped.
	 */
	public static final class BackPositionStack {
		final int page;

		public BackPositionStack(ProfileActivity activity) {
			page = activity.viewPager.getCurrentItem();
		}
	}

	private BackPositionStack backPositionStack = null;
	@Override
	public void onBackPressed() {
		// One-shot: a stored page is restored with the app bar expanded and then cleared, so the
		// next back press leaves the activity normally.
		if (backPositionStack == null) {
			super.onBackPressed();
		} else {
			viewPager.setCurrentItem(backPositionStack.page, true);
			appBarExpanded(true);
			backPositionStack = null;
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public int getDefaultTabWidth() {
		// The two tabs split the screen width evenly; this is the fallback used before the tabs
		// are laid out.
		return PrcmDisplay.getWidth(getPrcmContext()) / 2;
	}

	public float getDefaultTabX() {
		return 0;
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Prof";
	}

	/** プロフィールロードタスク */
	public final class ProfileLoadTask extends ApiChannelTask<ProfileApiResult> {

		public ProfileLoadTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			return String.format("ProfileLoadTask.%d", getViewUserId());
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// Authorization failures go through onException, which opens the login check; any
			// other exception is logged, shown in an error dialog and finishes the activity.
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			if (e instanceof AuthorizationRequiredException) {
				startActivity(getActivityLauncher().showLoginCheckActivityIntent());
			} else {
				Log.printStackTrace(e);
				showErrorAlertDialogAndFinish(e);
			}
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// The overlay shown here is what reLoadProfileData checks to avoid queuing a second
			// request.
			showOverlapContentLoadingView(R.id.loading_layout);
		}

		@Override
		public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return ProfileApi.get(getApiAccessKey(), getViewUserId());
		}

		@Override
		public void onFinish(ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			// The result is dropped if the activity was destroyed while the request was pending;
			// otherwise the overlay is hidden, the data applied and the content revealed.
			if (isDestroyed()) {
				return;
			}

			hideOverlappedContentLoadingView();
			setProfileData(result);
			getContentView().setVisibility(View.VISIBLE);
		}
	}
}
