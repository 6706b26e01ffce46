/*
 * Completes a request by building an ImageResult and passing it to onSuccess. The result holds the
 * step's result object plus the request's URL, cache flag, response extras and byte size. Each
 * request waiting on the same request key gets a result built from its own request fields and the
 * shared data, after which the waiting list is cleared and removed. Without a list, only the
 * calling request is notified.
 */
package imageload;

import callback.DispatchCallback;

import core.ImageRequest;
import core.ImageResult;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.NetResponse;

import netimpl.NetResult;

public final class SuccessStep extends ImageFetchStep {

    public final Object result;
    public final NetResponse loader;

    public SuccessStep(Object result, NetResponse response, boolean IS_FROM_CACHE) {
        this.result = result;
        this.loader = response;
    }

    @Override
    public final String getName() {
        return "success";
    }

    public final void notifyResult(ImageRequest request) {
        DispatchCallback callback;
        ImageResult imageResult;

        imageResult = new ImageResult();
        NetResponse response = this.loader;
        // Detail exists only when the result came through a network response; cache hits get null.
        imageResult.detail = response != null ? ((NetResult) response).detail : null;
        imageResult.data = this.result;
        imageResult.url = request.url;
        imageResult.fromCache = request.fromCache;
        imageResult.extra = request.responseExtra;
        imageResult.size = request.dataSize;
        callback = request.callback;
        if (callback != null) {
            callback.onSuccess(imageResult);
        }
    }

    @Override
    public final void process(ImageRequest imageRequest) {
        String result = imageRequest.requestKey();
        ConcurrentHashMap<String, List<ImageRequest>> localLy = imageRequest.engine.waiting;
        List<ImageRequest> remoteLy = localLy.get(result);
        if (remoteLy == null) {
            notifyResult(imageRequest);
            return;
        }
        // The list's lock keeps FetchStep from adding a waiter while the list is being notified.
        synchronized (remoteLy) {
            Iterator iterator = ((List) remoteLy).iterator();
            while (iterator.hasNext()) {
                notifyResult((ImageRequest) iterator.next());
            }
            ((List) remoteLy).clear();
            localLy.remove(result);
        }
    }
}
