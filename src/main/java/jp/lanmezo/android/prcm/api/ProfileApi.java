/*
 * Reads and updates user profiles through the /apis-v2/profile endpoint. get sends an
 * authenticated GET with the user id and wraps the JSON reply in ProfileApiResult. put sends a
 * multipart POST with the text fields and optional images and returns nothing.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiPutParams;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class ProfileApi extends ApiAuth {

    /**
     * @param accessKey
     * @param userId
     * @return
     * @throws jp.lanmezo.android.prcm.exception.AuthorizationRequiredException
     * @throws ApiAccessException
     * @throws PrcmException
     */
    public static ProfileApiResult get(ApiAccessKey accessKey, int userId)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/profile");
        // The int id goes through the long overload; for example, 42 becomes "id=42" in the query.
        get.addGetParameter("id", userId);

        setApiAuthHeader(get, accessKey);

        return new ProfileApiResult(doRequestJson(get));
    }

    /**
     * @param accessKey
     * @param postParams
     * @throws jp.lanmezo.android.prcm.exception.AuthorizationRequiredException
     * @throws ApiAccessException
     * @throws PrcmException
     */
    public static void put(ApiAccessKeyForAccount accessKey, ProfileApiPutParams postParams)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Despite the method's name, the HTTP method is POST, set by Multipart when the body is
        // attached.
        PrcmApiHttp.Post.Multipart put = new PrcmApiHttp.Post.Multipart();

        // Path
        put.setUrl("/apis-v2/profile");
        // Setting the auth header before the parts are added is fine, since headers and body stay
        // separate until doRequest.
        setApiAuthHeader(put, accessKey);

        // POST params
        if (postParams.getProfileImageFile() != null) {
            // Each image is sent only when a file is given, so a null file leaves that picture out
            // of the form.
            put.addFilePart("profile_photo", postParams.getProfileImageFile());
        }
        if (postParams.getBgImageFile() != null) {
            put.addFilePart("background", postParams.getBgImageFile());
        }

        // The profile id comes from the access key, not from postParams.
        put.addStringPart("id", accessKey.viewUserId);
        put.addStringPart("nick_name", postParams.getNickname());
        put.addStringPart("description", postParams.getDescription());
        if (postParams.getDemograPublishedFlag() != -1) {
            // -1 marks a flag that is not sent; any other value goes as its decimal text.
            put.addStringPart("is_demogra_published", postParams.getDemograPublishedFlag());
        }
        if (postParams.getTwitterPublishedFlag() != -1) {
            put.addStringPart("is_twitter_published", postParams.getTwitterPublishedFlag());
        }

        doRequest(put);
    }

}
