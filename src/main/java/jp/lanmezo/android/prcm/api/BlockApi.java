/*
 * Wraps the user-blocking endpoints: checking whether a user is blocked, listing blocked users,
 * blocking and unblocking. Each call is signed with setApiAuthHeader and sent through ApiBase,
 * which raises exceptions for non-200 responses.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public abstract class BlockApi extends ApiAuth {

	/**
	 * Returns true only when "status" is 1; a missing "status" becomes
	 * ApiIllegalMessageFormatException.
	 */
	public static boolean confirm(ApiAccessKey apiAccessKey, int targetViewUserId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/user/block/confirm");
		api.addGetParameter("view_user_id", targetViewUserId);
		setApiAuthHeader(api,apiAccessKey);
		JsonNode rootNode = ApiBase.doRequestJson(api);
		try {
			return rootNode.get("status").asInt() == 1;
		} catch (Exception e) {
			throw new ApiIllegalMessageFormatException(e);
		}
	}
	
	/**
	 * Sends the caller's own view user id. The array length comes from "count", not from the size
	 * of "blocks"; a count of 0 gives an empty array without reading "blocks".
	 */
	public static int[] list(ApiAccessKey apiAccessKey) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Get();
		api.setUrl("/apis-v2/user/block/list");
		api.addGetParameter("view_user_id", apiAccessKey.viewUserId);
		setApiAuthHeader(api,apiAccessKey);
		JsonNode rootNode = ApiBase.doRequestJson(api);
		final int count = rootNode.get("count").asInt(); 
		final int[] blockIds = new int[count];
		for (int i = 0; i < count; i++)
			blockIds[i] = rootNode.get("blocks").get(i).asInt();
		return blockIds;
	}
	
	/**
	 * Block posts a url-encoded form, while unblock sends a Delete to the same path with the id in
	 * the query string.
	 */
	public static void block(ApiAccessKey apiAccessKey, int targetViewUserId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Post.UrlEncodedForm post = new PrcmApiHttp.Post.UrlEncodedForm();
		post.setUrl("/apis-v2/user/block");
		post.addPostParameter("view_user_id", targetViewUserId);
		setApiAuthHeader(post,apiAccessKey);
		ApiBase.doRequest(post);
	}
	
	public static void unblock(ApiAccessKey apiAccessKey, int viewUserId) throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		PrcmApiHttp.Get api = new PrcmApiHttp.Delete();
		api.setUrl("/apis-v2/user/block");
		api.addGetParameter("view_user_id", viewUserId);
		setApiAuthHeader(api,apiAccessKey);
		ApiBase.doRequest(api);
	}

}
