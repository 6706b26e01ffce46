/*
 * Weakly references a cached resource through a reference queue while keeping its key and
 * cacheable flag strongly, so both stay readable after the resource itself is collected.
 */
package app.glide.runtime;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import cachekeys.CacheKey;
import helpers.Preconditions;

/**
 * WeakReference resource container.
 */
public final class ResourceWeakReference extends WeakReference {

    public final boolean isCacheable;
    public final CacheKey key;
    public DeferredAction resource;

    public ResourceWeakReference(CacheKey cacheKeysVar, CachedResource resourceVar, ReferenceQueue queue, boolean isActiveResources) {
        super(resourceVar, queue);
        Preconditions.checkNotNull(cacheKeysVar);
        this.key = cacheKeysVar;
        DeferredAction prevValue = null;
        // The inner resource is kept, and must be non-null, only when the entry is cacheable and
        // isActiveResources is true; otherwise the field is null.
        if (resourceVar.cacheable && isActiveResources) {
            prevValue = resourceVar.resource;
            Preconditions.checkNotNull(prevValue);
        }
        this.resource = prevValue;
        this.isCacheable = resourceVar.cacheable;
    }
}
