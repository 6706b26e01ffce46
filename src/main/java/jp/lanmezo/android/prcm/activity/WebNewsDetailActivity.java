/*
 * Shows one news article in the WebView. Its title and URL come from one of five intent sources: a
 * parcelled news or picture result, a gazo id or picture id fetched through the API channel, or
 * plain title and url extras. The two inner tasks return fetched results by writing title and url
 * on the activity and calling setContentView; for every other source, onCreate calls it right
 * after reading the intent. title, url and isFromPush survive recreation, and isFromPush makes
 * Back open the news top screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.activity.basic.PrcmNewsWebBrowserActivityV2;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.NewsDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * プリキャンニュースの記事詳細。
 *
 */
public final class WebNewsDetailActivity extends PrcmNewsWebBrowserActivityV2 {

	/**
	 * Bundle keys for onSaveInstanceState; the isFromPush key is the same string as its intent
	 * extra key.
	 */
	private static final String SAVEKEY_TITLE = "title";
	private static final String SAVEKEY_URL = "url";
	private static final String SAVEKEY_IS_FROM_PUSH = "isFromPush";

	public static final String INTENT_EXTRA_NEWS_DETAIL = "news_detail";
	public static final String INTENT_EXTRA_PICTURE_DETAIL = "picture_detail";
	public static final String INTENT_EXTRA_GAZO_ID = "gazo_id";
	public static final String INTENT_EXTRA_PICTURE_ID = "picture_id";
	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_URL = "url";
	public static final String INTENT_EXTRA_IS_FROM_PUSH = "isFromPush";

	/**
	 * Shared state written by onNewIntent, by the restore branch of onCreate or by the API tasks,
	 * and read by setContentView.
	 */
	private String title;
	private String url;
	private boolean isFromPush;

	/**
	 * プリキャンニュースの記事詳細をwebviewで開く
	 */
	private void setContentView() {
		// A null or empty url means there is nothing to load yet, e.g. while an id lookup is still
		// pending at the end of onCreate.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// QueryStringの追加
		StringBuilder sb = new StringBuilder(url);
		// Picks the separator before the tracking parameters: "a/b" becomes "a/b?utm_source=...",
		// "a/b?x=1" becomes "a/b?x=1&utm_source=...", "a/b?x=1&" gets no extra &, and "a/b?" ends
		// in ? rather than &, so it becomes "a/b?&utm_source=...".
		if (sb.indexOf("?") == -1) {
			sb.append("?");
		} else if (!"&".equals(sb.substring(sb.length() - 1))) {
			sb.append("&");
		}
		sb.append("utm_source=prcm-android");
		sb.append("&utm_medium=examplemedia");
		sb.append("&utm_campaign=webview");
		String url = sb.toString();

		// A fixed default title is used when none was set.
		String title = StringUtils.isNotEmpty(this.title) ? this.title : "プリキャンニュース";

		super.setContentView(title, url);
	}

	@Override
	public void onBackPressed() {
		if (isFromPush) {
			// Push通知されたページのときは「戻るボタン」押下時にNewsTopに戻る
			Intent intent = getActivityLauncher().showWebNewsTopActivityIntent();
			startActivity(intent);
			// finish removes this screen, so the news top screen takes its place instead of
			// stacking above it.
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideFooterNavigation();
		// A fresh start parses the intent; on recreation the saved fields win and the intent is
		// not read again, so no API request is queued twice.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			title = savedInstanceState.getString(SAVEKEY_TITLE);
			url = savedInstanceState.getString(SAVEKEY_URL);
			isFromPush = savedInstanceState.getBoolean(SAVEKEY_IS_FROM_PUSH, false);
		}
		// Runs in both branches; for id-based intents url is still null here, so this returns and
		// the task's onFinish loads the page later.
		setContentView();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The first matching extra wins, in this order; an intent with none of them, or with only
		// one of title and url, throws InvalidParameterException.
		if (intent.hasExtra(INTENT_EXTRA_NEWS_DETAIL)) {
			NewsDetailResult newsDetailResult = intent.getParcelableExtra(INTENT_EXTRA_NEWS_DETAIL);
			title = newsDetailResult.getTitle();
			try {
				url = newsDetailResult.getUrl();
			} catch (ApiResultReducedException e) {
				// getUrl can throw the checked ApiResultReducedException, which is wrapped as
				// IllegalArgumentException so the lifecycle call fails unchecked.
				throw new IllegalArgumentException(e);
			}
		} else if (intent.hasExtra(INTENT_EXTRA_PICTURE_DETAIL)) {
			PictureDetailResult pictureDetailResult = intent.getParcelableExtra(INTENT_EXTRA_PICTURE_DETAIL);
			title = pictureDetailResult.getTitle();
			url = pictureDetailResult.getWebUrl();
		} else if (intent.hasExtra(INTENT_EXTRA_GAZO_ID)) {
			long gazoId = intent.getLongExtra(INTENT_EXTRA_GAZO_ID, 0);
			// new Handler() binds to the current thread's Looper and is handed to the task.
			Handler handler = new Handler();
			PictureGetGazoIdApiChannelTask task = new PictureGetGazoIdApiChannelTask(handler, gazoId);
			// Queued at HIGH priority; title and url stay unset until the task's onFinish runs.
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
		} else if (intent.hasExtra(INTENT_EXTRA_PICTURE_ID)) {
			String pictureId = intent.getStringExtra(INTENT_EXTRA_PICTURE_ID);
			Handler handler = new Handler();
			PictureGetPictureIdApiChannelTask task = new PictureGetPictureIdApiChannelTask(handler, pictureId);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
		} else if (intent.hasExtra(INTENT_EXTRA_TITLE) && intent.hasExtra(INTENT_EXTRA_URL)) {
			title = intent.getStringExtra(INTENT_EXTRA_TITLE);
			url = intent.getStringExtra(INTENT_EXTRA_URL);
		} else {
			throw new InvalidParameterException();
		}
		// isFromPush is overwritten only when the extra is present, so a later intent without it
		// keeps the earlier value.
		if (intent.hasExtra(INTENT_EXTRA_IS_FROM_PUSH)) {
			isFromPush = intent.getBooleanExtra(INTENT_EXTRA_IS_FROM_PUSH, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVEKEY_TITLE, title);
		outState.putString(SAVEKEY_URL, url);
		outState.putBoolean(SAVEKEY_IS_FROM_PUSH, isFromPush);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Web News Detail";
	}

	/**
	 * Fetches a picture by numeric gazo id and loads its web URL into the outer activity once the
	 * result arrives. A required login sends the user to the login-check screen and finishes this
	 * one; any other exception shows an error alert and finishes.
	 */
	public class PictureGetGazoIdApiChannelTask extends ApiChannelTask<PictureDetailResult> {
		private final long gazoId;

		public PictureGetGazoIdApiChannelTask(Handler handler, long gazoId) {
			super(handler);
			this.gazoId = gazoId;
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// The login-check intent is built from this activity's current intent before the
			// screen closes.
			WebNewsDetailActivity.this.startActivity(WebNewsDetailActivity.this.getActivityLauncher().showLoginCheckActivityIntent(WebNewsDetailActivity.this.getIntent()));
			WebNewsDetailActivity.this.finish();
		}

		@Override
		public void onException(Exception e) {
			WebNewsDetailActivity.this.showErrorAlertDialogAndFinish(e);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// The overlapping loading view stays up while the request is pending; onFinish hides
			// it.
			WebNewsDetailActivity.this.showOverlapContentLoadingView();
		}

		@Override
		public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return PictureApi.get(WebNewsDetailActivity.this.getApiAccessKey(), gazoId);
		}

		@Override
		public void onFinish(PictureDetailResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			WebNewsDetailActivity.this.hideOverlappedContentLoadingView();
			// The outer fields must be written before setContentView, which reads title and url
			// from the activity rather than from the result; storing them also lets
			// onSaveInstanceState keep them.
			WebNewsDetailActivity.this.title = result.getTitle();
			WebNewsDetailActivity.this.url = result.getWebUrl();
			WebNewsDetailActivity.this.setContentView();
		}

		@Override
		public String getKey() {
			// The key is fixed per task class and ends in "gazo_id", so it is the same for every
			// id.
			return WebNewsDetailActivity.class.getSimpleName() + ".onNewIntent." + INTENT_EXTRA_GAZO_ID;
		}
	}

	/**
	 * Same flow as the gazo-id task, but looks the picture up by its string id through the other
	 * PictureApi.get overload.
	 */
	public class PictureGetPictureIdApiChannelTask extends ApiChannelTask<PictureDetailResult> {
		private final String pictureId;

		public PictureGetPictureIdApiChannelTask(Handler handler, String pictureId) {
			super(handler);
			this.pictureId = pictureId;
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			WebNewsDetailActivity.this.startActivity(WebNewsDetailActivity.this.getActivityLauncher().showLoginCheckActivityIntent(WebNewsDetailActivity.this.getIntent()));
			WebNewsDetailActivity.this.finish();
		}

		@Override
		public void onException(Exception e) {
			WebNewsDetailActivity.this.showErrorAlertDialogAndFinish(e);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			WebNewsDetailActivity.this.showOverlapContentLoadingView();
		}

		@Override
		public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return PictureApi.get(WebNewsDetailActivity.this.getApiAccessKey(), pictureId);
		}

		@Override
		public void onFinish(PictureDetailResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			WebNewsDetailActivity.this.hideOverlappedContentLoadingView();
			WebNewsDetailActivity.this.title = result.getTitle();
			WebNewsDetailActivity.this.url = result.getWebUrl();
			WebNewsDetailActivity.this.setContentView();
		}

		@Override
		public String getKey() {
			// Fixed per class and ending in "picture_id", independent of the id requested.
			return WebNewsDetailActivity.class.getSimpleName() + ".onNewIntent." + INTENT_EXTRA_PICTURE_ID;
		}
	}
}
