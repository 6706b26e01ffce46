package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

/**
 * Talk details found for one keyword; the keyword is fixed at construction.
 */
public class TalkRecommendDetailList extends ArrayList<TalkDetailResult> {

	private final String keyword;

	public TalkRecommendDetailList(final String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * JSON node → TalkDetailResult entries of this list.
	 * @param jNode JSON node Object.
	 * @throws ApiIllegalMessageFormatException
	 */
	public void parse(final JsonNode jNode) throws ApiIllegalMessageFormatException {

		// Expects a JSON array. Entries are appended, so calling parse twice keeps the earlier
		// items.
		final int size = jNode.size();
		for(int i = 0; i < size; ++i) {
			add(new TalkDetailResult(jNode.get(i)));
		}
	}
}
