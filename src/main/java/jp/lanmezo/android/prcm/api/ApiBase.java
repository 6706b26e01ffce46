/*
 * Central send path for every API class here. doRequest runs a request and maps non-200 HTTP
 * statuses to the app's exceptions, and doRequestJson and doRequestJsonString read the body of a
 * result that passed. An IOException from the transport becomes an ApiAccessException, and a
 * failure to parse an error body falls back to a plain exception of the matching kind.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiAccessMessagedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.LineV2Exception;
import jp.lanmezo.android.prcm.exception.MaintenanceException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;

abstract class ApiBase {

	public static final PrcmApiResult doRequest(PrcmApiHttpInterface api)
			throws ApiAccessException, AuthorizationRequiredException, PrcmException {
		// The check goes by thread name: development mode throws IllegalStateException, while
		// other builds only log and still send the request.
		if ("main".equals(Thread.currentThread().getName())) {
			final String message = "api request on main thread!!";
			if (PrcmApplication.isDevelopmentMode()) {
				throw new IllegalStateException(message);
			} else {
				Log.d(message);
			}
		}
		PrcmApiResult result;
		try {
			result = api.doRequest();
		} catch (IOException e) {
			Log.printStackTrace(e);
			throw new ApiAccessException(e);
		}
		// Mapping: 401 gives AuthorizationRequiredException, with the server's message when it is
		// non-empty. 503 gives MaintenanceException when a finish time is present, else
		// ApiAccessException. 412 gives LineV2Exception. Any other status gives
		// ApiAccessMessagedException when a message is present, else ApiAccessException.
		if (result.getStatusCode() != HttpURLConnection.HTTP_OK) {
			if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				String message;
				try {
					message = result.getMessage();
					if (StringUtils.isNotEmpty(message))
						throw new AuthorizationRequiredException(message, new ApiAccessException(result));
					throw new AuthorizationRequiredException();
				} catch (JsonProcessingException e) {
					Log.printStackTrace(e);
					throw new AuthorizationRequiredException();
				} catch (IOException e) {
					Log.printStackTrace(e);
					throw new AuthorizationRequiredException();
				}
			} else if (result.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
				String maintenanceFinishTime = null;
				try {
					maintenanceFinishTime = result.getMaintenanceFinishTime();
					if (StringUtils.isNotEmpty(maintenanceFinishTime))
						throw new MaintenanceException(maintenanceFinishTime);
					throw new ApiAccessException(result);
				} catch (JsonProcessingException e) {
					Log.printStackTrace(e);
					if (PrcmApplication.isDebuggable())
						Log.df("JsonProcessingException: %s", result.getHttpBody());
					throw new ApiAccessException(e);
				} catch (IOException e) {
					Log.printStackTrace(e);
					throw new ApiAccessException(e);
				}
			} else if (result.getStatusCode() == 412) {
				if (api instanceof PrcmApiHttp &&
						((PrcmApiHttp) api).apiHostName.equals(
								PrcmApplication.getApiHost())) {
					throw new LineV2Exception();
				}
			} else {
				String errorMessage = null;
				try {
					errorMessage = result.getMessage();
					if (StringUtils.isNotEmpty(errorMessage))
						throw new ApiAccessMessagedException(errorMessage,
								new ApiAccessException(result));
					throw new ApiAccessException(result);
				} catch (JsonProcessingException e) {
					Log.printStackTrace(e);
					if (PrcmApplication.isDebuggable())
						Log.df("JsonProcessingException: %s",
								result.getHttpBody());
					throw new ApiAccessException(e);
				} catch (IOException e) {
					Log.printStackTrace(e);
					throw new ApiAccessException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * A success body that fails to parse becomes an ApiAccessException; the raw body is logged
	 * only in debuggable builds.
	 */
	public static final JsonNode doRequestJson(
			PrcmApiHttpInterface api) throws ApiAccessException,
			AuthorizationRequiredException, PrcmException {
		PrcmApiResult result = doRequest(api);
		try {
			return result.getJsonNode();
		} catch (JsonProcessingException e) {
			Log.printStackTrace(e);
			if (PrcmApplication.isDebuggable())
				Log.df("JsonProcessingException: %s",
						result.getHttpBody());
			throw new ApiAccessException(e);
		} catch (IOException e) {
			Log.printStackTrace(e);
			throw new ApiAccessException(e);
		}
	}
	
	/**
	 * Returns the body text unparsed, so malformed JSON is not detected here.
	 */
	public static final String doRequestJsonString(
			PrcmApiHttpInterface api) throws ApiAccessException,
			AuthorizationRequiredException, PrcmException {
		PrcmApiResult result = doRequest(api);
		return result.getHttpBody();
	}
	
}
