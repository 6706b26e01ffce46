/*
 * Drives the fetch pipeline for one image request as a chain of numbered stages, each FetchStep
 * handing the request to the next step through proceed. Stage 0 builds the memory and raw cache
 * keys, and stage 3 merges duplicate requests onto one waiting list. Stage 1 picks the first
 * source from the cache policy, then memory (4), the raw byte cache (6, the default case), disk
 * (2) and network (5) are tried in turn. Found bytes go to ImageTypeStep, and SuccessStep or
 * FailedStep ends the chain. The engine's key generator and network client are created on first
 * use and shared across requests.
 */
package imageload;

import android.text.TextUtils;
import android.widget.ImageView;

import core.ImageEngine;
import core.ImageRequest;

import defaults.DefaultNetClient;

import java.lang.ref.Reference;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import logging.ImageLogger;

import net.NetClient;
import net.NetResponse;

import netimpl.NetResult;

import policy.CachePolicy;

import remoteconfig.Hasher;

import request.NetRequest;

import tasks.BackgroundTask;

import ad.template.AdTemplateHelper;

public final class FetchStep extends ImageFetchStep {

    /**
     * Selects the branch in process and the label in getName; every value above 5 acts as the raw
     * cache stage.
     */
    public final int stage;

    public FetchStep(int stage) {
        this.stage = stage;
    }

    // Flattened control flow; XORs each char with its index.
    public static String stageName(String s) {
        // The first pass takes state 73 with branch 96 out of the inner block and sets state 74
        // and branch 55, so the second pass reaches the XOR; a null s throws.
        restart:
        while (true) {
            int state = 73;
            int branch = 96;
            while (true) {
                advance:
                {
                    switch (state) {
                        case 72:
                            break advance;
                        case 73:
                            switch (branch) {
                                case 94:
                                    continue restart;
                                case 95:
                                case 96:
                                    break advance;
                                default:
                                    break;
                            }
                            break;
                        case 74:
                            break;
                        default:
                            state = 72;
                            continue;
                    }
                    switch (branch) {
                        case 55: {
                            char[] array = s.toCharArray();
                            for (int i = 0; i < array.length; i++) {
                                // XOR with the index is its own inverse, so applying the method
                                // twice returns the input; index 0 leaves the first char
                                // unchanged.
                                array[i] ^= i;
                            }
                            return new String(array);
                        }
                        case 56:
                        case 57:
                            break;
                        default:
                            continue restart;
                    }
                }
                state = 74;
                branch = 55;
            }
        }
    }

    // Flattened control flow; XORs each char with its index.
    public static String unscramble(String s) {
        // State 74 with branch 55 leaves the inner block on the first pass, then state 73 with
        // branch 96 breaks out of decode and reaches the same XOR as stageName.
        restart:
        while (true) {
            int state = 74;
            int branch = 55;
            while (true) {
                advance:
                {
                    decode:
                    {
                        switch (state) {
                            case 72:
                                continue restart;
                            case 73:
                                switch (branch) {
                                    case 94:
                                        break advance;
                                    case 95:
                                    case 96:
                                        break decode;
                                    default:
                                        break;
                                }
                                break;
                            case 74:
                                break;
                            default:
                                state = 72;
                                continue;
                        }
                        if (branch != 57) {
                            break advance;
                        }
                    }
                    char[] array = s.toCharArray();
                    for (int i = 0; i < array.length; i++) {
                        array[i] ^= i;
                    }
                    return new String(array);
                }
                state = 73;
                branch = 96;
            }
        }
    }

    @Override
    public final String getName() {
        String imageStage;
        switch (stage) {
            case 0:
                imageStage = "generate_key";
                break;
            case 1:
                imageStage = "cache_policy";
                break;
            case 2:
                imageStage = "disk_cache";
                break;
            case 3:
                imageStage = "check_duplicate";
                break;
            case 4:
                imageStage = "memory_cache";
                break;
            case 5:
                imageStage = "net_request";
                break;
            default:
                imageStage = "raw_cache";
        }

        return imageStage;
    }

    @Override
    public final void process(ImageRequest imageRequest) {
        switch (stage) {
            case 0:
                // A request that arrives with a memory key skips key generation entirely, raw key
                // included, and goes straight to the duplicate check.
                if (TextUtils.isEmpty(imageRequest.memoryKey)) {
                    ImageEngine engine = imageRequest.engine;
                    // The key generator is created on first use, from the engine config if one is
                    // set, and kept on the engine for later requests.
                    if (engine.keyGenerator == null) {
                        AdTemplateHelper helper = engine.config.keyGenerator;
                        engine.keyGenerator = helper == null ? new AdTemplateHelper(15) : helper;
                    }
                    AdTemplateHelper keyGenerator = engine.keyGenerator;
                    String url = imageRequest.url;
                    // The memory key depends on size and scale type, e.g.
                    // url#width=200#height=100#scaletype=CENTER_CROP, so one URL at two sizes
                    // yields two decoded cache entries.
                    String key = url + "#width=" + imageRequest.width + "#height=" + imageRequest.height + "#scaletype=" + imageRequest.scaleType;
                    String genKey;
                    // Hashes are memoized in the generator's shared WeakHashMap, which is not
                    // thread-safe, so every read and write holds its lock.
                    synchronized (keyGenerator.payload) {
                        genKey = (String) ((WeakHashMap) keyGenerator.payload).get(key);
                        if (genKey == null) {
                            genKey = Hasher.hash(key);
                            ((WeakHashMap) keyGenerator.payload).put(key, genKey);
                        }
                    }
                    // The view is tagged with the memory key only while the reference still
                    // returns it.
                    Reference reference = imageRequest.imageViewRef;
                    if (reference != null && reference.get() != null) {
                        ((ImageView) reference.get()).setTag(1094453505, genKey);
                    }
                    imageRequest.memoryKey = genKey;
                    String cacheKey;
                    // The raw key hashes the URL alone, so every size of one image shares the same
                    // raw and disk cache bytes.
                    synchronized (keyGenerator.payload) {
                        cacheKey = (String) ((WeakHashMap) keyGenerator.payload).get(url);
                        if (cacheKey == null) {
                            cacheKey = Hasher.hash(url);
                            ((WeakHashMap) keyGenerator.payload).put(url, cacheKey);
                        }
                    }
                    imageRequest.rawKey = cacheKey;
                }
                imageRequest.proceed(new FetchStep(3));
                break;
            case 1: {
                CachePolicy policies = imageRequest.cachePolicy;
                ImageFetchStep step = null;
                // Memory is tried first when it is allowed; a null policy, or one with both caches
                // off, goes straight to the network.
                if (policies != null) {
                    if (policies.useMemoryCache) {
                        step = new FetchStep(4);
                    } else {
                        if (policies.useDiskCache) {
                            step = new FetchStep(2);
                        }
                    }
                }
                if (step == null) {
                    step = new FetchStep(5);
                }
                imageRequest.proceed(step);
                break;
            }
            case 2: {
                String rawKey = imageRequest.rawKey;
                ImageEngine engine = imageRequest.engine;
                CachePolicy policies = imageRequest.cachePolicy;
                byte[] imageData = (byte[]) engine.diskCache(policies).get(rawKey);
                // A disk miss falls through to the network; a hit is parsed as bytes with no
                // network response and is copied into the raw byte cache after the chain has moved
                // on.
                if (imageData == null) {
                    imageRequest.proceed(new FetchStep(5));
                } else {
                    imageRequest.proceed(new ImageTypeStep(imageData, null));
                    engine.rawCache(policies).put(rawKey, imageData);
                }
                break;
            }
            case 3: {
                // requestKey identifies requests that can share one fetch; each such request joins
                // one list in the engine's waiting map.
                String requestKey = imageRequest.requestKey();
                ConcurrentHashMap<String, List<ImageRequest>> waiters = imageRequest.engine.waiting;
                List<ImageRequest> list;
                // The list is looked up or created under the map's lock, so two concurrent first
                // requests for a key cannot create separate lists.
                synchronized (waiters) {
                    list = (List) waiters.get(requestKey);
                    if (list == null) {
                        list = new LinkedList<>();
                        waiters.put(requestKey, list);
                    }
                }
                List<ImageRequest> list2 = list;

                synchronized (list2) {
                    list2.add(imageRequest);
                    waiters.put(requestKey, list2);
                    // Only the request that finds the list empty continues to the cache policy
                    // stage; later ones just wait to be notified by SuccessStep or FailedStep.
                    if (list2.size() <= 1) {
                        imageRequest.proceed(new FetchStep(1));
                    }
                    break;
                }
            }
            case 4: {
                Object rawData = null;
                int loaderState = imageRequest.resultType;
                // Only result types 1 and 2 may be served from the bitmap memory cache; other
                // types skip the lookup and go to the raw byte cache stage.
                if (loaderState == 2 || loaderState == 1) {
                    rawData = imageRequest.engine.memoryCache(imageRequest.cachePolicy).get(imageRequest.memoryKey);
                }
                ImageFetchStep step;
                if (rawData == null) {
                    step = new FetchStep(6);
                } else {
                    step = new SuccessStep(rawData, null, false);
                }
                imageRequest.proceed(step);
                break;
            }
            case 5: {
                ImageEngine engine = imageRequest.engine;
                NetClient netLoader = engine.netClient;
                if (netLoader == null) {
                    NetClient loader = engine.config.netClient;
                    netLoader = loader == null ? new DefaultNetClient(13) : loader;
                    engine.netClient = netLoader;
                }
                netLoader = engine.netClient;
                // Marks the request as not from cache before the call, so SuccessStep reports
                // fromCache as false for network data.
                imageRequest.fromCache = false;

                try {
                    NetResponse res = netLoader.execute(new NetRequest(imageRequest.url, imageRequest.extras));
                    int status = ((NetResult) res).code;
                    imageRequest.responseExtra = ((NetResult) res).extra;
                    if (status == 200) {
                        byte[] netData = (byte[]) ((NetResult) res).body;
                        imageRequest.proceed(new ImageTypeStep(netData, res));
                        // The chain proceeds with the bytes first; the same bytes then go to a
                        // BackgroundTask on the engine executor.
                        engine.executor().submit(new BackgroundTask(this, imageRequest, engine, netData, 1));
                    } else {
                        ImageLogger logger = engine.logger;
                        if (logger == null) {
                            ImageLogger loggerCfg = engine.config.logger;
                            logger = loggerCfg == null ? new ImageLogger() : loggerCfg;
                            engine.logger = logger;
                        }
                        logger = engine.logger;
                        Throwable err = ((NetResult) res).body instanceof Throwable ? (Throwable) ((NetResult) res).body : null;
                        String errMsg = ((NetResult) res).message;
                        // For a non-200 status the HTTP code itself becomes the failure code, e.g.
                        // a 404 becomes FailedStep(404, message, null) when the body is not a
                        // Throwable.
                        imageRequest.proceed(new FailedStep(status, errMsg, err));
                    }
                } catch (Throwable err) {
                    // Any exception thrown while making the request or reading the response ends
                    // the request with code 1004.
                    imageRequest.proceed(new FailedStep(1004, "net request failed!", err));
                }
                break;
            }
            default: {
                // A raw byte hit skips the disk and the network; a miss tries the disk cache next.
                byte[] cachedData = (byte[]) imageRequest.engine.rawCache(imageRequest.cachePolicy).get(imageRequest.rawKey);
                if (cachedData == null) {
                    imageRequest.proceed(new FetchStep(2));
                } else {
                    imageRequest.proceed(new ImageTypeStep(cachedData, null));
                }
                break;
            }
        }
    }
}
