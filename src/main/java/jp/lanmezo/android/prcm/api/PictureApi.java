/*
 * Performs single-picture operations against the server: fetching details, deleting, counting
 * views, liking, listing likes, reporting, updating and a two-step post. Every method builds a
 * PrcmApiHttp request, attaches the auth header from the access key, and sends it with doRequest
 * or doRequestJson from ApiAuth. Methods that return data wrap the JsonNode in a result type or
 * read one field directly. Posting is split into postPictureReservation, which sends the album id,
 * title, caption and tags and returns the new gazo_id, and postPicturePhase2, which sends the
 * image file for a given gazoId.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureInfoUpdatePutParams;
import jp.lanmezo.android.prcm.api.data.PicturePostParams;
import jp.lanmezo.android.prcm.api.data.list.LikesList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.StringUtils;

public class PictureApi extends ApiAuth {

    public static void delete(ApiAccessKeyForAccount apiAccessKey, long gazoId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // A Delete request is held in a Get variable so the picture id can go in the query string
        // with addGetParameter.
        PrcmApiHttp.Get get = new PrcmApiHttp.Delete();
        get.setUrl("/apis-v2/picture");

        setApiAuthHeader(get, apiAccessKey);

        get.addGetParameter("gazo_id", gazoId);

        doRequestJson(get);
    }

    /**
     * The long and String overloads send the same id query parameter to the same path and differ
     * only in the id's type.
     */
    public static PictureDetailResult get(ApiAccessKey apiAccessKey,
                                          long pictureId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/picture");

        get.addGetParameter("id", pictureId);

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new PictureDetailResult(jsonNode);
    }

    public static PictureDetailResult get(ApiAccessKey apiAccessKey,
                                          String pictureId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/picture");

        get.addGetParameter("id", pictureId);

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new PictureDetailResult(jsonNode);
    }

    public static void increaseViewCount(ApiAccessKey apiAccessKey,
                                         long gazoId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/apis-v2/picture/views/increase");

        urlEncodedForm.addPostParameter("gazo_id", gazoId);

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        doRequest(urlEncodedForm);
    }

    /**
     * Reuses the picture-detail endpoint but narrows fields to gazo_id and flags.is_temporary,
     * then reads only that nested flag.
     */
    public static boolean isTemporary(ApiAccessKey apiAccessKey,
                                      long pictureId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/picture");

        get.addGetParameter("id", pictureId);

        setApiAuthHeader(get, apiAccessKey);

        // The limiter lists gazo_id at the top level and is_temporary under a nested flags entry,
        // and the whole structure is serialised with toString into fields.
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter(false);
        limiter.addAll("gazo_id");
        limiter.get("flags").addAll("is_temporary");

        get.addGetParameter("fields", limiter.toString());

        JsonNode jsonNode = doRequestJson(get);

        // If flags or is_temporary is missing, Jackson's get returns null and the chained call
        // throws; the catch turns that, or any other failure here, into ApiAccessException.
        try {
            return jsonNode.get("flags").get("is_temporary").asBoolean();
        } catch (Exception e) {
            throw new ApiAccessException(e);
        }
    }

    public static void like(ApiAccessKey apiAccessKey,
                            long gazoId)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/apis-v2/picture/likes");

        urlEncodedForm.addPostParameter("gazo_id", gazoId);

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        doRequest(urlEncodedForm);
    }

    public static LikesList listLikes(ApiAccessKey apiAccessKey,
                                      long gazoId, int since)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        // Builds a limiter holding only the fields LikesList declares it needs, so callers without
        // their own limiter get a response LikesList can parse.
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        LikesList.addRequiredApiFieldParameters(limiter);

        return listLikes(apiAccessKey, limiter, gazoId, since);
    }

    public static LikesList listLikes(ApiAccessKey apiAccessKey,
                                      ApiFieldParameterLimiter fieldParameterLimiter,
                                      long gazoId, int since)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/picture/likes");

        get.addGetParameter("gazo_id", gazoId);
        // since is sent only when positive, so 0 requests the list without that cursor.
        if (since > 0)
            get.addGetParameter("since", since);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new LikesList(jsonNode);
    }

    public static long postPictureReservation(ApiAccessKeyForAccount apiAccessKey,
                                              PicturePostParams params)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Post.Multipart multipart = new PrcmApiHttp.Post.Multipart();
        multipart.setUrl("/apis-v2/album/picture/reservation");
        setApiAuthHeader(multipart, apiAccessKey);

        // The album id is always sent; title and caption are sent only when StringUtils reports
        // them non-empty.
        multipart.addStringPart("id", params.getAlbumId());

        if (StringUtils.isNotEmpty(params.getTitle())) {
            multipart.addStringPart("title", params.getTitle());
        }

        if (StringUtils.isNotEmpty(params.getCaption()))
            multipart.addStringPart("caption", params.getCaption());

        // Empty tags are skipped, and each remaining tag becomes a separate tags[] part, so ["a",
        // "", "b"] sends two parts.
        for (String tag : params.getTags()) {
            if (StringUtils.isNotEmpty(tag)) {
                multipart.addStringPart("tags[]", tag);
            }
        }

        JsonNode jsonNode = doRequestJson(multipart);
        // The new picture's gazo_id is read from the response and returned; it has the type of
        // postPicturePhase2's gazoId parameter.
        return jsonNode.get("gazo_id").asLong();
    }

    /**
     * Second step of posting: sends the file for an already reserved picture id, with title and
     * twitter added without any emptiness checks, unlike the reservation step.
     */
    public static void postPicturePhase2(ApiAccessKeyForAccount apiAccessKey, long gazoId, PicturePostParams params) throws ApiAccessException, AuthorizationRequiredException, PrcmException {

        PrcmApiHttp.Post.Multipart multipart = new PrcmApiHttp.Post.Multipart();
        multipart.setUrl("/apis-v2/picture");
        setApiAuthHeader(multipart, apiAccessKey);

        multipart.addStringPart("id", gazoId);
        multipart.addStringPart("title", params.getTitle());
        multipart.addFilePart("picture", params.getPicture());
        multipart.addStringPart("twitter", params.getTwitter());

        doRequestJson(multipart);
    }

    public static void report(ApiAccessKeyForAccount apiAccessKey,
                              long gazoId)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/apis-v2/picture/report");

        // The picture is sent under id here, whereas like and increaseViewCount send it as
        // gazo_id.
        urlEncodedForm.addPostParameter("id", gazoId);

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        doRequest(urlEncodedForm);
    }

    /**
     * Updates an existing picture by multipart POST to the same path phase 2 uses, keyed by
     * params.getGazoId().
     */
    public static void update(ApiAccessKeyForAccount apiAccessKey, PictureInfoUpdatePutParams params) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        PrcmApiHttp.Post.Multipart multipart = new PrcmApiHttp.Post.Multipart();
        multipart.setUrl("/apis-v2/picture");
        setApiAuthHeader(multipart, apiAccessKey);

        multipart.addStringPart("id", params.getGazoId());
        multipart.addStringPart("title", params.getTitle());

        // Only null omits the caption, so an empty string is still sent, unlike the reservation
        // step, which drops empty captions.
        if (params.getCaption() != null) {
            multipart.addStringPart("caption", params.getCaption());
        }

        // tagEmpty records whether any non-empty tag was added. For example, tags ["", "cat"] send
        // one tags[]=cat, while ["", ""] reach the fallback below.
        boolean tagEmpty = true;
        for (String tag : params.getTags()) {
            if (StringUtils.isNotEmpty(tag)) {
                multipart.addStringPart("tags[]", tag);
                tagEmpty = false;
            }
        }
        // Without any non-empty tag, a single empty tag is sent
        if (tagEmpty) {
            multipart.addStringPart("tags[]", "");
        }

        doRequestJson(multipart);
    }
}
