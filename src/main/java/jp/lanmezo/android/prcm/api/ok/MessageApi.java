/*
 * Marks one message as read by posting its message_id to the message endpoint; the parser ignores
 * the body and returns null, so onFinish receives null.
 */
package jp.lanmezo.android.prcm.api.ok;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class MessageApi {
	
	private static final String URL = "apis-v2/message/";
	
	public static void markRead(String auth, String messageId, @NonNull final ApiWorker.Callback<Void> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("message_id", messageId);
		ApiWorker.instance().post(auth, URL, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<Void>() {
			@Override
			public Void parse(JsonNode node) throws ApiIllegalMessageFormatException {
				return null;
			}
		}));
	}

}
