/*
 * Requests a limited list of follow-suggested albums and turns the JSON reply into a
 * UserFollowSuggestList. get fills an ApiFieldParameterLimiter through
 * addRequiredApiFieldParameters and sends the serialized limiter as the "fields" query value along
 * with "limit". It then leaves sending and parsing to ApiWorker, which reports the result to the
 * caller's callback.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class AlbumFollowApi {
    private static final String API_TAG = "AlbumFollowApi.";

    /**
     * このAPIのレスポンスに必要なフィールドのリミッターを設定.
     *
     * @param apiFieldParameterLimiter
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // Each get(...) chain names a nested path in the reply, so these calls request
        // albums.sys_id, albums.profile.view_user_id, nick_name and flags, and both sizes of
        // albums.profile.profile_photo.
        apiFieldParameterLimiter.get("albums").addAll(
                "sys_id"
                );

        apiFieldParameterLimiter.get("albums").get("profile").addAll(
                "view_user_id"
                );
        apiFieldParameterLimiter.get("albums").get("profile").addAll(
                "nick_name"
                );

        apiFieldParameterLimiter.get("albums").get("profile").get("profile_photo").addAll(
                "xhdpi"
                );
        apiFieldParameterLimiter.get("albums").get("profile").get("profile_photo").addAll(
                "xxhdpi"
                );

        apiFieldParameterLimiter.get("albums").get("profile").addAll(
                "flags"
        );
    }

    /**
     * フォローレコメンドアルバムリストを取得します.
     *
     * @param limit
     * @param callback
     */
    public static void get(final int limit, @NonNull ApiWorker.Callback<UserFollowSuggestList> callback) {
        // The tag goes onto the request, so ApiWorker.cancel("AlbumFollowApi.get") can stop a
        // running call of this method.
        final String TAG = API_TAG + "get";

        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        apiFieldParameterLimiter.defaultEmpty();
        addRequiredApiFieldParameters(apiFieldParameterLimiter);

        final String PATH = "apis-v2/user/albums/follow-suggest";

        HashMap<String, String> params = new HashMap<>();
        params.put("fields", apiFieldParameterLimiter.toString());
        // The int widens to long here; a limit of 20 is sent as "limit=20".
        params.put("limit", Long.toString(limit));

        ApiWorker.instance().get(TAG, PATH, params, new ApiWorker.ResponseCallback<UserFollowSuggestList>(callback, new ApiWorker.Parser<UserFollowSuggestList>() {
            @Override
            public UserFollowSuggestList parse(JsonNode node) throws ApiIllegalMessageFormatException {
                // The same limit given to the server is also passed to the parsed list.
                return new UserFollowSuggestList(node, limit);
            }
        }));
    }
}
