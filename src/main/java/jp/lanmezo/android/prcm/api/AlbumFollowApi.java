/*
 * Wraps the album-follow endpoints of the API. Each method builds a PrcmApiHttp request, signs it
 * with ApiAuth.setApiAuthHeader, adds query or form parameters and sends it through ApiBase, which
 * turns non-200 responses into exceptions. Reads parse the JSON root into list data objects, while
 * follow and unfollow ignore the response body. The methods are static and share no state, so they
 * can be called in any order, but ApiBase expects them off the main thread.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.AlbumDetailPagedList;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.AlbumFollowerList;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class AlbumFollowApi extends ApiAuth {

	/**
	 * Fetches one page of the albums the user follows; a page of 0 or below leaves out the "page"
	 * parameter, so the server picks the page.
	 */
	public static AlbumDetailPagedList followsList(ApiAccessKey apiAccessKey,
			int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/user/albums/follow-list");
		setApiAuthHeader(api, apiAccessKey);
		if (page > 0)
			api.addGetParameter("page", page);
		JsonNode rootNode = ApiBase.doRequestJson(api);
		return new AlbumDetailPagedList(rootNode);
	}

	/**
	 * Albums suggested for the user to follow (the same endpoint as ok.AlbumFollowApi.get); every
	 * album the server returns is kept.
	 */
	public static UserFollowSuggestList list(ApiAccessKey apiAccessKey,
			ApiFieldParameterLimiter fields) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/user/albums/follow-suggest");
		setApiAuthHeader(api, apiAccessKey);
		if (fields != null)
			api.addGetParameter("fields", fields.toString());
		JsonNode rootNode = ApiBase.doRequestJson(api);
		return new UserFollowSuggestList(rootNode, Integer.MAX_VALUE);
	}

	/**
	 * Convenience overload that asks only for the fields AlbumFollowerList itself declares as
	 * required, then delegates to the full overload.
	 */
	public static AlbumFollowerList followersList(ApiAccessKey apiAccessKey,
			int albumId, int page) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter();
		AlbumFollowerList.addRequiredApiFieldParameters(fields);
		return followersList(apiAccessKey, fields, albumId, page);
	}

	/**
	 * The album is identified by "sys_id"; a page of 0 or below or a null fields leaves that
	 * parameter out, so the server's defaults apply.
	 */
	public static AlbumFollowerList followersList(ApiAccessKey apiAccessKey,
			ApiFieldParameterLimiter fields, int albumId, int page)
			throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/album/follower-list");
		setApiAuthHeader(api, apiAccessKey);
		api.addGetParameter("sys_id", albumId);
		if (page > 0)
			api.addGetParameter("page", page);
		if (fields != null)
			api.addGetParameter("fields", fields.toString());
		JsonNode rootNode = ApiBase.doRequestJson(api);
		return new AlbumFollowerList(rootNode);
	}

	/**
	 * Sends "sys_id" as a url-encoded form body; the response body is not read, so failure shows
	 * up only as an exception from ApiBase.doRequest.
	 */
	public static void follow(ApiAccessKeyForAccount apiAccessKey, int albumId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Post.UrlEncodedForm post = new PrcmApiHttp.Post.UrlEncodedForm();
		post.setUrl("/apis-v2/album/follow");
		setApiAuthHeader(post, apiAccessKey);
		post.addPostParameter("sys_id", albumId);
		ApiBase.doRequest(post);
	}

	public static void unfollow(ApiAccessKeyForAccount apiAccessKey,
			int albumId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		// A Delete can be held in a Get variable, so it reuses addGetParameter and "sys_id"
		// travels in the query string, against the same path that follow posts to.
		PrcmApiHttp.Get api = new PrcmApiHttp.Delete();
		api.setUrl("/apis-v2/album/follow");
		setApiAuthHeader(api, apiAccessKey);
		api.addGetParameter("sys_id", albumId);
		ApiBase.doRequest(api);
	}

	/**
	 * Reuses the follow-list endpoint but limits the fields to "total" alone: defaultEmpty drops
	 * the "*" entry and addAll adds one leaf, so the parameter serialises to {"total":"*"} and no
	 * albums come back.
	 */
	public static int count(ApiAccessKey apiAccessKey) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
        PrcmApiHttp.Get api = new PrcmApiHttp.Get();
        api.setUrl("/apis-v2/user/albums/follow-list");
        AlbumFollowApi.setApiAuthHeader(api, apiAccessKey);
        
        final ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter();
        fields.defaultEmpty();
        fields.addAll("total");
        api.addGetParameter("fields", fields.toString());
        
        JsonNode rootNode = ApiBase.doRequestJson(api);
        // When "total" is absent, get returns null and asInt throws; the catch turns that into an
        // ApiAccessException.
        try {
			return rootNode.get("total").asInt();
		} catch (Exception e) {
			throw new ApiAccessException(e);
		}
    }

}
