/*
 * Keeps the search-word history in Preferences as newline-separated entries, each a JSON object or
 * a bare word, and mirrors it in a static HistoryList cache. Reads use the cache when present and
 * otherwise parse the stored string. Writes replace both the cache and the stored string through
 * replaceHistories. The newest entry sits at index 0: saving removes any entry with the same word
 * and puts it at the front. Readers get lists truncated to HISTORY_COUNT or SAVE_COUNT.
 */
package jp.lanmezo.android.prcm.util;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.lanmezo.android.prcm.model.eventbus.NeedReloadHomePicTab;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.provider.SuggestionProvider;

public abstract class SearchHistoryUtil {
    /**
     * Jackson escapes newlines inside JSON strings, so each serialized entry stays on one line.
     */
    private static final String DELIMITER = "\n";
    /**
     * HISTORY_COUNT is the default read limit. SAVE_COUNT limits full reads and the older entries
     * kept on each save, before the saved entry is added at the front.
     */
    public static final int HISTORY_COUNT = 1000;
    public static final int SAVE_COUNT = 2000;
    /**
     * Null until the first load and again after deleteHistoryAll. findHistory returns objects from
     * this list directly, so changing them changes the cached entries.
     */
    private static HistoryList historiesCache = null;

    public static class History {
        /**
         * -1 means no id has been recorded.
         */
        private long maxShownGazoId = -1;
        private long lastSearchedGazoId = -1;
        private final String word;

        public String getWord() {
            return word;
        }

        public long getMaxShownGazoId() {
            return maxShownGazoId;
        }

        /**
         * Keeps lastSearchedGazoId at least as large as maxShownGazoId. For example, last 50 and a
         * new max of 80 makes last 80, while a new max of 30 leaves last at 50.
         */
        public void setMaxShownGazoId(long maxShownGazoId) {
            this.maxShownGazoId = maxShownGazoId;

            if (lastSearchedGazoId < maxShownGazoId) {
                lastSearchedGazoId = maxShownGazoId;
            }
        }

        public long getLastSearchedGazoId() {
            return lastSearchedGazoId;
        }

        public void setLastSearchedGazoId(long lastSearchedGazoId) {
            this.lastSearchedGazoId = lastSearchedGazoId;
        }

        public String toString() {
            return word;
        }

        public History(String word) {
            this.word = word;
        }

        private History(String word, long maxShownGazoId, long lastSearchedGazoId) {
            this.word = word;
            this.maxShownGazoId = maxShownGazoId;
            this.lastSearchedGazoId = lastSearchedGazoId;
        }

        /**
         * Missing id fields keep -1. A node without "word" makes get return null and throws
         * NullPointerException, which _loadHistories catches before skipping that entry.
         */
        public History(JsonNode node) {
            this.word = node.get("word").asText();

            if (node.has("max_shown_gazo_id")) {
                this.maxShownGazoId = node.get("max_shown_gazo_id").asLong();
            }

            if (node.has("last_searched_gazo_id")) {
                this.lastSearchedGazoId = node.get("last_searched_gazo_id").asLong();
            }
        }

        public String toJson() throws IOException {
            StringWriter writer = new StringWriter();
            JsonFactory jsonFactory = new JsonFactory();
            JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(writer);

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("word", word);
            jsonGenerator.writeNumberField("max_shown_gazo_id", maxShownGazoId);
            jsonGenerator.writeNumberField("last_searched_gazo_id", lastSearchedGazoId);
            jsonGenerator.writeEndObject();
            jsonGenerator.flush();

            return writer.toString();
        }

        /**
         * Equality compares only the word, so new History("cat") matches a stored "cat" entry
         * whatever its ids. contains, indexOf and remove all rely on this.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof History)) {
                return false;
            } else if (!((History) obj).getWord().equals(getWord())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Backed by CopyOnWriteArrayList: iteration works on a snapshot, and every mutation copies the
     * array.
     */
    public static class HistoryList extends CopyOnWriteArrayList<History> {

        /**
         * Lookup by word builds a probe History and matches it through History.equals.
         */
        public int indexOf(String word) {
            return super.indexOf(new History(word));
        }

        public int lastIndexOf(String word) {
            return super.lastIndexOf(new History(word));
        }

        public History find(String word) {
            int index = indexOf(word);

            if (index >= 0) {
                return get(index);
            } else {
                return null;
            }
        }

        public History find(History history) {
            int index = indexOf(history);

            if (index >= 0) {
                return get(index);
            } else {
                return null;
            }
        }

        /**
         * Each entry is followed by the delimiter, so two entries give "{…}\n{…}\n". String.split
         * drops the trailing empty piece when the string is loaded.
         */
        public String toJson() throws IOException {
            StringBuffer sb = new StringBuffer();

            for (History history : this) {
                sb.append(history.toJson());
                sb.append(DELIMITER);
            }

            return sb.toString();
        }

        /**
         * Returns a new list rather than a view of this one. It holds the same History objects,
         * but adding or removing entries in it does not touch this list.
         */
        @Override
        public HistoryList subList(int start, int end) {
            HistoryList list = new HistoryList();
            list.addAll(super.subList(start, end));
            return list;
        }
    }

    /**
     * Skips words that are blank after trimming but returns the word untrimmed: " " is dropped and
     * " cat " is kept as " cat ".
     */
    private static ArrayList<String> _historiesToWords(Collection<History> histories) {
        ArrayList<String> arrayList = new ArrayList<>(histories.size());

        for (History history : histories) {
            String word = history.getWord().trim();
            if (StringUtils.isNotEmpty(word)) {
                arrayList.add(history.getWord());
            }
        }

        return arrayList;
    }

    /**
     * Returns the cache unless force is set or no cache exists. Otherwise it reparses the stored
     * string and replaces the cache.
     */
    private static HistoryList _loadHistories(Context context, boolean force) {
        if (historiesCache != null && !force) {
            return historiesCache;
        }

        String words = Preferences.getSearchWords(context);
        String[] wordList = words.split(DELIMITER);

        HistoryList list = new HistoryList();

        for (String word : wordList) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }

            // A line starting with '{' is parsed as JSON, and a line that fails to parse is logged
            // and dropped. Any other line becomes a History with both ids at -1.
            if (word.charAt(0) == '{') {
                JsonNode jsonNode;

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    jsonNode = mapper.readTree(word);

                    list.add(new History(jsonNode));
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else {
                list.add(new History(word));
            }
        }

        historiesCache = list;

        return list;
    }

    public static HistoryList getAllHistories(Context context) {
        return getHistories(context, SAVE_COUNT);
    }

    public static HistoryList getHistories(Context context) {
        return getHistories(context, HISTORY_COUNT);
    }

    public static ArrayList<String> getHistoryWords(Context context) {
        HistoryList histories = getHistories(context);

        return _historiesToWords(histories);
    }

    public static History findHistory(Context context, String word) {
        HistoryList historyList = _loadHistories(context, false);
        return historyList.find(word);
    }

    /**
     * The cache is replaced before writing. If toJson throws, the cache holds the new list while
     * Preferences keeps the old string.
     */
    public static void replaceHistories(Context context, List<History> histories) throws IOException {
        HistoryList list = new HistoryList();
        list.addAll(histories);

        historiesCache = list;

        Preferences.saveSearchWords(context, list.toJson());
    }

    /**
     * Reverses the caller's list in place and saves from its end, so the first word ends up at the
     * front. For example, [a, b, c] saves c, then b, then a, leaving the history as a, b, c.
     */
    public static void saveWordList(Context context, ArrayList<String> words) {
        Collections.reverse(words);

        for (String word : words) {
            word = word.trim();
            SuggestionProvider.saveKeyword(context, word);
            saveSearchWord(context, word);
        }
    }

    /**
     * Clearing the cache makes the next load reparse the stored value.
     */
    public static void deleteHistoryAll(Context context) {
        historiesCache = null;

        Preferences.saveSearchWords(context, null);
    }

    public static void deleteHistory(Context context, String word) {
        deleteHistory(context, new History(word));
    }

    /**
     * Works on a copy truncated to SAVE_COUNT and removes the first entry with a matching word.
     * Entries beyond SAVE_COUNT are not written back.
     */
    public static void deleteHistory(Context context, History history) {
        HistoryList allHistories = SearchHistoryUtil.getAllHistories(context);

        allHistories.remove(history);

        try {
            replaceHistories(context, allHistories);
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The passed object, with its ids, replaces any entry with the same word and moves to the
     * front.
     */
    public static void saveHistory(Context context, History history) {
        HistoryList list = getAllHistories(context);

        if (list.contains(history)) {
            list.remove(history);
        }

        LinkedList<History> newList = new LinkedList<>(list.subList(0, Math.min(SAVE_COUNT, list.size())));

        newList.addFirst(history);

        try {
            replaceHistories(context, newList);
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Unlike saveHistory, this keeps an existing entry's object and ids and only moves it to the
     * front. It then posts NeedReloadHomePicTab even if the write failed.
     */
    public static void saveSearchWord(Context context, String word) {
        History history = new History(word);

        HistoryList list = _loadHistories(context, false);

        if (list.contains(history)) {
            // Uses the stored object so its gazo ids survive the move.
            history = list.get(list.indexOf(history));
            list.remove(history);
        }

        LinkedList<History> newList;

        if (list.size() > 0) {
            newList = new LinkedList<>(list.subList(0, Math.min(SAVE_COUNT, list.size())));
        } else {
            newList = new LinkedList<>();
        }

        newList.addFirst(history);

        try {
            replaceHistories(context, newList);
        } catch (IOException e) {
            Log.printStackTrace(e);
        }

        EventBus.getDefault().post(new NeedReloadHomePicTab());
    }

    /**
     * Synchronized on the class, which serializes calls to this method only. An unknown word gets
     * both ids set to the given value. For a stored max of 100, a given 90 changes nothing, while
     * 120 raises max and last to at least 120 and moves the entry to the front.
     */
    public static synchronized void saveMaxShownGazoId(Context context, String word, long maxShownGazoId) {
        History history = SearchHistoryUtil.findHistory(context, word);

        if (history == null) {
            history = new History(word, maxShownGazoId, maxShownGazoId);

            SearchHistoryUtil.saveHistory(context, history);
        } else {
            if (history.getMaxShownGazoId() > maxShownGazoId) {
                return;
            }

            history.setMaxShownGazoId(maxShownGazoId);

            SearchHistoryUtil.saveHistory(context, history);
        }
    }

    /**
     * An empty history returns the cached list itself. Otherwise it returns a copy of the first
     * min(count, size) entries, for example 1000 of 1500.
     */
    public static HistoryList getHistories(Context context, int count) {
        HistoryList historyList = _loadHistories(context, false);

        if (historyList.size() == 0) {
            return historyList;
        } else {
            return historyList.subList(0, Math.min(count, historyList.size()));
        }
    }

    public static ArrayList<String> getHistoryWords(Context context, int count) {
        HistoryList histories = getHistories(context, count);

        return _historiesToWords(histories);
    }
}
