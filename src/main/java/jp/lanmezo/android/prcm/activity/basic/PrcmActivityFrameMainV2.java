/*
 * Abstract base activity that wraps each subclass screen in one shared frame: a header with a
 * centred title and right-side icons, a main content slot, a footer navigation bar with an unread
 * badge, an ad footer, and an image-post panel. The setContentView and setHeaderView overrides do
 * not replace the window; they call swapView to put the new view into the existing slot at the
 * same child index and with the same layout rules. The slot ids are kept in fields that swapView
 * may change, and the right-side icon ids list is shared by addTitlebarIconRight, setHeaderView
 * and TitleAreaLayout. An overlay loading fragment, found by a fixed tag, is attached and detached
 * over the main content. Back presses pass through a listener chain before the default handling,
 * and the home-button receiver is registered in onResume and unregistered in onPause.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.data.PictureMultiPostParams;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.RetryImageUploadMultiService;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.AdViewLayout;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.collections.primitives.IntIterator;

public abstract class PrcmActivityFrameMainV2 extends PrcmActivityV2 {
	/**
	 * Request codes passed to startActivityForResult by the navigation click handlers below.
	 */
	public static final int REQUEST_CODE_NAVIGATION_HOME = 101;
	public static final int REQUEST_CODE_NAVIGATION_SEARCH = 102;
	public static final int REQUEST_CODE_NAVIGATION_UPLOAD = 103;
	public static final int REQUEST_CODE_NAVIGATION_TIMELINE = 104;
	public static final int REQUEST_CODE_NAVIGATION_MYPAGE = 105;
	public static final int REQUEST_CODE_NAVIGATION_UPLOAD_MULTI = 106;

	/**
	 * Fragment tag that the show, hide and check methods of the loading overlay all use to find
	 * the same fragment.
	 */
	final static String overlappedLoadingFragmentTag = "overlappedLoadingFragmentTag";

	/**
	 * Set in onCreate from frame_main_root; addTitlebarIconRight inserts into it, so titlebar
	 * icons can only be added after onCreate.
	 */
	RelativeLayout rootLayout;
	/**
	 * These start as the layout's ids, but swapView can replace them with the id of a view swapped
	 * in, so lookups must go through these fields rather than the R.id constants.
	 */
	int mainContentId = R.id.frame_main_content;
	int headerContentId = R.id.frame_main_header;
	int headerLineContentId = R.id.frame_main_header_line;
	int footerLineContentId = R.id.footer_navigation_line;
	int titlebarTextContentId = R.id.titlebar_text_layout;
	/**
	 * Ids of icons added by addTitlebarIconRight, in insertion order; the last entry is the
	 * leftmost icon, and the next icon is placed LEFT_OF it.
	 */
	ArrayIntList titlebarRightIconIds = new ArrayIntList();
	private HomeButtonReceiver homeButtonReceiver;

	/** RootLayoutの取得 */
	public RelativeLayout getRootLayout() {
		return this.rootLayout;
	}

	/** メインとして表示されているViewIdの取得 */
	public int getMainContentId() {
		return this.mainContentId;
	}

	/**
	 * Registered with the shared cache in onCreate and also called directly in onResume; it
	 * forwards the unread count to the footer badge.
	 */
	private ApiResultCache.ApiResultCacheListener<NotificationApiScores> notificationApiScoresCacheListener = new NotificationApiScoresApiResultCacheListener();

	/**
	 * Kept in registration order; onBackPressed asks them in that order.
	 */
	private ArrayList<OnBackPressedListener> onBackPressedListeners = new ArrayList<OnBackPressedListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the loading overlay is already attached at creation, it is detached before the frame
		// layout is set and shown again afterwards, so that it is laid over the new
		// frame_main_root.
		if (!this.isShownOverlapContentLoadingView()) {
			// super.setContentView is used because this class's own setContentView swaps into the
			// main slot, which needs the frame layout to exist first.
			super.setContentView(R.layout.v2_frame_main);
			this.rootLayout = (RelativeLayout) this._findViewById(R.id.frame_main_root);
		} else {
			//一時的な読み込みが付いている状態の場合の対応
			//付いているものを一度消して、呼び出す
			this.hideOverlappedContentLoadingView();
			super.setContentView(R.layout.v2_frame_main);
			this.rootLayout = (RelativeLayout) this._findViewById(R.id.frame_main_root);
			this.showOverlapContentLoadingView();
		}

		//閉じるボタンを表示する
		if(isCloseScreen){
			this.setTitleBarCloseBtnIcon();
		}

		// The image-post panel starts hidden and disabled; the show and hide methods use its
		// enabled flag as the shown state, and it is focusable so that losing focus hides it.
		View layout = this.findViewById(R.id.image_post_intent_type_layout);
		layout.setVisibility(View.GONE);
		layout.setEnabled(false);
		layout.setFocusable(true);
		layout.setOnFocusChangeListener(new ImagePostLayoutOnFocusChangeListener());

		// Registered first, so a back press first tries to hide the image-post panel and is
		// consumed only if that panel was shown.
		this.addOnBackPressedListener(new HideImagePostOnBackPressedListener());

		// The ad footer stays hidden until one of the initializeAdFooter methods is called.
		View footerView = this.findViewById(R.id.footer_ad);

		//非表示にしておく
		footerView.setVisibility(View.GONE);

		NotificationApiScores.cache.addListener(this.notificationApiScoresCacheListener);

		//タイトルバー、ナビゲーションの設定
		float relativeDensity = PrcmDisplay.getRelativeDensity(this.getContext());
		final View titlebarView = this.findViewById(this.headerContentId);
		// The header height is 48 scaled by the relative density from PrcmDisplay.
		ViewUtil.setHeight(titlebarView, 48, relativeDensity);

		//ホームボタンで切られた時の対応
		this.homeButtonReceiver = new HomeButtonReceiver();

		/** 失敗した画像投稿を再度する処理をサービスにて実行する */
        HashMap<Long, PictureMultiPostParams> errorImgList = Preferences.getImageUploadErrorList(this.getContext());
        // The retry service is started only when the stored list of failed uploads is non-empty
        // and a network connection is active.
        if ((errorImgList.size() > 0) && isNetworkConnected(this.getContext())) {
            Intent intent = new Intent(this, RetryImageUploadMultiService.class);
            this.startService(intent);
        }


	}

	/** 閉じるボタンを表示する */
	protected void setTitleBarCloseBtnIcon() {
		// Both the done and not-done images become the close icon, each sized 27 by 27 scaled by
		// the relative density.
		PrcmStateImageButton image = (PrcmStateImageButton)this._findViewById(R.id.titlebar_back_btn_image);
		image.setNotDoneImageResource(R.drawable.ic_close);
		image.setDoneImageResource(R.drawable.ic_close);
		float relativeDensity = PrcmDisplay.getRelativeDensity(this.getContext());
		ViewUtil.setWH(image.getDoneButton(), 27, 27, relativeDensity);
		ViewUtil.setWH(image.getNotDoneButton(), 27, 27, relativeDensity);
	}

	/** home footerボタン変更 */
	protected void setNavigationIconStateHome(boolean isHome) {
		// These four navigation setters follow the same pattern: the current tab gets its "on"
		// image and is made unclickable, so tapping it again does nothing; other tabs get the
		// normal image and are clickable.
		ImageView homeImage = (ImageView)this._findViewById(R.id.footer_navigation_home_btn_image);
		if (isHome) { // home
			homeImage.setImageResource(R.drawable.ico_nav_home_on);
			homeImage.setClickable(false);
		} else {
			homeImage.setImageResource(R.drawable.ico_nav_home);
			homeImage.setClickable(true);
		}
	}

	/** search footerボタン変更 */
	protected void setNavigationIconStateSearch(boolean isSearch) {
		ImageView searchImage = (ImageView)this._findViewById(R.id.footer_navigation_search_btn_image);
		if (isSearch) { // search
			searchImage.setImageResource(R.drawable.ico_nav_search_on);
			searchImage.setClickable(false);
		} else {
			searchImage.setImageResource(R.drawable.ico_nav_search);
			searchImage.setClickable(true);
		}
	}

	/** timeline footerボタン変更 */
	protected void setNavigationIconStateTimeline(boolean isTimeline) {
		ImageView timelineImage = (ImageView)this._findViewById(R.id.footer_navigation_timeline_btn_image);
		if (isTimeline) { // timeline
			timelineImage.setImageResource(R.drawable.ico_nav_time_on);
			timelineImage.setClickable(false);
		} else {
			timelineImage.setImageResource(R.drawable.ico_nav_time);
			timelineImage.setClickable(true);
		}
	}

	/** mypage footerボタン変更 */
	protected void setNavigationIconStateMypage(boolean isMypage) {
		ImageView mypageImage = (ImageView)this._findViewById(R.id.footer_navigation_mypage_btn_image);
		if (isMypage) { // mypage
			mypageImage.setImageResource(R.drawable.ico_nav_prof_on);
			mypageImage.setClickable(false);
		} else {
			mypageImage.setImageResource(R.drawable.ico_nav_prof);
			mypageImage.setClickable(true);
		}
	}

	/** タイトル領域のViewを独自のレイアウトで生成する */
	@Override
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		// Layout inflation hook: a view whose android:id attribute equals titlebar_text_layout is
		// built as TitleAreaLayout. A missing id attribute gives -1, so that view falls through to
		// the default.
		return attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1)
			== R.id.titlebar_text_layout
			? new PrcmActivityFrameMainV2.TitleAreaLayout(context, attrs)
			: super.onCreateView(name, context, attrs);
	}

	/**
	 * Read only in onCreate; setting it later has no effect on the titlebar.
	 */
	private boolean isCloseScreen = false;
	/** 閉じるボタンにするか変数
	 * @param isCloseScreen 閉じるボタン:true
	 */
	protected void setIsCloseButton(boolean isCloseScreen){
		this.isCloseScreen = isCloseScreen;
	}

	@Override
	public void onResume() {
		super.onResume();

		// If scores are cached, the badge is updated at once through the same listener; otherwise
		// the badge is hidden with 0 and a background refresh is requested with the API access
		// key.
		NotificationApiScores scores = NotificationApiScores.cache.get();
		if (scores != null) {
			this.notificationApiScoresCacheListener.onUpdateApiResultCache( scores);
		} else {
			this.updateNotificationCount(0);
			NotificationApiScores.updateBackground(getApiAccessKey());
		}

        /** 画像投稿ボタンのフラグ変更 */
        this.clickNavigationUploadMulti = false;

		// ホームボタンで切られた時の対応
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Paired with unregisterReceiver in onPause; the registration must stay in onResume to
		// keep register and unregister calls balanced.
		this.registerReceiver(this.homeButtonReceiver, filter);

	}

	@Override
	public void onPause() {
		super.onPause();

		this.unregisterReceiver(this.homeButtonReceiver); // ホームボタンで切られた対応
	}

	@Override
	public void onBackPressed() {
		// The first listener that returns true consumes the press; the default back behaviour runs
		// only when none does.
		for (OnBackPressedListener onBackPressedListener : this.onBackPressedListeners) {
			if (onBackPressedListener.onBackPressed(this)) {
				return;
			}
		}
		super.onBackPressed();
	}

	public void addOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListeners.add(onBackPressedListener);
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getContentView() {
		// Unchecked cast: the caller's expected type must match the view in the main slot, or a
		// ClassCastException is thrown at the call site.
		return (T)this.findViewById(this.mainContentId);
	}

	@Override
	public final void setContentView(View view) {
		// Null params make swapView reuse the old content view's layout params, keeping its
		// RelativeLayout rules.
		this.setContentView(view, null);
	}

	@Override
	public final void setContentView(int layoutResId) {
		// Inflated without a parent; the layout params come from the old content view through
		// swapView.
		View view = this.getLayoutInflater().inflate(layoutResId, null);
		this.setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Stores the id swapView returns, which is the new view's own id when it has one.
		this.mainContentId = this.swapView(this.mainContentId, view, params);
	}

	public View findHeaderView() {
		return this.findViewById(this.headerContentId);
	}

	public View findHeaderLineView() {
		return this.findViewById(this.headerLineContentId);
	}

	public void hideHeader() {
		View view = this.findHeaderView();
		view.setVisibility(View.GONE);
		this.hideHeaderLine();
	}

	public void hideHeaderLine() {
		View view = this.findHeaderLineView();
		view.setVisibility(View.GONE);
	}

	public void setHeaderView(int layoutResId) {
		View view = this.getLayoutInflater().inflate(layoutResId, null);
		this.setHeaderView(view, null);
	}

	public void setHeaderView(View view) {
		this.setHeaderView(view, null);
	}

	public void setHeaderView(View view, ViewGroup.LayoutParams params) {
		// The header id may change in the swap, so each right icon's ALIGN_TOP and ALIGN_BOTTOM
		// rules are pointed at the new header id.
		this.headerContentId = this.swapView(this.headerContentId, view, params);
		IntIterator iterator = this.titlebarRightIconIds.iterator();
		while (iterator.hasNext()) {
			int titlebarRightIconId = iterator.next();
			View afterTextView = this.findViewById(titlebarRightIconId);
			RelativeLayout.LayoutParams afterTextLayoutParams = (RelativeLayout.LayoutParams)afterTextView.getLayoutParams();
			afterTextLayoutParams.addRule(RelativeLayout.ALIGN_TOP, this.headerContentId);
			afterTextLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.headerContentId);
			afterTextView.setLayoutParams(afterTextLayoutParams);
		}

	}

	public View findTitlebarTextView() {
		return this.findViewById(this.titlebarTextContentId);
	}

	public void hideTitlebarText() {
		View view = this.findTitlebarTextView();
		view.setVisibility(View.GONE);
	}

	public void showTitlebarText() {
		View view = this.findTitlebarTextView();
		view.setVisibility(View.VISIBLE);
	}

	public void hideTitlebarTextAndAddTitlebarLogo() {
		this.hideTitlebarText();
		// Builds a LinearLayout holding the logo, centred horizontally and stretched from top to
		// bottom of the header.
		LinearLayout titlebarLogoLayout = new LinearLayout(this.getContext());
		titlebarLogoLayout.setId(R.id.titlebar_logo_layout);
		RelativeLayout.LayoutParams titlebarLogoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titlebarLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titlebarLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlebarLogoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView logoImageView = new ImageView(this.getContext());
		logoImageView.setId(R.id.titlebar_logo);
		logoImageView.setImageResource(R.drawable.ico_nav_main);
		float dip = PrcmDisplay.getRelativeDensity(this.getContext());
		// The logo is 46 by 23 scaled by the relative density, with a layout weight of 17.
		LinearLayout.LayoutParams logoImageViewLayoutParams = new LinearLayout.LayoutParams(
			(int)(46.0F * dip),
			(int)((float)23 * dip),
			17.0F
		);
		logoImageViewLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		titlebarLogoLayout.addView(logoImageView, logoImageViewLayoutParams);
		RelativeLayout headerView = (RelativeLayout)this.findHeaderView();
		headerView.addView(titlebarLogoLayout, titlebarLogoLayoutParams);
	}

	public View findFooterNavigationView() {
		return this.findViewById(R.id.footer_navigation_layout);
	}

	public void hideFooterNavigation() {
		View naviView = this.findFooterNavigationView();
		// The footer is collapsed by setting its height to 0 rather than its visibility, so the
		// view keeps its place and id in the layout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)naviView.getLayoutParams();
		layoutParams.height = 0;
		naviView.setLayoutParams(layoutParams);
		this.hideFooterLine();
	}

	public View findFooterLineView() {
		return this.findViewById(this.footerLineContentId);
	}

	public void hideFooterLine() {
		View view = this.findFooterLineView();
		view.setVisibility(View.GONE);
	}

	/**
	 * ナビゲーションバー通知件数の更新
	 */
	private void updateNotificationCount(final int count){

		// The views are looked up on the calling thread, and the changes are posted with
		// runOnUiThread so that callers off the main thread still update safely.
		final TextView v =
			(TextView) PrcmActivityFrameMainV2.this._findViewById(R.id.footer_navigation_notification_count);

		//通知件数の白背景
		final TextView vw =
			(TextView) PrcmActivityFrameMainV2.this._findViewById(R.id.footer_navigation_notification_white_bg);

		//画面更新処理を行う
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//件数が0、または未ログインの場合は非表示にする
				if (count == 0 || !(PrcmActivityFrameMainV2.this.getContext().isLoggedIn())){
					v.setVisibility(View.INVISIBLE);
					vw.setVisibility(View.INVISIBLE);
				}else{
					v.setVisibility(View.VISIBLE);
					v.setText(Integer.toString(count));
					vw.setVisibility(View.VISIBLE);
				}
			}});
	}


	public boolean isShownOverlapContentLoadingView() {
		Fragment f = findFragmentByTag(overlappedLoadingFragmentTag);
		// "Shown" means the tagged fragment exists and is not detached; hiding detaches rather
		// than removes it, so it can still be found by tag.
		return f != null && !f.isDetached();
	}

	public ContentLoadingFragment showOverlapContentLoadingView() {
		ContentLoadingFragment overlapedContentLoadingFragment = (ContentLoadingFragment)this.findFragmentByTag(
			overlappedLoadingFragmentTag
		);
		// First show: the fragment gets 0-by-0 params whose four ALIGN rules stretch it over the
		// current main slot, and a black background with alpha 153 of 255. Both values are stored
		// as fragment arguments.
		if (overlapedContentLoadingFragment == null) {
			overlapedContentLoadingFragment = new ContentLoadingFragment();
			ContentLoadingFragment.LayoutParams lp = new ContentLoadingFragment.LayoutParams(0, 0);
			lp.addRule(RelativeLayout.ALIGN_TOP, this.mainContentId);
			lp.addRule(RelativeLayout.ALIGN_LEFT, this.mainContentId);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, this.mainContentId);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, this.mainContentId);
			overlapedContentLoadingFragment.setLayoutParams(lp);
			overlapedContentLoadingFragment.setBackgroundColor(Color.argb(153, 0, 0, 0));
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.frame_main_root, overlapedContentLoadingFragment, overlappedLoadingFragmentTag);
			try {
				// Pending transactions are executed right away so that
				// isShownOverlapContentLoadingView sees the fragment immediately; an
				// IllegalStateException is only logged.
				fragmentTransaction.commitAllowingStateLoss();
				this.getSupportFragmentManager().executePendingTransactions();
			} catch (IllegalStateException exception) {
				Log.printStackTrace(exception);
			}
		} else {
			// Later shows reattach the detached fragment with the layout params it was first
			// given; this commit is not executed immediately.
			if (overlapedContentLoadingFragment.isDetached()) {
				FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.attach(overlapedContentLoadingFragment);
				try {
					fragmentTransaction.commitAllowingStateLoss();
				} catch (IllegalStateException exception) {
					Log.printStackTrace(exception);
				}
			}
		}

		return overlapedContentLoadingFragment;
	}

	public void hideOverlappedContentLoadingView() {
		if (this.isShownOverlapContentLoadingView()) {
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			// Detach keeps the fragment in the manager, so a later show reattaches the same
			// instance.
			fragmentTransaction.detach(this.findFragmentByTag(overlappedLoadingFragmentTag));
			try {
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException exception) {
				Log.printStackTrace(exception);
			}
		}
	}

	protected void showImagePostIntentTypeLayout() {
		// The panel fades in over 500 ms, and fillAfter keeps it fully opaque afterwards.
		final AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(500L);
		animation.setFillAfter(true);

		View layout = this.findViewById(R.id.image_post_intent_type_layout);
		layout.requestFocus();
		// The enabled flag marks the panel as shown, so repeated calls only request focus again.
		if (!layout.isEnabled()) {
			layout.setAnimation(animation);
			layout.setEnabled(true);
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(animation);
		}
	}

	public void onClickImagePostIntentTypeLayoutCloseBtn(View v) {
		this.hideImagePostIntentTypeLayout();
	}

	protected boolean hideImagePostIntentTypeLayout() {
		// Uses a 200 ms fade-out by default.
		return this.hideImagePostIntentTypeLayout(200);
	}

	protected boolean hideImagePostIntentTypeLayout(int duration) {
		boolean flag = false;
		View layout = this.findViewById(R.id.image_post_intent_type_layout);
		// Returns true only when the panel was shown. It is disabled before the fade starts, so
		// calls during the fade return false; the listener sets GONE when the fade ends.
		if (layout.isEnabled()) {
			AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
			animation.setDuration(duration);
			animation.setFillAfter(false);
			animation.setAnimationListener(new ImagePostAnimationListener(layout));
			layout.setEnabled(false);
			layout.startAnimation(animation);
			flag = true;
		}

		return flag;
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titlebarText = (TextView)this._findViewById(R.id.titlebar_text);
		titlebarText.setText(title);
	}

	@Override
	public void setTitle(int title) {
		TextView titlebarText = (TextView)this._findViewById(R.id.titlebar_text);
		titlebarText.setText(title);
	}

	protected void addTitlebarIconRight(View view) {
		// The icon must have its own id, since later icons anchor to it with LEFT_OF and removal
		// finds it by id; -1 means no id is set.
		if (view.getId() == -1) {
			throw new IllegalStateException("view must has own id");
		}
		int addViewIndex = -1;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View headerView;
		// For the first icon, it is added with rule 11 and inserted right after the header in
		// child order, so it is drawn over the header.
		if (this.titlebarRightIconIds.size() == 0) {
			layoutParams.addRule(11);
			headerView = this.findHeaderView();
			addViewIndex = this.rootLayout.indexOfChild(headerView);
		} else {
			layoutParams.addRule(RelativeLayout.LEFT_OF, this.titlebarRightIconIds.get(this.titlebarRightIconIds.size() - 1));

			// Scans from the newest icon back to the first one still found in the root layout, and
			// inserts the new icon right after it.
			for (int i = this.titlebarRightIconIds.size() - 1; i >= 0; --i) {
				View targetView = this.rootLayout.findViewById(this.titlebarRightIconIds.get(i));
				if (targetView != null) {
					addViewIndex = this.rootLayout.indexOfChild(targetView);
					if (addViewIndex >= 0) {
						break;
					}
				}
			}
		}

		layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.headerContentId);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.headerContentId);
		// Neither the header nor any earlier icon was found in the root layout.
		if (addViewIndex < 0) {
			throw new IllegalStateException("Frame main header view was not found.");
		} else {
			this.rootLayout.addView(view, addViewIndex + 1, layoutParams);
			this.titlebarRightIconIds.add(view.getId());
		}
	}

	/**
	 * Requires the view to have an id, to be in the root layout and to be in the tracked list; the
	 * id is dropped from the list before the view is removed.
	 */
	protected void removeTitlebarIcon(View view) {
		if (view.getId() == -1) {
			throw new IllegalStateException("view must has own id");
		}
		int viewId = view.getId();
		View targetView = this.rootLayout.findViewById(viewId);
		if (targetView == null) {
			throw new IllegalStateException("view is not added to layout");
		}
		if (!this.titlebarRightIconIds.contains(viewId)) {
			throw new IllegalStateException("view is not added to layout");
		} else {
			this.titlebarRightIconIds.removeElement(viewId);
			this.rootLayout.removeView(view);
		}
	}

	public void onClickNavigationHome(View view) {
		Intent intent = this.getActivityLauncher()
			.showTabHomeActivityIntent();
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_HOME);
	}

	public void onClickNavigationSearch(View view) {
		Intent intent = this.getActivityLauncher()
			.showSearchActivityIntent();
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_SEARCH);
	}

	private boolean clickNavigationUploadMulti = false;

	/**
	 * Ignores repeated taps until onResume clears the flag, so only one gallery or guidance screen
	 * is started.
	 */
	public void onClickNavigationUploadMulti(View view) {
		if (!this.clickNavigationUploadMulti) {
			this.clickNavigationUploadMulti = true;
			this.onClickNavigationUploadMulti(new Bundle());
		}
	}

	public void onClickNavigationUploadMulti(Bundle params) {
		// Logged-in users go to the image gallery with the given params; others get the
		// registration guidance screen. Both use the same request code, with different
		// transitions.
		if (this.getContext()
			.isLoggedIn()) {
			Intent intent = getActivityLauncher().showImageGalleryActivityIntent(params);
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
			this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		} else {
			Intent intent = this.getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
				"画像投稿はここから！",
				"チュートリアル - 画像投稿"
			);
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
			this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}
	}

	public void onClickNavigationTimeline(View view) {
		// Logged-in users open the favorite timeline; others get the registration guidance screen
		// with the same request code.
		if (this.getContext()
			.isLoggedIn()) {
			Intent intent = this.getActivityLauncher()
				.showFavoriteTimelineActivityIntent();
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_TIMELINE);
		} else {
			Intent intent = this.getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
				"タイムラインでチェック！",
				"チュートリアル - 画像投稿"
			);
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_TIMELINE);
			this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}
	}

	public void onClickNavigationMypage(View view) {
		// Logged-in users open their page; others get the registration guidance screen with the
		// same request code.
		if (this.getContext()
			.isLoggedIn()) {
			Intent intent = this.getActivityLauncher()
				.showMypageActivityIntent();
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_MYPAGE);
		} else {
			Intent intent = this.getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
				"プロフィールを作ろう！",
				"チュートリアル - 画像投稿"
			);
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_MYPAGE);
			this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}
	}

	/**
	 * Replaces the root child with the given id by the new view. It keeps the child index, and
	 * keeps the layout params when params is null. A view without an id takes the old id and
	 * returns it. For example, a view with id -1 swapped for frame_main_content becomes
	 * frame_main_content; a view with id X returns X, and the caller stores X.
	 */
	private int swapView(int contentId, View view, ViewGroup.LayoutParams params) {
		RelativeLayout layout = (RelativeLayout)this._findViewById(R.id.frame_main_root);
		View oldContentView = this.findViewById(contentId);
		// The index is taken before removal, so the new view is added back at the same position in
		// drawing order.
		int oldContentIndex = layout.indexOfChild(oldContentView);
		int ret;
		if (params == null) {
			params = oldContentView.getLayoutParams();
		}

		layout.removeView(oldContentView);
		if (view.getId() == -1) {
			view.setId(contentId);
			ret = contentId;
		} else {
			ret = view.getId();
		}

		layout.addView(view, oldContentIndex, params);
		return ret;
	}

	public View findAdFooterView() {
		return this.findViewById(R.id.footer_ad);
	}

	protected void initializeAdFooter(PrcmApi.AdType adType) {
		// Shows the footer that onCreate hid and initializes it with the ad type.
		AdViewLayout adView = (AdViewLayout)this._findViewById(R.id.footer_ad);
		adView.setVisibility(View.VISIBLE);
		adView.initialize(adType);
	}

	protected void initializeAdFooter(PrcmApi.AdType adType, PrcmApi.AdStatusV1 status) {
		// Same as above, but also passes a status to the ad view.
		AdViewLayout adView = (AdViewLayout)this._findViewById(R.id.footer_ad);
		adView.setVisibility(View.VISIBLE);
		adView.initialize(adType, status);
	}

	private static class ImagePostAnimationListener implements Animation.AnimationListener {
		private final View layout;

		public ImagePostAnimationListener(View layout) {
			this.layout = layout;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * Sets GONE when the fade-out ends, so the panel no longer takes space or receives
		 * touches.
		 */
		public void onAnimationEnd(Animation animation) {
			this.layout.setVisibility(View.GONE);
		}
	}


	/**
	 * ネットワーク接続判定
	 *
	 * @return true : 接続あり.
	 */
	protected boolean isNetworkConnected(Context context) {
		// Returns false when there is no active network, and true only when that network reports
		// connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Overlay fragment whose root view consumes every touch, so the content underneath cannot be
	 * touched while it is attached. Its layout params and background colour come from fragment
	 * arguments.
	 */
	public static final class ContentLoadingFragment extends PrcmFragment {
		RelativeLayout loadingLayout;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.initializeView();
			return this.loadingLayout;
		}

		protected void initializeView() {
			this.loadingLayout = new RelativeLayout(this.getActivity()) {
				public boolean onInterceptTouchEvent(MotionEvent event) {
					return true;
				}

				@Override
				public boolean onTouchEvent(@NonNull MotionEvent event) {
					return true;
				}
			};
			// Each argument is applied only when present; without a background argument the view
			// keeps its default background.
			if (this.hasArgument("layout_params")) {
				LayoutParams layoutParams = this.getLayoutParams();
				this.loadingLayout.setLayoutParams(layoutParams);
			}

			if (this.hasArgument("background_color")) {
				this.loadingLayout.setBackgroundColor(this.getBackgroundColor());
			}

			this.initializeProgressBar();
		}

		protected void initializeProgressBar() {
			// The progress bar is added only once, with wrap-content params and rule 13.
			if (this.loadingLayout.findViewById(R.id.loading_progress_layout) == null) {
				View progressBarLayout = LayoutInflater.from(this.getContext()).inflate(
					R.layout.v2_include_loading_progress,
					this.loadingLayout,
					false
				);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(13);
				this.loadingLayout.addView(progressBarLayout, lp);
			}

		}

		public LayoutParams getLayoutParams() {
			return (LayoutParams)this.getParcelableArgument("layout_params");
		}

		public void setLayoutParams(LayoutParams layoutParams) {
			this.setParcelableArgument("layout_params", layoutParams);
		}

		/**
		 * Defaults to fully transparent when no colour argument was set.
		 */
		public int getBackgroundColor() {
			return this.getIntArgument("background_color", Color.argb(0, 0, 0, 0));
		}

		public void setBackgroundColor(int backgroundColor) {
			this.setIntArgument("background_color", backgroundColor);
		}

		/**
		 * Made Parcelable so the overlay's layout params can be stored in fragment arguments.
		 */
		public static final class LayoutParams extends RelativeLayout.LayoutParams implements Parcelable {
			public LayoutParams(Context arg0, AttributeSet arg1) {
				super(arg0, arg1);
			}

			public LayoutParams(int arg0, int arg1) {
				super(arg0, arg1);
			}

			public LayoutParams(ViewGroup.LayoutParams arg0) {
				super(arg0);
			}

			public LayoutParams(ViewGroup.MarginLayoutParams arg0) {
				super(arg0);
			}

			public int describeContents() {
				return 0;
			}

			/**
			 * Write order: alignWithParent, width, height, the four margins, the rule count, then
			 * the rules array. The Parcel constructor reads in the same order, so the two must be
			 * changed together.
			 */
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(this.alignWithParent ? 1 : 0);
				dest.writeInt(this.width);
				dest.writeInt(this.height);
				dest.writeInt(this.leftMargin);
				dest.writeInt(this.topMargin);
				dest.writeInt(this.rightMargin);
				dest.writeInt(this.bottomMargin);
				int[] rules = this.getRules();
				dest.writeInt(rules.length);
				dest.writeIntArray(rules);
			}

			public LayoutParams(Parcel in) {
				// Built as 0 by 0, then every field is overwritten from the parcel.
				super(0, 0);
				this.alignWithParent = in.readInt() == 1;
				this.width = in.readInt();
				this.height = in.readInt();
				this.leftMargin = in.readInt();
				this.topMargin = in.readInt();
				this.rightMargin = in.readInt();
				this.bottomMargin = in.readInt();
				int rulesCount = in.readInt();
				int[] rules = new int[rulesCount];
				in.readIntArray(rules);

				for (int i = 0; i < rulesCount; ++i) {
					this.addRule(i, rules[i]);
				}

			}

			/**
			 * Used by Parcel to rebuild these params from fragment arguments.
			 */
			public static final Creator<LayoutParams> CREATOR = new Creator<LayoutParams>() {
				public PrcmActivityFrameMainV2.ContentLoadingFragment.LayoutParams createFromParcel(Parcel in) {
					return new LayoutParams(in);
				}

				public PrcmActivityFrameMainV2.ContentLoadingFragment.LayoutParams[] newArray(int size) {
					return new PrcmActivityFrameMainV2.ContentLoadingFragment.LayoutParams[size];
				}
			};
		}
	}

	private final class TitleAreaLayout extends LinearLayout {
		TitleAreaLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Limits the title width so it stays centred: the header width minus twice the wider
			// side. For example, a 720 header, a 96 back button and right icons of 80 and 80 (160)
			// give 720 - 2 * 160 = 400.
			int maxWidth = PrcmActivityFrameMainV2.this.findHeaderView().getMeasuredWidth();
			int leftSideMaxWidth = 0;
			View view = PrcmActivityFrameMainV2.this.findViewById(R.id.titlebar_back_btn);
			leftSideMaxWidth += view.getMeasuredWidth();
			int rightSideMaxWidth = 0;

			for (int i = 0; i < PrcmActivityFrameMainV2.this.titlebarRightIconIds.size(); ++i) {
				View targetView = PrcmActivityFrameMainV2.this.findViewById(PrcmActivityFrameMainV2.this.titlebarRightIconIds.get(
					i
				));
				if (targetView != null) {
					rightSideMaxWidth += targetView.getMeasuredWidth();
				}
			}

			// 左右の広い方に合わせて中央寄せになる幅に制限する
			maxWidth -= Math.max(leftSideMaxWidth, rightSideMaxWidth) * 2;
			// Only the size is replaced; the parent's measure mode is kept.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Responds to ACTION_CLOSE_SYSTEM_DIALOGS, which onResume registers it for, by deleting all
	 * image caches on a new thread so the main thread is not blocked.
	 */
	private class HomeButtonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Thread thread = new Thread() {
				public void run() {
					// ImageCachesの削除
					ImageCache.deleteAll();
				}
			};
			thread.start();
		}
	}

	private class ImagePostLayoutOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus hides the image-post panel with the default 200 ms fade.
			if (!hasFocus) {
				PrcmActivityFrameMainV2.this.hideImagePostIntentTypeLayout();
			}

		}
	}

	private class HideImagePostOnBackPressedListener implements OnBackPressedListener {
		public HideImagePostOnBackPressedListener() {
		}

		public boolean onBackPressed(Activity activity) {
			// Returns whether the panel was shown, so the back press is consumed only then.
			return PrcmActivityFrameMainV2.this.hideImagePostIntentTypeLayout();
		}
	}

	private class NotificationApiScoresApiResultCacheListener
		implements ApiResultCache.ApiResultCacheListener<NotificationApiScores> {
		@Override
		public void onUpdateApiResultCache(NotificationApiScores newData) {
			// Passes the unread count on to the footer badge.
			PrcmActivityFrameMainV2.this.updateNotificationCount(newData.unread);
		}
	}
}
