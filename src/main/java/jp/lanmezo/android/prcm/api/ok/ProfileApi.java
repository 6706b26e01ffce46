/*
 * Fetches one user's profile by numeric id from apis-v2/profile and passes a ProfileApiResult
 * built from the JSON root to the callback.
 */
package jp.lanmezo.android.prcm.api.ok;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class ProfileApi {

    private static final String API_TAG = "ProfileApi.get";

    /**
     * The int id is sent as decimal text, e.g. 42 becomes "42". Every request from this class
     * carries the same fixed API_TAG.
     */
    public static void get(int id, ApiWorker.Callback<ProfileApiResult> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        ApiWorker.instance().get(API_TAG, "apis-v2/profile", params, new ApiWorker.ResponseCallback<ProfileApiResult>(callback, new ApiWorker.Parser<ProfileApiResult>() {

            @Override
            public ProfileApiResult parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return new ProfileApiResult(root);
            }
        }));
    }

}
