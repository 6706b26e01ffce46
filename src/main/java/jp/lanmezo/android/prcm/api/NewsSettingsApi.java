/*
 * Reads and writes the user's news notification settings on the same path: GET returns the current
 * settings as a result object, and a URL-encoded POST sends changes. The POST sends only the flags
 * the params object sets, so a partial update form is possible.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.NewsNotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.NewsNotificationSettingApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class NewsSettingsApi extends ApiAuth {
    public static NewsNotificationSettingApiResult getNotification(ApiAccessKey apiAccessKey)
            throws AuthorizationRequiredException,
            ApiAccessException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/news-apis/user/setting/notificate");

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        // The whole JSON response is handed to NewsNotificationSettingApiResult for parsing.
        return new NewsNotificationSettingApiResult(jsonNode);
    }

    public static void putNotification(ApiAccessKeyForAccount apiAccessKey,
                                       NewsNotificationSettingApiPutParams params)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/news-apis/user/setting/notificate");

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        // Each setting is a nullable Boolean: null leaves the field out of the form, and true or
        // false become "1" or "0". For example, daily=true, commentReply=null and goodOrBad=false
        // send daily=1 and good_or_bad=0 only.
        Boolean daily = params.getDaily();
        if (daily != null)
            urlEncodedForm.addPostParameter("daily", daily ? "1" : "0");

        Boolean commentReply = params.getCommentReply();
        if (commentReply != null)
            urlEncodedForm.addPostParameter("comment_reply", commentReply ? "1" : "0");

        Boolean goodOrBad = params.getGoodOrBad();
        if (goodOrBad != null)
            urlEncodedForm.addPostParameter("good_or_bad", goodOrBad ? "1" : "0");

        // Uses doRequest rather than doRequestJson because no response body is read here.
        doRequest(urlEncodedForm);
    }
}
