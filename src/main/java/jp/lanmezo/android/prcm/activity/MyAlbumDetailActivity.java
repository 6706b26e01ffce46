/*
 * Shows one of the user's own albums as a three-page pager: followers, picture grid and comments.
 * The album comes from saved state, from an intent extra, or from an API task looked up by sys_id.
 * Whichever way it arrives, the album field is set first, then initialize builds the pager,
 * indicator and settings icon, and then updateAlbumInfo sets the title and reloads any fragments
 * already created. Editing through the settings icon can trigger a reload task or close the
 * screen, and either way the caller is told with RESULT_RELOAD.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.DrawablePageIndicator;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.AlbumCommentListFragment;
import jp.lanmezo.android.prcm.view.fragment.AlbumFollowerFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.AlbumPicsGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * マイアルバム詳細画面。
 */
public class MyAlbumDetailActivity extends PrcmActivityMainV2 implements ActivityNeedLogin {
	
	/**
	 * Set as this activity's result when the album was edited or deleted; it comes from
	 * generateViewId at class load, so callers must compare against this field, not a literal.
	 */
	public static final int RESULT_RELOAD = PrcmActivityV2.generateViewId();
	/**
	 * Matched in onActivityResult to recognise replies from the album edit screen.
	 */
	private static final int REQUEST_CODE_EDIT_ALBUM = PrcmActivityV2.generateViewId();
	
	// activityに渡すextra　sys_id
	public static final String INTENT_EXTRA_SYS_ID = "sys_id";
	// activityに渡すextra　アルバムデータ（結果）
	public static final String INTENT_EXTRA_ALBUM_DETAIL = "album_detail";
	// activityに渡すextra　表示するページ
	public static final String INTENT_EXTRA_PAGE = "page";

	private DrawablePageIndicator pagerIndicator;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private SettingsTitlebarIconView settingIconView;
	
	private static final String SAVE_KEY_PAGER_CURRENT_ITEM = "pager_current_item";
	/**
	 * initialize gives the pager this id; FragmentPagerAdapter tags its fragments by container id
	 * and position, so a stable id lets existing fragments be found again after recreation.
	 */
	private static int VIEW_PAGER_ID = PrcmActivityV2.generateViewId();

	private AlbumDetailResult album;
	
	/**
	 * Horizontal content margin before density scaling, used for fragment padding and for the page
	 * gap.
	 */
	static final int CONTENT_MARGIN_LR = 10;
	
	public class PagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Indexed by page position and filled only when getItem creates a fragment; a fragment the
		 * manager reuses without calling getItem leaves its slot null, which updateAlbumInfo
		 * skips.
		 */
		ListResultGridFragment<?,?>[] cache = new ListResultGridFragment<?,?>[3];

		public PagerAdapter() {
			super(MyAlbumDetailActivity.this.getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int num) {
			Fragment f;
			// The margin is converted to pixels, e.g. a scaled density of 2.0 gives 2.0 * 10 = 20
			// px of left and right padding.
			float scaledDensity = PrcmDisplay.getScaledDensity(getContext());
			int margin = (int)(scaledDensity * CONTENT_MARGIN_LR);
			switch(num)
			{
			case 0:
				f = new AlbumFollowerFragment();
				((AlbumFollowerFragment)f).setSysIdArgument(album.getSysId());
				((AlbumFollowerFragment)f).setPadding(margin, 0, margin, 0);
				cache[0] = (AlbumFollowerFragment)f;
				break;
			case 1:
				f = new AlbumPicsGridFragment();
				((AlbumPicsGridFragment)f).setAlbumUid(album.getAlbumId());
				((AlbumPicsGridFragment)f).setPadding(margin, 0, margin, 0);
				cache[1] = (AlbumPicsGridFragment)f;
				break;
			case 2:
				f = new AlbumCommentListFragment();

				((AlbumCommentListFragment)f).setSysId(album.getSysId());
				((AlbumCommentListFragment)f).setPadding(margin, 0, margin, 0);
				cache[2] = (AlbumCommentListFragment)f;

				break;
			default:
				// getCount returns 3, so the pager only asks for positions 0 to 2.
				throw new IndexOutOfBoundsException();
			}
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}
	
	public class PagerIndicatorOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private PagerIndicatorOnPageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int page) {
			// The selected page's label is shown in the main color and made unclickable, the other
			// two are re-enabled, and a page view is tracked; page 1 reuses the activity's screen
			// name.
			switch(page)
			{
			case 0:
				disable(R.id.page_name_0);
				enable(R.id.page_name_1);
				enable(R.id.page_name_2);
				AnalyticsUtils.getInstance().trackPageView(getContext(), "Follower List In My Album");
				break;
			case 1:
				enable(R.id.page_name_0);
				disable(R.id.page_name_1);
				enable(R.id.page_name_2);
				AnalyticsUtils.getInstance().trackPageView(getContext(), getAnalyticsScreenName());
				break;
			case 2:
				enable(R.id.page_name_0);
				enable(R.id.page_name_1);
				disable(R.id.page_name_2);
				AnalyticsUtils.getInstance().trackPageView(getContext(), "Comment List In My Album");
				break;
			}
		}
		
		/**
		 * Restores the normal font color and makes the label clickable, so tapping it switches
		 * page.
		 */
		private void enable(int ViewsId) 
		{
			TextView pageName;
			pageName = (TextView) _findViewById(ViewsId);
			pageName.setTextColor(getResources().getColor(R.color.v2_font_color));
			pageName.setClickable(true);
		}
		
		private void disable(int ViewsId)
		{
			TextView pageName;
			pageName = (TextView) _findViewById(ViewsId);
			pageName.setTextColor(getResources().getColor(R.color.v2_main_color));
			pageName.setClickable(false);
		}
		
	}
	
	public class SettingIconViewOnClickListener implements View.OnClickListener {

		private SettingIconViewOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// While the loading overlay is up, the album may still be loading, so the editor is
			// not opened.
			if (isShownOverlapContentLoadingView() == false) {
				// アルバム編集画面へ.
				startActivityForResult(
						getActivityLauncher().showMyAlbumEditActivityIntent(album),
						REQUEST_CODE_EDIT_ALBUM);
			}
		}
		
	}
	
	/**
	 * ページャ、インジケータ、設定アイコンを初期化する。
	 * 
	 * @param currentPage 初期表示するページ
	 */
	public void initialize(final int currentPage) 
	{
		// The page gap is CONTENT_MARGIN_LR times the relative density.
		float scaledDensity = PrcmDisplay.getRelativeDensity(this);
		
		RelativeLayout root = (RelativeLayout) findViewById(R.id.main_content_scroll);
		View titlebar = root.findViewById(R.id.part_header);
		
		viewPager = (ViewPager) _findViewById(R.id.paged_contents);
		viewPager.setId(VIEW_PAGER_ID);
		pagerAdapter = new PagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin((int)(CONTENT_MARGIN_LR * scaledDensity));
		
		pagerIndicator = (DrawablePageIndicator) _findViewById(R.id.page_indicator);
		pagerIndicator.setViewPager(viewPager);
		pagerIndicator.setBackgroundResource(R.drawable.pager_indicator_bg);
		pagerIndicator.setActiveDrawable(this.getResources().getDrawable(R.drawable.pager_indicator_active));
		PagerIndicatorOnPageChangeListener onPageChangeListener = new PagerIndicatorOnPageChangeListener();
		pagerIndicator.setOnPageChangeListener(onPageChangeListener);
		
		// initialize can run several times (from onNewIntent and after the sys_id fetch), so the
		// previous icon is removed first to avoid stacking icons in the title bar.
		if(settingIconView != null){
			removeTitlebarIcon(settingIconView, root);
		}
		settingIconView = new SettingsTitlebarIconView(this);
		titleBarIconHelper.addTitlebarIconRight(settingIconView, root, titlebar);
		settingIconView.setOnClickListener(new SettingIconViewOnClickListener());

		// Posting defers the page change until the current main-thread work is done, after the
		// adapter and indicator have been wired up.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				pagerIndicator.setCurrentItem(currentPage);
				
			}
		});
	}
	/**
	 * Each label handler jumps the pager straight to its page, which then fires onPageSelected.
	 */
	public void onClickPageName0(View view){viewPager.setCurrentItem(0);};
	public void onClickPageName1(View view){viewPager.setCurrentItem(1);};
	public void onClickPageName2(View view){viewPager.setCurrentItem(2);};
	@Override
	public String getAnalyticsScreenName() {
		return "My Album Image Grid";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v2_my_album_detail);
		
		// The page key is written only once the pager exists, so its presence marks a state that
		// had an album; otherwise the intent is processed again.
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVE_KEY_PAGER_CURRENT_ITEM))
		{
			album = savedInstanceState.getParcelable(INTENT_EXTRA_ALBUM_DETAIL);
			int currentPage = savedInstanceState.getInt(SAVE_KEY_PAGER_CURRENT_ITEM);
			initialize(currentPage);
			updateAlbumInfo();
		}
		else
		{
			// A first launch goes through the same path as a later intent.
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(final Intent intent) 
	{
		super.onNewIntent(intent);
		
		// Defaults to page 1, the picture grid; a full album extra wins over a sys_id, and with
		// neither, nothing is initialized.
		final int currentPage = intent.getIntExtra(INTENT_EXTRA_PAGE, 1);
		if(intent.hasExtra(INTENT_EXTRA_ALBUM_DETAIL))
		{
			album = intent.getParcelableExtra(INTENT_EXTRA_ALBUM_DETAIL);
			initialize(currentPage);
			updateAlbumInfo();
		}
		else if(intent.hasExtra(INTENT_EXTRA_SYS_ID))
		{
			// The 0 default is never used, because hasExtra was checked first.
			int sysId = intent.getIntExtra(INTENT_EXTRA_SYS_ID, 0);
			
			Handler handler = new Handler();
			ApiChannelTask<AlbumDetailResult> task = new AlbumGetApiChannelTask(handler, sysId, currentPage);
			// Fetched at low priority; the task's callbacks go through the handler created on this
			// thread.
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		// The album is saved even when still null, e.g. while the sys_id fetch is pending.
		outState.putParcelable(INTENT_EXTRA_ALBUM_DETAIL, album);
		if (viewPager != null) {
			outState.putInt(SAVE_KEY_PAGER_CURRENT_ITEM, viewPager.getCurrentItem());
		}
	}
	
	@Override
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		View v;
		// Reads the android:id resource of the inflated tag, or -1 if it has none, so the
		// indicator and pager are built directly and every other tag inflates as usual.
		int viewId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1);
		if(viewId == R.id.page_indicator){
			v = new DrawablePageIndicator(context, attrs);
		}else if(viewId == R.id.paged_contents){
			v = new ViewPager(context, attrs);
		}else{
			v = super.onCreateView(name, context, attrs);
		}
		return v;
	}
	
	/**
	 * Needs both album and pagerAdapter set, so it must run after initialize; each created
	 * fragment reloads its list from the start.
	 */
	private void updateAlbumInfo()
	{
		setTitle(album.getTitle());
		
		for(ListResultGridFragment<?,?> ft : pagerAdapter.cache){
			if(ft != null){
				ft.getResultList().initialLoad(true);
			}
		}
	}
	
	/**
	 * マイアルバム情報取得のためタスククラス
	 */
	public class AlbumGetApiChannelTask extends ApiChannelTask<AlbumDetailResult>
	{
		private final int sysId;
		private final int currentPage;
		
		public AlbumGetApiChannelTask(Handler handler, int sysId, int currentPage) {
			super(handler);
			this.sysId = sysId;
			this.currentPage = currentPage;
		}
		
		@Override
		public void onAuthorizationRequired(
				AuthorizationRequiredException e) {
			// The current intent is passed on, so the login check gets this screen's original
			// request, and then this activity closes.
			MyAlbumDetailActivity.this.startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
			
			// このActiviyを終わらせる
			finish();
		}
		
		@Override
		public void onException(Exception e) {
			// There is no album to show, so the error dialog is followed by closing the screen.
			showErrorAlertDialogAndFinish(e);
		}
		
		@Override
		public void onQueued() 
		{
			super.onQueued();
			
			// The overlay also blocks the settings icon until onFinish hides it.
			showOverlapContentLoadingView(R.id.loading_layout);
		}

		@Override
		public AlbumDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception 
		{
			// The first fetch looks up by sys_id; the reload task looks up by the album id
			// instead.
			return AlbumApi.get(MyAlbumDetailActivity.this.getApiAccessKey(), sysId);
		}

		@Override
		public void onFinish(AlbumDetailResult result)
				throws Channel.RetryTaskDelayedSignal 
		{
			super.onFinish(result);

			hideOverlappedContentLoadingView();
			
			// The album must be assigned before initialize, because the pager adapter reads it
			// when it creates fragments.
			album = result;
			initialize(currentPage);
			updateAlbumInfo();
		}
		
		@Override
		public String getKey() 
		{
			return "PicDetailActivity.onNewIntent.gazo_id";
		}
		
	}
	
	/**
	 * マイアルバム情報を再読み込みするためのタスククラス
	 */
	public class AlbumGetReloadApiChannelTask extends ApiChannelTask<AlbumDetailResult> {

		public AlbumGetReloadApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public void onAuthorizationRequired(
				AuthorizationRequiredException e) {
			
			// A failed reload keeps the screen open with the album already shown and only hides
			// the overlay and reports the error.
			hideOverlappedContentLoadingView();
			MyAlbumDetailActivity.this.showErrorAlertDialog(e);
		}
		
		@Override
		public void onException(Exception e) {
			hideOverlappedContentLoadingView();
			MyAlbumDetailActivity.this.showErrorAlertDialog(e);
		}
		
		@Override
		public void onQueued() {
			super.onQueued();
			MyAlbumDetailActivity.this.showOverlapContentLoadingView(R.id.loading_layout);
		}

		@Override
		public AlbumDetailResult doTask() throws Channel.RetryTaskDelayedSignal,
				Exception {
			// Relies on album already being loaded, since it reads the album id from the current
			// album.
			return AlbumApi.get(getApiAccessKey(), album.getAlbumId());
		}
		
		@Override
		public void onFinish(AlbumDetailResult result)
				throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			
			hideOverlappedContentLoadingView();
			
			album = result;
			// The existing pager is kept; only the title and the created fragments are refreshed.
			updateAlbumInfo();
		}
		
		@Override
		public String getKey() {
			return "PrcmImageAdBlendFlickViewV2.initializeBlendAds";
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On reload, the caller is told and the album is fetched again. On delete, the caller is
		// told and this screen closes. Any other request or result goes to the superclass.
		if (requestCode == REQUEST_CODE_EDIT_ALBUM &&
				resultCode == MyAlbumEditActivity.RESULT_RELOAD) {
			// 呼び出し元にリロードを伝え、アルバム情報を再読み込みする.
			setResult(RESULT_RELOAD);
			Handler handler = new Handler();
			ApiChannelTask<AlbumDetailResult> task = new AlbumGetReloadApiChannelTask(handler);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		} else if (requestCode == REQUEST_CODE_EDIT_ALBUM &&
				resultCode == MyAlbumEditActivity.RESULT_DELETED) {
			// 呼び出し元にリロードを伝えて、このActivityを終わらせる
			setResult(RESULT_RELOAD);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
