/*
 * Talks to the user notification endpoint: list and updateScores both GET it, and readAll POSTs to
 * it. list passes the whole JSON tree to NotificationApiResultList, while updateScores hands only
 * the scores subtree to NotificationApiScores. readAll ignores the response body and returns null.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NotificationApiResultList;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NotificationApi {

	/**
	 * Sent as the version parameter, together with fields, by list and updateScores.
	 */
	private static final String NOTIFICATION_API_VERSION = "12";

	public static void list(String auth, ApiFieldParameterLimiter fieldLimiter, @NonNull final ApiWorker.Callback<NotificationApiResultList> callback) {
		HashMap<String, String> params = new HashMap<>();
		if(fieldLimiter != null) {
			// version is sent only together with fields, so a null limiter leaves both out.
			params.put("fields", fieldLimiter.toString());
			params.put("version", NOTIFICATION_API_VERSION);
		}
		
		String url = "apis-v2/user/notification";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<NotificationApiResultList>() {

			@Override
			public NotificationApiResultList parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return new NotificationApiResultList(node);
			}
		}));
	}
	
	public static void readAll(String auth, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		// The POST carries only mode=bulk; no notification ids are sent.
		params.put("mode", "bulk");
		
		String url = "apis-v2/user/notification";
		ApiWorker.instance().post(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {

			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
		}));
	}
	
	/**
	 * JSONの"scores"フィールドを受け取る関数
	 */
	public static void updateScores(String auth, ApiFieldParameterLimiter fieldLimiter, @NonNull final ApiWorker.Callback<NotificationApiScores> callback) {
		HashMap<String, String> params = new HashMap<>();
		// Same request as list when given the same limiter; only the parser differs.
		if(fieldLimiter != null) {
			params.put("fields", fieldLimiter.toString());
			params.put("version", NOTIFICATION_API_VERSION);
		}

		String url = "apis-v2/user/notification";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<NotificationApiScores>() {

			@Override
			public NotificationApiScores parse(JsonNode node) throws ApiIllegalMessageFormatException {
				// A response without a scores key is treated as a format error instead of yielding
				// an empty result.
				if (!node.has("scores")) {
					throw new ApiIllegalMessageFormatException();
				}
				return new NotificationApiScores(node.get("scores"));
			}
		}));
	}

}
