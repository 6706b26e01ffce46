/*
 * Obtains API access keys and signs later requests with them. The three auth methods each build a
 * POST, and authInner sets its path under /apis-v2/, sends it through ApiBase and reads viewUserId
 * and accessKey. Those values are wrapped in the ApiAccessKey subtype that matches the login path.
 * generateAuthHeader derives a per-call digest from a random nonce, the current time and the key,
 * and setApiAuthHeader attaches it as the X-WSSE header that the other API classes here rely on by
 * extending ApiAuth.
 */
package jp.lanmezo.android.prcm.api;

import android.text.format.DateFormat;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForOpenId;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForViewUser;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;

import app.text.RandomStringGenerator;

public abstract class ApiAuth extends ApiBase {
	
	public static final ApiAccessKey authAccount(String id, String password) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		// Only the id/password login uses the multipart Ssl request type; the other two logins
		// send url-encoded forms.
		PrcmApiHttp.Post.Multipart post = new PrcmApiHttp.Post.Multipart.Ssl();
		post.addStringPart("id", id);
		post.addStringPart("password", password);
		AuthResult result = authInner("auth", post);
		return new ApiAccessKeyForAccount(result.viewUserId, result.accessKey);
	}
	
	/**
	 * The id goes out under the name "pid"; t and s are passed through unchanged.
	 */
	public static final ApiAccessKey authOpenId(String id, String t, String s) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Post.UrlEncodedForm post = new PrcmApiHttp.Post.UrlEncodedForm();
		post.addPostParameter("pid", id);
		post.addPostParameter("t", t);
		post.addPostParameter("s", s);
		AuthResult result = authInner("auth/openid", post);
		return new ApiAccessKeyForOpenId(result.viewUserId, result.accessKey);
	}
	
	/**
	 * The guid is stored in the returned key alongside the server's user id and access key.
	 */
	public static final ApiAccessKey authViewUser(String guid) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Post.UrlEncodedForm post = new PrcmApiHttp.Post.UrlEncodedForm();
		post.addPostParameter("guid", guid);
		AuthResult result = authInner("api-access-key", post);
		return new ApiAccessKeyForViewUser(result.viewUserId, result.accessKey, guid);
	}
	
	
	/**
	 * Both "viewUserId" and "accessKey" are required, and a missing one throws
	 * ApiIllegalMessageFormatException before any key is built. For example, "auth/openid" becomes
	 * the path "/apis-v2/auth/openid".
	 */
	private static AuthResult authInner(String apiUrl, PrcmApiHttp.Post post) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		post.setUrl(String.format("/apis-v2/%s", apiUrl));
		JsonNode rootNode = ApiBase.doRequestJson(post);
		if (!rootNode.has("viewUserId"))
			throw new ApiIllegalMessageFormatException();
		int viewUserId = rootNode.get("viewUserId").asInt();
		if (!rootNode.has("accessKey"))
			throw new ApiIllegalMessageFormatException();
		String accessKey = rootNode.get("accessKey").asText();
		return new AuthResult(viewUserId, accessKey);
	}
	
	/**
	 * Probes the account endpoint with an empty fields list in the URL, so only success matters.
	 * Any exception, whether auth, network, maintenance or parse, is logged and reported as false,
	 * so this never throws a checked exception.
	 */
	public static final boolean checkAuth(ApiAccessKey apiAccessKey) {
        PrcmApiHttp.Get api = new PrcmApiHttp.Get();
        api.setUrl("/apis-v2/account" + "?fields=[]");
        ApiAuth.setApiAuthHeader(api, apiAccessKey);
        
        try {
			ApiBase.doRequestJson(api);
		} catch (Exception e) {
			Log.printStackTrace(e);
			return false;
		}
        
        return true;
    }
	
	/**
	 * Carries the two values from authInner to the public auth methods.
	 */
	public static final class AuthResult {
		final int viewUserId;
		final String accessKey;
		public AuthResult(int viewUserId, String accessKey) {
			super();
			this.viewUserId = viewUserId;
			this.accessKey = accessKey;
		}
	}
	
	/**
	 * Builds the header value. The nonce is the trimmed Base64 of a random string, and Created is
	 * the current local time. The digest is SHA-1 over nonce + Created + accessKey, written as 40
	 * lowercase hex characters, and then the hex text (not the raw bytes) is Base64 encoded and
	 * trimmed. Every call draws a new nonce and time, so each header differs.
	 */
	public static final String generateAuthHeader(ApiAccessKey apiAccessKey) {
        // Base64.DEFAULT ends its output with a line break, which the trim removes so the value
        // fits inside a quoted header field.
        final String encodedNonce = Base64.encodeToString((RandomStringGenerator.randomString()).getBytes(), Base64.DEFAULT);
        final String nonce = encodedNonce == null ? null : encodedNonce.trim();
        final CharSequence nowString = DateFormat.format("yyyy-MM-ddTkk:mm:ssz", Calendar.getInstance());
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
        final String seed = nonce + nowString + apiAccessKey.accessKey;
        final byte[] sha1Bin = md.digest(seed.getBytes());
        final StringBuilder sha1Hex = new StringBuilder();
        for (byte it : sha1Bin) {
            // Masking keeps a negative byte such as -1 as 255, so it prints as "ff" rather than a
            // sign-extended value.
            final int b = it & 0xff;
            sha1Hex.append(String.format("%02x", b));
        }
        final String encodedDigest = Base64.encodeToString(sha1Hex.toString().getBytes(), Base64.DEFAULT);
        final String passwordDigest = encodedDigest == null ? null : encodedDigest.trim();
        String type;
        // ACCOUNT and OPEN_ID keys both sign as "Auth" and VIEW_USER as "ViewUser"; any other type
        // throws.
        switch (apiAccessKey.type) {
        case ACCOUNT:
        case OPEN_ID:
            type = "Auth";
            break;
        case VIEW_USER:
            type = "ViewUser";
            break;
        default:
            throw new RuntimeException("Unknown account type");
        }
        final String headerValue = String.format("UsernameToken Username=\"%d\", PasswordDigest=\"%s\", Nonce=\"%s\", Created=\"%s\", Type=\"%s\"", apiAccessKey.viewUserId, passwordDigest, nonce, nowString, type);

        return headerValue;
    }
    
    /**
     * Generates a fresh header value at each call, so it must run on each request before that
     * request is sent.
     */
    public static final void setApiAuthHeader(PrcmApiHttp api, ApiAccessKey apiAccessKey) {
        final String headerValue = generateAuthHeader(apiAccessKey);
        api.httpHeadersBuilder.add("X-WSSE", headerValue);
    }
}
