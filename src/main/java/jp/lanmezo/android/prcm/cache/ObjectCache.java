/*
 * Keeps values by string key as soft references, alongside the time each was set, and get drops
 * entries older than the timeout, which is ten minutes for every instance built here. Both maps
 * are bounded LinkedHashMaps that discard their earliest inserted entry once over size. Instances
 * are created only through getInstance for the static fields below, and each registers itself so
 * clearAll empties them all.
 */
package jp.lanmezo.android.prcm.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.lanmezo.android.prcm.json.PrcmKeyword;

public final class ObjectCache<T> {

	/**
	 * Declared above the instance fields so it exists when their initializers call the
	 * constructor; placed below them, all.add would hit null.
	 */
	private static final List<ObjectCache<?>> all = new ArrayList<ObjectCache<?>>(5 + 2);
	

	public static void clearAll() {
		for (ObjectCache<?> cache : all) {
			cache.clear();
		}
	}

	private final long TIMEOUT;

	private final Map<String, SoftReference<T>> cache;
	private final Map<String, Long> timeoutManager;

	private ObjectCache(long timeout, int cacheSize) {
		this.TIMEOUT = timeout;
		this.cache = Collections.synchronizedMap(new LRU<String, SoftReference<T>>(cacheSize));
		this.timeoutManager = Collections.synchronizedMap(new LRU<String, Long>(cacheSize));
		all.add(this);
	}

	public synchronized void clear() {
		timeoutManager.clear();
		cache.clear();
	}
	
	public synchronized void deleteKey(String key) {
		timeoutManager.remove(key);
		cache.remove(key);
	}
	
	public synchronized T get(String key) {
		//キャッシュが存在しない場合はnull
		if (!cache.containsKey(key)) {
			return null;
		}
		
		//タイムアウトしていれば削除する
		if (timeoutManager.containsKey(key)) {
			long time = timeoutManager.get(key);
			// Example: a value set at 0 ms and read at 600,001 ms is past the 600,000 ms timeout,
			// so the entry is removed and null returned.
			if (System.currentTimeMillis() - time > TIMEOUT) {
				deleteKey(key);
				return null;
			}
		} 
		 
		// A cleared soft reference yields null but leaves the key and timestamp in place until
		// timeout or eviction.
		if ( cache.get(key).get() == null) {
			return null;
		}
		return (T) cache.get(key).get();
	}

	public synchronized void set(String key, T value) {
		//キャッシュを保存する
		long now = System.currentTimeMillis();
		// Setting an existing key again refreshes its time but not its place in eviction order,
		// since LinkedHashMap keeps first insertion order.
		timeoutManager.put(key, now);
		cache.put(key, new SoftReference<T>(value));
	}

	public static final class LRU<K, V> extends LinkedHashMap<K, V> {
		//キャッシュ最大数
		private final int MAX_SIZE;

		private LRU(int maxSize) {
			MAX_SIZE = maxSize;
		}

		@Override
		public boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
			// Insertion-ordered, so reads do not protect an entry; the entry put first goes once
			// size passes MAX_SIZE.
			return (size() > MAX_SIZE);
		}
	}

	public static final ObjectCache<Drawable> emoji = getInstance(300);

	public static final ObjectCache<List<PrcmKeyword>> popularWords = getInstance();

	public static final ObjectCache<List<String>> recommendWords = getInstance();

	public static final ObjectCache<List<String>> trendWords = getInstance();

	private static <A> ObjectCache<A> getInstance(int cacheSize) {
		return new ObjectCache<A>(600000L, cacheSize);
	}

	private static <A> ObjectCache<A> getInstance() {
		return getInstance(50);
	}

}
