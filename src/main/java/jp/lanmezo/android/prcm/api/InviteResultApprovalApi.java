/*
 * Works with invite approval results on one endpoint. get issues an authenticated GET and wraps
 * the JSON in InviteResultApprovalApiResult, while delete posts a multipart form carrying a user
 * id to the same URL.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.InviteResultApprovalApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class InviteResultApprovalApi extends ApiAuth {
    private static final String URL = "/apis-v2/invite-result-approval";

    public static InviteResultApprovalApiResult get(ApiAccessKey apiAccessKey)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(URL);

        setApiAuthHeader(http, apiAccessKey);

        return new InviteResultApprovalApiResult(doRequestJson(http));
    }

    /**
     * The response node is discarded, so failure shows only through the declared exceptions.
     */
    public static void delete(ApiAccessKey apiAccessKey, int userId)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(URL);

        setApiAuthHeader(http, apiAccessKey);
        // The int user id is sent as a form part named id.
        http.addStringPart("id", userId);

        doRequestJson(http);
    }
}
