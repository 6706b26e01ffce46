/*
 * Wraps the server's talk endpoints as static calls, each building one PrcmApiHttp request (GET,
 * DELETE, url-encoded POST or multipart POST), setting its URL and parameters, attaching auth
 * headers through the inherited setApiAuthHeader, and sending it with doRequestJson. The JSON
 * reply then goes one of three ways: it is handed to a result or list class, reduced to a talk id
 * by parseResult, or ignored. Paged talk lists share callTalkListApi, which adds the common page,
 * limit and fields parameters after the caller has set the endpoint URL and its own query values.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkInfoParams;
import jp.lanmezo.android.prcm.api.data.TalkNotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.TalkNotificationSettingApiResult;
import jp.lanmezo.android.prcm.api.data.TalkRecommendDetailList;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberBlockedList;
import jp.lanmezo.android.prcm.api.data.list.TalkMemberList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.StringUtils;

public class TalkApi extends ApiAuth {

    /**
     * Posts the blocked user's id as the form field view_user_id to the talk's block path and
     * returns the talk_id read from the response by parseResult.
     */
    public static long block(ApiAccessKey apiAccessKey, long talkId,
                             int userId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/block";
        PrcmApiHttp.Post.UrlEncodedForm http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl(tempUrl);
        http.addPostParameter("view_user_id", userId);
        setApiAuthHeader(http, apiAccessKey);

        return parseResult(doRequestJson(http));
    }

    /**
     * Fetches one page of users blocked in a talk; page is sent only when positive and fields only
     * when a limiter is given, so page 0 or a null limiter leave those query values out.
     */
    public static TalkMemberBlockedList blockedList(ApiAccessKey apiAccessKey,
                                                    long talkId, int page, ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/blocked-list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        if (page > 0) {
            http.addGetParameter("page", page);
        }
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkMemberBlockedList(doRequestJson(http));
    }

    /**
     * /talk-apisの定型的なTalkList作成用。
     */
    private static TalkList callTalkListApi(PrcmApiHttp.Get http,
                                            ApiAccessKey apiAccessKey, int page, int limit,
                                            ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        // Callers must already have set the URL and any endpoint-specific query values; this adds
        // page and limit only when each is above zero (page 0 and limit -1 are both omitted),
        // fields only for a non-null limiter, then the auth header, and parses the reply into a
        // TalkList.
        if (page > 0) {
            http.addGetParameter("page", page);
        }
        if (limit > 0) {
            http.addGetParameter("limit", limit);
        }
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkList(doRequestJson(http));
    }

    /**
     * Creates a talk through a multipart POST and returns the new talk's id from the response's
     * talk_id; the caption is sent under the part name description.
     */
    public static long create(ApiAccessKey apiAccessKey,
                              TalkInfoParams createParams) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {

        final String tempUrl = "/talk-apis/talk";
        PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        // Text parts are added only when StringUtils.isNotEmpty accepts them, and the image only
        // when present, so an unset field is absent from the request rather than sent blank.
        if (StringUtils.isNotEmpty(createParams.getTitle())) {
            http.addStringPart("title", createParams.getTitle());
        }
        if (StringUtils.isNotEmpty(createParams.getCaption())) {
            http.addStringPart("description", createParams.getCaption());
        }
        if (createParams.getTalkImage() != null) {
            http.addFilePart("image", createParams.getTalkImage());
        }
        // Each accepted tag becomes its own repeated tags[] part, in list order; entries rejected
        // by isNotEmpty are skipped, so tags {"a", "", "b"} send two parts. Categories follow the
        // same rule below.
        for (String str : createParams.getTags()) {
            if (StringUtils.isNotEmpty(str)) {
                http.addStringPart("tags[]", str);
            }
        }
        for (String str : createParams.getCategories()) {
            if (StringUtils.isNotEmpty(str)) {
                http.addStringPart("categories[]", str);
            }
        }

        return parseResult(doRequestJson(http));
    }

    /**
     * Deletes the talk by its resource path; it needs an ApiAccessKeyForAccount rather than a
     * plain ApiAccessKey, and the reply JSON is discarded.
     */
    public static void delete(ApiAccessKeyForAccount apiAccessKey,
                              long talkId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId;
        // The variable is typed PrcmApiHttp.Get, which compiles because Delete is a subtype of it;
        // the object created is still a Delete.
        PrcmApiHttp.Get http = new PrcmApiHttp.Delete();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        doRequestJson(http);
    }

    /**
     * Reads one talk's details, optionally narrowed by the fields limiter, into a
     * TalkDetailResult.
     */
    public static TalkDetailResult get(ApiAccessKey apiAccessKey, long talkId,
                                       ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId;
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkDetailResult(doRequestJson(http));
    }

    /**
     * Takes no fields limiter, so the whole reply is handed to TalkNotificationSettingApiResult.
     */
    public static TalkNotificationSettingApiResult getNotificationSetting(ApiAccessKey apiAccessKey, long talkId) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/setting/talk-notification";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        setApiAuthHeader(http, apiAccessKey);

        return new TalkNotificationSettingApiResult(doRequestJson(http));
    }

    /**
     * Lists talks the account has viewed; only the URL is set here, with paging, fields and auth
     * left to callTalkListApi.
     */
    public static TalkList historyList(ApiAccessKey apiAccessKey, int page,
                                       int limit, ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        final String tempUrl = "/talk-apis/account/history/view-talk-list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }

    /**
     * Joins the talk by posting an empty multipart request to its membership path and returns the
     * talk_id from the response; leave uses a Delete on the same path.
     */
    public static long join(ApiAccessKey apiAccessKey, long talkId)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/membership";
        PrcmApiHttp.Get http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        return parseResult(doRequestJson(http));
    }

    /**
     * Lists talks joined by the given user id, whereas myJoinedList targets the account behind the
     * access key under the /account/ path.
     */
    public static TalkList joinedList(ApiAccessKey apiAccessKey, int userId,
                                      int page, int limit, ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        final String tempUrl = "/talk-apis/user/" + userId
                + "/talk-list/joined";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }

    /**
     * Like delete, removing membership needs an ApiAccessKeyForAccount and ignores the reply body.
     */
    public static void leave(ApiAccessKeyForAccount apiAccessKey, long talkId)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/membership";
        PrcmApiHttp.Get http = new PrcmApiHttp.Delete();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        doRequestJson(http);
    }

    /**
     * Like blockedList, it pages with page only and sends no limit parameter.
     */
    public static TalkMemberList memberList(ApiAccessKey apiAccessKey,
                                            long talkId, int page, ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/member-list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        if (page > 0) {
            http.addGetParameter("page", page);
        }
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkMemberList(doRequestJson(http));
    }

    public static TalkList myJoinedList(ApiAccessKey apiAccessKey, int page,
                                        int limit, ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        final String tempUrl = "/talk-apis/account/talk-list/joined";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }

    /**
     * Reduces a reply to its talk_id; any failure, whether a missing talk_id or an exception while
     * reading the node, ends as an ApiAccessException, so callers see one exception type for a
     * malformed reply. Jackson's asLong returns 0 when the value is not numeric, so talk_id "abc"
     * gives 0 rather than an error.
     */
    private static long parseResult(JsonNode jsonNode)
            throws ApiAccessException {
        try {
            if (jsonNode.has("talk_id") == false) {
                throw new ApiAccessException();
            }
            return jsonNode.get("talk_id").asLong();
        } catch (Exception e) {
            throw new ApiAccessException(e);
        }
    }

    /**
     * Asks for recommended talks grouped by keyword; each keyword is sent as a repeated keywords[]
     * query value, and the reply's keywords array becomes one TalkRecommendDetailList per element,
     * in response order.
     */
    public static List<TalkRecommendDetailList> recommendList(
            ApiAccessKey apiAccessKey, String[] keywords,
            ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {

        final String tempUrl = "/talk-apis/keyword/talk-list/recommend";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);

        for (String keyword : keywords) {
            http.addGetParameter("keywords[]", keyword);
        }
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);
        // Only the keywords member of the reply is used; each of its elements is read for a
        // keyword string and a talks node.
        JsonNode node = doRequestJson(http).get("keywords");

        int size = node.size();
        List<TalkRecommendDetailList> detailList = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            JsonNode details = node.get(i);
            JsonNode talks = details.get("talks");
            // Each entry is created with the element's keyword text and then filled by parse from
            // its talks node, so elements with keywords x and y give a two-item list [x, y].
            TalkRecommendDetailList talkRecommendDetailList = new TalkRecommendDetailList(details.get("keyword").asText());
            talkRecommendDetailList.parse(talks);
            detailList.add(talkRecommendDetailList);
        }
        return detailList;
    }

    /**
     * Reports the talk with an empty url-encoded POST, again held in a Get-typed variable as its
     * subtype; the reply content is not used.
     */
    public static void report(ApiAccessKey apiAccessKey, long talkId)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/report";
        PrcmApiHttp.Get http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        doRequestJson(http);
    }

    /**
     * listType goes into the path, not the query, and sort_type is always sent, even when zero;
     * paging and fields are added by callTalkListApi. For example categoryId 5 with listType 2
     * calls /talk-apis/category/5/talk-list/2.
     */
    public static TalkList searchCategoryTalks(ApiAccessKey apiAccessKey,
                                               int categoryId, int listType, int sortType, int page, int limit,
                                               ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        final String tempUrl = "/talk-apis/category/" + categoryId
                + "/talk-list/" + listType;
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        http.addGetParameter("sort_type", sortType);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }

    /**
     * keyword and sort_type are always added to the query before callTalkListApi appends page,
     * limit and fields.
     */
    public static TalkList searchTalks(ApiAccessKey apiAccessKey,
                                       String keyword, int sortType, int page, int limit,
                                       ApiFieldParameterLimiter parameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        final String tempUrl = "/talk-apis/search/talk";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        http.addGetParameter("keyword", keyword);
        http.addGetParameter("sort_type", sortType);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }

    /**
     * Each setting is a nullable Boolean: null leaves the field out so only given settings change,
     * true is sent as 1 and false as 0. For example commented=true with getCommentReplied null
     * posts only commented=1; getCommentReplied maps to the form name reply_commented.
     */
    public static void setNotificationSetting(ApiAccessKey apiAccessKey, long talkId, TalkNotificationSettingApiPutParams sendParams) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/talk-apis/talk/" + talkId + "/setting/talk-notification";
        PrcmApiHttp.Post.UrlEncodedForm http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl(url);
        if (sendParams.getCommented() != null) {
            http.addPostParameter("commented", sendParams.getCommented() ? 1L : 0L);
        }
        if (sendParams.getCommentReplied() != null) {
            http.addPostParameter("reply_commented", sendParams.getCommentReplied() ? 1L : 0L);
        }
        setApiAuthHeader(http, apiAccessKey);

        doRequestJson(http);
    }

    /**
     * Each id in viewUserIds is unboxed and sent as a repeated view_user_ids[] form value, so {3,
     * 7} posts two entries; the return value is the talk_id from the response.
     */
    public static long share(ApiAccessKey apiAccessKey, long talkId,
                             Integer[] viewUserIds) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/share";
        PrcmApiHttp.Post.UrlEncodedForm http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl(tempUrl);

        for (int viewUserId : viewUserIds) {
            http.addPostParameter("view_user_ids[]", viewUserId);
        }
        setApiAuthHeader(http, apiAccessKey);

        return parseResult(doRequestJson(http));
    }

    /**
     * Reads a single category by id, optionally narrowed by the fields limiter, into a
     * TalkCategoryResult.
     */
    public static TalkCategoryResult talkCategory(ApiAccessKey apiAccessKey,
                                                  int categoryId, ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/category/" + categoryId;
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        return new TalkCategoryResult(doRequestJson(http));
    }

    /**
     * Unlike the other calls, the reply is read as a top-level JSON array; each element becomes a
     * TalkCategoryResult in order, and an empty array gives an empty list.
     */
    public static ArrayList<TalkCategoryResult> talkCategoryList(
            ApiAccessKey apiAccessKey, ApiFieldParameterLimiter parameterLimiter)
            throws ApiAccessException, AuthorizationRequiredException,
            PrcmException {
        final String tempUrl = "/talk-apis/category/list";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);
        if (parameterLimiter != null) {
            http.addGetParameter("fields", parameterLimiter.toString());
        }
        setApiAuthHeader(http, apiAccessKey);

        ArrayList<TalkCategoryResult> list = new ArrayList<TalkCategoryResult>();

        JsonNode jsonNode = doRequestJson(http);
        int size = jsonNode.size();
        for (int i = 0; i < size; i++) {
            list.add(new TalkCategoryResult(jsonNode.get(i)));
        }
        return list;
    }

    /**
     * Undoes block by a Delete on a path that carries the user id, whereas block posts the id as a
     * form field; it returns the talk_id from the response.
     */
    public static long unblock(ApiAccessKey apiAccessKey, long talkId,
                               int userId) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String tempUrl = "/talk-apis/talk/" + talkId + "/block/" + userId;
        PrcmApiHttp.Get http = new PrcmApiHttp.Delete();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        return parseResult(doRequestJson(http));
    }

    /**
     * Edits the talk named by editParams.getTalkId() with a multipart POST to the talk's own path
     * and returns the talk_id from the response; title, caption and image follow the same
     * skip-if-empty rules as create.
     */
    public static long update(ApiAccessKey apiAccessKey,
                              TalkInfoParams editParams) throws ApiAccessException,
            AuthorizationRequiredException, PrcmException {
        final String tempUrl = "/talk-apis/talk/" + editParams.getTalkId();
        PrcmApiHttp.Post.Multipart http = new PrcmApiHttp.Post.Multipart();
        http.setUrl(tempUrl);
        setApiAuthHeader(http, apiAccessKey);

        if (StringUtils.isNotEmpty(editParams.getTitle())) {
            http.addStringPart("title", editParams.getTitle());
        }
        if (StringUtils.isNotEmpty(editParams.getCaption())) {
            http.addStringPart("description", editParams.getCaption());
        }

        if (editParams.getTalkImage() != null) {
            http.addFilePart("image", editParams.getTalkImage());
        }
        // Unlike create, entries rejected by isNotEmpty are sent as empty strings instead of
        // dropped, so the count of tags[] and categories[] parts always equals the list sizes;
        // tags {"a", null} send "a" and "".
        for (String str : editParams.getTags()) {
            if (!StringUtils.isNotEmpty(str)) {
                str = "";
            }
            http.addStringPart("tags[]", str);
        }
        for (String str : editParams.getCategories()) {
            if (!StringUtils.isNotEmpty(str)) {
                str = "";
            }
            http.addStringPart("categories[]", str);
        }

        return parseResult(doRequestJson(http));
    }

    /**
     * Overload of recommendList that returns one flat, paged TalkList from a different path
     * instead of per-keyword groups; keywords go as repeated keywords[] values and failover is
     * sent as 1 or 0.
     */
    public static TalkList recommendList(ApiAccessKey apiAccessKey, String[] keywords, int page, int limit, boolean failover, ApiFieldParameterLimiter parameterLimiter) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String tempUrl = "/talk-apis/talk-list/recommend";
        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(tempUrl);

        for (String keyword : keywords) {
            http.addGetParameter("keywords[]", keyword);
        }
        http.addGetParameter("failover", failover ? 1L : 0L);

        return callTalkListApi(http, apiAccessKey, page, limit,
                parameterLimiter);
    }
}
