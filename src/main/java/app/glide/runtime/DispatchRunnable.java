/*
 * Runs one of many small tasks, chosen by the kind number given at construction, on whichever
 * thread or executor executes it. Each task reads its inputs from target and payload, and their
 * expected types differ per kind. Each branch casts target and payload to the types it needs, so a
 * kind paired with the wrong objects fails with a ClassCastException at run time. Branches cover
 * thread-priority wrappers, template rendering and parsing, HTTP and task callbacks, ad view
 * adjustments, signal collection, message-handler errors and reactive stream steps. Kinds without
 * a case of their own fall to the default branch, which queues a stream item and drains the queue.
 */
package app.glide.runtime;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Message;
import android.os.Process;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicRootView;
import com.facebook.imagepipeline.producers.b1_2;
import com.facebook.imagepipeline.producers.d1_2;
import com.facebook.imagepipeline.producers.l1_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.socdm.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.templates.Landscape300x250Template;
import com.socdm.d.adgeneration.interstitial.templates.layout.CloseButtonLayout;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.unity3d.services.ads.gmascar.handlers.SignalsHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import advertising.AdvertisingInfo;
import authflow.AuthHandler;
import callbacks.UpdateListener;
import downloads.DownloadRequest;
import downloads.DownloadStatusListener;
import engine.DynamicRenderer;
import executors.PriorityThreadFactory;
import ad.template.AdTemplateHelper;
import http.HttpCallback;
import http.HttpResponse;
import layout.WidgetLayout;
import app.util.SdkUtils;
import network.HttpCall;
import parsing.FinishedListener;
import parsing.ParseResult;
import posting.ParsingTask;
import posting.PendingPost;
import posting.PostDispatcher;
import provider.TemplateDynamicProvider;
import provider.TemplateParser;
import reactive.QueueDrainObserver;
import reactive.QueueItem;
import reactive.ScheduledObserver;
import reactive.SourceSubscription;
import reactive.SubscribeObserver;
import render.RenderConfig;
import render.RenderResult;
import scheduling.JobSchedulerHelper;
import signalcache.SignalsCollector;
import store.SharedStore;
import streams.StreamItem;
import updates.UpdateNotifier;

/**
 * Runnable whose work is selected by {@code kind}, acting on {@code target} and {@code payload}.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch of run(); 0 to 28 have their own cases and any other value takes the
     * default queue-drain branch.
     */
    public final int kind;
    /**
     * Main object the chosen branch acts on; its expected type depends on kind, and in kind 6 it
     * is the thread factory that supplies the priority.
     */
    public final Object target;
    /**
     * Second input, usually the callback, argument or wrapped runnable; some kinds ignore target
     * and use only this.
     */
    public final Object payload;

    /**
     * Stores the arguments as given; target comes first here, while the four-argument constructor
     * takes payload first.
     */
    public DispatchRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: // GlideThreadFactory.newThread
                Runnable runnable = (Runnable) payload;
                // Priority 10 is Android's background priority, set on the current thread before
                // the wrapped work runs so that work runs at that priority.
                Process.setThreadPriority(10);
                runnable.run();
                break;

            // Renders a parsed widget layout into the root view and reports the outcome; a null
            // layout is reported as a failure without starting render tracking.
            case 1:
                AdTemplateHelper adTemplateHelper = (AdTemplateHelper) target;
                DynamicRenderer widgetEngine = (DynamicRenderer) adTemplateHelper.payload;
                WidgetLayout descriptor = (WidgetLayout) payload;
                // Failure codes depend on the path and the provider type: a null layout gives 123
                // for a TemplateDynamicProvider and 113 otherwise, while an exception during
                // building gives 128 or 118 the same way.
                if (descriptor == null) {
                    ((DynamicRootView) widgetEngine.rootView).c(widgetEngine.provider instanceof TemplateDynamicProvider ? 123 : 113);
                } else {
                    RenderConfig interaction = (RenderConfig) widgetEngine.renderConfig;
                    // Render tracking starts before the widget tree is built, so it has started
                    // even when building then throws and the failure code is sent.
                    interaction.renderTracker.onRenderStart(widgetEngine.getRenderMode());
                    try {
                        DynamicRootView engine = (DynamicRootView) widgetEngine.rootView;
                        // Builds the widget tree from the descriptor and stores it on the root
                        // view, then fills the shared render result with success and the built
                        // widget's a and b values as width and height before passing it on.
                        DynamicBaseWidgetImp widgetImplementation = engine.a(descriptor, engine, widgetEngine.getRenderMode());
                        engine.b = widgetImplementation;
                        RenderResult interactionInfo = engine.c;
                        interactionInfo.success = true;
                        interactionInfo.width = widgetImplementation.a;
                        interactionInfo.height = widgetImplementation.b;
                        engine.a.a(interactionInfo);
                    } catch (Exception e) {
                        ((DynamicRootView) widgetEngine.rootView).c(widgetEngine.provider instanceof TemplateDynamicProvider ? 128 : 118);
                    }
                }
                break;

            // Parses the template JSON into a widget layout and hands it to the provider's
            // listener; any missing or malformed part aborts the whole branch.
            case 2:
                TemplateDynamicProvider ptaDynamic = (TemplateDynamicProvider) target;
                RenderConfig interaction = (RenderConfig) payload;
                ptaDynamic.getClass();
                try {
                    JSONObject webViewJson = interaction.json;
                    String optString = webViewJson.optString("template_Plugin");
                    // For a missing key optString yields an empty string, which the JSONObject
                    // constructor rejects with a JSONException, so a missing template_Plugin or
                    // diff_template_Plugin ends in the catch below without calling the listener.
                    JSONObject templatePlugin = new JSONObject(optString);
                    // creative is null when absent; the later creative.optString call then throws
                    // a NullPointerException, which is also caught below.
                    JSONObject creative = webViewJson.optJSONObject("creative");
                    JSONObject adSizeJson = webViewJson.optJSONObject("AdSize");
                    String diffTemplatePluginString = webViewJson.optString("diff_template_Plugin");
                    WidgetLayout dynamicBaseWidget = new TemplateParser(templatePlugin, creative, adSizeJson, new JSONObject(diffTemplatePluginString)).parse();
                    String optString2 = creative.optString("dynamic_creative");
                    JSONObject dynamicCreativeJson = new JSONObject(optString2);
                    String templateTypeDynamic = dynamicCreativeJson.optString("color");
                    // The dynamic creative's color is copied onto the parsed layout before the
                    // listener sees it.
                    dynamicBaseWidget.color = templateTypeDynamic;
                    ptaDynamic.listener.onLayoutParsed(dynamicBaseWidget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Executes the HTTP call synchronously on this thread and routes the result to the
            // callback in payload.
            case 3:
                HttpCall call = (HttpCall) target;
                try {
                    // keeps the IOException handler below valid
                    if (false) {
                        throw (IOException) null;
                    }
                    HttpResponse callback2 = call.execute();
                    // A null response is reported as a failure with its own IOException rather
                    // than passed to onResponse.
                    if (callback2 == null) {
                        ((HttpCallback) payload).onFailure(call, new IOException("response is null"));
                    } else {
                        ((HttpCallback) payload).onResponse(call, callback2);
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; other exceptions from execute or from the
                    // callbacks propagate out of run().
                    e.printStackTrace();
                    ((HttpCallback) payload).onFailure(call, e);
                }
                break;

            case 4:
                // Delivers the parse result to the task's listener, doing nothing when no listener
                // is set.
                ParsingTask parsingTask = (ParsingTask) target;
                FinishedListener finishedListener = (FinishedListener) parsingTask.listener;
                if (finishedListener != null) {
                    finishedListener.onFinished((ParseResult) payload);
                }
                break;

            // Forwards a progress update for the source in target to the subscriber in payload.
            case 5:
                ((com.facebook.datasource.e_2) payload).onProgressUpdate((com.facebook.datasource.b_2) target);
                break;

            case 6:
                try {
                    // A failure to set the factory's priority is ignored so the wrapped runnable
                    // still runs, at the thread's current priority.
                    Process.setThreadPriority(((PriorityThreadFactory) target).threadPriority);
                } catch (Throwable th) {// suppressed
                }
                ((Runnable) payload).run();
                break;

            case 7:
                // Payload is a pair of key and queue; the branch reports the queue to its context
                // under the name ThrottlingProducer, then passes a new b1_2 built from the
                // producer and key, with the queue, to a.b on the producer.
                b1_2 throttleTask = (b1_2) target;
                l1_2 throttlingProducer = (l1_2) throttleTask.d;
                Pair pair = (Pair) payload;
                com.facebook.imagepipeline.producers.b_2 key = (com.facebook.imagepipeline.producers.b_2) pair.first;
                d1_2 queue = (d1_2) pair.second;
                throttlingProducer.getClass();
                com.facebook.imagepipeline.producers.c_2 context = (com.facebook.imagepipeline.producers.c_2) queue;
                context.d.j(queue, "ThrottlingProducer", null);
                b1_2 job = new b1_2(throttlingProducer, key);
                throttlingProducer.a.b(job, queue);
                break;

            case 8:
                // Here payload is the service and target the job parameters, the reverse of most
                // other kinds; the job itself runs through the helper.
                JobInfoSchedulerService service = (JobInfoSchedulerService) payload;
                JobParameters params = (JobParameters) target;
                int i = JobInfoSchedulerService.a;
                JobSchedulerHelper.runJob(service, params);
                break;

            case 9:
                UpdateNotifier notifier = (UpdateNotifier) target;
                UpdateListener updateListener = (UpdateListener) payload;

                UpdateNotifier.notifyListener(notifier, updateListener);
                break;

            case 10: {
                // Runs the callable and attaches to its task a continuation that holds this
                // runnable; only a throw from call() itself reaches the catch, which fails the
                // completion source in target.
                Callable<Task<Object>> caller = (Callable<Task<Object>>) payload;
                try {
                    caller.call().continueWith(new AdTemplateHelper(this, 28));
                } catch (Exception e) {
                    TaskCompletionSource<Object> task = (TaskCompletionSource<Object>) target;
                    task.setException(e);
                }
                break;
            }

            case 11: {
                com.socdm.d.adgeneration.c_2 adk = (com.socdm.d.adgeneration.c_2) target;
                WebView webView = (WebView) payload;
                // Visibility is changed and logged only when the WebView is not already visible;
                // the received-ad callback fires either way.
                if (webView.getVisibility() != View.VISIBLE) {
                    LogUtils.d("WebView.setVisibility(VISIBLE)");
                    webView.setVisibility(View.VISIBLE);
                }
                ADG.i(adk.d).onReceiveAd();
                break;
            }

            case 12: {
                // The gap is measured for a width of 300; only a positive gap moves the close
                // button, by giving it a negative top margin, e.g. a gap of 20 sets the top margin
                // to -20 so the button rises by 20.
                int gap = ((Landscape300x250Template) target).getGapForDisplay(300);
                if (gap > 0) {
                    CloseButtonLayout clb = (CloseButtonLayout) payload;
                    // The button's layout params must be LinearLayout.LayoutParams, or this cast
                    // throws a ClassCastException.
                    ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) clb.getLayoutParams();
                    layoutParams.setMargins(0, -gap, 0, 0);
                    clb.setLayoutParams(layoutParams);
                }
                break;
            }

            case 13: {
                ADGPlayerAdManager admc = (ADGPlayerAdManager) target;
                ADGPlayerError event = (ADGPlayerError) payload;
                // Failure to play is reported only when a listener is set.
                if (ADGPlayerAdManager.j(admc) != null) {
                    ADGPlayerAdManager.j(admc).onFailedToPlayAd(event);
                }
                break;
            }

            case 14:
                androidx.sqlite.db.a_2.B(payload);
                throw null;
            // Kinds 15 and 17 reject an unexpected message by throwing an AssertionError that
            // includes its what code, and kind 16 rethrows the payload exception wrapped in a
            // RuntimeException, all on the thread running this.
            case 15:
                throw new AssertionError("Unknown handler message received: " + ((Message) payload).what);

            case 16:
                Exception error = (Exception) payload;
                throw new RuntimeException(error);

            case 17:
                throw new AssertionError("Unhandled stats message." + ((Message) payload).what);

            case 18:
                // Reports completion to the download's own listener, if any; cb2 is the same
                // request.
                DownloadRequest download = (DownloadRequest) payload;
                DownloadRequest cb2 = download;
                DownloadStatusListener dl = download.statusListener;
                if (dl != null) dl.onDownloadComplete(cb2);
                break;

            case 19: {
                // Stores the advertising info only when it differs by equals from what the store
                // already holds, and logs before the write, so a repeated identical value causes
                // no write.
                SharedStore di = (SharedStore) target;
                AdvertisingInfo ads = (AdvertisingInfo) payload;
                AdvertisingInfo existingInfo = di.readAdvertisingInfo();
                if (!ads.equals(existingInfo)) {
                    com.twitter.sdk.android.core.k_2.c().a("Twitter", "Asychronously getting Advertising Info and storing it to preferences", null);
                    di.saveAdvertisingInfo(ads);
                }
                break;
            }

            case 20:
                com.twitter.sdk.android.core.internal.scribe.g_2 rollOverManager = (com.twitter.sdk.android.core.internal.scribe.g_2) target;
                Context con = (Context) payload;
                try {
                    // Rolls the file over only when b() returns false; any exception is logged
                    // through the context and not rethrown.
                    SdkUtils.traceInfo(con, "Performing time based file roll over.");
                    if (!rollOverManager.b()) {
                        rollOverManager.j();
                    }
                } catch (Exception e) {
                    SdkUtils.traceError(con, "Failed to roll over file");
                }
                break;

            // Starts the auth handler held by target with the activity in payload.
            case 21:
                ((AuthHandler) ((com.twitter.sdk.android.core.internal.oauth.c_2) target).c).start((Activity) payload);
                break;

            case 22:
                // Builds a map from placement id to query string, using null when an entry has no
                // query info; entries sharing a placement id keep the last value seen.
                Map<String, String> signalsMap = new HashMap<>();
                String exceptionMessage = null;

                for (Map.Entry entry : (Set<Map.Entry>) signals.SignalsStorage.instance.queryInfoMap.entrySet()) {
                    signals.QueryInfoMetadata queryInfoInternal = (signals.QueryInfoMetadata) entry.getValue();
                    signalsMap.put(queryInfoInternal.placementId, queryInfoInternal.queryInfo != null ? queryInfoInternal.queryInfo.getQuery() : null);
                    if (queryInfoInternal.error != null) {
                        // When several entries carry errors, the one met last in the map's
                        // iteration order is kept.
                        exceptionMessage = queryInfoInternal.error;
                    }
                }

                // A non-empty map is sent as its JSON string, e.g. one entry with id p and query q
                // gives {"p":"q"}; otherwise an empty string is sent when no error was seen, and
                // the error message is sent otherwise.
                if (signalsMap.size() > 0) {
                    JSONObject jsonObject = new JSONObject(signalsMap);
                    ((SignalsHandler) payload).onSignalsCollected(jsonObject.toString());
                } else if (exceptionMessage == null) {
                    ((SignalsHandler) payload).onSignalsCollected("");
                } else {
                    ((SignalsHandler) payload).onSignalsCollectionFailed(exceptionMessage);
                }
                break;

            case 23:
                // Same collection as kind 22, but read from the storage in the signalstore
                // package.
                Map<String, String> signalsMap2 = new HashMap<>();
                String exceptionMessage2 = null;

                for (Map.Entry entry : (Set<Map.Entry>) signalstore.SignalsStorage.instance.queryInfoMap.entrySet()) {
                    signalstore.QueryInfoMetadata queryInfoInternal = (signalstore.QueryInfoMetadata) entry.getValue();
                    signalsMap2.put(queryInfoInternal.placementId, queryInfoInternal.queryInfo != null ? queryInfoInternal.queryInfo.getQuery() : null);
                    if (queryInfoInternal.error != null) {
                        exceptionMessage2 = queryInfoInternal.error;
                    }
                }

                if (signalsMap2.size() > 0) {
                    JSONObject jsonObject2 = new JSONObject(signalsMap2);
                    ((SignalsHandler) payload).onSignalsCollected(jsonObject2.toString());
                } else if (exceptionMessage2 == null) {
                    ((SignalsHandler) payload).onSignalsCollected("");
                } else {
                    ((SignalsHandler) payload).onSignalsCollectionFailed(exceptionMessage2);
                }
                break;

            case 24:
                // Unlike kinds 22 and 23, the map is kept in SignalsCollector's static field and
                // replaced on each run, so code reading that field sees the latest collection.
                SignalsCollector.signalsMap = new HashMap<>();
                String exceptionMessage3 = null;

                for (Map.Entry entry : (Set<Map.Entry>) SignalsCollector.storage.queryInfoMap.entrySet()) {
                    signalcache.QueryInfoMetadata queryInfoInternal = (signalcache.QueryInfoMetadata) entry.getValue();
                    SignalsCollector.signalsMap.put(queryInfoInternal.placementId, queryInfoInternal.queryInfo != null ? queryInfoInternal.queryInfo.getQuery() : null);
                    if (queryInfoInternal.error != null) {
                        exceptionMessage3 = queryInfoInternal.error;
                    }
                }

                if (SignalsCollector.signalsMap.size() > 0) {
                    JSONObject jsonObject3 = new JSONObject(SignalsCollector.signalsMap);
                    ((SignalsHandler) payload).onSignalsCollected(jsonObject3.toString());
                } else if (exceptionMessage3 == null) {
                    ((SignalsHandler) payload).onSignalsCollected("");
                } else {
                    ((SignalsHandler) payload).onSignalsCollectionFailed(exceptionMessage3);
                }
                break;

            case 25:
                // Takes the next pending post from the store in payload; an empty store throws, so
                // a post must be queued before this kind runs.
                PendingPost handle = ((SharedStore) payload).pollPendingPost();
                if (handle == null) throw new IllegalStateException("No pending post available");
                ((PostDispatcher) target).dispatch(handle);
                break;

            case 26:
                ScheduledObserver scheduled = ((ScheduledObserver) target);
                Object o6 = payload;
                // The worker is disposed in finally, so it is released even when the downstream
                // onError throws.
                try {
                    scheduled.downstream.onError((Throwable) o6);
                } finally {
                    scheduled.worker.dispose();
                }
                break;

            case 27:
                ScheduledObserver relay = ((ScheduledObserver) target);
                Object o = payload;
                // Passes the value downstream unchanged; payload may be any object.
                relay.downstream.onNext(o);
                break;

            // Subscribes the observer in payload to the source held by target, on the thread
            // running this.
            case 28:
                Object o3 = payload;
                ((SourceSubscription) target).source.subscribe((SubscribeObserver) o3);
                break;

            default:
                QueueDrainObserver drainObserver = (QueueDrainObserver) target;
                StreamItem next = (StreamItem) payload;
                // The item is wrapped with false as its second argument, offered to the observer's
                // queue, and drained only when enter() returns true; otherwise it stays queued.
                QueueItem item = new QueueItem(next, false);
                drainObserver.queue.offer(item);
                if (drainObserver.enter()) {
                    drainObserver.drainLoop();
                }
                break;
        }
    }

    /**
     * Sets the same fields as the first constructor but takes payload and target in the opposite
     * order; the fourth argument is not stored and only sets this overload apart.
     */
    public DispatchRunnable(Object payload, Object target, int kind, int ignored) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds a kind 25 runnable whose payload is a new SharedStore(19, 0), so run() polls that
     * store for the post it hands to target.
     */
    public DispatchRunnable(PostDispatcher target) {
        this.kind = 25;
        this.target = target;
        this.payload = new SharedStore(19, 0);
    }
}
