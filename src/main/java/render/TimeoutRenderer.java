/*
 * Runs a web render with a time limit. render schedules a DelayedAction after config.width
 * milliseconds, then starts the loader with a DispatchCallback tied to this renderer and the
 * request. A timeout calls finishRender with code 107. finishRender is synchronized and guarded by
 * the request's finished flag and this renderer's cancelled flag, so once one completion is
 * handled, later calls return at once. Release also cancels the pending timer.
 */
package render;

import android.content.Context;

import callback.DispatchCallback;

import chain.RenderChain;

import executor.ThreadPools;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

public final class TimeoutRenderer implements RenderCallback {

    public final AtomicBoolean cancelled;
    public final Context context;
    public final RenderConfig config;
    public final com.bytedance.sdk.component.adexpress.d.b_2 loader;
    public ScheduledFuture<?> timeoutFuture;

    public TimeoutRenderer(Context context, RenderConfig config,
                           com.bytedance.sdk.openadsdk.core.nativeexpress.o_2 webRenderer,
                           TouchListener touchListener) {
        this.context = context;
        this.config = config;
        this.cancelled = new AtomicBoolean(false);
        this.loader = webRenderer;
        webRenderer.a(touchListener);
    }

    @Override
    public final void release() {
        this.loader.d();
        cancelTimeout();
    }

    @Override
    public final void onResume() {
        this.loader.h();
    }

    @Override
    public final void onPause() {
        this.loader.i();
    }

    public final void cancelTimeout() {
        try {
            // cancel(false) does not interrupt a timeout that is already running, and the future
            // is cleared so a second call does nothing; failures are printed and swallowed.
            if (!(this.timeoutFuture == null || this.timeoutFuture.isCancelled())) {
                this.timeoutFuture.cancel(false);
                this.timeoutFuture = null;
            }
            Logger.log("RenderInterceptor", "WebView Render cancel timeout timer");
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    public final synchronized void finishRender(RenderRequest req, int renderEndType) {
        RenderChain payload = (RenderChain) req;
        // A request already finished elsewhere, or a renderer already done, ignores later
        // completions, such as a timeout that fires after another completion.
        if (((AtomicBoolean) payload.finished).get() || this.cancelled.get()) {
            return;
        }
        cancelTimeout();
        // The end code, e.g. 107 for a timeout, is reported to the PlayerControl before the chain
        // moves on.
        config.renderer.seekTo(renderEndType);
        if (payload.canProceed(this)) {
            payload.proceed(this);
        } else if (payload.listener != null) {
            ((RenderCallbackListener) payload.listener).onError(renderEndType);
        } else {
            // With no next step and no listener, the cancelled flag stays unset, so a later
            // completion can still be handled.
            return;
        }
        this.cancelled.getAndSet(true);
    }

    @Override
    public final void render(RenderRequest req) {
        // A negative timeout is treated as an immediate timeout: no timer is scheduled and the
        // loader is never started.
        if (this.config.width < 0) {
            finishRender(req, 107);
            return;
        }
        this.timeoutFuture = ThreadPools.scheduler().schedule(new DelayedAction(1, 0, this, req), this.config.width, TimeUnit.MILLISECONDS);
        this.loader.a(new DispatchCallback(this, req, 10, 0));
    }
}
