/*
 * Searches users by keyword, packs the optional query settings into request parameters, and parses
 * the response into a UserList. searchUsersForRecommendUsers is a preset over searchUsers. It
 * fills a fresh fields limiter through UserListAdapter.addRequiredApiFieldParameters and leaves
 * sort, post, page and limit at their zero values.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.adapter.UserListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.list.UserList;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class UserApi {

    private static final String API_TAG = "UserApi";

    /**
     * keyword, sort and post are always sent. page and limit are sent only when positive, and
     * fields only when a limiter is given. E.g. page 0, limit 30 and a null limiter send keyword,
     * sort, post and limit=30.
     */
    public static void searchUsers(String keyword, int sort, boolean post, int page, int limit, ApiFieldParameterLimiter fieldLimiter, @NonNull ApiWorker.Callback<UserList> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword",String.valueOf(keyword));
        params.put("sort", String.valueOf(sort));
        // The boolean is sent as "1" or "0", not as true or false.
        params.put("post", post ? "1":"0");
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        if (fieldLimiter != null) {
            params.put("fields", fieldLimiter.toString());
        }

        ApiWorker.instance().get(API_TAG, "apis-v2/search/users", params, new ApiWorker.ResponseCallback<UserList>(callback, new ApiWorker.Parser<UserList>() {

            @Override
            public UserList parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return new UserList(root);
            }
        }));
    }

    public static void searchUsersForRecommendUsers(String keyword, @NonNull ApiWorker.Callback<UserList> callback) {
        final ApiFieldParameterLimiter fieldParameterLimiter = new ApiFieldParameterLimiter();
        UserListAdapter.addRequiredApiFieldParameters(fieldParameterLimiter);
        // Passing 0 for page and limit drops both parameters, so the request carries keyword,
        // sort=0, post=0 and the fields list.
        searchUsers(keyword, 0, false, 0, 0, fieldParameterLimiter, callback);
    }

}
