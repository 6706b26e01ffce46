/*
 * Turns URL models into load data backed by an HTTP fetcher, taking the timeout from the request
 * options. When a cache helper is given, an equal URL model already cached replaces the incoming
 * one, so repeated requests share one instance.
 */
package app.fetch;

import cache.MemoryCache;

import fetcher.HttpUrlFetcher;

import java.util.ArrayDeque;

import load.Option;
import load.Options;

import model.LoadData;
import model.ModelKey;
import model.ModelLoader;
import model.UrlModel;

import ad.template.AdTemplateHelper;

public final class TimeoutUrlLoader implements ModelLoader {

    public static final Option TIMEOUT = Option.of(2500,
            "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");

    public final AdTemplateHelper modelCache;

    public TimeoutUrlLoader(AdTemplateHelper modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final boolean canHandle(Object model) {
        return true;
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        UrlModel url = (UrlModel) model;
        if (modelCache != null) {
            // Reuse an equal model already held in the cache, otherwise remember this one.
            final ModelKey key = ModelKey.get(url);
            final Object cached = ((MemoryCache) modelCache.cache).get(key);
            final ArrayDeque keyQueue = ModelKey.KEY_QUEUE;
            // The lookup key goes back to KEY_QUEUE right after the get, so the put below asks
            // ModelKey.get for a key again instead of reusing this one.
            synchronized (keyQueue) {
                keyQueue.offer(key);
            }
            final UrlModel cachedUrl = (UrlModel) cached;
            if (cachedUrl == null) {
                ((MemoryCache) modelCache.cache).put(ModelKey.get(url), url);
            } else {
                url = cachedUrl;
            }
        }
        // The value is unboxed, so the option must yield a non-null Integer.
        int timeout = (Integer) options.get(TIMEOUT);
        return new LoadData(url, new HttpUrlFetcher(url, timeout));
    }
}
