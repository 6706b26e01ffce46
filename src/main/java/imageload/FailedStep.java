/*
 * Ends a request with an error. It records the failure on the request, then calls onFailed for
 * every request waiting on the same request key, or only on this request's own callback when no
 * waiting list exists. The waiting list is cleared and removed, so later requests for the key
 * start fresh.
 */
package imageload;

import callback.DispatchCallback;

import core.ImageRequest;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class FailedStep extends ImageFetchStep {

    public final String message;
    public final Throwable throwable;

    public FailedStep(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public final int code;

    @Override
    public final String getName() {
        return "failed";
    }

    @Override
    public final void process(ImageRequest imageRequest) {
        imageRequest.failure = new com.facebook.imageformat.d_2(this.code, this.message, this.throwable, 2);
        String key = imageRequest.requestKey();
        ConcurrentHashMap<String, List<ImageRequest>> waiters = imageRequest.engine.waiting;
        List<ImageRequest> list = waiters.get(key);

        if (list == null) {
            DispatchCallback callback = imageRequest.callback;
            if (callback != null) {
                callback.onFailed(this.code, this.message, this.throwable);
            }
        } else {
            // Holding the list's lock keeps FetchStep's duplicate check from adding a waiter while
            // the list is being notified and cleared.
            synchronized (list) {
                for (ImageRequest waiter : list) {
                    DispatchCallback callback = waiter.callback;
                    if (callback != null) {
                        callback.onFailed(this.code, this.message, this.throwable);
                    }
                }
                list.clear();
                waiters.remove(key);
            }
        }
    }
}
