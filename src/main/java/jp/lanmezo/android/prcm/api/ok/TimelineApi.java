/*
 * Two timeline calls. One asks for the newest picture on the user's timeline. The other sends a
 * PUT to reset the timeline's updated count. Both run asynchronously through ApiWorker, each under
 * its own fixed tag.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TimelineApi {


    private static final String API_TAG = "TimelineApi.getLatestPicture";
    private static final String RESET_API_TAG = "TimelineApi.resetTimelineUpdatedCount";

    public static void getLatestPicture(@NonNull ApiWorker.Callback<PictureDetailResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        // limit=1 asks for a single entry, so the parser below only needs the first element of
        // pictures.
        params.put("limit", String.valueOf(1));

        ApiWorker.instance().get(API_TAG, "apis-v2/user/pictures/timeline", params, new ApiWorker.ResponseCallback<PictureDetailResult>(callback, new ApiWorker.Parser<PictureDetailResult>() {

            @Override
            public PictureDetailResult parse(JsonNode root) throws ApiIllegalMessageFormatException {

                //一件もない場合も考慮
                if(root.has("pictures") && root.get("pictures").get(0) != null) {
                    return new PictureDetailResult(root.get("pictures").get(0));
                }
                return null;
            }
        }));

    }


    public static void resetTimelineUpdatedCount(@NonNull ApiWorker.Callback<Void> callback) {

        // The reset call carries no parameters, but an empty map is still handed to put.
        HashMap<String,String> params=new HashMap<>();

        ApiWorker.instance().put(RESET_API_TAG, "apis-v2/reset-timeline-updated-count", params, new ApiWorker.ResponseCallback<Void>(callback, new ApiWorker.Parser<Void>() {

            @Override
            public Void parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return null;
            }
        }));
    }
}
