/*
 * Parses a notification response into a list of NotificationApiResult and keeps its scores object
 * alongside. The constructor builds scores first, then uses its count to check and walk the
 * notifications array, handing each element to NotificationApiResult.parse.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NotificationApiResultList extends ArrayList<NotificationApiResult> {
	private static final long serialVersionUID = -8279598056111453418L;

	private NotificationApiScores scores;


	/**
	 * Throws when the array length differs from scores.count; a single unrecognised type also
	 * aborts the whole list.
	 */
	public NotificationApiResultList( final JsonNode jobj ) throws ApiIllegalMessageFormatException {
		scores = new NotificationApiScores(jobj.get("scores"));
		if(jobj.get("notifications").size() != scores.count) {
			throw new ApiIllegalMessageFormatException();
		}
		for (int i = 0; i < scores.count; ++i) {
			add(NotificationApiResult.parse(jobj.get("notifications").get(i)));
		}
	}


	public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter fields) {
		
		fields.addAll("view_user_id");
		fields.addAll("scores");

		final ApiFieldParameterLimiter notifications = fields.get("notifications");
		final ApiFieldParameterLimiter asterisk = notifications.get("*");
		NotificationApiResult.addRequiredApiFieldParameters(asterisk);

	}


	/**
	 * @return the scores
	 */
	public NotificationApiScores getScores() {
		return scores;
	}

	/**
	 * Leaves the list empty and scores null.
	 */
	public NotificationApiResultList() {}
}
