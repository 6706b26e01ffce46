/*
 * Wraps the server's picture-listing endpoints (popular pictures of a topic, a user's posts,
 * keyword search, album contents and a timeline) as static calls on the inherited ApiAuth helpers.
 * Each call follows the same sequence: create a GET request, set its path, add the identifying
 * parameter, add the optional paging and field parameters only when they carry a usable value,
 * attach the auth header from the access key, run doRequestJson, and wrap the resulting JsonNode
 * in a result type. Overloads differ only in which parameters they fix or omit, and the search
 * overloads all funnel into one private method.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class ListPicturesApi extends ApiAuth {
    /**
     * The topic id is always sent, while page and limit are sent only when positive. For example,
     * page 0 and limit 20 produce just id and limit=20, leaving paging to whatever the server does
     * without a page.
     */
    public static PicturesResult topicsPopularPics(ApiAccessKey apiAccessKey,
                                                   ApiFieldParameterLimiter fieldParameterLimiter,
                                                   int topicId, int page, int limit)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/topic/pictures/popular");

        get.addGetParameter("id", topicId);
        if (page > 0)
            get.addGetParameter("page", page);
        if (limit > 0)
            get.addGetParameter("limit", limit);
        // The limiter is serialised with toString into the fields parameter; a null limiter sends
        // no fields parameter at all.
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new PicturesResult(jsonNode);
    }

    /**
     * Like topicsPopularPics but for one user's posts, with no limit parameter, so page size is
     * never sent from here.
     */
    public static PicturesResult userPostedPics(ApiAccessKey apiAccessKey,
                                                ApiFieldParameterLimiter fieldParameterLimiter,
                                                int userId, int page)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/user/pictures");

        get.addGetParameter("id", userId);
        if (page > 0)
            get.addGetParameter("page", page);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new PicturesResult(jsonNode);
    }

    /**
     * Passes resultType 0 to the private searchPics, so no sort parameter is ever added through
     * this overload.
     */
    public static SearchPicturesResult searchPics(ApiAccessKey apiAccessKey,
                                                  String keyword, int page, int limit,
                                                  ApiFieldParameterLimiter fieldParameterLimiter,
                                                  boolean withNewer)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        return searchPics(apiAccessKey, keyword, page, limit, fieldParameterLimiter, withNewer, 0);
    }

    /**
     * Passes limit -1, which fails the limit > 0 test, so no limit is sent, and resultType 0, so
     * no sort is sent either.
     */
    public static SearchPicturesResult searchPicsForResult(ApiAccessKey apiAccessKey,
                                                           ApiFieldParameterLimiter fieldParameterLimiter,
                                                           String keyword, int page,
                                                           boolean withNewer)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        return searchPics(apiAccessKey, keyword, page, -1, fieldParameterLimiter, withNewer, 0);
    }



    /**
     * Core of every search overload: keyword is always sent, and each optional argument adds a
     * parameter only when set. For example, page 2, limit 0, withNewer true and resultType 3 give
     * keyword, page=2, post=on and sort=3.
     */
    private static SearchPicturesResult searchPics(ApiAccessKey apiAccessKey,
                                                   String keyword,
                                                   int page, int limit,
                                                   ApiFieldParameterLimiter fieldParameterLimiter,
                                                   boolean withNewer, int resultType)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/search/pictures");

        get.addGetParameter("keyword", keyword);

        if (page > 0)
            get.addGetParameter("page", page);
        if (limit > 0)
            get.addGetParameter("limit", limit);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());
        // withNewer is sent as the literal flag post=on, and false sends nothing rather than an
        // off value.
        if (withNewer)
            get.addGetParameter("post", "on");
        // Zero is the no-sort marker; any other value, negative ones included, is sent as sort.
        if (resultType != 0)
            get.addGetParameter("sort", resultType);

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new SearchPicturesResult(jsonNode);
    }

    /**
     * Same as the other searchPicsForResult but forwards sort as resultType, so a sort of 0 still
     * leaves the sort parameter out.
     */
    public static SearchPicturesResult searchPicsForResult(ApiAccessKey apiAccessKey,
                                                           ApiFieldParameterLimiter fieldParameterLimiter,
                                                           String keyword, int page,
                                                           boolean withNewer, int sort)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        return searchPics(apiAccessKey, keyword, page, -1, fieldParameterLimiter, withNewer, sort);
    }


    /**
     * Delegates to the five-argument albumPics, which builds the request from the album owner's
     * uid string.
     */
    public static AlbumPicturesResult albumPics(ApiAccessKey apiAccessKey,
                                                ApiFieldParameterLimiter fieldParameterLimiter,
                                                String userId, int page)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        return albumPics(apiAccessKey, fieldParameterLimiter, userId, page, -1);
    }

    public static AlbumPicturesResult albumPics(ApiAccessKey apiAccessKey,
                                                ApiFieldParameterLimiter fieldParameterLimiter,
                                                String userId, int page, int resultType)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/album/pictures");

        // The album is selected by the uid string, unlike the sys_id overload below, which hits
        // the same path with an int key.
        get.addGetParameter("uid", userId);
        if (page > 0)
            get.addGetParameter("page", page);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new AlbumPicturesResult(jsonNode);
    }

    /**
     * Same endpoint and result type as the uid overloads, but the album is identified by a numeric
     * sys_id parameter instead.
     */
    public static AlbumPicturesResult albumPics(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter fieldParameterLimiter, int sysId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/album/pictures");

        get.addGetParameter("sys_id", sysId);
        if (page > 0)
            get.addGetParameter("page", page);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new AlbumPicturesResult(jsonNode);
    }

    /**
     * Needs the account-level key type, and sends no id parameter: the request carries only page,
     * fields and the auth header.
     */
    public static PicturesResult favoritePics(ApiAccessKeyForAccount apiAccessKey, ApiFieldParameterLimiter fieldParameterLimiter, int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/user/pictures/timeline");

        if (page > 0)
            get.addGetParameter("page", page);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        return new PicturesResult(jsonNode);
    }
}
