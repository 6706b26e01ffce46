/*
 * Wraps the picture comment endpoints: listing, posting, reporting and deleting comments. Each
 * method builds one request object from PrcmApiHttp and passes the access key to setApiAuthHeader.
 * It then sends the request through the inherited doRequest or doRequestJson, which may throw the
 * declared API, authorization or PRCM exceptions. Only list reads a response; the other three
 * return nothing.
 */
package jp.lanmezo.android.prcm.api;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.CommentPostParams;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.CommentsList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class PictureCommentApi extends ApiAuth {

    /**
     * Optional query parameters are added only when set: since and limit only when above zero, and
     * fields only when non-null. So list(key, pic, null, 0, 0) asks for gazo_id alone. The parsed
     * JSON is paired with pictureDetailResult to build the CommentsList.
     */
    public static CommentsList list(ApiAccessKey accessKey, PictureDetailResult pictureDetailResult, ApiFieldParameterLimiter fields, int since, int maxCount)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/picture/comments");
        get.addGetParameter("gazo_id", pictureDetailResult.getGazoId());
        if (since > 0) {
            get.addGetParameter("since", since);
        }
        if (maxCount > 0) {
            get.addGetParameter("limit", maxCount);
        }
        if (fields != null) {
            get.addGetParameter("fields", fields.toString());
        }

        setApiAuthHeader(get, accessKey);

        return new CommentsList(pictureDetailResult, doRequestJson(get));
    }

    public static CommentsList list(ApiAccessKey accessKey, PictureDetailResult pictureDetailResult, int since, int maxCount)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        // Lets CommentsList name the fields it needs to parse, so callers of this overload always
        // request at least those.
        CommentsList.addRequiredApiFieldParameters(limiter);
        return list(accessKey, pictureDetailResult, limiter, since, maxCount);
    }

    public static void post(ApiAccessKeyForAccount accessKey, CommentPostParams param)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Post.Multipart post = new PrcmApiHttp.Post.Multipart();

        post.setUrl("/apis-v2/picture/comments");

        post.addStringPart("gazo_id", param.getGazoId());
        post.addStringPart("comment", param.getComment());
        // A ref_no of zero or less is left out of the multipart form entirely.
        if (param.getRefNo() > 0) {
            post.addStringPart("ref_no", param.getRefNo());
        }

        setApiAuthHeader(post, accessKey);

        doRequest(post);
    }

    public static void report(ApiAccessKeyForAccount accessKey, long commentId)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        // Unlike post, reporting sends a URL-encoded form that carries only the comment id.
        PrcmApiHttp.Post.UrlEncodedForm post = new PrcmApiHttp.Post.UrlEncodedForm();

        post.setUrl("/apis-v2/comment/report");

        post.addPostParameter("id", commentId);

        setApiAuthHeader(post, accessKey);

        doRequest(post);
    }

    public static void delete(ApiAccessKeyForAccount accessKey, long gazoId, int resNo)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Delete delete = new PrcmApiHttp.Delete();

        delete.setUrl("/apis-v2/comment");
        // Both keys travel in the query string, since this request is given no form body.
        delete.addGetParameter("gazo_id", gazoId);
        delete.addGetParameter("res_no", resNo);

        setApiAuthHeader(delete, accessKey);

        doRequest(delete);
    }

}
