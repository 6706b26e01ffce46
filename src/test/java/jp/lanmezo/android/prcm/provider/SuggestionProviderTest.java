/*
 * Registers the suggestion provider, saves keywords through it and counts the suggestions for a
 * prefix, both before and after clearing the history.
 */
package jp.lanmezo.android.prcm.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: search words the user sent are kept as suggestions, and "clear history" empties them. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

    /**
     * Passes the prefix as the first selection argument of a query on the suggestion URI and
     * returns the number of rows; try-with-resources closes the cursor.
     */
    private int count(Application app, String prefix) {
        Uri uri = Uri.parse("content://jp.lanmezo.android.prcm/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        try (Cursor c = app.getContentResolver().query(uri, null, null, new String[]{prefix}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void savedKeywordsAreSuggestedUntilHistoryIsCleared() {
        Robolectric.setupContentProvider(SuggestionProvider.class, "jp.lanmezo.android.prcm");
        Application app = RuntimeEnvironment.getApplication();
        SuggestionProvider.saveKeyword(app, "ねこ");
        // The duplicate save is deliberate: with "いぬ" the empty-prefix count is 2 rather than 3,
        // so a repeated keyword is kept only once.
        SuggestionProvider.saveKeyword(app, "ねこ");
        SuggestionProvider.saveKeyword(app, "いぬ");
        // "ね" matches "ねこ" but not "いぬ", so the count is 1.
        assertEquals(1, count(app, "ね"));
        assertEquals(2, count(app, ""));
        SuggestionProvider.clearHistory(app);
        assertEquals(0, count(app, ""));
    }
}
