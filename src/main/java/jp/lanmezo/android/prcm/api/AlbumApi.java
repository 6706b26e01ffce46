package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import jp.lanmezo.android.prcm.api.data.AlbumCreateResult;
import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ListTagsResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumCommentsList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;

import com.google.gson.Gson;

public class AlbumApi extends ApiAuth {

    /**
     * Checks whether the album exists
     *
     * @param apiAccessKey The access account key of the editor
     * @param uid          UID of the target album
     * @return true if the album exists, false if it was not found
     * @throws ApiAccessException
     * @throws AuthorizationRequiredException
     * @throws PrcmException
     */
    public static boolean checkExists(ApiAccessKey apiAccessKey, String uid) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Call to the Album detail API
        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/album");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);
        apiHttp.addGetParameter("uid", uid);
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        // Only sys_id and flags.is_exists are asked for; the answer comes from the status code,
        // not from the body.
        apiFieldParameterLimiter.defaultEmpty();
        apiFieldParameterLimiter.addAll("sys_id");
        apiFieldParameterLimiter.get("flags").addAll("is_exists");
        apiHttp.addGetParameter("fields", apiFieldParameterLimiter.toString());

        // API request
        PrcmApiResult apiResult;
        try {
            // The raw result is used so the status code can be checked here.
            apiResult = apiHttp.doRequest();
        } catch (IOException e) {
            Log.printStackTrace(e);
            throw new ApiAccessException(e);
        }

        // 200 means the album exists and 404 that it does not; 401 means authorization is
        // required. Any other code throws: PrcmException with the server message if there is one,
        // otherwise ApiAccessException.
        if (apiResult.getStatusCode() == 200) {
            return true;
        } else if (apiResult.getStatusCode() == 401) {
            throw new AuthorizationRequiredException();
        } else if (apiResult.getStatusCode() == 404) {
            return false;
        } else {
            try {
                String errorMessage = apiResult.getMessage();
                if(StringUtils.isNotEmpty(errorMessage)) {
                    throw new PrcmException(errorMessage);
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
                throw new ApiAccessException(e);
            }
        }
        // Reached when the error body has no message.
        throw new ApiAccessException(apiResult);
    }

    /**
     * Creates an album
     *
     * @param account         Account access key editor
     * @param albumId         ID of the album
     * @param title           Title of the album
     * @param create_auto_mod flag to automatically make an album
     * @return
     * @throws ApiAccessException
     * @throws AuthorizationRequiredException
     * @throws PrcmException
     */
    public static AlbumCreateResult create(ApiAccessKeyForAccount account, String albumId, String title, boolean create_auto_mod) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Call to the Album create API
        PrcmApiHttp.Post.Multipart apiHttp = new PrcmApiHttp.Post.Multipart();
        apiHttp.setUrl("/apis-v2/album/create");
        ApiAuth.setApiAuthHeader(apiHttp, account);

        // Parameter
        if (create_auto_mod) {
            // In auto-create mode album_id is not sent, so albumId is ignored.
            apiHttp.addStringPart("is_auto_create", 1);
        } else {
            apiHttp.addStringPart("album_id", albumId);
        }
        apiHttp.addStringPart("title", title);

        // API request
        JsonNode jsonNode = ApiBase.doRequestJson(apiHttp);
        // sys_id, album_id and title must all be present in the response; otherwise get returns
        // null and the call throws NullPointerException.
        return new AlbumCreateResult(jsonNode.get("sys_id").asLong(), jsonNode.get("album_id").asText(),
                jsonNode.get("title").asText());
    }

    /**
     * delete
     *
     * @param account
     * @param id
     * @throws ApiAccessException
     * @throws AuthorizationRequiredException
     * @throws PrcmException
     */
    public static void delete(ApiAccessKeyForAccount account, String id) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Call to the Album delete API
        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Delete();
        // The Delete request is held in a Get-typed variable, so the id is sent as a query
        // parameter, as in a GET.
        apiHttp.setUrl("/apis-v2/album");
        ApiAuth.setApiAuthHeader(apiHttp, account);

        // Parameter
        apiHttp.addGetParameter("id", id);

        // API request
        ApiBase.doRequestJson(apiHttp);
    }

    /**
     * Album detail query
     *
     * @param apiAccessKey
     * @param uid
     * @return
     * @throws AuthorizationRequiredException 認証情報が指定されていない
     * @throws ApiAccessException             何らかのエラーが発生した
     * @throws PrcmException
     */
    public static AlbumDetailResult get(ApiAccessKey apiAccessKey, String uid) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        // Same path as the sys_id overload and infoUpdate; only the parameter and the HTTP method
        // differ.
        apiHttp.setUrl("/apis-v2/album");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        apiHttp.addGetParameter("uid", uid);

        return new AlbumDetailResult(ApiBase.doRequestJson(apiHttp));
    }

    /**
     * Album info update
     *
     * @param account
     * @param sys_id
     * @param title
     * @throws ApiAccessException
     * @throws AuthorizationRequiredException
     * @throws PrcmException
     */
    public static void infoUpdate(ApiAccessKeyForAccount account, int sys_id, String title) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Post.Multipart apiHttp = new PrcmApiHttp.Post.Multipart();
        // Posting to the album path updates the album, while a GET on the same path reads it.
        apiHttp.setUrl("/apis-v2/album");
        ApiAuth.setApiAuthHeader(apiHttp, account);

        apiHttp.addStringPart("sys_id", sys_id);
        apiHttp.addStringPart("title", title);

        ApiBase.doRequestJson(apiHttp);
    }

    public static AlbumDetailList listAlbums(ApiAccessKey apiAccessKey, ProfileApiResult profileApiResult) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/user/albums");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        // Uses the viewed user's id from the profile, and the profile is also passed on to
        // AlbumDetailList.
        apiHttp.addGetParameter("id", profileApiResult.getViewUserId());

        return new AlbumDetailList(ApiBase.doRequestJson(apiHttp), profileApiResult);
    }

    /**
     * A list of comments of all
     *
     * @param apiAccessKey
     * @param sys_id
     * @return comments
     * @throws ApiAccessException             何らかのエラーが発生した
     * @throws AuthorizationRequiredException 認証情報が指定されていない
     * @throws PrcmException
     */
    public static AlbumCommentsList listComments(ApiAccessKey apiAccessKey, int sys_id, int since) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Builds the field list AlbumCommentsList needs, then delegates.
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        AlbumCommentsList.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        return listComments(apiAccessKey, apiFieldParameterLimiter, sys_id, since);
    }

    /**
     * A list of comments of all
     *
     * @param apiAccessKey
     * @param sys_id
     * @return comments
     * @throws ApiAccessException             何らかのエラーが発生した
     * @throws AuthorizationRequiredException 認証情報が指定されていない
     * @throws PrcmException
     */
    public static AlbumCommentsList listComments(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter, int sys_id, int since) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/album/comments");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        // Parameter
        apiHttp.addGetParameter("sys_id", sys_id);
        // since is sent only when it is positive; 0 or a negative value omits it.
        if (since > 0) {
            apiHttp.addGetParameter("since", since);
        }
        // A null limiter leaves out the fields parameter, so the server's default fields are
        // returned.
        if (apiFieldParameterLimiter != null) {
            apiHttp.addGetParameter("fields", apiFieldParameterLimiter.toString());
        }
        return new AlbumCommentsList(ApiBase.doRequestJson(apiHttp));
    }

    /**
     * Album detail query
     *
     * @param apiAccessKey
     * @param sys_id
     * @return
     * @throws AuthorizationRequiredException 認証情報が指定されていない
     * @throws ApiAccessException             何らかのエラーが発生した
     * @throws PrcmException
     */
    public static AlbumDetailResult get(ApiAccessKey apiAccessKey, int sys_id) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/album");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        apiHttp.addGetParameter("sys_id", sys_id);

        return new AlbumDetailResult(ApiBase.doRequestJson(apiHttp));
    }

    public static AlbumDetailList listAlbums(ApiAccessKey apiAccessKey, int userId) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/user/albums");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        apiHttp.addGetParameter("id", userId);

        return new AlbumDetailList(ApiBase.doRequestJson(apiHttp));
    }

    public static AlbumDetailList listMyAlbums(ApiAccessKeyForAccount apiAccessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        // Lists the albums of the account's own viewUserId.
        return listAlbums(apiAccessKey, apiAccessKey.viewUserId);
    }

    public static ListTagsResult listTags(ApiAccessKey apiAccessKey, int sys_id) throws AuthorizationRequiredException, ApiAccessException, PrcmException {

        PrcmApiHttp.Get apiHttp = new PrcmApiHttp.Get();
        apiHttp.setUrl("/apis-v2/album/tags/suggesting");
        ApiAuth.setApiAuthHeader(apiHttp, apiAccessKey);

        apiHttp.addGetParameter("sys_id", sys_id);

        JsonNode jsonNode = ApiBase.doRequestJson(apiHttp);

        ListTagsResult listTags = null;
        try {
            // Returns null when the response has no "keywords" field; a mapping failure becomes
            // ApiAccessException.
            if(jsonNode.has("keywords")) {
                Gson jsonMapper = new Gson();
                listTags = jsonMapper.fromJson(jsonNode.toString(), ListTagsResult.class);
            }
        } catch (Exception e) {
            throw new ApiAccessException(e);
        }
        return listTags;
    }
}
