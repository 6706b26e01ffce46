/*
 * Sort orders for user search results, looked up by position.
 */
package jp.lanmezo.android.prcm.util;

public enum UserSearchResultSortType {

	/** 新着順 */
	LATEST,
	/** 初めての投稿順 */
	FIRST_POST,
	/** おすすめ */
	PROFILE_RECOMMEND_USER,
	UNKNOWN,
	/** 検索のおすすめ Grid */
	SEARCH_GRID_RECOMMEND,
	/** タイムラインのおすすめ Grid */
	TIMELINE_GRID_RECOMMEND,;


	/**
	 * Indexes values() in declaration order, so 3 gives UNKNOWN; any value outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static UserSearchResultSortType getTypeFromValue(int value) {
		final UserSearchResultSortType[] types = values();
		return types[value];
	}
}
