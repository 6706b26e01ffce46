/*
 * Shows a home-screen row of up to four thumbnails, using either a recommendation built from the
 * user's liked keywords or a topic picked by the server. Construction starts the keyword request.
 * Keywords that are not among the ten newest search-history words are tried one at a time with a
 * four-picture search. A keyword is dropped after an error or a short result while others remain,
 * and the last failure falls back to the topic, whose icon and title are shown before its tag is
 * searched. The topic field and searchingRecommendWord, set along these paths, decide where a
 * click navigates.
 */
package jp.lanmezo.android.prcm.view;

import com.bumptech.glide.request.transition.Transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.TopicsApi;
import jp.lanmezo.android.prcm.api.ok.WordApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * トップページのテーマ・話題画像表示ビュー
 *
 */
@SuppressLint("ViewConstructor")
public class TabHomeTopicView extends RelativeLayout {

	/**
	 * These four fields are filled by the generated binding class when ButterKnife.bind runs in
	 * the constructors, and they are null before that.
	 */
	@BindView(R.id.progress_bar)
	ProgressBar progressBar;

	@BindView(R.id.error_text)
	TextView errorText;

	@BindView(R.id.tag_icon)
	ImageView tagIcon;

	@BindView(R.id.row_title)
	TextView rowTitle;

	/**
	 * IDs of the four GridPictureView slots; slot i shows picture i of a search result, and both
	 * searches ask for DISP_PIC_COUNT pictures, which is also four.
	 */
	static final int[] listRowThumbnailIds = new int[]{R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3, R.id.thumbnail4};

	/**
	 * Page size passed to both searches, and the minimum picture count the liked-keyword path
	 * needs before it shows a keyword.
	 */
	private static final int DISP_PIC_COUNT = 4;
	/**
	 * How many of the newest search-history words are compared against the liked keywords.
	 */
	private static final int CHECK_SEARCH_HISTORY_WORD_COUNT = 10;

	protected final PrcmActivityLauncher launcher;
	/**
	 * Set only when the topic request succeeds; while it is null, performClick falls through to
	 * the recommendation word.
	 */
	private AllTopicsResult.Topics topic;
	/**
	 * When non-empty, this message replaces the exception text in both error displays.
	 */
	private String noDataMessage = null;

	/**
	 * ユーザーのいいね!に基づいたタグのリスト
	 */
	private ArrayList<String> userLikeRecommendKeywords = new ArrayList<>();

	/**
	 * クリックされた場合に対象とするタグの名前
	 */
	private String searchingRecommendWord = null;

	/**
	 * Each constructor inflates the layout and binds the views. The binding has to come
	 * before initializeView, because the callbacks it starts write to the bound views.
	 */
	public TabHomeTopicView(Context context) {
		super(context);
		this.launcher = new PrcmActivityLauncher(context);
		this.setNoDataMessage(noDataMessage);
		LayoutInflater.from(context).inflate(R.layout.tab_home_topic, this);
		ButterKnife.bind(this, this);
		initializeView();

	}

	public TabHomeTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.launcher = new PrcmActivityLauncher(context);
		LayoutInflater.from(context).inflate(R.layout.tab_home_topic, this);
		ButterKnife.bind(this, this);
		initializeView();
	}

	public TabHomeTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.launcher = new PrcmActivityLauncher(context);
		LayoutInflater.from(context).inflate(R.layout.tab_home_topic, this);
		ButterKnife.bind(this, this);
		initializeView();
	}

	/**
	 * Fetches the liked keywords, removes the recent history words, then takes one of two paths:
	 * start the keyword searches with the filtered list, or request the topic. Authorization
	 * failures and other errors also go to the topic, so every non-queued outcome leads to a
	 * request.
	 */
	private void getUserLikesRecommendKeywords() {
		WordApi.getUserLikesRecommendKeywords(new ApiWorker.Callback<ArrayList<String>>() {
			@Override
			public void onAuthorizationRequired(AuthorizationRequiredException caught) {
				requestTopicImages();
			}

			@Override
			public void onException(Exception caught) {
				requestTopicImages();
			}

			@Override
			public void onFinish(ArrayList<String> result) {
				if (result.size() > 0) {

					ArrayList<String> historyWords = SearchHistoryUtil.getHistoryWords(getContext(), CHECK_SEARCH_HISTORY_WORD_COUNT);  // 最新10件の検索履歴対象
					ArrayList<String> tmpKeywords = new ArrayList<>();
					for (String keyword : result) {
						if (!historyWords.contains(keyword)) {  // 最新10件の検索履歴に該当しないキーワードのみ採用
							tmpKeywords.add(keyword);
						}
					}
					// Example: a result of [a, b, c] with b and c among the last ten searches
					// leaves [a]; an empty filtered list goes to the topic instead.
					if (tmpKeywords.size() > 0) {
						// Replacing the field restarts the retry list, and
						// requestUserLikeRecommendTagPictures always reads index 0 of it.
						userLikeRecommendKeywords = tmpKeywords;
						requestUserLikeRecommendTagPictures();
					} else {
						requestTopicImages();
					}
				} else {
					requestTopicImages();
				}
			}

			@Override
			public void onQueued() {
			}

		});
	}

	/**
	 * Clickable so that a tap reaches performClick even before a topic or keyword is set; in that
	 * case only the default click handling runs.
	 */
	private void initializeView() {
		this.setClickable(true);
		this.setLongClickable(true);

		// いいね!に基づいたレコメンドセクションを表示するために、ユーザーのキーワードをAPIで取得
		getUserLikesRecommendKeywords();
	}

	/**
	 * Runs after topic is set. It loads the topic's first image as the tag icon, with the density
	 * chosen by is_xxhdpi, shows the tag string as the title, and queues a search on that tag
	 * whose result fills the thumbnails.
	 */
	private void onGetTopicTaskFinish() {
		boolean is_xxhdpi = PrcmDisplay.is_xxhdpi(this.getContext());
		String tagIconUrl = topic.getImageUrl(0, is_xxhdpi);
		RequestBuilder<Bitmap> tagIconRequest = Glide
				.with(this.getContext().getApplicationContext())
				.asBitmap();
		// Glide's into() rejects a builder without a model, so load() sets it first.
		tagIconRequest = tagIconRequest.load(tagIconUrl);
		tagIconRequest.into(tagIcon);
		rowTitle.setText(topic.tag_string);
		// new Handler() takes the Looper of the calling thread; it is passed to the ChannelTask
		// constructor.
		final SearchTask task = new SearchTask(this.getContext(), new Handler(), topic.tag_string);
		Channel.getInstance().putRequest(task, Channel.Priority.HIGH);
	}

	/**
	 * 検索結果のサムネイルを表示します。
	 */
	private void onSearchTaskFinish(SearchPicturesResult searchPicturesResult) {
		// Slot i takes result picture i. A missing picture, or any exception while reading its
		// thumbnail URL, hides that slot with INVISIBLE, which keeps its space in the row; for
		// example, a two-picture result fills slots 1 and 2 and leaves 3 and 4 blank.
		this.progressBar.setVisibility(View.GONE);
		for (int i = 0; i < listRowThumbnailIds.length; i++) {
			GridPictureView imageView = (GridPictureView) findViewById(listRowThumbnailIds[i]);
			imageView.setVisibility(View.VISIBLE);
			PrcmViewUtil.resizeGridPictureView(imageView);
			try {
				PictureDetailResult pict = searchPicturesResult.getAt(i);
				// Throwing here sends a null entry to the same catch block that hides the slot.
				if (pict == null) throw new Exception();
				String url = pict.getThumbnails().middle.getUrl();
				RequestBuilder<Bitmap> thumbnailRequest = Glide
						.with(this.getContext().getApplicationContext())
						.asBitmap();
				thumbnailRequest = thumbnailRequest.load(url);
				// Custom target so each slot's own progress bar is hidden whether the load
				// succeeds or fails; the row-wide bar was already hidden above.
				thumbnailRequest.into(new BitmapImageViewTarget(imageView.getImageView()) {
							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);
								imageView.getProgressBar().setVisibility(View.GONE);
							}

							@Override
							public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition)
							{
								super.onResourceReady(resource, transition);
								imageView.getProgressBar().setVisibility(View.GONE);
							}
						});
			} catch (Exception e) {
				Log.printStackTrace(e);
				imageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fallback path: fetches one topic, stores it and continues in onGetTopicTaskFinish on
	 * success, and shows the error state on any failure.
	 */
	private void requestTopicImages() {
		// テーマ画像取得の処理
		TopicsApi.getTopic("TabHomeTopicView.GetTopicTask", new ApiWorker.Callback<AllTopicsResult.Topics>() {

			// Hides the row spinner and all slots, then picks the message: a non-empty
			// noDataMessage first, otherwise the PrcmException's own message, otherwise the
			// generic network error string.
			private void handleException(Exception e) {
				progressBar.setVisibility(View.GONE);
				for (int i = 0; i < listRowThumbnailIds.length; i++) {
					findViewById(listRowThumbnailIds[i]).setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(getNoDataMessage())) {
					errorText.setText(getNoDataMessage());
				} else {
					if (e instanceof PrcmException) {
						errorText.setText(e.getMessage());
					} else {
						errorText.setText(R.string.network_error);
					}
				}
			}

			@Override
			public void onFinish(AllTopicsResult.Topics result) {
				/**
				 * 対象Topicをメンバ変数にセット
				 */
				topic = result;
				// topic must be assigned before this call, because onGetTopicTaskFinish reads it.
				onGetTopicTaskFinish();
			}

			@Override
			public void onAuthorizationRequired(AuthorizationRequiredException caught) {
				handleException(caught);
			}

			@Override
			public void onException(Exception caught) {
				handleException(caught);
			}

			@Override
			public void onQueued() {
			}
		});
	}

	/**
	 * Searches only the first remaining keyword. The task's failure paths remove that keyword and
	 * call back here until one keyword fills the row or the last keyword fails, which leads to the
	 * topic.
	 */
	private void requestUserLikeRecommendTagPictures() {
		SearchByUserLikeRecommendTask task = new SearchByUserLikeRecommendTask(this.getContext(), new Handler(), userLikeRecommendKeywords.get(0));
		Channel.getInstance().putRequest(task, Channel.Priority.HIGH);
	}

	/**
	 * データが取得できない場合に表示するメッセージを返します。
	 */
	public String getNoDataMessage() {
		return noDataMessage;
	}

	public AllTopicsResult.Topics getTopic() {
		return topic;
	}

	/**
	 * このビューがクリックされた時に呼ばれます。
	 */
	@Override
	public boolean performClick() {
		// The topic takes precedence: a click opens the topic grid if a topic was loaded,
		// otherwise the search grid for the recommended word if one was shown.
		if (topic != null) {
			FirebaseUtils.logEvent(getContext(), "home_click_topic_header");
			AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), "Home", "home", "click_topic_header", topic.id, null);
			// topic.id is held as a string; it goes unchanged to the analytics event and is
			// converted to int for the grid intent.
			this.getContext().startActivity(launcher.showTopicsGridActivityIntent(Integer.parseInt(topic.id)));
		} else if (searchingRecommendWord != null) {
			TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("home_like_recommend");
			this.getContext().startActivity(launcher.showSearchGridActivityIntent(searchingRecommendWord, true));
		}
		return super.performClick();
	}

	/**
	 * いいね!に基づいたキーワードでこのビューを構成する画像を検索するタスク。
	 *
	 */
	public class SearchByUserLikeRecommendTask extends ChannelTask<SearchPicturesResult> {

		private final PrcmContextWrapper contextWrapper;
		private final String word;

		public SearchByUserLikeRecommendTask(Context ctx, Handler handler, String word) {
			super(handler);
			this.contextWrapper = new PrcmContextWrapper(ctx);
			this.word = word;
		}

		/**
		 * The search word serves as this task's key in Channel.
		 */
		@Override
		public String getKey() {
			return word;
		}

		@Override
		public SearchPicturesResult doTask() throws jp.lanmezo.android.prcm.worker.Channel.RetryTaskDelayedSignal, Exception {
			// Builds a field filter that starts empty, adds the fields SearchPicturesResult needs,
			// then asks for only the m thumbnail size.
			ApiFieldParameterLimiter filter = new ApiFieldParameterLimiter();
			filter.defaultEmpty();
			SearchPicturesResult.addRequiredApiFieldParameters(filter);
			// サムネイルは m だけ。
			filter.get("pictures").get("thumbnails").addAll("m");
			// Requests page 1 with DISP_PIC_COUNT pictures, the same query that SearchTask sends.
			SearchPicturesResult result = ListPicturesApi.searchPics(this.contextWrapper.getApiAccessKey(), word, 1, DISP_PIC_COUNT, filter, false);
			return result;
		}

		@Override
		public void onFinish(SearchPicturesResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);

			// Only a full row counts. With four or more pictures, the word is remembered for
			// clicks and the recommendation header is switched on. With fewer, for example three,
			// the search moves on to the next keyword.
			if (result.getPictures().size() >= DISP_PIC_COUNT) {
				TreasureDataUtils.getInstance(TabHomeTopicView.this.getContext()).uploadImpEvent("home_like_recommend_view", "", "");
				searchingRecommendWord = word;

				// These views are looked up by their user_like IDs; the local tagIcon and rowTitle
				// here shadow the bound topic-header fields of the same names.
				View userLikeBackground = findViewById(R.id.tab_home_topic_background);
				userLikeBackground.setBackgroundColor(Color.WHITE);

				View tagIcon = findViewById(R.id.user_like_tag_icon);
				tagIcon.setVisibility(View.VISIBLE);

				View rowTitle = findViewById(R.id.user_like_row_title);
				rowTitle.setVisibility(View.VISIBLE);

				View rowSubtitle = findViewById(R.id.user_like_row_subtitle);
				rowSubtitle.setVisibility(View.VISIBLE);

				onSearchTaskFinish(result);
			} else {
				requestUserLikeRecommendTagPicturesAgain();
			}
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			// An error is treated like a short result: the next keyword is tried, or the row falls
			// back to the topic.
			requestUserLikeRecommendTagPicturesAgain();
		}

		private void requestUserLikeRecommendTagPicturesAgain() {
			if (userLikeRecommendKeywords.size() > 1) {  // 他にもキーワードが存在する場合、１つ消して再リクエスト
				// Removing index 0 is what advances the search, because the request always reads
				// the first element.
				userLikeRecommendKeywords.remove(0);
				requestUserLikeRecommendTagPictures();
			} else {
				// With only the failing keyword left, it stays in the list and the row switches to
				// the topic path.
				requestTopicImages();
			}
		}
	}


	/**
	 * {@link SearchTask} このビューを構成する画像を検索するタスク。
	 *
	 */
	public class SearchTask extends ChannelTask<SearchPicturesResult> {

		private final PrcmContextWrapper contextWrapper;
		private final String word;

		public SearchTask(Context ctx, Handler handler, String word) {
			super(handler);
			this.contextWrapper = new PrcmContextWrapper(ctx);
			this.word = word;
		}

		/**
		 * Keyed by the topic tag string.
		 */
		@Override
		public String getKey() {
			return word;
		}

		@Override
		public SearchPicturesResult doTask() throws jp.lanmezo.android.prcm.worker.Channel.RetryTaskDelayedSignal, Exception {
			ApiFieldParameterLimiter filter = new ApiFieldParameterLimiter();
			filter.defaultEmpty();
			SearchPicturesResult.addRequiredApiFieldParameters(filter);
			// サムネイルは m だけ。
			filter.get("pictures").get("thumbnails").addAll("m");
			SearchPicturesResult result = ListPicturesApi.searchPics(this.contextWrapper.getApiAccessKey(), word, 1, DISP_PIC_COUNT, filter, false);
			return result;
		}

		@Override
		public void onFinish(SearchPicturesResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			// Unlike the liked-keyword task, any result is shown here, even one with fewer than
			// four pictures, and the empty slots become invisible.
			onSearchTaskFinish(result);
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			// Same error state as handleException in requestTopicImages, so message changes need
			// to be made in both places.
			progressBar.setVisibility(View.GONE);

			for (int i = 0; i < listRowThumbnailIds.length; i++) {
				findViewById(listRowThumbnailIds[i]).setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(getNoDataMessage())) {
				errorText.setText(getNoDataMessage());
			} else {
				if (e instanceof PrcmException) {
					errorText.setText(e.getMessage());
				} else {
					errorText.setText(R.string.network_error);
				}
			}
		}

	}

	/**
	 * データが取得できない場合に表示するテキストをセットします。
	 */
	public void setNoDataMessage(String noDataMessage) {
		// Read only when an error is displayed, so a value set after construction still applies to
		// later failures.
		this.noDataMessage = noDataMessage;
	}
}
