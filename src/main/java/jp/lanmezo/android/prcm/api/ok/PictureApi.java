/*
 * Wraps the picture endpoints: reading a picture's details, adding and removing a like, reporting
 * a picture and reporting one of its tags. The asynchronous methods pair the caller's callback
 * with a Parser inside ApiWorker.ResponseCallback. Only get builds a real PictureDetailResult; the
 * like, unlike and report parsers return null, so those callbacks receive no result object.
 * tagReport instead takes the response straight back from postExecute and returns a boolean.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.util.Log;

public class PictureApi {

    /**
     * like and deleteLike use the same path and the same gazo_id parameter; only the HTTP verb
     * differs, POST for like and DELETE here.
     */
    public static void deleteLike(String tag, long pictureId, @NonNull ApiWorker.Callback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("gazo_id", String.valueOf(pictureId));

        ApiWorker.instance().delete(tag, "apis-v2/picture/likes", params, new ApiWorker.ResponseCallback<PictureDetailResult>(callback, new ApiWorker.Parser<PictureDetailResult>() {
            @Override
            public PictureDetailResult parse(JsonNode root) throws ApiIllegalMessageFormatException {
                // The response body is not read, so the callback's result is always null.
                return null;
            }
        }));
    }

    public static void get(String tag, long pictureId, @NonNull ApiWorker.Callback<PictureDetailResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The picture is named by the id parameter here, whereas the like endpoints name it
        // gazo_id.
        params.put("id", String.valueOf(pictureId));

        ApiWorker.instance().get(tag, "apis-v2/picture", params, new ApiWorker.ResponseCallback<PictureDetailResult>(callback, new ApiWorker.Parser<PictureDetailResult>() {

            @Override
            public PictureDetailResult parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return new PictureDetailResult(root);
            }

        }));
    }

    public static void like(String tag, long pictureId, @NonNull ApiWorker.Callback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("gazo_id", String.valueOf(pictureId));

        ApiWorker.instance().post(tag, "apis-v2/picture/likes", params, new ApiWorker.ResponseCallback<PictureDetailResult>(callback, new ApiWorker.Parser<PictureDetailResult>() {
            @Override
            public PictureDetailResult parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return null;
            }
        }));
    }

    /**
     * The callback is typed Void and the parser returns null, so no result object is passed on;
     * the boxed id is sent as decimal text, e.g. 123 becomes "123".
     */
    public static void report(String tag, @NonNull Long id, @NonNull ApiWorker.Callback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        ApiWorker.instance().post(tag, "apis-v2/picture/report", params, new ApiWorker.ResponseCallback<Void>(callback, new ApiWorker.Parser<Void>() {
            @Override
            public Void parse(JsonNode root) throws ApiIllegalMessageFormatException {
                return null;
            }
        }));
    }

    /**
     * Returns true only when the status is exactly 200; any other status, including other 2xx
     * codes, gives false. An IOException is logged and also gives false, so the boolean alone does
     * not tell a failed request from a refused one.
     */
    public static boolean tagReport(String tag, @NonNull Long gazoId, @NonNull String tagName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gazo_id", String.valueOf(gazoId));
        params.put("tag", tagName);

        try {
            // postExecute hands the response back to this thread instead of to a callback, and
            // BasicResponse exposes the statusCode checked below.
            BasicResponse response = new BasicResponse(ApiWorker.instance().postExecute(tag, "apis-v2/tag/report", params));
            if (200 == response.statusCode) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
            return false;
        }
    }
}
