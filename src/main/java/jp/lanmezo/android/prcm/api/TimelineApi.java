/*
 * Fetches one page of the signed-in user's timeline and turns the JSON reply into a
 * TimelineDetailList. The first overload takes an explicit field limiter. The second builds a
 * limiter holding the fields the list type needs and delegates to the first.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.TimelineDetailList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TimelineApi extends ApiAuth {
    public static TimelineDetailList listTimelineDetail(ApiAccessKey accessKey, ApiFieldParameterLimiter fieldLimit, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/apis-v2/user/timeline");
        // A page of 0 or less leaves out the page parameter, so the server's default page is used.
        if (page > 0) {
            http.addGetParameter("page", page);
        }
        // A null limiter sends no "fields" parameter at all.
        if (fieldLimit != null) {
            http.addGetParameter("fields", fieldLimit.toString());
        }
        setApiAuthHeader(http, accessKey);
        final JsonNode json = doRequestJson(http);
        return new TimelineDetailList(json);
    }

    public static TimelineDetailList listTimelineDetail(ApiAccessKey accessKey, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // The new limiter is filled by TimelineDetailList itself, so the request asks for the
        // fields that the constructor reads.
        final ApiFieldParameterLimiter fieldLimit = new ApiFieldParameterLimiter();
        TimelineDetailList.addRequiredApiFieldParameters(fieldLimit);
        return listTimelineDetail(accessKey, fieldLimit, page);
    }


}
