/*
 * Base activity for the main screens: it manages the header titlebar, a footer navigation bar with
 * a notification count and timeline badge, ad footers and a full-screen loading overlay.
 * Notification counts come from the shared NotificationApiScores cache. onCreate registers a
 * listener on it, and onResume either replays the cached scores or fetches them through
 * NotificationApi; either way the listener calls updateNotificationCount on the UI thread.
 * onResume registers a receiver that clears the image cache, and onPause unregisters it, so the
 * two stay paired. The overlay is a tagged fragment that is detached to hide and reattached to
 * show, so one instance is reused.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.dialog.PrcmImagePostTypeSelectDialog;
import jp.lanmezo.android.prcm.dialog.PrcmSelectPostImageOptionDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.RetryImageUploadMultiService;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.viewHelper.TitleBarIconHelper;
import jp.lanmezo.android.prcm.view.AdViewLayout;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

import org.apache.commons.collections.primitives.ArrayIntList;

public abstract class PrcmActivityMainV2 extends PrcmActivityV2
{

	/**
	 * ARGB value with alpha 0x99 (153 of 255, about 60%) over black; the same colour as
	 * Color.argb(153, 0, 0, 0) used for the loading overlay.
	 */
	public static final int ALERT_BCKGROUD_COLOR = 0x99000000;

	/**
	 * The request codes passed to startActivityForResult below; REQUEST_CODE_NAVIGATION_UPLOAD_MULTI
	 * is shared by gallery selection and the upload tutorial.
	 */
	public static final int REQUEST_CODE_NAVIGATION_HOME = 101;
	public static final int REQUEST_CODE_NAVIGATION_SEARCH = 102;
	public static final int REQUEST_CODE_NAVIGATION_UPLOAD = 103;
	public static final int REQUEST_CODE_NAVIGATION_TIMELINE = 104;
	public static final int REQUEST_CODE_NAVIGATION_MYPAGE = 105;
	public static final int REQUEST_CODE_NAVIGATION_UPLOAD_MULTI = 106;

	/**
	 * The show, hide and lookup methods below spell out this same string, so all of them must
	 * match for the overlay fragment to be found.
	 */
	static final String OVERLAPPED_LOADING_FRAGMENT_TAG = "OverlappedLoadingFragmentTag";
	/**
	 * Same text as the tag passed to NotificationApi.updateScores in
	 * updateNotificationCountInBackground.
	 */
	private static final String API_TAG = "PrcmActivityMainV2.updateNotificationCountInBackground";
	/**
	 * Registered on NotificationApiScores.cache in onCreate; every score update, cached or
	 * fetched, reaches the footer count through this listener.
	 */
	private ApiResultCache.ApiResultCacheListener<NotificationApiScores> notificationApiScoresCacheListener = new NotificationApiScoresApiResultCacheListener();
	/**
	 * Kept in insertion order; onBackPressed asks them in that order and stops at the first one
	 * that consumes the press.
	 */
	private ArrayList<OnBackPressedListener> onBackPressedListeners = new ArrayList();
	private PrcmActivityMainV2.HomeButtonReceiver homeButtonReceiver;
	/**
	 * Debounce flag for the upload button: set on the first click, then cleared in onResume or
	 * when the logged-in path opens the option dialog.
	 */
	private boolean clickNavigationUploadMulti = false;
	RelativeLayout rootLayout;
	/**
	 * Ids of the icons on the right of the titlebar; TitleAreaLayout sums their measured widths to
	 * centre the title.
	 */
	protected final ArrayIntList titlebarRightIconIds = new ArrayIntList();
	protected final TitleBarIconHelper titleBarIconHelper;

	/**
	 * The helper gets this very list instance, so the ids it tracks are the ones TitleAreaLayout
	 * reads while measuring.
	 */
	public PrcmActivityMainV2() {
		this.titleBarIconHelper = new TitleBarIconHelper(this.titlebarRightIconIds);
	}

	/**
	 * Returns null when the current layout has no footer navigation; hideFooterNavigation checks
	 * for that.
	 */
	private View findFooterNavigationView() {
		return this.findViewById(R.id.part_footer_navigation);
	}

	/**
	 * The arguments carry the "max" image count chosen in the option dialog. The result comes back
	 * under the multi-upload request code, the same code used by the tutorial path.
	 */
	private void goToSelectImage(Bundle arguments) {
		Intent intent = this.getActivityLauncher().showImageGalleryActivityIntent(arguments);
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
		this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	/**
	 * Replaces the child with the given id inside frame_main_root, at the same index. It reuses
	 * the old view's layout params when none are given, and returns the id the new view ends up
	 * with. For example, if the new view has no id and the old id is X, the new view takes X and X
	 * is returned.
	 */
	private int swapView(int id, View newView, ViewGroup.LayoutParams layoutParams) {
		RelativeLayout root = (RelativeLayout)this._findViewById(R.id.frame_main_root);
		View oldView = this.findViewById(id);
		int index = root.indexOfChild(oldView);
		if (layoutParams == null) {
			layoutParams = oldView.getLayoutParams();
		}

		root.removeView(oldView);

		int startId;
		// A new view without an id inherits the old one, so later lookups by that id still work.
		if (newView.getId() == View.NO_ID) {
			startId = id;
			newView.setId(id);
		} else {
			startId = newView.getId();
		}

		root.addView(newView, index, layoutParams);
		return startId;
	}

	/**
	 * Shows the unread count only when it is non-zero and the user is logged in; otherwise it
	 * hides both the count and its white background. For example, count 3 while logged in shows
	 * "3", and count 0 hides both views.
	 */
	private void updateNotificationCount(final int count) {
		if (this.getResources().getResourceName(R.id.footer_navigation_notification_count) != null
			&& this.getResources().getResourceName(R.id.footer_navigation_notification_white_bg) != null) {
			try {
				final TextView countView = (TextView)this._findViewById(R.id.footer_navigation_notification_count);
				final TextView whiteBgView = (TextView)this._findViewById(R.id.footer_navigation_notification_white_bg);
				if (countView != null && whiteBgView != null) {
					// The views are looked up on the calling thread, but visibility and text are
					// changed only on the UI thread.
					this.runOnUiThread(new Runnable() {
						public void run() {
							if (count != 0 && PrcmActivityMainV2.this.getPrcmContext().isLoggedIn()) {
								countView.setVisibility(View.VISIBLE);
								countView.setText(Integer.toString(count));
								whiteBgView.setVisibility(View.VISIBLE);
							} else {
								countView.setVisibility(View.INVISIBLE);
								whiteBgView.setVisibility(View.INVISIBLE);
							}

						}
					});
				}
			} catch (RuntimeException e) {
				Log.printStackTrace(e);
			}

		}
	}

	/**
	 * Starts with an empty field set and adds only the fields NotificationApiScores needs. The
	 * result goes through the same listener path as cached scores; authorization and other errors
	 * are only logged, so the badge keeps its previous state.
	 */
	private void updateNotificationCountInBackground() {
		ApiFieldParameterLimiter fieldLimiter = new ApiFieldParameterLimiter();
		fieldLimiter.defaultEmpty();
		NotificationApiScores.addRequiredApiFieldParameters(fieldLimiter);
		NotificationApi.updateScores("PrcmActivityMainV2.updateNotificationCountInBackground", fieldLimiter, new ApiWorker.Callback<NotificationApiScores>() {
			public void onQueued() {
			}

			public void onFinish(NotificationApiScores notificationApiScores) {
				PrcmActivityMainV2.this.callUpdatingNotificationApiScoresResultCache(notificationApiScores);
			}

			public void onAuthorizationRequired(AuthorizationRequiredException exception) {
				Log.printStackTrace(exception);
			}

			public void onException(Exception exception) {
				Log.printStackTrace(exception);
			}
		});
	}

	public void addOnBackPressedListener(OnBackPressedListener listener) {
		this.onBackPressedListeners.add(listener);
	}

	public void addTitlebarIconRight(View icon, ViewGroup titlebarLayout) {
		this.titleBarIconHelper.addTitlebarIconRight(icon, titlebarLayout, this.findHeaderView());
	}

	/**
	 * Calls the listener directly instead of going through the cache. onResume uses it with cached
	 * scores, and the fetch callback uses it with fresh ones.
	 */
	public void callUpdatingNotificationApiScoresResultCache(NotificationApiScores notificationApiScores) {
		this.notificationApiScoresCacheListener.onUpdateApiResultCache(notificationApiScores);
	}

	public View findAdFooterView() {
		return this.findViewById(R.id.footer_ad);
	}

	public View findHeaderView() {
		return this.findViewById(R.id.part_header);
	}

	public View findTitlebarTextView() {
		return this.findViewById(R.id.titlebar_text_layout);
	}

	public RelativeLayout getRootLayout() {
		return this.rootLayout;
	}

	public void grantImageUriPermission(Intent intent, Uri imageUri) {
		// Grants read and write access to every activity that can handle the intent.
		Iterator iterator = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
		while(iterator.hasNext()) {
			ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
			String packageName = resolveInfo.activityInfo.packageName;
			this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Log.d(" grand URI Permission = " + packageName);
		}

	}

	public void hideFooterNavigation() {
		View view = this.findFooterNavigationView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * Detaches the overlay instead of removing it, so showOverlapContentLoadingView can reattach
	 * the same instance. Committing with state loss allowed lets this run after the state has been
	 * saved; a commit that still fails is logged.
	 */
	public void hideOverlappedContentLoadingView() {
		if (this.isShownOverlapContentLoadingView()) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.detach(this.findFragmentByTag("OverlappedLoadingFragmentTag"));

			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				Log.printStackTrace(e);
			}
		}

	}

	public void hideTitlebarText() {
		this.findTitlebarTextView().setVisibility(View.GONE);
	}

	/**
	 * Hides the text title and centres a logo in frame_main_header, spanning the header from top
	 * to bottom. The logo is 46 by 23 units scaled by the relative density; at density 2.0 that is
	 * 92 by 46 pixels.
	 */
	public void hideTitlebarTextAndAddTitlebarLogo() {
		this.hideTitlebarText();
		LinearLayout titlebarLogoLayout = new LinearLayout(this.getPrcmContext());
		titlebarLogoLayout.setId(R.id.titlebar_logo_layout);
		RelativeLayout.LayoutParams titlebarLogoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titlebarLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titlebarLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlebarLogoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView titlebarLogo = new ImageView(this.getPrcmContext());
		titlebarLogo.setId(R.id.titlebar_logo);
		titlebarLogo.setImageResource(R.drawable.ico_nav_main);
		float density = PrcmDisplay.getRelativeDensity(this.getPrcmContext());
		android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams((int)(46.0F * density), (int)(23.0F * density), 17.0F);
		p.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		titlebarLogoLayout.addView(titlebarLogo, p);
		RelativeLayout titlebar = (RelativeLayout)this.findViewById(R.id.frame_main_header);
		titlebar.addView(titlebarLogoLayout, titlebarLogoLayoutParams);
	}

	/**
	 * Shows footer_ad and initializes it for the given ad type; layouts without that view are left
	 * alone.
	 */
	public void initializeAdFooter(PrcmApi.AdType adType) {
		AdViewLayout footer = (AdViewLayout)this._findViewById(R.id.footer_ad);
		if (footer != null) {
			footer.setVisibility(View.VISIBLE);
			footer.initialize(adType);
		}

	}

	/**
	 * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The method returns false when
	 * there is no active network at all.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Counts as shown only when the tagged fragment exists and is attached; a detached overlay
	 * counts as hidden.
	 */
	public boolean isShownOverlapContentLoadingView() {
		Fragment f = this.findFragmentByTag("OverlappedLoadingFragmentTag");
		return f != null && !f.isDetached();
	}

	/**
	 * The result reaches onActivityResult under the caller's requestCode; the LOCAL_ONLY extra
	 * asks for images already on the device.
	 */
	public void loadOutsideImage(int requestCode) {
		Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
		intent.setAction("android.intent.action.GET_CONTENT");
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Each listener is asked in turn, and the first one that returns true consumes the press. If
	 * none does, including when the list is empty, the default back handling runs.
	 */
	public void onBackPressed() {
		Iterator iterator = this.onBackPressedListeners.iterator();

		OnBackPressedListener onBackPressedListener;
		do {
			if (!iterator.hasNext()) {
				super.onBackPressed();
				return;
			}

			onBackPressedListener = (OnBackPressedListener)iterator.next();
		} while(!onBackPressedListener.onBackPressed(this));

	}

	public void onClickNavigationHome(View v) {
		Intent intent = this.getActivityLauncher().showTabHomeActivityIntent();
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_HOME);
	}

	public void onClickNavigationMypage(View v) {
		Intent intent = this.getActivityLauncher().showMypageActivityIntent();
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_MYPAGE);
	}

	public void onClickNavigationSearch(View v) {
		Intent intent = this.getActivityLauncher().showSearchActivityIntent();
		this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_SEARCH);
	}

	/**
	 * Logged-out users get the tutorial modal, with a fade-in, under the same timeline request
	 * code.
	 */
	public void onClickNavigationTimeline(View v) {
		Intent intent;
		if (this.getPrcmContext().isLoggedIn()) {
			intent = this.getActivityLauncher().showFavoriteTimelineActivityIntent();
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_TIMELINE);
		} else {
			intent = this.getActivityLauncher().getTutorialTimelineModalActivity();
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_TIMELINE);
			this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}

	}

	/**
	 * The first click sets the flag and posts the real work to the current looper, so repeated
	 * taps before it runs, or before the flag is cleared, do nothing.
	 */
	public void onClickNavigationUploadMulti(View v) {
		if (!this.clickNavigationUploadMulti) {
			this.clickNavigationUploadMulti = true;
			(new Handler()).post(new Runnable() {
				public void run() {
					PrcmActivityMainV2.this.onClickNavigationUploadMulti(new Bundle());
				}
			});
		}

	}

	/**
	 * The receiver is only created here; onResume registers it. The retry service starts only when
	 * earlier uploads failed and a network is available.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationApiScores.cache.addListener(this.notificationApiScoresCacheListener);
		this.homeButtonReceiver = new PrcmActivityMainV2.HomeButtonReceiver();
		if (Preferences.getImageUploadErrorList(this.getPrcmContext()).size() > 0 && this.isNetworkConnected(this.getPrcmContext())) {
			Intent intent = new Intent(this, RetryImageUploadMultiService.class);
			this.startService(intent);
		}

	}

	/**
	 * Swaps in TitleAreaLayout for the inflated view whose android:id is titlebar_text_layout; -1
	 * means no id attribute. Every other view inflates normally.
	 */
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1);
		return id == R.id.titlebar_text_layout ? new PrcmActivityMainV2.TitleAreaLayout(context, attrs) : super.onCreateView(name, context, attrs);
	}

	/**
	 * Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
	 * throws IllegalArgumentException, so the two must stay balanced.
	 */
	public void onPause() {
		super.onPause();
		this.unregisterReceiver(this.homeButtonReceiver);
	}

	/**
	 * Uses the cached scores when present, so a network fetch happens only when the cache is
	 * empty.
	 */
	public void onResume() {
		super.onResume();
		NotificationApiScores notificationApiScores = NotificationApiScores.cache.get();
		if (notificationApiScores != null) {
			this.callUpdatingNotificationApiScoresResultCache(notificationApiScores);
		} else {
			this.updateNotificationCountInBackground();
		}

		// The upload button opens again after this reset to false (the dialog path resets it itself).
		this.clickNavigationUploadMulti = false;
		// CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example when the home
		// key is pressed; HomeButtonReceiver then clears the image cache.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		this.registerReceiver(this.homeButtonReceiver, filter);
		this.updateTimelineNotificationBadge();
	}

	public void removeTitlebarIcon(View icon, ViewGroup titlebarLayout) {
		this.titleBarIconHelper.removeTitlebarIcon(icon, titlebarLayout);
	}

	/**
	 * Unlike the three methods below, which toggle clickability, the home icon toggles its enabled
	 * state. A missing view is reported to Crashlytics instead of crashing.
	 */
	public void setNavigationIconStateHome(boolean isSelect) {
		ImageView imageView = (ImageView)this._findViewById(R.id.footer_navigation_home_btn_image);
		if (imageView == null) {
			CrashlyticsUtils.recordException(new NullPointerException("PrcmActivityMainV2 setNavigationIconStateHome() imageView is null."));
		} else {
			if (isSelect) {
				imageView.setImageResource(R.drawable.ico_nav_home_on);
				imageView.setEnabled(false);
			} else {
				imageView.setImageResource(R.drawable.ico_nav_home);
				imageView.setEnabled(true);
			}

		}
	}

	public void setNavigationIconStateMypage(boolean isSelect) {
		ImageView imageView = (ImageView)this._findViewById(R.id.footer_navigation_mypage_btn_image);
		if (imageView == null) {
			CrashlyticsUtils.recordException(new NullPointerException("PrcmActivityMainV2 setNavigationIconStateMypage() imageView is null."));
		} else {
			if (isSelect) {
				imageView.setImageResource(R.drawable.ico_nav_prof_on);
				imageView.setClickable(false);
			} else {
				imageView.setImageResource(R.drawable.ico_nav_prof);
				imageView.setClickable(true);
			}

		}
	}

	public void setNavigationIconStateSearch(boolean isSelect) {
		ImageView imageView = (ImageView)this._findViewById(R.id.footer_navigation_search_btn_image);
		if (imageView == null) {
			CrashlyticsUtils.recordException(new NullPointerException("PrcmActivityMainV2 setNavigationIconStateSearch() imageView is null."));
		} else {
			if (isSelect) {
				imageView.setImageResource(R.drawable.ico_nav_search_on);
				imageView.setClickable(false);
			} else {
				imageView.setImageResource(R.drawable.ico_nav_search);
				imageView.setClickable(true);
			}

		}
	}

	public void setNavigationIconStateTimeline(boolean isSelect) {
		ImageView imageView = (ImageView)this._findViewById(R.id.footer_navigation_timeline_btn_image);
		if (imageView == null) {
			CrashlyticsUtils.recordException(new NullPointerException("PrcmActivityMainV2 setNavigationIconStateTimeline() imageView is null."));
		} else {
			if (isSelect) {
				imageView.setImageResource(R.drawable.ico_nav_time_on);
				imageView.setClickable(false);
			} else {
				imageView.setImageResource(R.drawable.ico_nav_time);
				imageView.setClickable(true);
			}

		}
	}

	/**
	 * The first child of android.R.id.content is the layout set with setContentView; nothing
	 * changes when no content has been set.
	 */
	public void setRootViewAlertBackgroudColor() {
		ViewGroup _content_view_group = (ViewGroup)this.findViewById(android.R.id.content);
		View _root_view = _content_view_group.getChildAt(0);
		if (_root_view != null) {
			_root_view.setBackgroundColor(ALERT_BCKGROUD_COLOR);
		}

	}

	/**
	 * A layout without a title view is ignored here, while setTitle(int) below casts and uses the
	 * view directly.
	 */
	public void setTitle(CharSequence title) {
		TextView textView = (TextView)this._findViewById(R.id.titlebar_text);
		if (textView != null) {
			textView.setText(title);
		}

	}

	/**
	 * Both states of the back button show the close icon, sized 27 by 27 units scaled by density.
	 */
	public void setTitleBarCloseBtnIcon() {
		PrcmStateImageButton btn = (PrcmStateImageButton)this._findViewById(R.id.titlebar_back_btn_image);
		btn.setNotDoneImageResource(R.drawable.ic_close);
		btn.setDoneImageResource(R.drawable.ic_close);
		float density = PrcmDisplay.getRelativeDensity(this.getPrcmContext());
		ViewUtil.setWH(btn.getDoneButton(), 27.0F, 27.0F, density);
		ViewUtil.setWH(btn.getNotDoneButton(), 27.0F, 27.0F, density);
	}

	public PrcmActivityMainV2.ContentLoadingFragment showOverlapContentLoadingView() {
		return this.showOverlapContentLoadingView(R.id.frame_main_root);
	}

	/**
	 * The dialog is shown under the tag "PrcmImagePostSelectDialog".
	 */
	public void showPrcmImagePostTypeSelectDialog(String akey, PrcmImagePostTypeSelectDialog.OnClickImagePostTypeSelect onClickImagePostTypeSelect) {
		PrcmImagePostTypeSelectDialog prcmImagePostTypeSelectDialog = PrcmImagePostTypeSelectDialog.newInstance(akey);
		prcmImagePostTypeSelectDialog.setOnClickImagePostTypeSelect(onClickImagePostTypeSelect);
		prcmImagePostTypeSelectDialog.show(this.getSupportFragmentManager(), "PrcmImagePostSelectDialog");
	}

	/**
	 * The badge shows only for a logged-in user whose stored timeline badge flag is true; it is
	 * hidden when logged out, and nothing happens when the layout lacks the badge.
	 */
	public void updateTimelineNotificationBadge() {
		if (this.getResources().getResourceName(R.id.footer_navigation_notification_timeline_badge) == null) {
			return;
		}

		ImageView timelineNotificationBadge = (ImageView)this.findViewById(R.id.footer_navigation_notification_timeline_badge);
		if (timelineNotificationBadge == null) {
			return;
		}

		if (this.getPrcmContext().isLoggedIn()) {
			int visibility = Preferences.getBool(this.getPrcmContext(), "pref_timeline_notification_badge_flag") != false ? View.VISIBLE : View.GONE;
			timelineNotificationBadge.setVisibility(visibility);
		} else {
			timelineNotificationBadge.setVisibility(View.GONE);
		}

	}

	/**
	 * Has three cases. With no fragment, it creates one with full-size params and a 60% black
	 * background, adds it, and runs pending transactions so a later tag lookup finds it at once. A
	 * detached fragment is reattached, and an attached one is returned unchanged. The fragment is
	 * returned even when the commit failed and was logged.
	 */
	public ContentLoadingFragment showOverlapContentLoadingView(int fragmentContainerId) {
		ContentLoadingFragment f = (ContentLoadingFragment)this.findFragmentByTag("OverlappedLoadingFragmentTag");
		if (f == null) {
			f = new ContentLoadingFragment();
			// The overlay covers the whole container.
			f.setLayoutParams(new ContentLoadingFragment.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			f.setBackgroundColor(Color.argb(153, 0, 0, 0));
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.add(fragmentContainerId, f, "OverlappedLoadingFragmentTag");

			try {
				transaction.commitAllowingStateLoss();
				this.getSupportFragmentManager().executePendingTransactions();
			} catch (IllegalStateException e) {
				Log.printStackTrace(e);
			}
		} else if (f.isDetached()) {
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.attach(f);

			try {
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				Log.printStackTrace(e);
			}
		}

		return f;
	}

	/**
	 * The same params bundle is filled in by whichever option is tapped: editing allows 1 image
	 * and a normal post allows up to 20, both passed on as "max".
	 */
	public void onClickNavigationUploadMulti(final Bundle params) {
		Intent intent;
		if (this.getPrcmContext().isLoggedIn()) {
			// A cancelled dialog brings no onResume, so the button is freed here; the dialog's own tag stops a second one.
			this.clickNavigationUploadMulti = false;
			if (this.getSupportFragmentManager().findFragmentByTag("PrcmSelectPostImageOptionDialog") != null) {
				return;
			}
			PrcmSelectPostImageOptionDialog d = new PrcmSelectPostImageOptionDialog();
			d.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialogStyle);
			d.setCancelable(true);
			d.setOnClickSelectOption(new PrcmSelectPostImageOptionDialog.OnClickSelectOption() {
				public void onClickPostEdit() {
					params.putInt("max", 1);
					PrcmActivityMainV2.this.goToSelectImage(params);
				}

				public void onClickPostNormal() {
					params.putInt("max", 20);
					PrcmActivityMainV2.this.goToSelectImage(params);
				}
			});
			d.show(this.getSupportFragmentManager(), "PrcmSelectPostImageOptionDialog");
		} else {
			intent = this.getActivityLauncher().getTutorialImgPostModalActivityIntent();
			// A logged-out user gets the tutorial modal under the same request code.
			this.startActivityForResult(intent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
			this.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}

	}

	public void setTitle(int titleId) {
		((TextView)this._findViewById(R.id.titlebar_text)).setText(titleId);
	}

	/**
	 * The FIVE ad status uses the footer_five_ad container; every other status uses footer_ad.
	 */
	public void initializeAdFooter(PrcmApi.AdType adType, PrcmApi.AdStatusV1 adStatusv1) {
		AdViewLayout footer;
		if (adStatusv1 == PrcmApi.AdStatusV1.FIVE) {
			footer = (AdViewLayout)this._findViewById(R.id.footer_five_ad);
		} else {
			footer = (AdViewLayout)this._findViewById(R.id.footer_ad);
		}

		if (footer != null) {
			footer.setVisibility(View.VISIBLE);
			footer.initialize(adType, adStatusv1);
		}

	}

	public class NotificationApiScoresApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<NotificationApiScores> {
		private NotificationApiScoresApiResultCacheListener() {
		}

		// The cache is told on the network thread, where the scores are parsed; the views are looked up on the UI
		// thread (a lookup there during the subclass's setContentView built the window's frame twice, losing the content).
		public void onUpdateApiResultCache(final NotificationApiScores cachedResult) {
			PrcmActivityMainV2.this.runOnUiThread(new Runnable() {
				public void run() {
					// When this already runs on the UI thread, the inner runOnUiThread in
					// updateNotificationCount runs its work at once instead of posting it.
					PrcmActivityMainV2.this.updateNotificationCount(cachedResult.unread);
				}
			});
		}
	}

	public final class TitleAreaLayout extends LinearLayout {
		public TitleAreaLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		// Reserves the wider of the left and right titlebar parts on both sides so the title stays centered
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int headerWidth = PrcmActivityMainV2.this.findHeaderView().getMeasuredWidth();
			int backBtnWidth = PrcmActivityMainV2.this.findViewById(R.id.titlebar_back_btn).getMeasuredWidth();
			int rightIconsWidth = 0;

			for(int i = 0; i < PrcmActivityMainV2.this.titlebarRightIconIds.size(); ++i) {
				View icon = PrcmActivityMainV2.this.findViewById(PrcmActivityMainV2.this.titlebarRightIconIds.get(i));
				if (icon != null) {
					rightIconsWidth += icon.getMeasuredWidth();
				}
			}

			// Subtracts the wider side twice so the title has equal space on both sides. For
			// example, a header of 360 with a back button of 48 and right icons of 40 + 40 = 80
			// leaves 360 - 160 = 200. The width mode given by the parent is kept.
			int leftoverWidth = headerWidth - Math.max(backBtnWidth, rightIconsWidth) * 2;
			super.onMeasure(MeasureSpec.makeMeasureSpec(leftoverWidth, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		}
	}

	/**
	 * Its settings are stored in the fragment's arguments, so they survive when the fragment is
	 * recreated; onCreateView builds a fresh view from them each time.
	 */
	public static final class ContentLoadingFragment extends PrcmFragment {
		RelativeLayout loadingLayout;

		public ContentLoadingFragment() {
		}

		/**
		 * Defaults to fully transparent when no colour was set.
		 */
		public int getBackgroundColor() {
			return this.getIntArgument("background_color", Color.argb(0, 0, 0, 0));
		}

		public ContentLoadingFragment.LayoutParams getLayoutParams() {
			return this.getParcelableArgument("layout_params");
		}

		/**
		 * Adds the progress view only once, centred in the overlay, by checking for its id first.
		 */
		public void initializeProgressBar() {
			if (this.loadingLayout.findViewById(R.id.loading_progress_layout) == null) {
				View loadingProgress = LayoutInflater.from(this.getPrcmContext()).inflate(R.layout.v2_include_loading_progress, this.loadingLayout, false);
				RelativeLayout.LayoutParams loadingProgressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				loadingProgressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.loadingLayout.addView(loadingProgress, loadingProgressLayoutParams);
			}
		}

		public void initializeView() {
			// Swallows all touches so the content below cannot be used while loading
			this.loadingLayout = new RelativeLayout(this.getActivity()) {
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return true;
				}

				public boolean onTouchEvent(@NonNull MotionEvent event) {
					return true;
				}
			};

			// Layout params and background are applied only when they were set before the fragment
			// was added.
			if(hasArgument("layout_params")) {
				loadingLayout.setLayoutParams(getLayoutParams());
			}

			if (this.hasArgument("background_color")) {
				this.loadingLayout.setBackgroundColor(this.getBackgroundColor());
			}

			this.initializeProgressBar();
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.initializeView();
			return this.loadingLayout;
		}

		public void setBackgroundColor(int color) {
			this.setIntArgument("background_color", color);
		}

		public void setLayoutParams(ContentLoadingFragment.LayoutParams params) {
			this.setParcelableArgument("layout_params", params);
		}

		/**
		 * Parcelable so it can be stored in the fragment's arguments; writeToParcel and the Parcel
		 * constructor must read and write the fields in the same order.
		 */
		public static final class LayoutParams extends RelativeLayout.LayoutParams implements Parcelable {
			public static final Creator<ContentLoadingFragment.LayoutParams> CREATOR = new Creator<LayoutParams>() {
				public ContentLoadingFragment.LayoutParams createFromParcel(Parcel parcel) {
					return new ContentLoadingFragment.LayoutParams(parcel);
				}

				public ContentLoadingFragment.LayoutParams[] newArray(int size) {
					return new ContentLoadingFragment.LayoutParams[size];
				}
			};

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(this.alignWithParent ? 1 : 0);
				dest.writeInt(this.width);
				dest.writeInt(this.height);
				dest.writeInt(this.leftMargin);
				dest.writeInt(this.topMargin);
				dest.writeInt(this.rightMargin);
				dest.writeInt(this.bottomMargin);
				int[] rules = this.getRules();
				// The rule count is written before the array so the reader can size its array
				// before readIntArray, which needs the lengths to match.
				dest.writeInt(rules.length);
				dest.writeIntArray(rules);
			}

			public LayoutParams(Context context, AttributeSet attrs) {
				super(context, attrs);
			}

			public LayoutParams(int w, int h) {
				super(w, h);
			}

			public LayoutParams(ViewGroup.LayoutParams source) {
				super(source);
			}

			public LayoutParams(ViewGroup.MarginLayoutParams source) {
				super(source);
			}

			/**
			 * Starts at 0 by 0 and then overwrites every field from the parcel; each array index
			 * is the rule verb and its value the anchor, restored through addRule.
			 */
			public LayoutParams(Parcel parcel) {
				super(0, 0);
				this.alignWithParent = parcel.readInt() == 1;
				this.width = parcel.readInt();
				this.height = parcel.readInt();
				this.leftMargin = parcel.readInt();
				this.topMargin = parcel.readInt();
				this.rightMargin = parcel.readInt();
				this.bottomMargin = parcel.readInt();
				int rulesLength = parcel.readInt();
				int[] rules = new int[rulesLength];
				parcel.readIntArray(rules);

				for(int i = 0; i < rulesLength; ++i) {
					this.addRule(i, rules[i]);
				}

			}
		}
	}

	/**
	 * Runs on the main thread, so the cache is cleared on a new background thread; each broadcast
	 * starts its own thread.
	 */
	public class HomeButtonReceiver extends BroadcastReceiver {
		private HomeButtonReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			(new Thread() {
				public void run() {
					ImageCache.deleteAll();
				}
			}).start();
		}
	}

	/**
	 * Hides the given view with GONE when the animation ends, so it no longer takes up layout
	 * space; start and repeat do nothing.
	 */
	public static class ImagePostAnimationListener implements Animation.AnimationListener {
		private final View layout;

		public ImagePostAnimationListener(View layout) {
			this.layout = layout;
		}

		public void onAnimationEnd(Animation animation) {
			this.layout.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
}
