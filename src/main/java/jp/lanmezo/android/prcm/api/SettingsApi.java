/*
 * Reads and changes the user's notification settings, using the same endpoint path for both. A GET
 * returns a JSON tree that is wrapped in NotificationSettingApiResult. A URL-encoded form POST is
 * built from NotificationSettingApiPutParams. Reading accepts any ApiAccessKey, while changing
 * requires ApiAccessKeyForAccount. Both methods attach the auth header before the request is sent.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.NotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.NotificationSettingApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * ユーザー設定APIです。
 *
 */
public abstract class SettingsApi extends ApiAuth {

	public SettingsApi() {
	}

	/**
	 * 通知設定を取得します。
	 * @param api_access_key アクセスキー
	 * @return 通知設定
	 * @exception ApiAccessException API接続時にエラーが発生した場合
	 * @exception AuthorizationRequiredException 認可に失敗した場合
	 */
	public static NotificationSettingApiResult getNotification(ApiAccessKey api_access_key)
			throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Get http = new PrcmApiHttp.Get();
		http.setUrl("/apis-v2/user/setting/notificate");
		ApiAuth.setApiAuthHeader(http, api_access_key);
		JsonNode node = ApiBase.doRequestJson(http);

		// The node is passed to the result constructor exactly as returned, with no null check
		// here.
		return new NotificationSettingApiResult(node);
	}

	/**
	 * 通知設定を変更します。
	 * @param api_access_key アクセスキー
	 * @param params パラメータ
	 * @exception ApiAccessException API接続時にエラーが発生した場合
	 * @exception AuthorizationRequiredException 認可に失敗した場合
	 */
	public static void putNotification(ApiAccessKeyForAccount api_access_key, NotificationSettingApiPutParams params)
			throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		// Despite the method name, the change is sent as a form POST, not an HTTP PUT.
		PrcmApiHttp.Post.UrlEncodedForm http = new PrcmApiHttp.Post.UrlEncodedForm();
		http.setUrl("/apis-v2/user/setting/notificate");
		ApiAuth.setApiAuthHeader(http, api_access_key);

		// params
		Boolean liked = params.getLiked();
		// Each setting is sent only when it is non-null: true becomes "1" and false becomes "0".
		// For example, liked=true, commented=false and all others null sends only liked=1 and
		// commented=0.
		if (liked != null) http.addPostParameter("liked", liked ? "1" : "0");
		Boolean commented = params.getCommented();
		if (commented != null) http.addPostParameter("commented", commented ? "1" : "0");
		Boolean comment_replied = params.getCommentReplied();
		if (comment_replied != null) http.addPostParameter("comment_replied", comment_replied ? "1" : "0");
		Boolean followed = params.getFollowed();
		if (followed != null) http.addPostParameter("followed", followed ? "1" : "0");
		Boolean album_followed = params.getAlbumFollowed();
		if (album_followed != null) http.addPostParameter("album_followed", album_followed ? "1" : "0");
		Boolean album_feed_posted = params.getAlbumFeedPosted();
		if (album_feed_posted != null) http.addPostParameter("album_feed_posted", album_feed_posted ? "1" : "0");
		Boolean collection_recommend = params.getCollectionRecommend();
		if (collection_recommend != null) http.addPostParameter("collection_recommend", collection_recommend ? "1" : "0");
		Boolean timeline_updated = params.getTimelineUpdated();
		if (timeline_updated != null) http.addPostParameter("timeline_updated", timeline_updated ? "1" : "0");

		// Uses doRequest rather than doRequestJson, since no response body is read; failures
		// arrive as the declared exceptions.
		ApiBase.doRequest(http);
	}
}
