/*
 * A fragment that fetches carousel contents and shows them as banner and keyword pages in an
 * endlessly looping ViewPager, with optional timed auto-advance. updateScene drives the panel:
 * LOADING or INIT requests carousel info, and its callback re-enters updateScene with CAROUSEL,
 * READ_ERROR, NO_DATA or GONE. CAROUSEL builds the pager and adapter through getCarouselView. The
 * slide show is a daemon Timer whose task posts page changes through a Handler. Touches, onPause
 * and onResume stop and restart that timer. The isAutoSlided flag is shared between the timer's
 * runnable and the page listener, so timer-driven page changes are told apart from user swipes
 * when impression events are sent.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.viewpagerindicator.LoopSnapPageIndicator;

import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.LoopableAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.CarouselApi;
import jp.lanmezo.android.prcm.api.ok.ListPicturesApi;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.model.eventbus.CarouselBottomGoneHomePicTab;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.KeywordImageCellView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.imagedecoration.ImageDecorationApplication;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class CarouselFragment extends PrcmFragment implements View.OnTouchListener {

	private static final String SAVEKEY_SLIDE_INTERVAL = "slide_interval";
	private static final String SAVEKEY_SLIDE_PLAYING = "slide_playing";
	/**
	 * Argument holding the auto-slide interval in milliseconds, the unit Timer.schedule uses; a
	 * value above zero starts the slide show on first creation.
	 */
	public static final String ARG_KEY_START_SLIDE_SHOW = "startSlideShow";

	/**
	 * Null until the carousel fetch succeeds. The adapter holds this same list reference, and the
	 * timer task and getCarouselView read it too. Because it is an instance field, it outlives
	 * view recreation, and onCreateView reuses it.
	 */
	protected List<CarouselApi.Contents> contentsList = null;

	/** ViewSystem系 **/
	protected FrameLayout rootLayout;
	private CarouselPagerAdapter adapter;
	/**
	 * Incremented once per timer-posted slide. When it reaches the content count times
	 * AUTO_SLIDE_MAX_LOOP, the timer task sets slideInterval to 0.
	 */
	private int autoSlideCount;
	private ViewPager viewPager;

	/** データ保持系 **/
	private int slideInterval = 0;
	/**
	 * Non-null exactly while a slide show is scheduled; isPlaying and onSaveInstanceState both
	 * rely on this.
	 */
	private Timer slideTimer = null;
	/**
	 * Set by the timer's runnable just before it changes page, and cleared on touch. While true,
	 * onPageSelected sends no user impression.
	 */
	private boolean isAutoSlided = false;

	/**
	 * フラグメント内Viewの状態定数
	 */
	public enum Scene {INIT, LOADING, CAROUSEL, READ_ERROR, NO_DATA, GONE}

	/** 画面状態参照保持 **/
	protected Scene currentScene;

	/**
	 * Sent to the carousel API. Failures and empty results are shown only when this is "0"; any
	 * other value hides the panel instead.
	 */
	public String getCarouselPosition() {
		return "0";
	}

	/**
	 * Treasure Dataへのイベント送信
	 * @param eventName セットするイベント名
	 */
	public void sendTdEvent(String eventName) {
		// The event name is the banner's id, so id 12 uploads "click_carousel_banner_12".
		TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_carousel_banner_" + eventName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh root is created on every view creation and given a generated id; updateScene
		// replaces its single child.
		rootLayout = new FrameLayout(getActivity());
		rootLayout.setId(PrcmActivityV2.generateViewId());
		if (savedInstanceState != null) {
			// The interval must be restored before startSlideShow, because startSlideShow returns
			// without scheduling while the interval is 0.
			slideInterval = savedInstanceState.getInt(SAVEKEY_SLIDE_INTERVAL, 0);
			if (savedInstanceState.getBoolean(SAVEKEY_SLIDE_PLAYING)) {
				startSlideShow();
			}
		} else if (getIntArgument(ARG_KEY_START_SLIDE_SHOW, 0) > 0) {
			// Reached only on first creation; the default 0 means no slide show.
			startSlideShow(getIntArgument(ARG_KEY_START_SLIDE_SHOW));
		}
		// Starts the fetch only when no content has been loaded yet; loaded content is shown again.
		if (contentsList == null || contentsList.isEmpty()) {
			updateScene(Scene.LOADING);
		} else {
			updateScene(Scene.CAROUSEL);
		}

		return rootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts with the current interval; once the loop limit has set it to 0, nothing is
		// scheduled.
		startSlideShow();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopSlideShow();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVEKEY_SLIDE_INTERVAL, getSlideInterval());
		// Restored in onCreateView to decide whether to resume sliding.
		outState.putBoolean(SAVEKEY_SLIDE_PLAYING, slideTimer != null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Down and move stop sliding; up and cancel restart it. Returning false lets the ViewPager
		// still handle the swipe.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (isPlaying()) {
					stopSlideShow();
				}
				isAutoSlided = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!isPlaying()) {
					startSlideShow();
				}
		}
		return false;
	}

	/**
	 * Reports MAX_COUNT pages and maps each page to list index position modulo the list size.
	 * Paging can therefore run far in both directions over a short list.
	 */
	public class CarouselPagerAdapter extends PagerAdapter implements LoopableAdapter {

		/**
		 * With 3 contents, page 500 maps to index 500 % 3 = 2.
		 */
		private static final int MAX_COUNT = 1000;
		private List<CarouselApi.Contents> list;
		private Context context;
		/**
		 * Caches keyword search results per content, so a page instantiated again binds
		 * immediately without another request. Keys are compared by Contents' equals and hashCode.
		 */
		private Map<CarouselApi.Contents, SearchPicturesResult> searchResultMap = new HashMap<CarouselApi.Contents, SearchPicturesResult>();

		public CarouselPagerAdapter(Context context, List<CarouselApi.Contents> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * @return ループ表示用のページ数
		 */
		@Override
		public int getCount() {
			return MAX_COUNT;
		}

		@Override
		public void startUpdate(final ViewGroup container) {
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			// Banner contents get an image page; all others get a keyword page.
			final CarouselApi.Contents contents = list.get(getRealPosition(position));
			if (contents.isBanner()) {
				return carouselBannerView(container, contents);
			}
			return carouselKeywordView(container, contents);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The builder methods add each page to the container themselves, so the page is
			// removed here.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public int getRealCount() {
			return list.size();
		}

		public CarouselApi.Contents getContent(int position) {
			return list.get(getRealPosition(position));
		}

		public List<CarouselApi.Contents> getList() {
			return list;
		}

		/**
		 * @param position ページング用のPositionコード
		 * @return 配列へのポジションコード
		 */
		private int getRealPosition(int position) {
			return position % getRealCount();
		}

		/**
		 * テキストのCarousel
		 * @param container 親レイアウト
		 * @param contents コンテンツ
		 *
		 * @return 組み立て結果のView
		 */
		private View carouselKeywordView(final ViewGroup container, final CarouselApi.Contents contents) {
			// The wrapper's click acts only once a search result is cached, so taps during loading
			// or after a failure do nothing.
			FrameLayout rootLayout = new FrameLayout(context);
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchResultMap.containsKey(contents)) {
						execKeywordContent(contents);
					}
				}
			});

			View layout = LayoutInflater.from(context).inflate(R.layout.fragment_carousel_keyword_layout, container, false);
			KeywordImageCellView keywordImageCellView = layout.findViewById(R.id.KeywordImageCellView1);
			TextView keywordView = layout.findViewById(R.id.keyword);
			TextView totalCountTextView = layout.findViewById(R.id.totalCount);
			rootLayout.addView(layout);

			float density = PrcmDisplay.getRelativeDensity(context);

			// Sizes are converted to pixels with the relative density; for example, at 1.5 the
			// keyword gets int(14 × 1.5) = 21 px.
			keywordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
			totalCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * density));

			String keyword = contents.getOptions().getKeyword();
			if (StringUtils.isNotEmpty(keyword)) {
				keywordView.setText(keyword);
			}

			// A cached result is bound at once. Otherwise a loading overlay is added and the
			// search is requested.
			if (searchResultMap.containsKey(contents)) {
				setSearchResultToView(searchResultMap.get(contents), keywordImageCellView, totalCountTextView);
			} else {
				final View loadingView = ViewUtil.createLoadingView(context);
				rootLayout.addView(loadingView);

				String searchKeyword = contents.getOptions().getKeyword();
				final ApiWorker.Callback<SearchPicturesResult> callback = new ApiWorker.Callback<SearchPicturesResult>() {
					@Override
					public void onQueued() {
					}

					@Override
					public void onAuthorizationRequired(AuthorizationRequiredException e) {
						handleException(e);
					}

					@Override
					public void onException(Exception e) {
						handleException(e);
					}

					private void handleException(Exception e) {
						loadingView.setVisibility(View.GONE);
						keywordImageCellView.setErrorMessage(e);
					}

					@Override
					public void onFinish(SearchPicturesResult result) {
						//SearchPicturesResultが空ではないか
						if (result.getCount() == 0) {
							handleException(new Exception());
							return;
						}

						if (result.getAt(0) == null) {
							handleException(new Exception());
							return;
						}
						// If the activity is gone, the result is dropped without being cached.
						if (getActivity() == null || getActivity().isDestroyed()) {
							return;
						}
						loadingView.setVisibility(View.GONE);
						// Cached before binding so later instantiations of this content reuse it.
						searchResultMap.put(contents, result);
						setSearchResultToView(result, keywordImageCellView, totalCountTextView);
					}
				};

				ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
				// Starts from an empty field set, adds what SearchPicturesResult requires, then
				// adds the "original" and "m" thumbnails under pictures.
				apiFieldParameterLimiter.defaultEmpty();

				SearchPicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);

				ApiFieldParameterLimiter picturesParameter = apiFieldParameterLimiter.get("pictures");
				ApiFieldParameterLimiter thumbnails = picturesParameter.get("thumbnails");

				thumbnails.addAll("original");
				thumbnails.addAll("m");

				// The channel name includes the keyword, so each keyword gets its own request
				// channel.
				ListPicturesApi.searchPics("CarouselFragment.ListPicturesSearchPicsApiChannelTask." + searchKeyword, searchKeyword, 1, 6, apiFieldParameterLimiter, false, callback);
			}

			// The wrapper, not the inflated layout, is added and returned, matching what
			// destroyItem removes.
			container.addView(rootLayout);
			return rootLayout;
		}

		/**
		 * @param searchPicturesResult keywordに対する検索結果が格納されたresult。
		 * @param keywordImageCellView keywordに対応した画像を設定するimageView
		 * @param totalCountTextView   keywordに対するtotalCountが格納されるtextView
		 */
		private void setSearchResultToView(SearchPicturesResult searchPicturesResult, KeywordImageCellView keywordImageCellView, TextView totalCountTextView) {
			try {
				//件数表示
				totalCountTextView.setText(String.format("（%s枚）", NumberFormat.getNumberInstance().format(searchPicturesResult.getTotal())));
				keywordImageCellView.setPicturesResult(searchPicturesResult);
			} catch (ApiResultReducedException e) {
				// If getTotal throws, the count text stays empty and the cell shows the error.
				keywordImageCellView.setErrorMessage(e);
			}
		}

		/**
		 * banner型のCarousel
		 * @param container 親レイアウト
		 * @param contents コンテンツ
		 *
		 * @return 組み立て結果のView
		 */
		private View carouselBannerView(final ViewGroup container, final CarouselApi.Contents contents) {
			// Inflated without a parent; it is attached to the container at the end.
			FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fragment_carousel_banner_layout, null);
			final ImageView imageView = layout.findViewById(R.id.banner_image);
			final TextView messageView = layout.findViewById(R.id.message);

			messageView.setVisibility(View.GONE);
			// Uses the xhdpi image URL unless the display qualifies as xxhdpi.
			boolean is_xxhdpi = PrcmDisplay.is_xxhdpi(context);
			String imagePath = contents.getOptions().getImg().getUrl().xhdpi;
			if (is_xxhdpi) {
				imagePath = contents.getOptions().getImg().getUrl().xxhdpi;
			}

			// The loading text stays until Glide reports success or failure.
			messageView.setText("読み込み中...");
			messageView.setVisibility(View.VISIBLE);
			try {
				RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
				requestBuilder = requestBuilder.load(imagePath);
				requestBuilder.into(new BitmapImageViewTarget(imageView) {
							@Override
							public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
								super.onResourceReady(resource, transition);

								// リソースの取得ができた場合は、読み込み中のメッセージを消す
								messageView.setVisibility(View.GONE);

								// The click handler is attached only after the image loads, so a
								// banner that failed to load cannot be tapped.
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										execBannerContents(contents);
									}
								});
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);

								// On failure the message stays visible with the failure text.
								messageView.setText("画像の読み込みに失敗しました。");
							}
						});
			} catch (IllegalArgumentException e) {
				// Glide.with throws IllegalArgumentException for a destroyed activity. The error
				// is logged and the page is still added, showing the loading text.
				Log.printStackTrace(e);
			}

			container.addView(layout);
			return layout;
		}
	}

	/**
	 * TimerTask処理
	 */
	public class SlideTimerTask extends TimerTask {

		/**
		 * Limits sliding to five full cycles; with 4 contents, sliding ends after 20 slides.
		 */
		private static final int AUTO_SLIDE_MAX_LOOP = 5;
		private final Handler handler;

		public SlideTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			if (slideInterval <= 0) {
				return;
			}
			if (viewPager == null) {
				return;
			}
			if (viewPager.getAdapter() == null) {
				return;
			}
			if (contentsList == null) {
				return;
			}
			if (contentsList.size() == 0) {
				return;
			}
			int item = viewPager.getCurrentItem() + 1;
			// Wraps to the middle at the end; with MAX_COUNT 1000, a next item of 1000 becomes
			// 500.
			if (item >= adapter.getCount()) {
				item = adapter.getCount() / 2;
			}

			handler.post(new Runnable(item));
			// Once the limit is reached, later ticks return at the first guard; the Timer itself
			// keeps running until stopSlideShow.
			autoSlideCount++;
			// 自動スライドを一定回数以上やったら止める
			if (contentsList.size() * AUTO_SLIDE_MAX_LOOP <= autoSlideCount) {
				slideInterval = 0;
			}
		}

		/**
		 * This inner class shadows java.lang.Runnable, so handler.post(new Runnable(item)) builds
		 * this class.
		 */
		public class Runnable implements java.lang.Runnable {

			private int item;

			public Runnable(int item) {
				this.item = item;
			}

			@Override
			public void run() {
				try {
					// Set before setCurrentItem so the onPageSelected it triggers skips the user
					// impression. This runnable sends its own impression, with false as the third
					// argument.
					isAutoSlided = true;
					viewPager.setCurrentItem(item, true);
					CarouselApi.Contents content = adapter.getContent(item);
					if (content.isBanner()) {
						TreasureDataUtils.getInstance(getContext()).uploadCarouselImpEvent(content.getId(), getAnalyticsScreenName(), false);
					}
				} catch (IllegalStateException e) {
					Log.printStackTrace(e);
				}
			}
		}
	}

	public class CarouselOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		private CarouselOnPageChangeListener() {
		}

		@Override
		public void onPageSelected(int position) {
			// Only page changes not driven by the timer send an impression here, with true as the
			// third argument.
			if (!isAutoSlided) {
				//周期的なものでなければimpイベント送る
				CarouselApi.Contents content = adapter.getContent(position);
				if (content == null) {
					return;
				}
				if (content.isBanner()) {
					TreasureDataUtils.getInstance(getContext()).uploadCarouselImpEvent(content.getId(), getAnalyticsScreenName(), true);
				}
			}
		}
	}

	/**
	 * 読み込みエラー表示のタップで再読み込みする
	 */
	public class CarouselOnClickListener implements View.OnClickListener {

		private CarouselOnClickListener() {
		}

		/**
		 * Retrying goes through LOADING, which issues a new carousel request and replaces this
		 * error view.
		 */
		@Override
		public void onClick(View view) {

			// 画面をロード状態を更新
			updateScene(Scene.LOADING);
		}
	}

	/**
	 * Builds the pager, adapter, indicator and listeners over contentsList. It requires a
	 * non-empty list, since it reads index 0 and takes positions modulo the list size.
	 */
	public View getCarouselView() {
		//カルーセルの作成
		View carouselView = getActivity().getLayoutInflater().inflate(R.layout.fragment_carousel_layout, rootLayout, false);
		carouselView.setId(PrcmActivityV2.generateViewId());

		viewPager = carouselView.findViewById(R.id.carousel_pager);

		adapter = new CarouselPagerAdapter(getContext(), contentsList);
		viewPager.setAdapter(adapter);
		viewPager.setOnTouchListener(this);
		viewPager.addOnPageChangeListener(new CarouselOnPageChangeListener());
		// Keeping as many offscreen pages as there are contents keeps every distinct page alive
		// around the current one.
		viewPager.setOffscreenPageLimit(contentsList.size());
		int initialPosition = adapter.getCount() / 2;
		// Aligns the start to index 0 near the middle. With 3 contents, 500 − 500 % 3 = 498, and
		// 498 % 3 = 0.
		viewPager.setCurrentItem(initialPosition - (initialPosition % contentsList.size()), false);

		LoopSnapPageIndicator indicator = (LoopSnapPageIndicator) carouselView.findViewById(R.id.carousel_indicator);
		indicator.setSnap(true);
		indicator.setViewPager(viewPager);

		if (slideTimer != null) {
			// Reschedules a running slide show from now, so the first tick comes one full interval
			// after the new pager appears.
			startSlideShow();
		}
		//最初に取得するCarouselContentsがBanner型の場合インプレッションイベントを送る。
		CarouselApi.Contents content = contentsList.get(0);
		if (content.isBanner()) {
			TreasureDataUtils.getInstance(getContext()).uploadCarouselImpEvent(content.getId(), getAnalyticsScreenName(), false);
		}
		return carouselView;
	}

	/**
	 * 失敗表示部
	 *
	 * @return 生成されたレイアウト
	 */
	private View readError(Exception e) {
		float density = PrcmDisplay.getRelativeDensity(getContext());
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setId(PrcmActivityV2.generateViewId());
		layout.setGravity(Gravity.CENTER);
		layout.setOnClickListener(new CarouselOnClickListener());
		if (e instanceof PrcmException) {
			TextView exception = new TextView(getActivity());
			exception.setGravity(Gravity.CENTER);
			exception.setText(e.getMessage());
			layout.addView(exception, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			TextView exception = new TextView(getActivity());
			exception.setGravity(Gravity.CENTER);
			exception.setText(getActivity().getResources().getString(R.string.network_error));
			layout.addView(exception, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		TextView tapText = new TextView(getActivity());
		tapText.setGravity(Gravity.CENTER);
		tapText.setText("ここをタップして再読み込み");
		tapText.setTextColor(ResourcesCompat.getColor(ImageDecorationApplication.getInstance().getResources(), R.color.v2_font_color, null));
		tapText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16 * density));
		layout.addView(tapText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A 20-unit top margin scaled by density separates the retry hint from the message.
		ViewUtil.setTopMargin(tapText, 20.0F, density);

		return layout;
	}

	/**
	 * キーワードコンテンツをクリックした場合
	 * @param contents クリックされたコンテンツ
	 */
	private void execKeywordContent(CarouselApi.Contents contents) {
		String keyword = contents.getOptions().getKeyword();

		FirebaseUtils.logEvent(getContext(), "home_click_carrousel");
		AnalyticsUtils.getInstance(getContext()).trackEvent(this, "home", "click_carrousel", keyword, null);
		TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_carousel");

		startActivity(new PrcmActivityLauncher(getContext()).showSearchGridActivityIntent(keyword));
	}

	/**
	 * バナーをクリックした場合
	 * @param contents クリックされたコンテンツ
	 */
	public void execBannerContents(CarouselApi.Contents contents) {
		// An empty URI opens nothing. Analytics and the Treasure Data event are sent only when a
		// GA label is present, and the event name is the content id.
		if (contents == null) {
			return;
		}
		String uri = contents.getOptions().getUri();
		String label = contents.getOptions().getLabel();
		String eventName = String.valueOf(contents.getId());

		if (!TextUtils.isEmpty(uri)) {
			execUrl(uri, label);
		}

		//GAイベントラベル
		String gaEventLabel = contents.getOptions().getGaEventLabel();
		if (!TextUtils.isEmpty(gaEventLabel)) {
			FirebaseUtils.logEvent(getContext(), "home_click_carrousel_banner");
			AnalyticsUtils.getInstance(getContext()).trackEvent(this, "home", "click_carousel_banner", gaEventLabel, null);

			sendTdEvent(eventName);
		}
	}

	private boolean isPrepics(String uri, String path) {
		return uri.startsWith("prepics://prepics.com/" + path);
	}

	private boolean isPrepicsUrl(String uri) {
		return uri.startsWith("prepics://");
	}

	/**
	 * 指定されているURLを表示する
	 * @param uri 対象URL（画像があるURLとは限らない）
	 */
	public void execUrl(String uri, String label) {
		if (isPrepicsUrl(uri)) {
			if (isPrepics(uri, "web_browser")) {
				// Keeps the text after the first "?" and then after the first "=", so
				// "...web_browser?url=VALUE" yields "VALUE". Without a "?", indexOf returns −1 and
				// the whole string is kept.
				String url = uri.substring(uri.indexOf("?") + 1);
				url = url.substring(url.indexOf("=") + 1);
				// Novel-domain URLs open in the novel web view; everything else goes to an
				// external ACTION_VIEW intent.
				if (PrcmUrl.isNovelDomain(url)) {
					PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(getContext());
					getActivity().startActivity(prcmActivityLauncher.getNovelWebViewActivityIntent(url));
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(intent);
				}
			} else {
				try {
					Intent intent = UrlIntentActivity.processURL(getContext(), uri);
					if (intent != null) {
						getActivity().startActivity(intent);
					}
				} catch (URISyntaxException e) {
					Log.printStackTrace(e);
				}
			}
		} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
			PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(getContext());
			if (PrcmUrl.isNovelDomain(uri)) {
				getActivity().startActivity(prcmActivityLauncher.getNovelWebViewActivityIntent(uri));
			} else {
				// The label from the content is passed along with the URL to the in-app browser.
				Intent intent = prcmActivityLauncher.showSimpleWebBrowseActivityIntent(uri, label);
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * スロットの自動再生を開始する
	 */
	public void startSlideShow() {
		// Always stops first, so at most one timer exists. An interval of 0 or less leaves no
		// timer.
		stopSlideShow();
		if (slideInterval <= 0) {
			return;
		}

		// A daemon timer, first firing one interval after scheduling. The Handler is bound to the
		// calling thread's looper, which is where page changes run.
		slideTimer = new Timer(true);
		SlideTimerTask slideTimerTask = new SlideTimerTask(new Handler());
		slideTimer.schedule(slideTimerTask, slideInterval, slideInterval);
	}

	public void startSlideShow(int interval) {
		// Setting 0 here stops the slide show.
		this.slideInterval = interval;
		startSlideShow();
	}

	/**
	 * スロットの自動再生を停止する
	 */
	public void stopSlideShow() {
		if (slideTimer != null) {
			// Cancels the timer and clears it; repeated calls do nothing more.
			slideTimer.cancel();
			slideTimer = null;
		}
	}

	/**
	 * @return true:自動再生中である
	 */
	public boolean isPlaying() {
		return slideTimer != null;
	}

	/**
	 * @return 自動スライドの間隔
	 */
	public int getSlideInterval() {
		return slideInterval;
	}

	/**
	 * 表示シーンを切り替える
	 *
	 * @param scene シーン
	 */
	public void updateScene(final Scene scene) {
		// Passes a null exception, which readError shows as the network error text.
		updateScene(scene, null);
	}

	/**
	 * Clears the panel, then builds the view for the scene. A plain TextView is the default, and
	 * CAROUSEL and READ_ERROR replace it. For LOADING or INIT, the network callback later calls
	 * this method again with the resulting scene. currentScene changes only when a view is added,
	 * so GONE leaves it unchanged.
	 */
	public void updateScene(final Scene scene, final Exception exception) {
		FrameLayout panelLayout = getRootLayout();

		//シーンインスタンス生成
		TextView textView = new TextView(getActivity());
		View view = textView;
		view.setId(PrcmActivityV2.generateViewId());
		((TextView) view).setGravity(Gravity.CENTER);
		// Runs before the switch, so even GONE leaves the panel empty.
		panelLayout.removeAllViews();
		switch (scene) {
			case LOADING:
			case INIT:
				((TextView) view).setText("カルーセル情報の読み込み中...");

				CarouselApi.getCarouselInfo("CarouselFragment.LoadContentsTask", getCarouselPosition(), new ApiWorker.Callback<CarouselApi.GetCarouselInfoResult>() {
					@Override
					public void onQueued() {
					}

					@Override
					public void onAuthorizationRequired(AuthorizationRequiredException e) {
						handleException(e);
					}

					@Override
					public void onException(Exception e) {
						handleException(e);
					}

					private void handleException(Exception e) {
						Log.printStackTrace(e);

						// The callback may arrive after the fragment is detached; without an
						// activity, it does not touch views.
						if (getActivity() == null) {
							return;
						}
						if (getCarouselPosition().equals("0")) {
							updateScene(Scene.READ_ERROR, e);
						} else {
							updateScene(Scene.GONE);
						}
					}

					@Override
					public void onFinish(CarouselApi.GetCarouselInfoResult result) {
						if (getActivity() == null) {
							return;
						}
						// Stored before the checks, so an empty list from the API still replaces
						// earlier contents.
						contentsList = result.getContentsList();
						if (contentsList == null) {
							if (getCarouselPosition().equals("0")) {
								updateScene(Scene.READ_ERROR);
							} else {
								updateScene(Scene.GONE);
							}
							return;
						}
						if (contentsList.size() == 0) {
							if (getCarouselPosition().equals("0")) {
								updateScene(Scene.NO_DATA);
							} else {
								updateScene(Scene.GONE);
							}
							return;
						}
						updateScene(Scene.CAROUSEL);
					}
				});
				break;
			case CAROUSEL:
				view = getCarouselView();
				break;
			case READ_ERROR:
				view = readError(exception);
				break;
			case NO_DATA:
				((TextView) view).setText("データーがありませんでした。");
				break;
			case GONE:
				panelLayout.setVisibility(View.GONE);
				// Posts an EventBus event so subscribers learn the carousel panel has been hidden.
				EventBus.getDefault().post(new CarouselBottomGoneHomePicTab());
				view = null;
				break;
			default:
				((TextView) view).setText("無効なステータスです。");
		}

		// Only a non-null view is attached with full-size params, and only then is the scene
		// recorded.
		if (view != null) {
			panelLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			currentScene = scene;
		}
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	public Scene getCurrentScene() {
		return currentScene;
	}
}
