/*
 * Fetches invite page information for one named page with an authenticated GET and wraps the JSON
 * node in InvitePageInfoApiResult.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.InvitePageInfoApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class InvitePageInfoApi extends ApiAuth {
    /**
     * Values for the page query parameter of get.
     */
    public static final String PAGE_INVITE = "invite";
    public static final String PAGE_MYPAGE = "mypage_banner";

    private static final String URL = "/apis-v2/invite-page-info";

    /**
     * The page argument is sent without any check, so pass PAGE_INVITE or PAGE_MYPAGE. The node
     * from doRequestJson goes straight into the result constructor.
     */
    public static InvitePageInfoApiResult get(ApiAccessKey apiAccessKey, String page)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(URL);
        http.addGetParameter("page", page);

        setApiAuthHeader(http, apiAccessKey);

        return new InvitePageInfoApiResult(doRequestJson(http));
    }

}
