/*
 * Fetches the popular news article list with an authenticated GET and wraps the JSON node in
 * NewsDetailList, optionally limiting the returned fields.
 */
package jp.lanmezo.android.prcm.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.NewsDetailList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class NewsApi extends ApiAuth {

    public static NewsDetailList getPopular(@NonNull ApiAccessKey apiAccessKey,
                                            @Nullable ApiFieldParameterLimiter apiFieldParameterLimiter)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        String url = "/news-apis/article-list/popular";

        PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl(url);
        // page 1 and limit 20 are fixed, so callers cannot ask for any other page or size.
        http.addGetParameter("page", 1L);
        http.addGetParameter("limit", 20L);
        // With a null limiter no fields parameter is added, and the response is wrapped as
        // returned.
        if (apiFieldParameterLimiter != null) {
            http.addGetParameter("fields", apiFieldParameterLimiter.toString());
        }

        setApiAuthHeader(http, apiAccessKey);

        return new NewsDetailList(doRequestJson(http));
    }
}
