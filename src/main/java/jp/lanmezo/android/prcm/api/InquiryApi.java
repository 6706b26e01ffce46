/*
 * Sends a user inquiry to the server as an authenticated multipart POST carrying a category, an
 * about value and free text, and returns nothing.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class InquiryApi extends ApiAuth {

    public final static int MAINTENANCE_INQUIRY_CATEGORY = 8;

    public final static int MAINTENANCE_INQUIRY_ABOUT = 12;

    public static void inquiry(ApiAccessKey apiAccessKey, int category,
                               int about, String text)
            throws AuthorizationRequiredException,
            ApiAccessException, PrcmException {
        PrcmApiHttp.Post.Multipart multipart = new PrcmApiHttp.Post.Multipart();
        multipart.setUrl("/apis-v2/inquiry");
        setApiAuthHeader(multipart, apiAccessKey);

        multipart.addStringPart("category", category);
        multipart.addStringPart("about", about);
        multipart.addStringPart("text", text);

        // The parsed response is discarded, so the caller sees only a normal return or one of the
        // declared exceptions.
        doRequestJson(multipart);
    }

}
