/*
 * Keeps one ad loader per key string in a static map, each owning a cache of fetched ads. getAd
 * serves the newest cached ad when one is stored and otherwise calls fillCache, which dispatches a
 * network request whose result returns through a CueTimeline wrapper. The first context passed to
 * getInstance is kept for all later loaders and requests.
 */
package ads;

import android.content.Context;

import base.BaseLoader;

import cache.AdCache;

import dispatch.DispatchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import model.AdData;

import request.RequestParams;
import request.RequestParamsImpl;

import util.AppInfo;
import app.util.SdkUtils;

public final class AdLoader extends BaseLoader {

    public static final Integer INITIAL_CAPACITY = 10;
    public static final Integer DISABLED = 0;
    /**
     * Sentinel for maxCount meaning no limit on cached ads, while 0 disables fetching.
     */
    public static final Integer UNLIMITED = -1;
    public static HashMap instances;
    /**
     * Set by the first getInstance call only; contexts passed later are ignored.
     */
    public static Context appContext;

    public ArrayList listeners;

    public final String key;
    public final AdCache store;
    public Integer fetchCount;
    public Integer maxCount;

    public AdLoader(String str) {
                this.maxCount = UNLIMITED;
                this.key = str;
                this.store = new AdCache(appContext, str);
    }

    /**
     * Creates and stores the loader on first use of a key, so later calls with the same key get
     * the same instance.
     */
    public static AdLoader getInstance(Context context, String str) {
        if (appContext == null) {
            appContext = context;
        }
        if (!getInstances().containsKey(str)) {
            getInstances().put(str, new AdLoader(str));
        }
        return (AdLoader) getInstances().get(str);
    }

    public static HashMap getInstances() {
        if (instances == null) {
            instances = new HashMap(INITIAL_CAPACITY.intValue());
        }
        return instances;
    }

    public final void fillCache(CueTimeline callback) {
        boolean shouldFetch;
        // UNLIMITED always fetches, 0 never does, and any other limit fetches only while fewer ads
        // are stored; limit 3 with 3 stored skips the fetch and calls retryLoad, which runs getAd
        // again to serve from the full cache.
        if (this.maxCount.intValue() != UNLIMITED.intValue()) {
            if (this.maxCount.intValue() != 0) {
                if (this.store.size() < this.maxCount.intValue()) {
                                    shouldFetch = true;
                } else {
                    if (callback != null) {
                        callback.retryLoad();
                    }
                    shouldFetch = false;
                }
            } else {
                shouldFetch = false;
            }
        } else {
            shouldFetch = true;
        }
        if (shouldFetch) {
                        Context context = appContext;
                        CueTimeline requestCallback = new CueTimeline(this, callback, 0);
                        AdCache requestCache = new AdCache(context, this.key, requestCallback);

                        RequestParams appParams = new RequestParamsImpl();
                        appParams.put("pfx_req_app", AppInfo.collect(context));

                        RequestParams extParams = new RequestParamsImpl();
                        // The extension parameters carry the SDK version and environment as a
                        // small JSON string.
                        extParams.put("pfx_req_ext", String.format("{\"sdk_ver\":\"%s\",\"sdk_env\":\"%s\"}", "v2.0.9", "PRD"));

                        RequestParamsImpl params = new RequestParamsImpl();
                        // The last params object goes out with no entries; the app and extension
                        // params travel as separate task arguments.
                        SdkUtils.execute(context, new DispatchTask(params, requestCache, appParams, extParams, 16));
        }
    }

    public final void getAd(AdCallback callback) {
        int ready;
        // Serves from the cache only when there is a callback and at least one stored ad.
        // Otherwise it goes to fillCache, unless there is no callback and the cache is full.
        if (callback == null || this.store.size() <= 0) {
            ready = 0;
        } else {
            ready = 1;
        }
        if (ready != 0) {
            AdCache cache = this.store;
            AdData latest;
            // Reads the single newest cached ad while holding the lock on the cache's listener
            // list.
            synchronized ((LinkedList) cache.listeners) {
                latest = (AdData) cache.latest(1).getFirst();
            }
            if (latest != null) {
                callback.onLoaded(latest);
            } else {
                callback.onError("error");
            }
        } else if (callback != null || this.maxCount.intValue() == UNLIMITED.intValue() || this.store.size() < this.maxCount.intValue()) {
            // The kind 1 wrapper lets fillCache reach getAd again through retryLoad when the cache
            // is already full.
            fillCache(new CueTimeline(this, callback, 1));
        }
    }
}
