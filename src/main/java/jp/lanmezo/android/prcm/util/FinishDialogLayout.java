/*
 * Builds a full-screen exit-confirmation overlay in which OK finishes the host activity and Cancel
 * hides the overlay. initialize() inflates the layout, wires both buttons and starts a background
 * fetch of banner info. When the banner's uniqid differs from the one saved under the not-shown
 * key, the code picks a Listener subclass by "type". It builds the banner either at once or on the
 * first show(). Every listener is held in the shared mListener field, so replacing that field
 * changes what the buttons and show() do. Call initialize() before show(), because the layout and
 * the buttons exist only after inflation.
 */
package jp.lanmezo.android.prcm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalreza.webview.AdstirMraidView;
import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;

import net.nend.android.NendAdView;

@SuppressLint("ViewConstructor")
public class FinishDialogLayout extends FrameLayout{
	/**
	 * Default listener used until banner info arrives or when no banner qualifies: OK finishes,
	 * Cancel hides, and initialize only sets the flag.
	 */
	private Listener mListener = new Listener(this, null, null);

	private final PrcmActivityV2 mActivity;

	/**
	 * Set before initializeContent runs, because that method reads uniqid and type from this
	 * field.
	 */
	private JsonNode mBannerInfo;

	public FinishDialogLayout(PrcmActivityV2 activity) {
		super(activity.getContext());
		mActivity = activity;
	}

	/**
	 * Returning true consumes every touch, so touches on the overlay never reach the views beneath
	 * it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void initialize() {
		// Inflating with this as the root attaches the layout to this view and returns this view,
		// so the findViewById lookups below search the inflated children.
		ViewGroup finishLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.finish_dialog, this);
		setId(R.id.home_finish_dialog);
		setVisibility(View.GONE);

		OnClickListener okListener = new OkBtnOnClickListener();
		OnClickListener cancelListener = new CancelBtnOnClickListener();

		((Button) finishLayout.findViewById(R.id.btnOk)).setOnClickListener(okListener);
		((Button) finishLayout.findViewById(R.id.btnCancel)).setOnClickListener(cancelListener);

		ApiAsyncTask<JsonNode> task = new ApiAsyncTaskFinishDialogInfo();
		task.execute();
	}

	/**
	 * Installs the listener for the fetched banner. If "initializeOnShown" is missing or 0, for
	 * example {}, the banner is built now; with 1 it is built on the first show(). Any exception
	 * is logged, and the listener already installed stays in place.
	 */
	protected void initialize(JsonNode bannerInfo){
		try{
			mBannerInfo = bannerInfo;
			initializeContent();
			if(!bannerInfo.has("initializeOnShown") || bannerInfo.get("initializeOnShown").asInt() == 0){
				mListener.initialize();
			}
		}catch(Exception e){
			Log.printStackTrace(e);
		}
	}

	/**
	 * If "type" is not one of the three known values, mListener is left unchanged. If "uniqid" or
	 * "type" is missing, Jackson's get returns null, and the resulting exception is caught and
	 * logged.
	 */
	public void initializeContent(){
		try {
			String uniqId = mBannerInfo.get("uniqid").asText();

			if ( mBannerInfo.get("type").asText().equals("webview")) {
				mListener = new Listener.WebView(this, mBannerInfo, uniqId);

			}else if ( mBannerInfo.get("type").asText().equals("adAdstir")) {
				mListener = new Listener.AdStir(this, mBannerInfo, uniqId);

			}else if ( mBannerInfo.get("type").asText().equals("adNend")) {
				mListener = new Listener.AdNend(this, mBannerInfo, uniqId);
			}

		}catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Delegating here lets a deferred banner be built on the first call only; later calls just
	 * make the overlay visible.
	 */
	public void show(){
		mListener.onShow();
	}

	/**
	 * Reads mListener at click time, so a listener installed after initialize() still receives the
	 * clicks.
	 */
	private class OkBtnOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			mListener.onOkClick();
		}
	}

	private class CancelBtnOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			mListener.onCancelClick();
		}
	}

	private static class Listener{
		protected final FinishDialogLayout finishDialogLayout;
		protected final JsonNode bannerInfo;
		protected final String uniqId;
		/**
		 * Each new listener starts false; every initialize() override calls super first, so onShow
		 * builds the banner at most once.
		 */
		private boolean initialized = false;

		public Listener(FinishDialogLayout finishDialogLayout, JsonNode bannerInfo, String uniqId){
			this.finishDialogLayout = finishDialogLayout;
			this.bannerInfo = bannerInfo;
			this.uniqId = uniqId;
		}

		protected final Context getContext(){
			return finishDialogLayout.getContext();
		}

		public void initialize(){
			initialized = true;
		}

		public void onShow(){
			if(!initialized){
				initialize();
			}
			finishDialogLayout.setVisibility(View.VISIBLE);
		}

		public void onOkClick(){
			finishDialogLayout.mActivity.finish();
		}

		public void onCancelClick(){
			finishDialogLayout.setVisibility(View.GONE);
		}

		/**
		 * Adds a 300x250 dp ad view to appli_recommend, using "spotId" and "apiKey" from the
		 * banner info. It also replaces OK with a handler that records the banner's uniqid before
		 * finishing.
		 */
		static class AdNend extends Listener{
			public AdNend(FinishDialogLayout finishDialogLayout, JsonNode bannerInfo, String uniqId) {
				super(finishDialogLayout, bannerInfo, uniqId);
			}

			@Override
			public void initialize() {
				super.initialize();

				final NendAdView view = new NendAdView(getContext().getApplicationContext(), bannerInfo.get("spotId").asInt(), bannerInfo.get("apiKey").asText());
				int wideDp = 300;
				int heightDp = 250;
				// Converts dp to pixels; for example, at density 2.0 this gives 600 px wide and
				// 500 px high.
				int widthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) wideDp, getContext().getResources().getDisplayMetrics());
				int heightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) heightDp, getContext().getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
				((RelativeLayout)finishDialogLayout.findViewById(R.id.appli_recommend)).addView(view, layoutParams);

				// Handler() binds to the calling thread's Looper, so loadAd runs in a later
				// message, after the view has been added.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.loadAd();
					}
				});
				View.OnClickListener okNotShownListener = new AdNendOnClickListener();
				((Button) finishDialogLayout.findViewById(R.id.btnOk)).setOnClickListener(okNotShownListener);
				((Button) finishDialogLayout.findViewById(R.id.btnOk)).setText(R.string.application_close);
			}

			private class AdNendOnClickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					// Storing uniqid makes __onPostExecute skip this banner on later launches for
					// as long as the server returns the same uniqid.
					Preferences.addString(getContext(), "pref_finish_dialog_center_banner_not_shown", uniqId);
					finishDialogLayout.mActivity.finish();
				}
			}
		}

		/**
		 * Works the same way as AdNend, except that the ad view is created with the activity and
		 * takes "mediaId" and "spotNo"; no explicit load call is made.
		 */
		static class AdStir extends Listener{
			public AdStir(FinishDialogLayout finishDialogLayout, JsonNode bannerInfo, String uniqId) {
				super(finishDialogLayout, bannerInfo, uniqId);
			}

			@Override
			public void initialize() {
				super.initialize();

				AdstirMraidView view = new AdstirMraidView(finishDialogLayout.mActivity, bannerInfo.get("mediaId").asText(), bannerInfo.get("spotNo").asInt(), AdstirMraidView.AdSize.Size300x250);
				int widthDp = 300;
				int heightDp = 250;
				int widthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthDp, getContext().getResources().getDisplayMetrics());
				int heightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) heightDp, getContext().getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
				((RelativeLayout)finishDialogLayout.findViewById(R.id.appli_recommend)).addView(view, layoutParams);
				View.OnClickListener okNotShownListener = new AdStirOnClickListener();
				((Button) finishDialogLayout.findViewById(R.id.btnOk)).setOnClickListener(okNotShownListener);
				((Button) finishDialogLayout.findViewById(R.id.btnOk)).setText(R.string.application_close);
			}

			private class AdStirOnClickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					Preferences.addString(getContext(), "pref_finish_dialog_center_banner_not_shown", uniqId);
					finishDialogLayout.mActivity.finish();
				}
			}
		}

		/**
		 * Loads the "html" field into a WebView, and only when the page finishes does it attach
		 * the view and show the link button labelled "link_title".
		 */
		static class WebView extends Listener{
			public WebView(FinishDialogLayout finishDialogLayout, JsonNode bannerInfo, String uniqId) {
				super(finishDialogLayout, bannerInfo, uniqId);
			}

			@Override
			public void initialize() {
				super.initialize();

				final Handler handler = new Handler();
				final android.webkit.WebView bannerView = new android.webkit.WebView(getContext());
				bannerView.setVerticalScrollbarOverlay(true);
				bannerView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(android.webkit.WebView view, String url) {
						super.onPageFinished(view, url);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// onPageFinished can fire more than once; this check prevents a
								// second addView, which would throw for a view that already has a
								// parent.
								if (bannerView.getParent() == null) {
									((RelativeLayout)finishDialogLayout.findViewById(R.id.appli_recommend)).addView(bannerView);
									View.OnClickListener okNotShownListener = new WebViewOkBtnOnClickListener();
									View.OnClickListener linkListener = new WebViewLinkBtnOnClickListener();
									((Button) finishDialogLayout.findViewById(R.id.btnOk)).setOnClickListener(okNotShownListener);
									((Button) finishDialogLayout.findViewById(R.id.btnOk)).setText(R.string.application_close);
									((Button) finishDialogLayout.findViewById(R.id.btnLink)).setText(bannerInfo.get("link_title").asText());
									((Button) finishDialogLayout.findViewById(R.id.btnLink)).setOnClickListener(linkListener);
									((Button) finishDialogLayout.findViewById(R.id.btnLink)).setVisibility(View.VISIBLE);
								}
							}
						});
					}

					// Stops the load and tries to open the URL in an app through processURL. If
					// that gives no intent or throws, the URL goes to the activity's openUrl
					// instead. Returning true in every case keeps the banner itself from
					// navigating.
					@Override
					public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
						view.stopLoading();
						try {
							Intent i = UrlIntentActivity.processURL(getContext(), url);
							if (i != null) { // 関連付けられたアプリがあった場合
								finishDialogLayout.mActivity.startActivity(i);
								return true;
							}
						} catch (Exception ex) {
							Log.printStackTrace(ex);
						}
						finishDialogLayout.mActivity.openUrl(url);
						return true;
					}
				});
				// Passing a null base URL leaves the HTML without an origin to resolve relative
				// links against.
				bannerView.loadDataWithBaseURL(null, bannerInfo.get("html").asText(), "text/html", "UTF-8", null);
			}

			private class WebViewLinkBtnOnClickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					// Opens "link_to" with ACTION_VIEW, then records uniqid so the banner is
					// skipped next time, and finishes the activity.
					Uri uri = Uri.parse(bannerInfo.get("link_to").asText());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					finishDialogLayout.mActivity.startActivity(intent);
					Preferences.addString(getContext(), "pref_finish_dialog_center_banner_not_shown", uniqId);
					finishDialogLayout.mActivity.finish();
				}
			}

			private class WebViewOkBtnOnClickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					Preferences.addString(getContext(), "pref_finish_dialog_center_banner_not_shown", uniqId);
					finishDialogLayout.mActivity.finish();
				}
			}
		}
	}

	private class ApiAsyncTaskFinishDialogInfo extends ApiAsyncTask<JsonNode>{
		@Override
		public JsonNode __doInBackground() throws Throwable {
			// Runs in the background; its result goes to __onPostExecute.
			return AdApi.finishDialogInfo(mActivity.getApiAccessKey());
		}

		@Override
		public void __onPostExecute(JsonNode bannerInfo) {
			try {
				// For example, if "abc" is saved and the server returns "abc", nothing changes and
				// the default confirm-only listener stays. If the server returns "xyz", the saved
				// value is cleared and the banner is installed.
				String notShownUniqId = Preferences.getString(mActivity, "pref_finish_dialog_center_banner_not_shown");
				String uniqId = bannerInfo.get("uniqid").asText();
				if(!uniqId.equals(notShownUniqId)){
					// Clearing the saved id means an older dismissed uniqid no longer suppresses a
					// banner that the server sends again later.
					Preferences.addString(mActivity, "pref_finish_dialog_center_banner_not_shown", "");//初期値に戻す
					initialize(bannerInfo);
				}
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}

		@Override
		public void __onAuthorizationRequired(
				AuthorizationRequiredException e) {
			// Failures are only logged; the dialog keeps the default listener and still works as a
			// plain confirmation.
			Log.printStackTrace(e);
		}

		@Override
		public void __onException(Exception e) {
			Log.printStackTrace(e);
		}
	}
}
