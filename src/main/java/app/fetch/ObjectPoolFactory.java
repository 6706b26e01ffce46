/*
 * Pools reusable objects in queues keyed by a size that subclasses compute, or acts as a loader
 * factory for media-store Uris. The constructor decides which role works: the no-argument one
 * pairs a Set of pooled items with a Dispatcher of per-size queues for offer, getForSize and
 * removeLast, while the (Context, Class) one stores the values that build casts back. offer
 * records an item in the set before queuing it, and both take methods drop the returned item from
 * the set so it can be offered again.
 */
package app.fetch;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import errors.KeyException;
import errors.KeyFormatException;

import factory.AppFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

import pool.LinkedEntry;

import ad.template.Dispatcher;

public abstract class ObjectPoolFactory implements ModelLoaderFactory {

    public final Object inUse;

    public final Object pool;

    public ObjectPoolFactory() {
        this.inUse = new HashSet<>();
        this.pool = new Dispatcher(7);
    }

    /**
     * Finds the queue for exactly this size, takes its oldest item and hands the queue to
     * insertNode; with no queue the result is null. The pool lock is released before markReleased
     * locks this, so the two locks are never held together.
     */
    public Object getForSize(int size) {
        Dispatcher pool;
        Object result;
        pool = (Dispatcher) this.pool;
        synchronized (pool) {
            final LinkedEntry queue = (LinkedEntry) ((SparseArray) pool.third).get(size);
            if (queue == null) {
                result = null;
            } else {
                result = queue.values.pollFirst();
                pool.insertNode(queue);
            }
        }
        markReleased(result);
        return result;
    }

    public final void markReleased(Object item) {
        if (item != null) {
            synchronized (this) {
                ((Set) inUse).remove(item);
            }
        }
    }

    /**
     * Works only after the (Context, Class) constructor, since the fields are cast to Context and
     * Class here.
     */
    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
        final Class clazz = (Class) pool;
        final ModelLoader br = multiFactory.build(File.class, clazz);
        return new MediaStoreUriLoader(
                /* context= */ (Context) inUse,
                br,
                multiFactory.build(Uri.class, clazz),
                /* dataClass= */ clazz);
    }

    /**
     * Takes the newest item from the queue in the dispatcher's second slot and, once that queue is
     * empty, unlinks it and removes its size entry so later lookups for that size find nothing.
     */
    public final Object removeLast() {
        Dispatcher pool;
        Object result;
        pool = (Dispatcher) this.pool;
        synchronized (pool) {
            final LinkedEntry queue = (LinkedEntry) pool.second;
            if (queue == null) {
                result = null;
            } else {
                result = queue.values.pollLast();
                if (queue.values.isEmpty()) {
                    pool.unlinkNode(queue);
                    ((SparseArray) pool.third).remove(queue.key);
                }
            }
        }
        markReleased(result);
        return result;
    }

    /**
     * The set makes offers idempotent: offering x twice with getSize(x) = 4096 queues x under 4096
     * once, and after getForSize(4096) returns x it may be offered again.
     */
    public void offer(Object item) {
        boolean inserted;
        synchronized (this) {
            inserted = ((Set) inUse).add(item);
        }
        if (inserted) {
            ((Dispatcher) pool).enqueueByKey(getSize(item), item);
        }
    }

    public ObjectPoolFactory(AppFactory appFactory) {
        this.inUse = appFactory;
        this.pool = new Dispatcher(appFactory);
    }

    public ObjectPoolFactory(Context context, Class dataClass) {
        this.inUse = context;
        this.pool = dataClass;
    }

    public abstract int getSize(Object o);

    public abstract String getCacheKey() throws KeyException, KeyFormatException;
}
