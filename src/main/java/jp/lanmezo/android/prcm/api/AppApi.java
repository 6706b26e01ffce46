package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.json.PrcmInformation;
import jp.lanmezo.android.prcm.json.PrcmInformationList;

/**
 * App-wide endpoints (お知らせ).
 */
public class AppApi extends ApiAuth {

    /**
     * お知らせ一覧. GET /apis-v2/information, answered with
     * {"information": [{information_id, url, title, body, created_at}, ...]}. sinceId is sent only
     * when positive; the returned list's since is the largest information_id on the page (0 when
     * the page is empty), as in CommentsList.
     */
    public static PrcmInformationList informationList(ApiAccessKey apiAccessKey, int sinceId)
            throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        final PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/information");
        if (sinceId > 0) {
            get.addGetParameter("since", sinceId);
        }
        setApiAuthHeader(get, apiAccessKey);

        final JsonNode items = doRequestJson(get).get("information");
        final List<PrcmInformation> informations = new ArrayList<PrcmInformation>();
        int since = 0;
        if (items != null) {
            for (JsonNode item : items) {
                final PrcmInformation information = new PrcmInformation(item);
                informations.add(information);
                since = Math.max(since, (int) information.getDataId());
            }
        }
        return new PrcmInformationList(informations, since);
    }
}
