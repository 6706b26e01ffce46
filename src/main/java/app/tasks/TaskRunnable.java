/*
 * One Runnable type serves many unrelated jobs: kind picks the branch in run, and target, payload
 * and extra are cast differently in each branch. Kind 0 runs a Callable and reports its value,
 * cancellation or exception to an AdTemplateHelper. Kind 1 posts work to the registered
 * scheduler's handler and drops a finished future. Kinds 2 to 5 update views, process an intent or
 * attach a video ad view. Kinds 6 to 11 enqueue this runnable wrapped in a handler, and kind 12
 * flushes stored analytics events in retried batches. Every other kind detaches a change listener,
 * closes a realm and releases a model.
 */
package app.tasks;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.l_2;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.appbar.AppBarLayout;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.socdm.d.adgeneration.video.utils.Views;
import com.socdm.d.adgeneration.video.view.AdView;

import ad.template.AdTemplateHelper;

import app.zalneren.SlideRightPresenter;

import analytics.AnalyticsClient;
import analytics.ClientCallback;
import analytics.ClientLog;
import analytics.Holder;

import animation.AnimatorScheduler;

import behavior.ScrollingBehavior;

import dispatch.ModelBinding;

import events.EventQueue;
import events.EventSource;

import handlers.CallbackHandler;

import messaging.IntentProcessor;

import observers.ModelObserver;
import observers.ObserverHandle;

import app.remoteconfig.WrapperHandler;

import scheduling.SchedulerRegistry;

import updates.UpdateQueue;
import updates.UpdateSource;

import work.WorkSource;

import io.realm.e0_2;
import io.realm.i_2;
import io.realm.j0;
import io.realm.l0_2;
import io.realm.m0_2;
import io.realm.u_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object extra;
    /**
     * The only non-final field, so it can be set after construction; the animator constructor
     * leaves it null, and the kind 1 branch checks for null before using it.
     */
    public Object payload;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                androidx.sqlite.db.a_2.B(target);
                // CancellationException is caught before the generic Exception, so a cancelled
                // callable marks the task cancelled instead of failed.
                try {
                    ((AdTemplateHelper) payload).setTaskResult(((Callable) extra).call());
                } catch (CancellationException unused) {
                    ((AdTemplateHelper) payload).cancelTask();
                } catch (Exception e) {
                    ((AdTemplateHelper) payload).setTaskException(e);
                }
                return;
            case 1:
                // Without a registered scheduler nothing happens, and the future stays in
                // pendingFutures.
                if (SchedulerRegistry.getInstance().scheduler != null) {
                    SchedulerRegistry.getInstance().scheduler.getHandler().post(new l_2(this, 5));
                    ScheduledFuture<?> scheduledFuture = (ScheduledFuture) payload;
                    if (scheduledFuture != null) {
                        AnimatorScheduler scheduler = (AnimatorScheduler) extra;
                        scheduler.pendingFutures.remove(scheduledFuture);
                    }
                }
                return;
            case 2:
                ((ImageView) target).setImageBitmap((Bitmap) payload);
                return;
            case 3:
                if ((View) payload != null) {
                    ScrollingBehavior behavior = (ScrollingBehavior) extra;
                    OverScroller overScroller = behavior.scroller;
                    if (overScroller != null) {
                        // One frame of a fling. While the scroller is still running, the view in
                        // payload is moved to the current Y and this runnable is posted again for
                        // the next animation frame. Once the scroller finishes, the else branch
                        // hands off to the behavior and no further frame is posted.
                        if (overScroller.computeScrollOffset()) {
                            behavior.setOffset((CoordinatorLayout) target, (View) payload, behavior.scroller.getCurrY());
                            ViewCompat.postOnAnimation((View) payload, this);
                        } else {
                            ((AppBarLayout.BaseBehavior) behavior).h((CoordinatorLayout) target, (AppBarLayout) payload);
                        }
                    }
                }
                return;
            case 4: {
                IntentProcessor processor = (IntentProcessor) target;
                Intent intent = (Intent) payload;
                TaskCompletionSource completion = (TaskCompletionSource) extra;
                // The finally block completes the TaskCompletionSource even when processIntent
                // throws, so anything waiting on its task is released; the exception still
                // propagates out of run.
                try {
                    processor.processIntent(intent);
                } finally {
                    completion.setResult(null);
                }
                return;
            }
            case 5: {
                ADGPlayerAdManager mAdManager = ((ADGPlayerAdManager) extra);

                // When the manager is not ready, the ad fails with NO_AD and no view is built.
                if (mAdManager.isReady()) {
                    // Any earlier ad view is removed from its parent and cleared before a new one
                    // is created, so only one view stays attached.
                    if (ADGPlayerAdManager.c(mAdManager) != null) {
                        Views.removeFromParent(ADGPlayerAdManager.c(mAdManager));
                        ADGPlayerAdManager.a(mAdManager, (AdView) null);
                    }

                    ADGPlayerAdManager.a(mAdManager, new AdView(ADGPlayerAdManager.d(mAdManager), ((ADGPlayerAdManager) target), ADGPlayerAdManager.e(mAdManager)));
                    ADGPlayerAdManager.a(mAdManager, (ViewGroup) payload);
                    ADGPlayerAdManager.f(mAdManager).addView(ADGPlayerAdManager.c(mAdManager), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ADGPlayerAdManager.g(mAdManager);
                    // Unregistering the same callbacks object before registering it keeps it from
                    // being registered twice when this branch runs again.
                    ADGPlayerAdManager.i(mAdManager).getApplication().unregisterActivityLifecycleCallbacks(ADGPlayerAdManager.h(mAdManager));
                    ADGPlayerAdManager.i(mAdManager).getApplication().registerActivityLifecycleCallbacks(ADGPlayerAdManager.h(mAdManager));
                } else {
                    mAdManager.onFailedToPlayAd(ADGPlayerError.NO_AD);
                }
                return;
            }
            // Kinds 6 to 11 do no work themselves; each enqueues this runnable wrapped in a
            // handler, with a fixed code per kind.
            case 6:
                ((EventSource) target).enqueue(new WrapperHandler(this, 18));
                return;
            case 7:
                ((EventQueue) target).enqueue(new CallbackHandler(this, 12));
                return;
            case 8:
                ((UpdateSource) target).enqueue(new WrapperHandler(this, 19));
                return;
            case 9:
                ((UpdateQueue) target).enqueue(new CallbackHandler(this, 13));
                return;
            case 10:
                ((WorkSource) target).enqueue(new WrapperHandler(this, 20));
                return;
            case 11:
                ((WorkSource) target).enqueue(new CallbackHandler(this, 14));
                return;
            case 12: {
                AnalyticsClient client = (AnalyticsClient) extra;
                Holder project = (Holder) target;
                ClientCallback callback = (ClientCallback) payload;
                // The whole flush, including the retry sleeps, holds the client's monitor, so
                // other code synchronized on the client waits until it ends.
                synchronized (client) {
                    // markStage labels the step about to run before each check or call below.
                    AnalyticsClient.markStage(callback, "init_error");
                    if (!client.initialized) {
                        AnalyticsClient.reportFailure(callback,
                                new IllegalStateException("The Keen library failed to initialize properly and is inactive"));
                        return;
                    }
                    AnalyticsClient.markStage(callback, "invalid_param");
                    if (project == null && client.defaultProject == null) {
                        AnalyticsClient.reportFailure(callback,
                                new IllegalStateException("No project specified, but no default project found"));
                        return;
                    }
                    // An explicit project wins; the default project is used only when none was
                    // passed.
                    if (project == null) {
                        project = client.defaultProject;
                    }
                    try {
                        boolean hasMore;
                        // Publishes batches until the store holds no more events for the project.
                        do {
                            String projectId = (String) project.value;
                            AnalyticsClient.markStage(callback, "storage_error");
                            HashMap events = client.store.getEvents(client.batchLimit, projectId);
                            AnalyticsClient.markStage(callback, "data_conversion");
                            HashMap batch = client.toBatch(events);
                            String response = null;
                            // Retry loop: a successful publish breaks out with the response. If
                            // maxAttempts is zero or less, the loop never runs, response stays
                            // null and the batch is not handled.
                            for (int attempt = 0; attempt < client.maxAttempts; attempt++) {
                                try {
                                    response = client.publish(project, callback, batch);
                                    break;
                                } catch (Exception e) {
                                    ClientLog.log("publishAll error occurred(" + attempt + "/" + client.maxAttempts
                                            + ") : " + e.getMessage());
                                    // Retrying ends with a rethrow when retries are off or this
                                    // was the last allowed attempt; the outer catch then reports
                                    // the error.
                                    if (!client.retryEnabled || attempt >= client.maxAttempts - 1) {
                                        throw e;
                                    }
                                    // Backoff: base delay in seconds times backoffBase^attempt.
                                    double delay = client.retryDelay;
                                    double pow = Math.pow(client.backoffBase,
                                            Float.valueOf(String.valueOf(attempt)).floatValue());
                                    // Example: with retryDelay 2 and backoffBase 2, the sleep is
                                    // 2000 ms after attempt 0 and 4000 ms after attempt 1. An
                                    // interrupt during the sleep ends the flush through the outer
                                    // catch.
                                    Thread.sleep((long) (delay * pow * 1000.0));
                                }
                            }
                            // A failure while handling the response is only logged, so the loop
                            // still goes on to check for remaining events.
                            if (response != null) {
                                try {
                                    AnalyticsClient.markStage(callback, "data_conversion");
                                    client.handleResponse(response, events);
                                } catch (Exception e) {
                                    ClientLog.log("Error handling response to batch publish: " + e.getMessage());
                                }
                            }
                            // Checks what is left by fetching with a limit of 1 and summing the
                            // list sizes across all entries; any count above zero starts another
                            // batch.
                            Iterator iterator = client.store.getEvents(1, projectId).entrySet().iterator();
                            long remaining = 0L;
                            while (iterator.hasNext()) {
                                remaining += (long) ((List) ((Map.Entry) iterator.next()).getValue()).size();
                            }
                            hasMore = remaining > 0L;
                        } while (hasMore);
                    } catch (Exception e) {
                        AnalyticsClient.reportFailure(callback, e);
                    }
                }
                return;
            }
            case 13: {
                u_2 realm = (u_2) target;
                // The listener is removed and the realm closed only while the realm is open; the
                // model is released from the observer in every case, even when the realm was
                // already closed.
                if (!realm.isClosed()) {
                    l0_2.removeChangeListener((j0) ((ModelBinding) extra).model, (e0_2) payload);
                    realm.close();
                }
                ModelBinding binding = (ModelBinding) extra;
                ((ModelObserver) ((ObserverHandle) binding.owner).reference.get()).release((j0) binding.model);
                return;
            }
            // Same cleanup as kind 13, with the model taken from a Holder.
            case 14: {
                u_2 realm = (u_2) target;
                if (!realm.isClosed()) {
                    l0_2.removeChangeListener((j0) ((Holder) extra).value, (m0_2) payload);
                    realm.close();
                }
                Holder holder = ((Holder) extra);
                ((ModelObserver) ((ObserverHandle) holder.owner).reference.get()).release((j0) holder.value);
                return;
            }
            // Same cleanup for the other realm type, with the model taken from a
            // SlideRightPresenter.
            case 15: {
                io.realm.f realm = (io.realm.f) target;
                if (!realm.isClosed()) {
                    l0_2.removeChangeListener((i_2) ((SlideRightPresenter) extra).model, (e0_2) payload);
                    realm.close();
                }
                SlideRightPresenter slideRightPresenter = (SlideRightPresenter) extra;
                ((ModelObserver) ((ObserverHandle) slideRightPresenter.owner).reference.get()).release((i_2) slideRightPresenter.model);
                return;
            }
            // Every kind not matched above gets this cleanup, so its arguments must be a realm of
            // this type, a Holder and a listener.
            default: {
                io.realm.f realm = (io.realm.f) target;
                if (!realm.isClosed()) {
                    l0_2.removeChangeListener((i_2) ((Holder) extra).value, (m0_2) payload);
                    realm.close();
                }
                Holder holder = ((Holder) extra);
                ((ModelObserver) ((ObserverHandle) holder.owner).reference.get()).release((i_2) holder.value);
                return;
            }
        }
    }

    /**
     * Argument order is target, payload, extra, kind; Task2 uses this constructor with a null
     * target for kind 0.
     */
    public TaskRunnable(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Takes extra first, then target and payload; the trailing int only sets this overload apart
     * from the four-argument one.
     */
    public TaskRunnable(Object extra, Object target, Object payload, int kind, int unused) {
        this.kind = kind;

        this.extra = extra;
        this.target = target;
        this.payload = payload;

    }

    /**
     * Kind 1 constructor: payload starts null, so the future is removed from pendingFutures only
     * if payload is assigned after construction.
     */
    public TaskRunnable(AnimatorScheduler scheduler, ObjectAnimator objectAnimator) {
        this.kind = 1;
        this.extra = scheduler;
        this.target = objectAnimator;
    }
}
