/*
 * Fetches signature data with an authenticated GET and wraps the JSON tree in SignatureApiResult.
 * It returns null when doRequestJson yields no tree.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.SignatureApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.JsonParseException;

/**
 * 署名データを取得するAPIです。
 *
 */
public abstract class SignatureApi extends ApiAuth {

	public SignatureApi() {
	}

	/**
	 * 署名データを取得します。
	 * @param api_access_key アクセスキー
	 * @return 成功時はデータ、レスポンスが空の場合はnull
	 * @exception ApiAccessException API接続時にエラーが発生した場合
	 * @exception AuthorizationRequiredException 認可に失敗した場合
	 */
	public static SignatureApiResult get(ApiAccessKey api_access_key)
			throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Get http = new PrcmApiHttp.Get();
		http.setUrl("/apis-v2/signature");
		ApiAuth.setApiAuthHeader(http, api_access_key);
		JsonNode node = ApiBase.doRequestJson(http);
		SignatureApiResult result = null;
		if (node != null) {
			try {
				// If the result constructor throws JsonParseException, the error is logged and
				// reported as ApiAccessException, so callers handle a single error type.
				result = new SignatureApiResult(node);
			} catch (JsonParseException e) {
				Log.printStackTrace(e);
                throw new ApiAccessException();
            }
		}
		// Null here means the response had no JSON tree, as the method's documentation states for
		// an empty response.
		return result;
	}
}
