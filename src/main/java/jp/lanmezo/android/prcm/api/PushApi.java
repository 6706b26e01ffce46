/*
 * Registers this device's push notification token with the server, and asks the server to clean up
 * an invalid token for a given device. Both methods build an authenticated multipart POST and send
 * it through ApiBase.doRequestJson. They ignore the parsed response, so a failure shows up only as
 * one of the declared exceptions.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * プッシュサーバ登録APIです。
 *
 */
public class PushApi extends ApiAuth {

	public PushApi() {
	}

	/**
	 * プッシュサーバに登録します。
	 * @param token プッシュ通知トークン
	 * @param old_token 以前のプッシュ通知トークン。tokenと異なる場合のみ送信します。
	 */
	public static void registPushServer(ApiAccessKey key, String token, String old_token)
			throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
		http.setUrl("/apis-v2/user/settings/tokens/push-notification");
		ApiAuth.setApiAuthHeader(http, key);

		http.addStringPart("type", "a");
		http.addStringPart("token", token);
		// old_token is sent only when it is non-null and differs from token. For example, token
		// "B" with old_token "A" sends both parts, while "B" with "B", or with null, sends token
		// alone.
		if (old_token != null && !token.equals(old_token)) {
			http.addStringPart("old_token", old_token);
		}

		// The JSON result is discarded; success means no exception was thrown.
		ApiBase.doRequestJson(http);
	}

	/**
	 * 指定したデバイスのプッシュトークンのクリーンアップを要求します。<br>
	 * @param push_notification_device_id プッシュ通知デバイスID
	 * @param invalid_token_hash 無効プッシュ通知トークンハッシュ
	 */
	public static void tokenCleanForce(
			ApiAccessKey key, String push_notification_device_id, String invalid_token_hash)
			throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
		http.setUrl("/apis-v2/user/settings/tokens/push-notification-cleaner");
		ApiAuth.setApiAuthHeader(http, key);

		// Both identifiers go out unchanged as string parts; no check is made here for null or
		// empty values.
		http.addStringPart("push_notification_device_id", push_notification_device_id);
		http.addStringPart("invalid_token_hash", invalid_token_hash);

		ApiBase.doRequestJson(http);
	}
}
