/*
 * Holds several unrelated roles in one class: each constructor stores a kind code and fills four
 * untyped slots (state, view, owner, payload), and every other method casts those slots to the
 * types its own constructor put there. One role builds a slide-right guide view and plays its
 * appear, slide and disappear animation. Another wraps a masking media source, rewrites the period
 * id of each load, upload or DRM event and forwards it. Another subscribes an emitter to changes
 * of a Realm object, and others check slots to build error or cache records or print a
 * column-index map.
 */
package app.zalneren;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.animation.AnimatorEndListener;
import app.animation.AnimatorUpdateHandler;
import app.animation.CubicBezierInterpolator;
import display.DisplayUtils;
import disposal.DisposableSlots;
import disposables.DisposableRef;
import drm.DrmEventDispatcher;
import drm.DrmEventListener;
import dynamic.SlideOptions;
import emitters.CreateEmitter;
import guide.GuideAnimation;
import handlers.MessageCallback;
import logging.ScribeConfig;
import media.LoadEventInfo;
import media.MaskingSource;
import media.MediaEventDispatcher;
import media.MediaLoadData;
import media.MediaSourceEventListener;
import media.PeriodId;
import media.PlaceholderTimeline;
import reactive.OnSubscribe;
import realmrx.EmitterChangeListener;
import realmrx.ObservableFactory;
import realmrx.RefCount;
import report.ApplicationInfo;
import report.AttributeList;
import report.BinaryImage;
import report.Execution;
import stacktrace.StackTraceTrimmer;
import app.tasks.TaskRunnable;
import text.StringUtils;
import threads.WorkerThreadFactory;
import util.Util;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.component.adexpress.widget.SlideRightView;

import io.realm.d0_2;
import io.realm.g0_2;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.s_2;
import io.realm.internal.y_2;
import io.realm.l0_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class SlideRightPresenter implements GuideAnimation, MediaSourceEventListener, DrmEventListener, OnSubscribe {
    public static volatile SlideRightPresenter sInstance;
    public static SlideRightPresenter sPendingInstance;
    // Selects which role this instance was constructed for.
    public final int kind;
    /**
     * These four slots change meaning with kind, so a method written for one role misreads or
     * fails its casts on an instance built for another.
     */
    public Object state;
    public Object view;
    public Object owner;
    public Object payload;

    /**
     * Kind 11: view is the concurrent map that toString prints as class-name-to-value pairs, and
     * the mediator and schema info are only stored.
     */
    public SlideRightPresenter(y_2 mediator, OsSchemaInfo osSchemaInfo) {
        this.kind = 11;
        this.view = new ConcurrentHashMap();
        this.owner = new HashMap();
        this.payload = mediator;
        this.state = osSchemaInfo;
    }

    public SlideRightPresenter(Context context, DynamicBaseWidget dynamicBaseWidget, SlideOptions options) {
        this.kind = 2;
        this.payload = context;
        this.owner = dynamicBaseWidget;
        this.state = options;
        // The guide view is created here and read back as view by getContainerView and
        // startSlideAnimation.
        this.view = new SlideRightView((Context) this.payload);
        // The view is 120 dp square, converted to pixels for the given context.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) DisplayUtils.dpToPx((Context) this.payload, 120.0f), (int) DisplayUtils.dpToPx((Context) this.payload, 120.0f));
        layoutParams.gravity = 17;
        ((SlideRightView) this.view).setLayoutParams(layoutParams);
        ((SlideRightView) this.view).setClipChildren(false);
        ((SlideRightView) this.view).setGuideText(((SlideOptions) this.state).getGuideText());
    }

    /**
     * Kind 8: keeps the message, class name and trimmed stack of the throwable, and builds one
     * nested presenter per cause in state, so the chain ends with a null state at the root cause.
     */
    public SlideRightPresenter(Throwable th, StackTraceTrimmer trimmer) {
        this.kind = 8;
        this.view = th.getLocalizedMessage();
        this.owner = th.getClass().getName();
        this.payload = trimmer.trim(th.getStackTrace());
        Throwable cause = th.getCause();
        this.state = cause != null ? new SlideRightPresenter(cause, trimmer) : null;
    }

    /**
     * Kind 4: both dispatchers start at window index 0 with a null period id and share the
     * source's listener lists, and view stays null because updateMediaState casts it to Void.
     */
    public SlideRightPresenter(MaskingSource source) {
        this.kind = 4;
        this.state = source;
        this.owner = new MediaEventDispatcher((CopyOnWriteArrayList) source.eventDispatcher.listeners, 0, null);
        this.payload = new DrmEventDispatcher(source.drmEventDispatcher.listeners, 0, null);
        this.view = null;
    }

    /**
     * Only view and state are checked; owner and payload may be null. Missing names build up in a
     * fixed order, so a null view and a null state give "Missing required properties: execution
     * uiOrientation".
     */
    public final ApplicationInfo buildErrorInfo() {
        String str = (this.view == null) ? " execution" : "";
        if (this.state == null) {
            str = str.concat(" uiOrientation");
        }
        if (str.isEmpty()) {
            return new ApplicationInfo((Execution) this.view, (AttributeList) this.owner, (Boolean) this.payload, (Integer) this.state);
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * view, owner and payload are required and state may be null. For example, a set view with
     * null owner gives " size" after the concat, and a null payload then adds the name entry.
     */
    public final BinaryImage buildCacheInfo() {
        String str = (this.view == null) ? " baseAddress" : "";
        if (this.owner == null) {
            str = str.concat(" size");
        }
        if (this.payload == null) {
            str = StringUtils.append(str, " name");
        }
        if (str.isEmpty()) {
            return new BinaryImage((Long) this.view, (Long) this.owner, (String) this.payload, (String) this.state);
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    @Override
    public final ViewGroup getContainerView() {
        return (SlideRightView) this.view;
    }

    @Override 
    public final void onDownstreamFormatChanged(int windowIndex, PeriodId periodId, int code) {
        // updateMediaState must run first because it may replace the dispatchers in owner and
        // payload; reading them before it would send the event with the previous window index and
        // period id.
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).downstreamFormatChanged(code);
    }

    @Override 
    public final void onLoadCanceled(int windowIndex, PeriodId periodId) {
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).loadCanceled();
    }

    @Override 
    public final void onLoadCanceledWithData(int windowIndex, PeriodId periodId, LoadEventInfo loadInfo, MediaLoadData loadData) {
        // Events that carry MediaLoadData go to the media dispatcher in owner after
        // adjustMediaTime; events without it go to the DRM dispatcher in payload.
        updateMediaState(windowIndex, periodId);
        ((MediaEventDispatcher) this.owner).loadCanceled(loadInfo, adjustMediaTime(loadData));
    }

    @Override 
    public final void onLoadCompleted(int windowIndex, PeriodId periodId) {
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).loadCompleted();
    }

    @Override 
    public final void onLoadError(int windowIndex, PeriodId periodId, LoadEventInfo loadInfo, MediaLoadData loadData, IOException iOException, boolean wasCanceled) {
        updateMediaState(windowIndex, periodId);
        ((MediaEventDispatcher) this.owner).loadError(loadInfo, adjustMediaTime(loadData), iOException, wasCanceled);
    }

    @Override 
    public final void onLoadFailed(int windowIndex, PeriodId periodId, Exception exc) {
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).loadFailed(exc);
    }

    @Override 
    public final void onLoadStarted(int windowIndex, PeriodId periodId) {
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).loadStarted();
    }

    @Override 
    public final void onMediaStarted() {
    }

    @Override 
    public final void onMediaStopped() {
    }

    @Override 
    public final void onUploadCompleted(int windowIndex, PeriodId periodId) {
        updateMediaState(windowIndex, periodId);
        ((DrmEventDispatcher) this.payload).uploadCompleted();
    }

    @Override 
    public final void onUploadError(int windowIndex, PeriodId periodId, LoadEventInfo loadInfo, MediaLoadData loadData) {
        updateMediaState(windowIndex, periodId);
        ((MediaEventDispatcher) this.owner).uploadError(loadInfo, adjustMediaTime(loadData));
    }

    @Override 
    public final void onUploadProgress(int windowIndex, PeriodId periodId, LoadEventInfo loadInfo, MediaLoadData loadData) {
        updateMediaState(windowIndex, periodId);
        ((MediaEventDispatcher) this.owner).uploadProgress(loadInfo, adjustMediaTime(loadData));
    }

    @Override 
    public final void onUploadStarted(int windowIndex, PeriodId periodId, MediaLoadData loadData) {
        updateMediaState(windowIndex, periodId);
        ((MediaEventDispatcher) this.owner).uploadStarted(adjustMediaTime(loadData));
    }

    @Override
    public final void startSlideAnimation() {
        SlideRightView slideRightView = (SlideRightView) this.view;
        // Phase one, 300 ms: fields b and d fade from 0 to 1 while c scales from 0 to 1 on both
        // axes.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(slideRightView.b, "alpha", 0.0f, 1.0f);
        float[] scaleXRange = {0.0f, 1.0f};
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(slideRightView.c, "scaleX", scaleXRange);
        float[] scaleYRange = {0.0f, 1.0f};
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(slideRightView.c, "scaleY", scaleYRange);
        float[] guideAlphaRange = {0.0f, 1.0f};
        ObjectAnimator fadeInGuide = ObjectAnimator.ofFloat(slideRightView.d, "alpha", guideAlphaRange);
        AnimatorSet appearSet = slideRightView.h;
        // setDuration on a set applies to every child added to it, so the four animators each last
        // 300 ms.
        appearSet.setDuration(300L);
        appearSet.playTogether(fadeIn, scaleInX, scaleInY, fadeInGuide);
        // Phase two, 1500 ms: b and c move 80 dp to the right and the int animator counts from 0
        // to the same 80 dp in pixels, all with the same cubic Bézier timing, so the three stay in
        // step.
        Animator slideFirst = ObjectAnimator.ofFloat(slideRightView.b, "translationX", 0.0f, DisplayUtils.dpToPx(slideRightView.getContext(), 80.0f));
        slideFirst.setInterpolator(new CubicBezierInterpolator(0.2f, 0.0f));
        int[] widthRange = {0, (int) DisplayUtils.dpToPx(slideRightView.getContext(), 80.0f)};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(widthRange);
        // Each int value the animator produces is passed to the view through this update handler.
        widthAnimator.addUpdateListener(new AnimatorUpdateHandler(slideRightView, 1));
        widthAnimator.setInterpolator(new CubicBezierInterpolator(0.2f, 0.0f));
        Animator slideSecond = ObjectAnimator.ofFloat(slideRightView.c, "translationX", 0.0f, DisplayUtils.dpToPx(slideRightView.getContext(), 80.0f));
        slideSecond.setInterpolator(new CubicBezierInterpolator(0.2f, 0.0f));
        AnimatorSet slideSet = slideRightView.i;
        slideSet.setDuration(1500L);
        slideSet.playTogether(slideFirst, widthAnimator, slideSecond);
        float[] fadeOutRange = {1.0f, 0.0f};
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(slideRightView.b, "alpha", fadeOutRange);
        float[] guideFadeOutRange = {1.0f, 0.0f};
        ObjectAnimator fadeOutGuide = ObjectAnimator.ofFloat(slideRightView.d, "alpha", guideFadeOutRange);
        float[] secondFadeOutRange = {1.0f, 0.0f};
        ObjectAnimator fadeOutSecond = ObjectAnimator.ofFloat(slideRightView.c, "alpha", secondFadeOutRange);
        // Phase three, 50 ms: b, c and d fade to 0, so the whole run lasts 300 + 1500 + 50 = 1850
        // ms.
        AnimatorSet disappearSet = slideRightView.g;
        disappearSet.setDuration(50L);
        disappearSet.playTogether(fadeOut, fadeOutGuide, fadeOutSecond);
        Animator[] animators = {appearSet, slideSet, disappearSet};
        AnimatorSet sequence = slideRightView.f;
        sequence.playSequentially(animators);
        sequence.start();
        // The listener still receives the end event after start because the sequence runs on later
        // frames.
        sequence.addListener(new AnimatorEndListener(slideRightView, 0));
    }

    @Override 
    public final void subscribe(CreateEmitter observer) {
        // A closed Realm ends the call without emitting anything and without registering a
        // listener.
        if (((io.realm.f) this.view).isClosed()) {
            return;
        }
        g0_2 configuration = (g0_2) this.owner;
        if (configuration == null) {
            // The configuration is checked before any Realm instance is obtained, so a null one
            // fails without touching the cache.
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        ArrayList caches = d0_2.e;
        io.realm.f realm = (io.realm.f) d0_2.d(configuration.c, true).b(configuration, io.realm.f.class, s_2.c);
        ((RefCount) ((ObservableFactory) this.state).objectRefs.get()).acquire((io.realm.i_2) this.payload);
        EmitterChangeListener listener = new EmitterChangeListener(this, observer, 1);
        l0_2.addChangeListener((io.realm.i_2) this.payload, listener);
        TaskRunnable task = new TaskRunnable(this, realm, listener, 15, 0);
        DisposableRef disposable = new DisposableRef(task);
        DisposableRef serial = observer.serial;
        // getClass here only null-checks serial, throwing NullPointerException before any
        // disposable is stored.
        serial.getClass();
        // The task holding the Realm and listener replaces whatever disposable the observer held
        // before, so disposing the observer acts on this subscription.
        DisposableSlots.replace(serial, disposable);
        // The current object is emitted once immediately, frozen when the factory asks for it;
        // later values come through the change listener.
        observer.onNext(((ObservableFactory) this.state).returnFrozen ? (io.realm.i_2) l0_2.freeze((io.realm.i_2) this.payload) : (io.realm.i_2) this.payload);
    }

    /**
     * Holds the monitor of the object in view while payload is passed on; view must be non-null or
     * entering the synchronized block throws NullPointerException.
     */
    public final void synchronizeAccess() {
        synchronized (this.view) {
            androidx.sqlite.db.a_2.B(this.payload);
        }
    }

    @Override
    public final String toString() {
        // Only kind 11 has a custom form; every other kind uses Object.toString.
        switch (this.kind) {
            default:
                return super.toString();
            case 11:
                StringBuilder sb2 = new StringBuilder("ColumnIndices[");
                // The comma goes before every entry but the first. A map holding Foo to 3 and Bar
                // to 7 prints "ColumnIndices[Foo->3,Bar->7]" in the map's iteration order, and an
                // empty map prints "ColumnIndices[]".
                boolean needsComma = false;
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.view).entrySet()) {
                    if (needsComma) {
                        sb2.append(",");
                    }
                    sb2.append(((Class) entry.getKey()).getSimpleName());
                    sb2.append("->");
                    sb2.append(entry.getValue());
                    needsComma = true;
                }
                sb2.append("]");
                return sb2.toString();
        }
    }

    /**
     * The start and end times are copied straight from loadData, and the getClass calls only
     * null-check the source. A new MediaLoadData with the same other fields is built only if
     * either time differs; otherwise the input instance itself is returned.
     */
    public final MediaLoadData adjustMediaTime(MediaLoadData loadData) {
        MaskingSource source = (MaskingSource) this.state;
        long startTimeMs = loadData.startTimeMs;
        source.getClass();
        MaskingSource sameSource = (MaskingSource) this.state;
        long endTimeMs = loadData.endTimeMs;
        sameSource.getClass();
        if (startTimeMs == loadData.startTimeMs && endTimeMs == loadData.endTimeMs) {
            return loadData;
        }
        return new MediaLoadData(loadData.dataType, loadData.trackType, loadData.trackFormat, loadData.selectionReason, loadData.selectionData, startTimeMs, endTimeMs);
    }

    /**
     * A null periodId resolves to null. A period uid equal to the timeline's replaced uid is
     * swapped for the placeholder uid, so listeners see the placeholder instead of the replaced
     * period.
     */
    public final boolean updateMediaState(int windowIndex, PeriodId periodId) {
        PeriodId resolvedId = null;
        if (periodId != null) {
            MaskingSource source = (MaskingSource) this.state;
            Object obj = this.view;
            source.getClass();
            Void id = (Void) obj;
            Object replacedUid = source.timeline.replacedPeriodUid;
            Object uid = periodId.periodUid;
            if (replacedUid != null && replacedUid.equals(uid)) {
                uid = PlaceholderTimeline.PLACEHOLDER_UID;
            }
            resolvedId = periodId.withPeriodUid(uid);
        }
        ((MaskingSource) this.state).getClass();
        MediaEventDispatcher dispatcher = (MediaEventDispatcher) this.owner;
        // Each dispatcher is rebuilt only when the window index or resolved id differs. For
        // example, a dispatcher at window 0 with a null id gets a window 2 event, so a new one at
        // window 2 is made over the same source listener list, and a repeat event at window 2
        // reuses it.
        if (dispatcher.windowIndex != windowIndex || !Util.areEqual((PeriodId) dispatcher.periodId, resolvedId)) {
            MediaEventDispatcher sourceDispatcher = ((MaskingSource) this.state).eventDispatcher;
            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) sourceDispatcher.listeners;
            this.owner = new MediaEventDispatcher(listeners, windowIndex, resolvedId);
        }
        DrmEventDispatcher drmDispatcher = (DrmEventDispatcher) this.payload;
        if (drmDispatcher.windowIndex != windowIndex || !Util.areEqual(drmDispatcher.periodId, resolvedId)) {
            DrmEventDispatcher sourceDrmDispatcher = ((MaskingSource) this.state).drmEventDispatcher;
            this.payload = new DrmEventDispatcher(sourceDrmDispatcher.listeners, windowIndex, resolvedId);
        }
        // The result is true on every path.
        return true;
    }

    /**
     * Kind 1 and kinds 6, 7 and 10 leave every slot null, kind 3 builds lists, a counter and an
     * executor, kind 5 builds a lock and a main-thread handler, and any other kind builds a scribe
     * client from the core singletons.
     */
    public SlideRightPresenter(int kind) {
        this.kind = kind;
        if (kind != 1) {
            if (kind != 3) {
                if (kind != 10) {
                    if (kind != 5) {
                        if (kind == 6) {
                            return;
                        }
                        if (kind != 7) {
                            this.state = new ValueHolder((Object) null);
                            this.view = com.twitter.sdk.android.core.r_2.c().a;
                            this.owner = com.twitter.sdk.android.core.r_2.c().b();
                            this.payload = com.twitter.sdk.android.core.k_2.b().a("com.twitter.sdk.android:tweet-composer");
                            ScribeConfig scribeConfig = com.twitter.sdk.android.core.internal.scribe.a_2.a("TweetComposer");
                            this.state = new ValueHolder(new com.twitter.sdk.android.core.internal.scribe.a_2((Context) this.payload, (com.twitter.sdk.android.core.h_2) this.view, (com.twitter.sdk.android.core.g_2) this.owner, com.twitter.sdk.android.core.k_2.b().b, scribeConfig));
                            return;
                        }
                        return;
                    }
                    this.view = new Object();
                    // The handler runs its message callback on the main looper whichever thread
                    // builds the presenter, and view gets a fresh plain object.
                    this.owner = new Handler(Looper.getMainLooper(), new MessageCallback(this, 1));
                    return;
                }
                return;
            }
            this.owner = new CopyOnWriteArrayList();
            this.payload = new CopyOnWriteArrayList();
            // The counter starts at 64.
            this.state = new AtomicInteger(64);
            // Fields start null inside a constructor, so this test always passes and the executor
            // is always created.
            if (((ExecutorService) this.view) == null) {
                // With no core threads and a SynchronousQueue, each task that finds no idle thread
                // gets a new one, the thread count has no practical limit, and idle threads end
                // after 20 seconds.
                this.view = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 20L, TimeUnit.SECONDS, new SynchronousQueue(), new WorkerThreadFactory());
                return;
            }
            return;
        }
    }

    /**
     * Kind 12 stores what subscribe needs: the factory for ref counts and freezing, the Realm
     * whose closed state is checked, the configuration and the observed object.
     */
    public SlideRightPresenter(ObservableFactory factory, io.realm.f realm, g0_2 configuration, io.realm.i_2 object) {
        this.kind = 12;
        this.state = factory;
        this.view = realm;
        this.owner = configuration;
        this.payload = object;
    }
}
