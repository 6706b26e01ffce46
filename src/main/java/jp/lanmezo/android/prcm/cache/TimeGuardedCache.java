/*
 * Caches objects by file path in an LRU store, wrapping each in a TimeGuardedObject that records
 * its last access time. Reads through get or timeGuard refresh that time. When an entry leaves the
 * store, its wrapper may be handed to a low-priority worker task that waits until the guard period
 * has passed before calling recycle. A second map from object hash code to path lets callers
 * remove or guard an entry by the object itself, so entries must be added through put for that
 * lookup to work.
 */
package jp.lanmezo.android.prcm.cache;

import android.util.SparseArray;

import androidx.collection.LruCache;

import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * 最後に取得されてから一定時間内の要素はrecycleしないようにするキャッシュ。
 */
public class TimeGuardedCache<T> {

    private CacheStorage<T> storage;

    /**
     * Maps each object's hashCode to its cache path. A later put with an equal hash overwrites the
     * earlier path, and remove leaves the mapping in place until evictAll.
     */
    private SparseArray<String> reversePathCache = new SparseArray<String>();

    public TimeGuardedCache(final int maxSize) {
        storage = new CacheStorage<T>(maxSize);
    }

    public void evictAll() {
        storage.evictAll();
        reversePathCache.clear();
    }

    public T get(final String filePath) {
        TimeGuardedObject<T> timeGuardedObject = storage.get(filePath);
        if (timeGuardedObject == null) {
            return null;
        } else {
            return timeGuardedObject.get();
        }
    }

    public void put(final String filePath, final T object) {
        // The hash is taken here, so a null object throws NullPointerException.
        put(filePath, object.hashCode(), new TimeGuardedObject<T>(object));
    }

    public void remove(final String filePath) {
        storage.remove(filePath);
    }

    /**
     * guardを解除した上で除去する。
     */
    public void removeImmediately(final String filePath) {
        TimeGuardedObject<T> timeGuardedObject = storage.get(filePath);
        if (timeGuardedObject != null && timeGuardedObject.object != null) {
            // A negative last makes isGuarded return false, so a recycle task queued by the
            // removal below runs without waiting.
            timeGuardedObject.last = -1;
        }
        storage.remove(filePath);
    }

    public int size() {
        return storage.size();
    }

    public void timeGuard(final T object) {
        String cachePath = reversePathCache.get(object.hashCode());
        if (cachePath == null) {
            return;
        }
        TimeGuardedObject<T> timeGuardedObject = storage.get(cachePath);
        if (timeGuardedObject != null) {
            // The wrapper's get is called only to reset its access time, which restarts the guard
            // window.
            timeGuardedObject.get();
        }
    }

    public void put(final String path, final int hashCode, final  TimeGuardedObject<T> object) {
        storage.put(path, object);
        reversePathCache.put(hashCode, path);
    }

    public void remove(final T object) {
        String cachePath = reversePathCache.get(object.hashCode());
        if (cachePath == null) {
            return;
        }
        storage.remove(cachePath);
    }

    public void removeImmediately(final T object) {
        String cachePath = reversePathCache.get(object.hashCode());
        if (cachePath == null) {
            return;
        }
        removeImmediately(cachePath);
    }

    public static final class CacheStorage<T> extends LruCache<String, TimeGuardedObject<T>> {

        public CacheStorage(final int maxSize) {
            super(maxSize);
        }

        @Override
        public void entryRemoved(final boolean evicted, final String key, final TimeGuardedObject<T> oldValue,
                final TimeGuardedObject<T> newValue) {
            // Only wrappers whose canRecycle returns false are queued; the base wrapper class
            // returns true.
            if (oldValue != null && !oldValue.canRecycle()) {
                Channel.getInstance().putRequest(new RecycleTimeGuardedBitmapTask<T>(key, oldValue),
                        Channel.Priority.LOW);
            }
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        public int sizeOf(final String key, final TimeGuardedObject<T> value) {
            // Each non-null object counts as 1 and a null one as 0, so maxSize limits the number
            // of non-null entries; with maxSize 20, a 21st put evicts the least recently used
            // entry.
            return value.size();
        }

    }
    /**
     * recycle対象をmain threadから排除しつつ遅延recycleできるworkerタスク。
     */
    public static final class RecycleTimeGuardedBitmapTask<T> extends ChannelTask<TimeGuardedObject<T>> {

        String key;

        TimeGuardedObject<T> timeGuardedObject;

        public RecycleTimeGuardedBitmapTask(final String key, final TimeGuardedObject<T> timeGuardedObject) {
            this.key = key;
            this.timeGuardedObject = timeGuardedObject;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public TimeGuardedObject<T> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            if (timeGuardedObject.isGuarded()) {
                // While the wrapper is still guarded, the task asks Channel for a delayed retry,
                // passing 1000, instead of recycling.
                throw new Channel.RetryTaskDelayedSignal(1000);
            }
            timeGuardedObject.recycle();
            return timeGuardedObject;
        }

    }
    /**
     * キャッシュされるオブジェクトのwrapper。guard時間内はrecycleされない。
     */
    public static class TimeGuardedObject<T> {

        /** guard時間(msec) */
        public static final int MAX_GUARD_TIME_MILLIS = 3000;

        private final int guardTime;

        protected final T object;

        /** 最後にアクセスされた時刻(msec) */
        private long last;


        public TimeGuardedObject(final T object) {
            this(MAX_GUARD_TIME_MILLIS, object);
        }

        public TimeGuardedObject(final int guardTime, final T object) {
            // Construction counts as an access, so a new entry starts out guarded.
            this.last = System.currentTimeMillis();
            this.guardTime = guardTime;
            this.object = object;
        }

        public T get() {
            last = System.currentTimeMillis();
            return object;
        }

        public boolean canRecycle() {
            return true;
        }

        public void recycle() {

        }

        public boolean isGuarded() {
            if (last < 0) {
                return false;
            }
            // Guarded while fewer than guardTime ms have passed since the last access: with 3000,
            // an access 2500 ms ago is guarded and one 3000 ms ago is not. A negative last, set by
            // removeImmediately, ends the guard at once.
            return System.currentTimeMillis() - last < guardTime;
        }

        public int size() {
            return object == null ? 0 : 1;
        }

    }

}
