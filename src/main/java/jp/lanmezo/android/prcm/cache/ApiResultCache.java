/*
 * Keeps one object per integer key in a pluggable CacheMap and uses each object's timestamp and
 * state hash to decide whether incoming data replaces what is stored. getNewer is the central
 * path. It compares the incoming data with the stored object, or, when nothing is stored, with the
 * last CacheFleshInfo recorded for that key. It then records a new CacheFleshInfo, stores
 * cacheable data, and notifies per-key listeners followed by global listeners. Listeners are held
 * weakly in priority-sorted ListenerLists, and remove leaves a timestamp that blocks older data
 * from returning. Every instance joins a static list so clearAll can reset them together, and each
 * starts its own scheduled cleaner thread.
 */
package jp.lanmezo.android.prcm.cache;

import android.util.SparseArray;

import androidx.collection.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import jp.lanmezo.android.prcm.util.Log;

import lombok.NonNull;

/**
 * API実行結果のキャッシュ。
 * キーとオブジェクトインスタンスの組で保持し、API実行結果を反映させる
 */
public class ApiResultCache<T extends ApiResultCache.ApiResultCacheable> {

	/**
	 * Storage contract the cache relies on; each nested implementation adapts a map type to int
	 * keys.
	 */
	public interface CacheMap<T> {

		public T get(int key);

		public void put(int key, T fromNet);

		public void remove(int key);

		public void clear();

	}

	/**
	 * Keys are held through WeakHashMap's weak keys; the int overloads box the key and delegate,
	 * and clear is inherited unchanged.
	 */
	public static class WeakCacheMap<T> extends WeakHashMap<Integer, T> implements CacheMap<T> {

		@Override
		public T get(int key) {
			return super.get(key);
		}

		@Override
		public void put(int key, T fromNet) {
			super.put(key, fromNet);
		}

		@Override
		public void remove(int key) {
			super.remove(key);
		}

	}

	/**
	 * TimeGuardedCache is keyed by strings, so every int key is turned into its decimal text, for
	 * example 42 becomes "42", and clear maps to evictAll.
	 */
	public static class TimeGuardCacheMap<T> extends TimeGuardedCache<T> implements CacheMap<T> {

		public TimeGuardCacheMap(int size) {
			super(size);
		}

		@Override
		public T get(int key) {
			return super.get(Integer.toString(key));
		}

		@Override
		public void put(int key, T fromNet) {
			super.put(Integer.toString(key), fromNet);
		}

		@Override
		public void remove(int key) {
			super.remove(Integer.toString(key));
		}

		@Override
		public void clear() {
			super.evictAll();
		}

	}

	/**
	 * Size-bounded storage in LruCache order; with LruCache's default sizeOf each entry counts as
	 * one toward size, and clear maps to evictAll.
	 */
	public static class LruCacheMap<T> extends LruCache<Integer, T> implements CacheMap<T> {

		public LruCacheMap(int size) {
			super(size);
		}

		@Override
		public T get(int key) {
			return super.get(key);
		}

		@Override
		public void put(int key, T fromNet) {
			super.put(key, fromNet);
		}

		@Override
		public void remove(int key) {
			super.remove(key);
		}

		@Override
		public void clear() {
			super.evictAll();
		}

	}

	/**
	 * SparseArray already has get(int), put(int, T), remove(int) and clear() with matching
	 * signatures, so it satisfies CacheMap with an empty body.
	 */
	public static class PersistentCacheMap<T> extends SparseArray<T> implements CacheMap<T> {

	}

	public interface ApiResultCacheListener<T extends ApiResultCacheable> {

		void onUpdateApiResultCache(T cache);

	}

	/**
	 * getNewer and isOutDated use the key to find the slot, the time to decide which of two
	 * objects is newer, and the hash code to tell whether two objects hold the same state;
	 * isApiResultCacheable decides whether data is stored and announced.
	 */
	public interface ApiResultCacheable {

		int getApiResultCacheKey();

		boolean isApiResultCacheable();

		long getApiResultTimeMillis();

		int getApiResultCacheKeyHashCode();

	}

	public interface ApiResultCachePriorityListener<T extends ApiResultCacheable> extends ApiResultCacheListener<T> {

		public static final int DEFAULT_PRIORITY = 100;

		/**
		 * 優先度を返す。数値が小さいリスナーから順に呼ばれる
		 * 
		 * @return 優先度
		 */
		int getPriority();

	}

	/**
	 * Thrown by getNewer when data older than the last recorded decision for an empty slot carries
	 * a different state hash.
	 */
	public static final class ApiResultCacheInvalidatedException extends Exception {

	}

	/**
	 * Priority-ordered set of weak listener references, plus a weak map from each listener to its
	 * latest reference so removal can hand the set the exact entry it compares equal to.
	 */
	public static class ListenerList< T extends ApiResultCacheable> {

		private ConcurrentSkipListSet<WeakReference<ApiResultCacheListener<T>>> list;
		private Map<ApiResultCacheListener<T>, WeakReference<ApiResultCacheListener<T>>> hashMap;

		public ListenerList() {
			list = new ConcurrentSkipListSet<WeakReference<ApiResultCacheListener<T>>>(new ApiResultCachePriorityComparator());
			hashMap = Collections.synchronizedMap(new WeakHashMap<ApiResultCacheListener<T>, WeakReference<ApiResultCacheListener<T>>>());
		}

		public void addListener(ApiResultCacheListener<T> listener) {
			// Each call wraps the listener anew, and two references never compare as equal, so
			// registering one listener twice leaves two entries; the map keeps only the newest
			// reference.
			WeakReference<ApiResultCacheListener<T>> listenerRef = new ListenerRef<T>(listener);
			list.add(listenerRef);
			hashMap.put(listener, listenerRef);
		}

		public boolean isEmpty() {
			return this.list.isEmpty();
		}

		public Iterator<WeakReference<ApiResultCacheListener<T>>> iterator() {
			return this.list.iterator();
		}

		/**
		 * A listener with no entry in the map is ignored.
		 */
		public void removeListener(ApiResultCacheListener<T> listener) {
			WeakReference<ApiResultCacheListener<T>> ref = hashMap.get(listener);
			if ( ref != null ) {
				list.remove(ref);
			}
		}

	}

	protected final CacheMap<T> storage;
	/**
	 * Last time and state hash decided on per key, written by getNewer and remove even when
	 * nothing ends up stored; consulted only when storage has no entry for the key.
	 */
	protected final SparseArray<ApiResultCache<T>.CacheFleshInfo> cacheFleshInfoList;
	/**
	 * Per-key listener lists; a list is dropped once a dispatch on its key leaves it empty.
	 */
	protected final SparseArray<ListenerList<T>> listeners;
	protected final ListenerList<T> globalListeners;

	/**
	 * Every constructed instance is appended here and never removed; clearAll walks this list.
	 */
	private static ArrayList<ApiResultCache<?>> all = new ArrayList<ApiResultCache<?>>();

	/**
	 * Clears the decision records together with the data, so afterwards no earlier remove or
	 * decision keeps older data from being cached again.
	 */
	public static void clear(ApiResultCache<?> cache) {
		synchronized ( cache.storage ) {
			cache.storage.clear();
			cache.cacheFleshInfoList.clear();
		}
	}

	public static void clearAll() {
		for ( ApiResultCache<?> cache : all ) {
			clear(cache);
		}
	}

	/**
	 * 最新のデータに置き換える <br>
	 * <ul>
	 * <li>
	 * {@link #getNewer(ApiResultCacheable)} と違い、誤った更新が行われた場合を考慮しない場合用。</li>
	 * </ul>
	 * 
	 * @param newData 新しくキャッシュとして適用したい最新のデータ
	 */
	public void set(T newData) {
		// Goes through getNewerNoCheck, so a rejected value is only logged and a value older than
		// the stored one is not stored.
		getNewerNoCheck(newData);
	}

	/**
	 * キャッシュが更新されたときに呼ばれるリスナーを追加する。
	 * {@link #addListener(int, ApiResultCacheListener)}と違い、全ての{@link ApiResultCacheable#getApiResultCacheKey()}に対するキャッシュで呼ばれる
	 * 
	 * @param listener キャッシュが更新されたときに発生するリスナー
	 */
	public void addGlobalListener(ApiResultCacheListener<T> listener) {
		globalListeners.addListener(listener);
	}

	/**
	 * キャッシュが更新されたときに呼ばれるリスナーを追加する。
	 * 
	 * @param cache {@link ApiResultCacheable#getApiResultCacheKey()}で同一キャッシュとみなされるキー
	 * @param listener キャッシュが更新されたときに発生するリスナー
	 */
	public void addListener(T cache, ApiResultCacheListener<T> listener) {
		// A null cache registers nothing.
		if ( cache != null ) {
			addListener(cache.getApiResultCacheKey(), listener);
		}
	}

	public ApiResultCache() {
		this(new WeakCacheMap<T>());
	}

	/**
	 * @param storage キャッシュを保持しているマップ
	 */
	public ApiResultCache(CacheMap<T> storage) {
		all.add(this);
		listeners = new SparseArray<ListenerList<T>>();
		globalListeners = new ListenerList<T>();
		this.storage = storage;
		cacheFleshInfoList = new SparseArray<ApiResultCache<T>.CacheFleshInfo>();

		ListenersQueueCleaner cleaner = new ListenersQueueCleaner();
		// Each instance starts its own single-thread scheduler, which runs ListenersQueueCleaner
		// once a second beginning one second after construction.
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(cleaner, 1, 1, TimeUnit.SECONDS);

	}

	/**
	 * Walks the set in comparator order, so lower priority values are called first and, among
	 * equal ones, the most recently added; references whose listener has been collected are pruned
	 * through the iterator as they are met.
	 */
	private void dispatchUpdateEvent(ListenerList<T> listeners, int key, T cache) {
		Iterator<WeakReference<ApiResultCacheListener<T>>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			WeakReference<ApiResultCacheListener<T>> listenerRef = iterator.next();
			if ( listenerRef == null ) {
				iterator.remove();
				continue;
			}
			ApiResultCacheListener<T> listener = listenerRef.get();
			if ( listener == null ) {
				iterator.remove();
				continue;
			}
			listener.onUpdateApiResultCache(cache);
		}

		// リスナーがいなくなったキーのリスナーリストを削除する
		if ( listeners != globalListeners && listeners.isEmpty() ) {
			synchronized ( this.listeners ) {
				this.listeners.remove(key);
			}
		}
	}

	/**
	 * キャッシュが更新されたときに呼ばれるリスナーを追加する。
	 * 
	 * @param apiResultCacheKey {@link ApiResultCacheable#getApiResultCacheKey()}で同一キャッシュとみなされるキー
	 * @param listener キャッシュが更新されたときに発生するリスナー
	 */
	public synchronized void addListener(int apiResultCacheKey, ApiResultCacheListener<T> listener) {
		// Creates the per-key list on first use; SparseArray.append still keeps keys sorted when
		// the key is not the largest.
		ListenerList<T> list = listeners.get(apiResultCacheKey);
		if ( list == null ) {
			list = new ListenerList<T>();
			listeners.append(apiResultCacheKey, list);
		}
		list.addListener(listener);
	}

	/**
	 * @param apiResultCacheKey 同一キャッシュとみなされるキー
	 * @return キャッシュ。キャッシュが存在しないときはnull
	 */
	public T get(int apiResultCacheKey) {
		return this.storage.get(apiResultCacheKey);
	}

	/**
	 * @param cache キャッシュできる新しいデータ
	 * @return 受け取ったcache、または既に保持されているキャッシュの方が新しいときはそのキャッシュ
	 * @throws ApiResultCacheInvalidatedException キャッシュの処理に誤りが生じている可能性が高いため無効化されている場合にスローされる
	 */
	public T getNewer(T cache) throws ApiResultCacheInvalidatedException {
		if ( cache == null ){
			return null;
		}

		int key = cache.getApiResultCacheKey();

		T formerCache = this.storage.get(key);
		if ( formerCache == cache ) {
			// 別処理ですでにキャッシュされてた
			return formerCache;
		}

		// Example: with stored time 1000, incoming time 900 returns the stored object, and
		// incoming time 1000 or 1100 with the same state hash also returns it; only an equal or
		// later time with a different hash falls through and replaces it.
		if ( formerCache != null ) {

			if ( formerCache.getApiResultTimeMillis() > cache.getApiResultTimeMillis() ) {
				// cacheは古い
				return formerCache;
			} else if ( formerCache.getApiResultCacheKeyHashCode() == cache.getApiResultCacheKeyHashCode() ) {
				// キャッシュされたときよりは新しいが、時刻は同じで状態は前のキャッシュと同じ
				return formerCache;
			}

		} else {
			// すでにキャッシュがない時はキャッシュをしないと判断されたオブジェクトのキャッシュ時刻を確認する
			CacheFleshInfo fleshInfo = cacheFleshInfoList.get(key);
			// Example: with a last record of time 2000 and hash 7, incoming time 1500 with hash 7
			// passes and is cached again, hash 8 throws, and any incoming time of 2000 or later
			// passes.
			if ( fleshInfo != null ) {
				if ( fleshInfo.apiResultTimeMillis > cache.getApiResultTimeMillis() ) {
					// 現在キャッシュされている最新時刻よりも古い
					if ( fleshInfo.hashCode != cache.getApiResultCacheKeyHashCode() ) {
						// キャッシュ無効
						throw new ApiResultCacheInvalidatedException();
					}
				}
			}
		}

		// キャッシュ判断の時刻と状態を記録する
		synchronized ( cacheFleshInfoList ) {
			// Written only on calls that get past the checks above, and also for non-cacheable
			// data, so later calls have something to compare against once storage is empty.
			cacheFleshInfoList.append(key, new CacheFleshInfo(cache));
		}

		if ( cache.isApiResultCacheable() ) {
			synchronized ( storage ) {
				storage.put(key, cache);
			}

			// Listeners hear only about stored data, and only after it is in storage, so a
			// listener calling get sees the new value.
			dispatchUpdateEvent(cache);
		}
		return cache;
	}

	/**
	 * キャッシュデータの最新処理。ログ出力のみで外部へは完全に隠された単純なデータキャッシュ処理として使用する
	 * 
	 * @param cache キャッシュするインスタンス
	 * @return getNewerから発生するApiResultCacheInvalidatedExceptionを捕捉して処理を継続。invalidatedの場合はcacheを返す
	 */
	public T getNewerNoCheck(T cache) {
		try {
			return getNewer(cache);
		} catch (ApiResultCacheInvalidatedException e) {
			Log.printStackTrace(e);
		}
		// Reached when getNewer threw; the data is handed back without having been stored.
		return cache;
	}

	/**
	 * 過去のキャッシュを適用しない新しいCacheかを呼び出し時点でのキャッシュ情報から判定するメソッド
	 * 
	 * @param cache 比較するオブジェクト
	 * @return 既にキャッシュされている情報の方がcacheよりも新しい場合はtrue
	 */
	public boolean isOutDated(T cache) {
		if ( cache == null ){
			return true;
		}
		// Null and non-cacheable data always count as out of date.
		if ( !cache.isApiResultCacheable() ) {
			return true;
		}

		int key = cache.getApiResultCacheKey();

		T formerCache = this.storage.get(key);
		if ( formerCache == cache ) {
			// 別処理ですでにキャッシュされてた
			return false;
		}

		if ( formerCache == null ) {
			// すでにキャッシュがない時はキャッシュをしないと判断されたオブジェクトのキャッシュ時刻を確認する

			CacheFleshInfo fleshInfo = cacheFleshInfoList.get(key);
			if ( fleshInfo == null ) {
				// キャッシュ判断なし。古いわけではないがキャッシュ判断対象としない
				return false;
			}

			if ( fleshInfo.apiResultTimeMillis <= cache.getApiResultTimeMillis() ) {
				// 現在キャッシュされている最新時刻よりも新しい
				return false;
			}
			if ( fleshInfo.hashCode != cache.getApiResultCacheKeyHashCode() ) {
				// キャッシュはされてないが、記録より古く状態も異なる
				return true;
			}
			return false;
		}

		// Example: with stored time 1000, incoming time 1100 is never out of date, while incoming
		// time 1000 or 900 is out of date only when its hash differs from the stored one.
		if ( formerCache.getApiResultTimeMillis() < cache.getApiResultTimeMillis() ) {
			// 今キャッシュされているデータより新しい
			return false;
		}
		// 今キャッシュされているデータの方が新しいか同時刻で、状態が異なれば古い
		return formerCache.getApiResultCacheKeyHashCode() != cache.getApiResultCacheKeyHashCode();
	}

	/**
	 * キャッシュ情報を消す<br>
	 * <ul>
	 * <li>呼ばれた時間によって{@link #getNewer(ApiResultCacheable)}でキャッシュ再作成される</li>
	 * <li>{@link #getNewer(ApiResultCacheable)}が、cacheの時間以降発生していたら{@link #getNewer(ApiResultCacheable)}のcache意図は受け取れない</li>
	 * </ul>
	 * 
	 * @param cache 削除対象のキャッシュまたはキャッシュが生成されるであろうオブジェクト
	 */
	public void remove(T cache) {
		if ( cache == null ){
			return;
		}

		int key = cache.getApiResultCacheKey();

		storage.remove(key);

		// 削除時刻を記録し、これより古いデータの再キャッシュを防ぐ
		synchronized ( cacheFleshInfoList ) {
			// The record holds the removal time with hash 0. getNewer therefore throws for later
			// data timed before the removal unless its hash is also 0, and isOutDated reports such
			// data as out of date.
			cacheFleshInfoList.append(key, new CacheFleshInfo(System.currentTimeMillis(), 0));
		}
	}

	/**
	 * A listener's reference with its priority and the order it was added in, both taken when it is
	 * added, so its place in the sorted set stays the same after the listener is collected.
	 */
	private static class ListenerRef<T extends ApiResultCacheable> extends WeakReference<ApiResultCacheListener<T>> {

		/**
		 * Shared by every list, giving each reference a unique, increasing order so no two entries
		 * compare equal.
		 */
		private static final AtomicLong added = new AtomicLong();

		private final int priority;
		private final long order = added.incrementAndGet();

		private ListenerRef(ApiResultCacheListener<T> listener) {
			super(listener);
			// Priority is read once here, so a later change in the listener's getPriority does not
			// move its entry.
			priority = listener instanceof ApiResultCachePriorityListener ? ( (ApiResultCachePriorityListener<T>) listener ).getPriority() : ApiResultCachePriorityListener.DEFAULT_PRIORITY;
		}
	}

	/**
	 * Lower priority sorts first; plain listeners count as DEFAULT_PRIORITY. Among equal
	 * priorities a new entry sorts before existing ones, so the latest added is called first.
	 * Returns 0 only for the same entry, so the set can find an entry to remove it.
	 */
	public static class ApiResultCachePriorityComparator<T extends ApiResultCacheable> implements Comparator<WeakReference<ApiResultCacheListener<T>>> {

		private ApiResultCachePriorityComparator() {
		}

		@Override
		public int compare(@NonNull WeakReference<ApiResultCacheListener<T>> lhsRef, @NonNull WeakReference<ApiResultCacheListener<T>> rhsRef) {
			// Every element must be a ListenerRef; ListenerList only ever adds those.
			int lhsPriority = ( (ListenerRef<T>) lhsRef ).priority;
			int rhsPriority = ( (ListenerRef<T>) rhsRef ).priority;
			if ( lhsPriority != rhsPriority ) {
				return lhsPriority - rhsPriority;
			}
			// priority が同じで一番後に指定した方を小さい値とする
			return Long.compare(( (ListenerRef<T>) rhsRef ).order, ( (ListenerRef<T>) lhsRef ).order);
		}

	}

	/**
	 * Snapshot of the time and state hash decided on for one key; the first constructor copies
	 * them from data, the second takes explicit values as remove does.
	 */
	public class CacheFleshInfo {

		private final long apiResultTimeMillis;
		private final int hashCode;

		public CacheFleshInfo(T cache) {
			this.apiResultTimeMillis = cache.getApiResultTimeMillis();
			this.hashCode = cache.getApiResultCacheKeyHashCode();
		}

		public CacheFleshInfo(long apiResultTimeMillis, int hashCode) {
			this.apiResultTimeMillis = apiResultTimeMillis;
			this.hashCode = hashCode;
		}

	}

	/**
	 * Touches only the list for this key; global listeners stay registered.
	 */
	public synchronized void removeListener(int apiResultCacheKey, ApiResultCacheListener<T> listener) {
		ListenerList<T> list = listeners.get(apiResultCacheKey);
		if ( list != null ) {
			list.removeListener(listener);
		}
	}

	/**
	 * Walks every per-key list from the end but leaves global listeners untouched; lists emptied
	 * here stay in place until a dispatch on their key drops them.
	 */
	public synchronized void removeListener(ApiResultCacheListener<T> listener) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			int key = listeners.keyAt(i);
			ListenerList<T> list = listeners.get(key);
			if ( list != null ) {
				list.removeListener(listener);
			}
		}
	}

	/**
	 * Runs under the instance lock, so listeners are called on the calling thread while
	 * addListener and removeListener calls from other threads wait; per-key listeners are called
	 * before global ones.
	 */
	public synchronized void dispatchUpdateEvent(T cache) {
		int key = cache.getApiResultCacheKey();
		ListenerList<T> list = listeners.get(key);
		if ( list != null ) {
			dispatchUpdateEvent(list, key, cache);
		}
		dispatchUpdateEvent(globalListeners, key, cache);
	}

	/**
	 * 各キーのリスナーリストから null として登録されたリスナーを定期的に外す。
	 */
	public class ListenersQueueCleaner implements Runnable {

		@Override
		public void run() {
			// Passes a null listener through removeListener(ApiResultCacheListener), which visits
			// every per-key list under the instance lock.
			removeListener((ApiResultCacheListener<T>) null);
		}
	}
}
