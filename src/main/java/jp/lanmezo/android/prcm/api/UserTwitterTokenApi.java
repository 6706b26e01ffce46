/*
 * Fetches user Twitter token data for the given access key with an authenticated GET, with no
 * other parameters, and wraps the JSON node in UserTwitterTokenApiResult.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.UserTwitterTokenApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class UserTwitterTokenApi extends ApiAuth {
    private static final String URL = "/apis-v2/user/twitter-token";

    public static UserTwitterTokenApiResult get(ApiAccessKey apiAccessKey)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(URL);

        setApiAuthHeader(http, apiAccessKey);

        // The node from doRequestJson is passed straight to the result constructor without any
        // check.
        return new UserTwitterTokenApiResult(doRequestJson(http));
    }
}
