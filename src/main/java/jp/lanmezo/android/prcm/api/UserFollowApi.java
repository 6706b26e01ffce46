package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.UserFolloweeList;
import jp.lanmezo.android.prcm.api.data.list.UserFollowerList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * ユーザーフォローAPI
 *
 */
public class UserFollowApi extends ApiAuth {
    /**
     * フォローする
     *
     * @param accessKey  アクセスキー
     * @param viewUserId フォローするユーザーＩＤ
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static void follow(ApiAccessKey accessKey, int viewUserId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // Nothing from the response is returned, so the call reports failure only by throwing.
        final PrcmApiHttp.Post.UrlEncodedForm http = new PrcmApiHttp.Post.UrlEncodedForm();
        http.setUrl("/apis-v2/user/follow");

        http.addPostParameter("view_user_id", viewUserId);

        setApiAuthHeader(http, accessKey);
        doRequest(http);
    }

    /**
     * フォローしてるユーザ 一覧
     *
     * @param accessKey  アクセスキー
     * @param fieldLimit 項目指定
     * @param viewUserId フォローしているユーザーＩＤ
     * @param page       ページ番号。値の範囲は[1～].
     * @return フォローしてるユーザ 一覧
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static UserFolloweeList followList(ApiAccessKey accessKey, ApiFieldParameterLimiter fieldLimit, int viewUserId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // The view_user_id parameter is always sent. A page of zero or less is left out so the
        // server's default page applies, and a null fieldLimit sends no fields parameter.
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/apis-v2/user/follow-list");
        http.addGetParameter("view_user_id", viewUserId);

        if (page > 0) {
            http.addGetParameter("page", page);
        }

        if (fieldLimit != null) {
            http.addGetParameter("fields", fieldLimit.toString());
        }

        setApiAuthHeader(http, accessKey);
        final JsonNode json = doRequestJson(http);
        return new UserFolloweeList(json);
    }

    /**
     * フォロワー 一覧
     *
     * @param accessKey  アクセスキー
     * @param fieldLimit 項目指定
     * @param viewUserId フォローされているユーザーＩＤ
     * @param page       ページ番号。値の範囲は[1～].
     * @return フォロワー 一覧
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static UserFollowerList followerList(ApiAccessKey accessKey, ApiFieldParameterLimiter fieldLimit, int viewUserId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // Same parameter rules as followList: view_user_id is always sent, page only when above
        // zero, and fields only when fieldLimit is non-null.
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/apis-v2/user/follower-list");
        http.addGetParameter("view_user_id", viewUserId);

        if (page > 0) {
            http.addGetParameter("page", page);
        }

        if (fieldLimit != null) {
            http.addGetParameter("fields", fieldLimit.toString());
        }

        setApiAuthHeader(http, accessKey);
        final JsonNode json = doRequestJson(http);
        return new UserFollowerList(json);
    }

    /**
     * フォロー解除
     *
     * @param accessKey  アクセスキー
     * @param viewUserId フォローを解除するユーザーＩＤ
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static void unfollow(ApiAccessKey accessKey, int viewUserId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // Uses the same path as follow but with DELETE, and passes view_user_id as a query
        // parameter instead of a form field.
        final PrcmApiHttp.Delete http = new PrcmApiHttp.Delete();
        http.setUrl("/apis-v2/user/follow");
        http.addGetParameter("view_user_id", viewUserId);

        setApiAuthHeader(http, accessKey);
        doRequest(http);
    }

    /**
     * フォロー中ユーザー一覧
     *
     * @param viewUserId このユーザーがフォローしてるユーザーを検索
     * @param page       ページ番号。値の範囲は[1～].
     * @return フォロー中ユーザー一覧
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static UserFolloweeList followList(ApiAccessKey apiAccessKey, int viewUserId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // Restricts the response to the fields that UserFolloweeList registers as required, so
        // parsing does not depend on the server's default field set.
        final ApiFieldParameterLimiter fieldLimit = new ApiFieldParameterLimiter();
        UserFolloweeList.addRequiredApiFieldParameters(fieldLimit);
        return followList(apiAccessKey, fieldLimit, viewUserId, page);
    }

    /**
     * フォロワー一覧
     *
     * @param viewUserId このユーザーがフォローされているユーザーを検索する
     * @param page       ページ番号。値の範囲は[1～].
     * @return フォロワー一覧
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static UserFollowerList followerList(ApiAccessKey apiAccessKey, int viewUserId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // Restricts the response to the fields that UserFollowerList registers as required, so
        // parsing does not depend on the server's default field set.
        final ApiFieldParameterLimiter fieldLimit = new ApiFieldParameterLimiter();
        UserFollowerList.addRequiredApiFieldParameters(fieldLimit);
        return followerList(apiAccessKey, fieldLimit, viewUserId, page);
    }


}
