/*
 * Builds an ad-page URL from a tag ID and the build environment chosen in PFXBuildConfigure, then
 * loads it into the inherited inner web view. A caller constructs the view with a tag ID, may hand
 * over a listener, and calls load. The URL is recomputed from the stored tag ID on every load.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.MessageFormat;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;

public class PFXNativeAdWebView extends PFXAdWebView {

	/**
	 * Scheme, host and DEV path are fixed values; only the STG and PRD paths take the tag ID
	 * through their %s slot.
	 */
	private static String PFX_AD_REQUEST_SCHEME_DEV = "https";
	private static String PFX_AD_REQUEST_DOMAIN_DEV = "s3-ap-northeast-1.amazonaws.com";
	private static String PFX_AD_REQUEST_PATH_DEV = "sample-bucket/sample_user/tags/NNNNN/webview/pfx.html";
	private static String PFX_AD_REQUEST_PATH_STG = "tags/%s/pfx_webview.html";
	private static String PFX_AD_REQUEST_PATH_PRD = "tags/%s/pfx_webview.html";

	public PFXNativeAdWebView(Context context, String tagId) {
		super(context, null);
		// An empty or null tag ID is only logged. Construction continues and the value is still
		// stored.
		if (TextUtils.isEmpty(tagId)) {
			Logger.error(MessageFormat.format("tagIdが不正です。（tagId={0}）", tagId));
		}
		mTagId = tagId;
	}

	public PFXNativeAdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load() {
		mAdWebView.loadUrl(getAdCallRequestEndPoint(mTagId));
	}

	/**
	 * The listener is stored before loading so that callbacks raised by this load can reach it.
	 */
	public void load(PFXAdWebViewListener listener) {
		mListener = listener;
		this.load();
	}

	private static String getAdCallRequestEndPoint(String tagId) {
		Logger.debug("PFXNativeAdWebView#getAdCallRequestEndPoint(String) tagId:" + tagId);

		String adRequestEndPoint;
		String adRequestPath;

		// Example in PRD with tagId "123": the path becomes "tags/123/pfx_webview.html" and is
		// joined after the https scheme and host. A null tagId is formatted as
		// "tags/null/pfx_webview.html". All three branches use the same https scheme constant.
		if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.DEV) {
			adRequestPath = PFX_AD_REQUEST_PATH_DEV;
			adRequestEndPoint = String.format("%s://%s/%s", PFX_AD_REQUEST_SCHEME_DEV, PFX_AD_REQUEST_DOMAIN_DEV, adRequestPath);
		} else if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.STG) {
			adRequestPath = String.format(PFX_AD_REQUEST_PATH_STG, tagId);
			adRequestEndPoint = String.format("%s://%s/%s", PFX_AD_REQUEST_SCHEME_DEV, "stg-cdn.adservice.example", adRequestPath);
		} else {
			adRequestPath = String.format(PFX_AD_REQUEST_PATH_PRD, tagId);
			adRequestEndPoint = String.format("%s://%s/%s", PFX_AD_REQUEST_SCHEME_DEV, "cdn.adservice.example", adRequestPath);
		}
		return adRequestEndPoint;
	}
}
