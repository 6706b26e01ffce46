/*
 * Wraps the talk comment endpoints as static calls that build a PrcmApiHttp request, attach auth
 * headers with setApiAuthHeader and send it. Reads go through doRequestJson and wrap the JSON in
 * TalkCommentList, TalkCommentResult or TalkGazoCommentReservationResult, while delete, post and
 * report use doRequest and return nothing. getLastCommentedAt trims the comment list to id and
 * created_at through a fields limiter and reads only its first entry.
 */
package jp.lanmezo.android.prcm.api;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.LastCommentedAtResult;
import jp.lanmezo.android.prcm.api.data.PicturePostParams;
import jp.lanmezo.android.prcm.api.data.TalkCommentPostParams;
import jp.lanmezo.android.prcm.api.data.TalkCommentResult;
import jp.lanmezo.android.prcm.api.data.TalkGazoCommentReservationResult;
import jp.lanmezo.android.prcm.api.data.list.TalkCommentList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.StringUtils;

public class TalkCommentApi extends ApiAuth {

    /**
     * Needs an ApiAccessKeyForAccount; the Delete is held in a Get-typed variable, which compiles
     * because it is a subtype, and the reply is not parsed.
     */
    public static void delete(ApiAccessKeyForAccount apiAccessKey, long talkId,
                              int commentId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/comment/"
                + commentId;
        PrcmApiHttp.Get http = new PrcmApiHttp.Delete();
        http.setUrl(url);
        setApiAuthHeader(http, apiAccessKey);

        doRequest(http);
    }

    /**
     * last_id is always sent, even when 0 or negative, as the point to page from; the overload at
     * the end omits it.
     */
    public static TalkCommentList get(ApiAccessKey apiAccessKey, long talkId,
                                      int lastId, ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/comment-list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        http.addGetParameter("last_id", lastId);
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkCommentList(doRequestJson(http));
    }

    public static TalkCommentResult getDetail(ApiAccessKey apiAccessKey,
                                              long talkId, int commentId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/comment/"
                + commentId;
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        setApiAuthHeader(http, apiAccessKey);

        return new TalkCommentResult(doRequestJson(http));
    }

    /**
     * 最後のコメントの id とコメント日時を取得します。
     */
    @Nullable
    public static LastCommentedAtResult getLastCommentedAt(ApiAccessKey apiAccessKey, long talkId) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/comment-list";
        // Requests only each comment's id and created_at, both added under the comments entry of
        // the limiter, so the reply carries just those two keys per comment.
        ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter(false);
        fields.get("comments").addAll("id");
        fields.get("comments").addAll("created_at");
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        http.addGetParameter("fields", fields.toString());
        setApiAuthHeader(http, apiAccessKey);

        JsonNode response = doRequestJson(http);

        // Returns null when comments is missing, not an array or empty, or when its element at
        // index 0 lacks id or created_at; any exception while reading the reply becomes an
        // ApiIllegalMessageFormatException.
        try {
            if (response.has("comments")
                    && response.get("comments").isArray()
                    && response.get("comments").has(0)) {

                JsonNode comments = response.get("comments").get(0);
                if (comments.has("id") == false) {
                    return null;
                }
                if (comments.has("created_at") == false) {
                    return null;
                }
                return new LastCommentedAtResult(
                        comments.get("id").asInt(),
                        comments.get("created_at").asText()
                );
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ApiIllegalMessageFormatException(e);
        }
    }

    /**
     * The comment text is always sent; ref_id is added only when positive, so 0 or below means no
     * referenced comment.
     */
    public static void post(ApiAccessKeyForAccount apiAccessKey,
                            TalkCommentPostParams postParams) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String url = "/talk-apis/talk/" + postParams.getTalkId()
                + "/comment";
        PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(url);
        http.addStringPart("comment", postParams.getComment());
        if (postParams.getRefId() > 0) {
            http.addStringPart("ref_id", postParams.getRefId());
        }
        setApiAuthHeader(http, apiAccessKey);

        doRequest(http);
    }

    /**
     * Reserves an image comment by sending the album id from postParams as the id part, plus
     * optional title, caption and each non-empty tag as a repeated tags[] part.
     */
    public static TalkGazoCommentReservationResult postGazoReservation(ApiAccessKeyForAccount apiAccessKey, long talkId, PicturePostParams postParams, int refId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/gazo-comment-reservation";
        PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(url);
        setApiAuthHeader(http, apiAccessKey);

        http.addStringPart("id", postParams.getAlbumId());

        if (StringUtils.isNotEmpty(postParams.getTitle())) {
            http.addStringPart("title", postParams.getTitle());
        }

        if (StringUtils.isNotEmpty(postParams.getCaption())) {
            http.addStringPart("caption", postParams.getCaption());
        }

        for (String str : postParams.getTags()) {
            if (StringUtils.isNotEmpty(str)) {
                http.addStringPart("tags[]", str);
            }
        }

        // Here -1 means no reference, unlike post, which omits ref_id at 0 or below; refId 0 is
        // still sent by this method.
        if (refId != -1) {
            http.addStringPart("ref_id", refId);
        }

        return new TalkGazoCommentReservationResult(doRequestJson(http));
    }

    public static void report(ApiAccessKeyForAccount apiAccessKey,
                              long talkId, int commentId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/comment/"
                + commentId + "/report";
        // Built as an empty Post.Multipart, which compiles in a Get-typed variable because it is a
        // subtype; the reply is not parsed.
        PrcmApiHttp.Get http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(url);
        setApiAuthHeader(http, apiAccessKey);

        doRequest(http);
    }

    /**
     * Get the comment list of a talk
     */
    public static TalkCommentList get(ApiAccessKey apiAccessKey, long talkId,
                                      ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        // Same endpoint as the first get but without last_id, so the query holds only fields, and
        // only when a limiter is given.
        final String url = "/talk-apis/talk/" + talkId + "/comment-list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkCommentList(doRequestJson(http));
    }
}
