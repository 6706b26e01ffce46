/*
 * Wraps two authenticated talk endpoints as static calls. Each method builds a request with a
 * path, attaches the auth header from the access key, then sends it through the inherited request
 * helpers. listTags turns the JSON reply into a result object, and postHistory sends a form post
 * and discards the reply.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ListTagsResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.Gson;

public class TalkUserApi extends ApiAuth {
    public static ListTagsResult listTags(ApiAccessKey accessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/talk-apis/account/history/talk-tag-list");
        setApiAuthHeader(http, accessKey);

        // Any exception from the check or from Gson parsing below, including one from a null node,
        // is wrapped in ApiAccessException.
        final JsonNode json = doRequestJson(http);
        try {
            if (json.has("keywords")) {
                return (new Gson().fromJson(json.toString(), ListTagsResult.class));
            }
        } catch (Exception e) {
            throw new ApiAccessException(e);
        }
        // Reached when the reply has no "keywords" field, so callers must handle null.
        return null;
    }

    public static void postHistory(ApiAccessKey accessKey, long talkId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        String requestPath = "/talk-apis/talk/" + talkId + "/history";

        final PrcmApiHttp.Get http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl(requestPath);
        setApiAuthHeader(http, accessKey);

        try {
            // The reply is discarded, and any failure is only logged, so callers never see an
            // error from this call.
            doRequestJson(http);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
