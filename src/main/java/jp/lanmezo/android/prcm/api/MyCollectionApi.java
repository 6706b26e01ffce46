/*
 * Lists, adds and removes pictures in a user's collection through authenticated calls to the
 * collection endpoints. Listing uses GET with query parameters, adding uses a URL-encoded POST
 * form, and removal uses a DELETE request that carries its parameter in the query string.
 * Overloads without a collection id fall back to DEFAULT_COLLECTION_ID, which is sent to the
 * server like any other id.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class MyCollectionApi extends ApiAuth {

    /**
     * Sentinel collection id sent as collection_id by the overloads that take no collection; it is
     * transmitted as -1 rather than being omitted.
     */
    public static final int DEFAULT_COLLECTION_ID = -1;

    public static MyCollectionItemsResult list(ApiAccessKey apiAccessKey,
                                               ApiFieldParameterLimiter fieldParameterLimiter, int page) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        return list(apiAccessKey, fieldParameterLimiter, DEFAULT_COLLECTION_ID, page);
    }

    public static MyCollectionItemsResult list(ApiAccessKey apiAccessKey,
                                               ApiFieldParameterLimiter fieldParameterLimiter, int collectionId, int page) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        PrcmApiHttp.Get get = new PrcmApiHttp.Get();
        get.setUrl("/apis-v2/collection/pictures");

        // collection_id is always sent, including the -1 default, while page and fields follow the
        // usual optional rules.
        get.addGetParameter("collection_id", collectionId);
        if (page > 0)
            get.addGetParameter("page", page);
        if (fieldParameterLimiter != null)
            get.addGetParameter("fields", fieldParameterLimiter.toString());

        setApiAuthHeader(get, apiAccessKey);

        JsonNode jsonNode = doRequestJson(get);
        // The requested collection id is handed to the result along with the JSON, so the result
        // knows which collection it came from even when that is the -1 default.
        return new MyCollectionItemsResult(collectionId, jsonNode);
    }

    public static void add(ApiAccessKeyForAccount apiAccessKey,
                           long gazoId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        int collection_id = DEFAULT_COLLECTION_ID;
        // Adds to the default collection by forwarding DEFAULT_COLLECTION_ID to the three-argument
        // add.
        add(apiAccessKey, collection_id, gazoId);
    }

    public static void add(ApiAccessKeyForAccount apiAccessKey, int collectionId, long gazoId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        PrcmApiHttp.Post.UrlEncodedForm urlEncodedForm = new PrcmApiHttp.Post.UrlEncodedForm();
        urlEncodedForm.setUrl("/apis-v2/collection/picture");

        urlEncodedForm.addPostParameter("collection_id", collectionId);
        urlEncodedForm.addPostParameter("gazo_id", gazoId);

        setApiAuthHeader(urlEncodedForm, apiAccessKey);

        doRequestJson(urlEncodedForm);
    }

    public static void remove(ApiAccessKeyForAccount apiAccessKey,
                              long gazoId)
            throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        // Delete is assignable to PrcmApiHttp.Get, so addGetParameter puts gazo_id in the query
        // string. No collection_id is sent, so the request names only the picture.
        PrcmApiHttp.Get get = new PrcmApiHttp.Delete();
        get.setUrl("/apis-v2/collection/pictures");

        get.addGetParameter("gazo_id", gazoId);

        setApiAuthHeader(get, apiAccessKey);

        doRequestJson(get);
    }
}
