/*
 * Registers a recent-query search suggestions provider under a fixed authority, and offers static
 * helpers that open SearchRecentSuggestions on the same authority and mode to save a query or wipe
 * the history.
 */
package jp.lanmezo.android.prcm.provider;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public final class SuggestionProvider extends SearchRecentSuggestionsProvider {
	private final static String AUTHORITY = "jp.lanmezo.android.prcm";
	private final static int MODE = DATABASE_MODE_QUERIES;

	public SuggestionProvider() {
		// The authority and mode must match the values the helpers use, or the queries they save
		// would not show up through this provider.
		setupSuggestions(AUTHORITY, MODE);
	}
	
	public static void clearHistory(Context context) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				context, AUTHORITY, MODE);
		suggestions.clearHistory();
	}
	
	public static void saveKeyword(Context context, String query) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				context, AUTHORITY, MODE);
		suggestions.saveRecentQuery(query, null);
	}
}
