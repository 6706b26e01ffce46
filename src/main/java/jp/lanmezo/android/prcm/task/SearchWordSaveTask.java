/*
 * Saves a trimmed search word to history unless it equals the newest stored entry. It then fetches
 * recommended words for it and stores each one as a suggestion keyword. Until a preference flag
 * records a first save, existing history is wiped before saving, and the flag is set at the end.
 * The task runs as a channel task under a fixed key, and its failure hooks are empty.
 */
package jp.lanmezo.android.prcm.task;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.WordApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.provider.SuggestionProvider;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public final class SearchWordSaveTask extends ApiChannelTask<Void> {

    private final Context context;

    private String word;

    /**
     * This hook and onAuthorizationRequired are both empty, so any exception escaping doTask
     * produces no visible effect.
     */
    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onAuthorizationRequired(AuthorizationRequiredException e) {
    }

    public SearchWordSaveTask(Handler handler, Context context, String word) {
        super(handler);
        this.context = context;
        this.word = word;
    }

    public SearchWordSaveTask(Context context, String word) {
        this.context = context;
        this.word = word;
    }

    @Override
    public String getKey() {
        // Every instance returns the same key string, whatever word it carries.
        return "SearchWordSaveTask";
    }

    @Override
    public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
        // Trimming makes " cat " and "cat" the same word for the duplicate check and for saving. A
        // null word throws NullPointerException here.
        String newSearchHistory = word.trim();

        // 新しい履歴が以前保存された最も新しい履歴と違う場合にのみ保存する
        if (SearchHistoryUtil.getHistoryWords(context, 1).size() > 0) {
            String recentSearchHistory = SearchHistoryUtil.getHistoryWords(context, 1).get(0);
            // Example: if the newest history entry is "cat", searching "cat " saves nothing, while
            // searching "dog" saves it.
            if (!newSearchHistory.equals(recentSearchHistory)) {
                saveSearchWord(newSearchHistory);
            }
        } else {
            // With empty history there is nothing to compare, so the word is always saved.
            saveSearchWord(newSearchHistory);
        }
        return null;
    }

    public void saveSearchWord(String searchWord) {

        // すでにsaveSearchWordを実行済みかチェック
        if (!Preferences.getAlreadySaveSearchWord(context)) {
            //  サジェスト候補ワードを刷新する場合は、先に入っていたキーワードを削除する
            SearchHistoryUtil.deleteHistoryAll(context);
        }
        // 検索履歴の保存
        SearchHistoryUtil.saveSearchWord(context, searchWord);

        // ワードレコメンドを取得する
        ApiAccessKey key = PrcmContextWrapper.getApiAccessKey(context);
        try {
            // A failing recommendation call is only logged. The history save above stays in place,
            // and the flag below is still set.
            List<String> reccomendWordList = WordApi.wordRecommend(key, searchWord);
            int count = reccomendWordList.size();
            // Walks the list backwards, so the first recommendation is saved last. For
            // ["a","b","c"] the saves run c, b, a.
            for (int i = count - 1; i >= 0; i--) {
                String word = reccomendWordList.get(i);
                SuggestionProvider.saveKeyword(context, word);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // すでにsaveSearchWordを実行済みかチェック
        if (!Preferences.getAlreadySaveSearchWord(context)) {
            // 未だならPreferenceに書き込む
            Preferences.setAlreadySaveSearchWord(context, true);
        }
    }

}
