/*
 * Marks one notification as read by POSTing its id as a URL-encoded form to the notification
 * endpoint with the caller's auth header.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class NotificationApi extends ApiAuth {
    /**
     * Convenience overload that reads the id field of a fetched notification and forwards it to
     * the String version.
     */
    public static void markRead(ApiAccessKey apiAccessKey, NotificationApiResult notificationApiResult) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        markRead(apiAccessKey, notificationApiResult.id);
    }
    public static void markRead(ApiAccessKey apiAccessKey, String notificationId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/apis-v2/user/notification");

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        urlEncodedForm.addPostParameter("id", notificationId);

        // Uses doRequest because nothing from the response is used.
        doRequest(urlEncodedForm);
    }
}
