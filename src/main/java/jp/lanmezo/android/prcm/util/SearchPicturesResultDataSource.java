/*
 * Answers picture searches for words, keeping up to 80 results in memory so that repeated words
 * skip the network. A call to fetch stores the caller's callback under the word and then picks one
 * of two paths. A cached word is read on a short-lived background thread and delivered through a
 * Handler. Other words are queued as a SearchTask on the shared Channel at high priority. Each
 * path takes the callback out of the map before calling it, and the task path also writes its
 * result into the cache. The callback map and the cache are shared by both paths.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public class SearchPicturesResultDataSource {

    /**
     * Receives the outcome of a fetch, keyed by the word that was passed to fetch; a delivery
     * calls only one of the two methods.
     */
    public interface Callback {
        public void onFinish(String key, SearchPicturesResult result);
        public void onError(String key, Exception error);
    }

    /**
     * Eviction threshold: when an 81st distinct word is inserted, the earliest inserted word is
     * dropped.
     */
    private static final int CACHE_LIMIT = 80;
    private Context context;
    /**
     * Holds one pending callback per word, so a second fetch for the same word before delivery
     * replaces the first callback, and the first is then never called.
     */
    private Map<String, Callback> callbacks;
    private LinkedHashMapLimit cache;

    public SearchPicturesResultDataSource(Context context) {
        super();
        this.context = context;
        this.callbacks = new HashMap<String, Callback>();
        this.cache = new LinkedHashMapLimit();
    }

    private Callback callback(String word) {
        return callbacks.get(word);
    }

    private synchronized SearchPicturesResult getResult(String word) {
        return this.cache.get(word);
    }

    private synchronized boolean hasResult(String word) {
        return this.cache.containsKey(word);
    }

    private void notifyCachedResult(String word, SearchPicturesResult result) {

        Callback callback = callback(word);
        if (callback != null) {
            // Removed before delivery, so each fetch is answered at most once.
            callbacks.remove(word);
            callback.onFinish(word, result);
        }
    }

    private void postCachedResult(String word, Handler handler) {

        final String _word = word;
        // The cache is read on the executor thread, so the value delivered is whatever the map
        // held at that moment; if the word was evicted in between, getResult returns null and
        // onFinish receives null.
        final SearchPicturesResult result = getResult(_word);

        handler.post(() -> notifyCachedResult(_word, result));
    }

    private void loadCachedResult(String word) {

        final String _word = word;
        // The no-argument Handler binds to the calling thread's Looper, so fetch must run on a
        // thread that has one, such as the main thread, and the callback later runs on that
        // thread.
        final Handler handler = new Handler();

        // Reads the cache off the calling thread, then delivers on the handler's thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> postCachedResult(_word, handler));
        // shutdown lets the one queued job finish and then ends the thread, so each cached lookup
        // uses its own short-lived thread.
        executor.shutdown();
    }

    private synchronized void putResult(String word, SearchPicturesResult result) {
        this.cache.put(word, result);
    }

    private void runSearchTask(String word) {

        final String _word = word;

        // The Handler is created on the fetching thread and handed to the task, which ties
        // delivery of the result to that thread's Looper.
        SearchTask task = new SearchTask(context, _word, new Handler());
        Channel.getInstance().putRequest(task, Channel.Priority.HIGH);
    }

    public synchronized void clearCache() {
        this.cache.clear();
    }

    /**
     * A null callback is stored like any other, and the fetch still runs, but nothing is delivered
     * for it.
     */
    public void fetch(@NonNull String word, Callback callback) {

        final String _word = word;

        callbacks.put(_word, callback);

        if (hasResult(_word)) {
            loadCachedResult(_word);
        } else {
            runSearchTask(_word);
        }
    }

    /**
     * The default LinkedHashMap constructor keeps insertion order, so reading an entry does not
     * renew it, and re-putting an existing word keeps its original place; removeEldestEntry is
     * consulted after each put.
     */
    public class LinkedHashMapLimit extends LinkedHashMap<String, SearchPicturesResult> {

        private LinkedHashMapLimit() {
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<String, SearchPicturesResult> eldest) {
            return size() > CACHE_LIMIT;
        }
    }

    public class SearchTask extends ChannelTask<SearchPicturesResult> {

        private String word;
        private final PrcmContextWrapper contextWrapper;

        private SearchTask(Context context, String word, Handler handler) {
            super(handler);
            this.word = word;
            this.contextWrapper = new PrcmContextWrapper(context);
        }

        @Override
        public SearchPicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiFieldParameterLimiter fieldParams = new ApiFieldParameterLimiter();
            fieldParams.defaultEmpty();
            SearchPicturesResult.addRequiredApiFieldParameters(fieldParams);

            // Adds the "m" thumbnail field under pictures.thumbnails on top of the fields
            // SearchPicturesResult requires, starting from an empty field set.
            ApiFieldParameterLimiter fp_thumbnails = fieldParams.
                    get("pictures").
                    get("thumbnails");
            fp_thumbnails.addAll("m");

            return ListPicturesApi.searchPics(contextWrapper.getApiAccessKey(),
                    this.word,
                    1,
                    4,
                    fieldParams,
                    false);
        }

        @Override
        public void onFinish(SearchPicturesResult result) throws Channel.RetryTaskDelayedSignal {

            // The result is cached before the callback runs, so a fetch for the same word issued
            // from inside the callback is served from the cache. onError caches nothing, so the
            // next fetch for a failed word goes back to the network.
            putResult(this.word, result);

            Callback callback = callback(word);
            if (callback != null) {
                callbacks.remove(word);
                callback.onFinish(word, result);
            }
        }

        @Override
        public void onError(Exception e) {

            Callback callback = callback(word);
            if (callback != null) {
                callbacks.remove(word);
                callback.onError(word, e);
            }
        }

        @Override
        public String getKey() {
            return this.word;
        }
    }
}
