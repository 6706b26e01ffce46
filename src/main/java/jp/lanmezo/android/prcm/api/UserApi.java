/*
 * Runs user search against the API and returns the matches as a UserList. searchUsers sets the
 * path and the search parameters. It then hands the request to a shared helper that adds optional
 * paging, the field list and the auth header, sends the request and wraps the JSON reply.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.UserList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class UserApi extends ApiAuth {
    /**
     * The caller must have set the URL and its own parameters already; this adds the rest in the
     * order page, limit, fields, then the auth header, before sending.
     */
    private static UserList callUserListApi(PrcmApiHttp.Get http, ApiAccessKey accessKey, int page, int limit, ApiFieldParameterLimiter fieldLimit) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        // As with limit below, a value of 0 or less leaves the parameter out so the server default
        // applies.
        if (page > 0) {
            http.addGetParameter("page", page);
        }

        if (limit > 0) {
            http.addGetParameter("limit", limit);
        }

        if (fieldLimit != null) {
            http.addGetParameter("fields", fieldLimit.toString());
        }

        setApiAuthHeader(http, accessKey);
        final JsonNode json = doRequestJson(http);
        return new UserList(json);
    }

    /**
     * ユーザ検索
     *
     * @param accessKey      アクセスキー
     * @param keyword        検索キーワード
     * @param sortCode       並び順
     * @param isWithImageURL 投稿ありユーザを対象にする場合、true
     * @param page           ページ番号。値の範囲は[1～].
     * @param limit          1ページに対する取得件数
     * @param fieldLimit     項目指定
     * @return ユーザー一覧
     * @throws AuthorizationRequiredException 認証出来なかった場合
     * @throws PrcmException                  通信中のなんらかの例外
     */
    public static UserList searchUsers(ApiAccessKey accessKey, String keyword, int sortCode, boolean isWithImageURL, int page, int limit, ApiFieldParameterLimiter fieldLimit) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final PrcmApiHttp.Get http = new PrcmApiHttp.Get();
        http.setUrl("/apis-v2/search/users");
        http.addGetParameter("keyword", keyword);
        http.addGetParameter("sort", sortCode);
        // The flag is sent as a number, so true sends post=1 and false sends post=0.
        http.addGetParameter("post", isWithImageURL ? 1L : 0L);

        return callUserListApi(http, accessKey, page, limit, fieldLimit);
    }
}
