/*
 * Runs one of many unrelated jobs, chosen by the mode fixed at construction, and casts the single
 * target field to the type that mode expects. The jobs are: showing an interstitial window,
 * restarting an information-icon animation, and loading VAST XML. They also cover verifying stored
 * Twitter sessions, deleting GL programs and textures, and uploading a tone-curve lookup texture.
 * The rest deliver batched image results, send impression URLs, wait for an ad call with a
 * timeout, and trim an LRU disk cache. Mode and target must agree, or run fails with a
 * ClassCastException. Some modes feed others: mode 3 posts a mode 2 task that wraps itself, and
 * mode 19 blocks on a latch that mode 20 can count down.
 */
package ad.ui;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.View;

import adcall.AdCallHandle;

import ads.CueTimeline;

import app.tasks.RequestTask;

import app.util.ImmutableMapWrapper;
import app.util.SdkUtils;

import auth.AuthInterceptor;

import cache.LruDiskCache;

import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.c_2;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.mediation.d_2;
import com.socdm.d.adgeneration.nativead.ADGInformationIconView;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.view.VastPlayer;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.models.BindingValuesAdapter;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.t_2;

import convert.JsonConverterFactory;

import dispatch.AdCallRunnable;

import endpoint.ApiEndpoint;

import event.PendingEvent;

import gl.GlProgram;
import gl.ToneCurveFilter;

import holder.TaskData;

import http.HttpClient;
import http.HttpClientBuilder;

import icon.IconAnimation;

import imageload.BatchImageLoader;
import imageload.BatchedRequest;
import imageload.ImageHolder;

import json.JsonBuilder;
import json.JsonMapper;

import logging.DebugLog;

import mainthread.MainThreadRunner;

import monitor.SessionRefresher;
import monitor.VerifyState;

import net.NetUtils;

import reactive.CompletionTask;
import reactive.DisposeTask;

import render.RenderContext;

import response.AdResponse;

import rest.RestClient;

import stream.BlackholeSink;
import stream.BufferedStreamSink;
import stream.Streams;

import texture.GlTexture;

import tracking.TrackingParams;

import verify.CredentialVerifier;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch of run, and so the type the target must have.
     */
    public final int mode;
    public final Object target;

    private void deleteProgram() {
        // The program object is both the lock and the monitor notified, so a thread waiting on it
        // wakes only after glDeleteProgram has run. Like any GLES20 call, this needs a current GL
        // context on this thread.
        synchronized (((GlProgram) ((RenderContext) this.target).program)) {
            GlProgram program = (GlProgram) ((RenderContext) this.target).program;
            program.ready = false;
            GLES20.glDeleteProgram(program.programId);
            ((GlProgram) ((RenderContext) this.target).program).notify();
        }
    }

    private void persistState() {
        synchronized (this.target) {
            LruDiskCache diskCache = (LruDiskCache) this.target;
            // With the lock held, nothing is done before the cache is initialized or after it is
            // closed.
            if (!diskCache.initialized | diskCache.closed)
                return;
            try {
                ((LruDiskCache) this.target).trimToSize();
            } catch (IOException e) {
                ((LruDiskCache) this.target).trimFailed = true;
            }
            try {
                if (((LruDiskCache) this.target).rebuildRequired()) {
                    ((LruDiskCache) this.target).rebuildJournal();
                    ((LruDiskCache) this.target).redundantOpCount = 0;
                }
            } catch (IOException e) {
                ((LruDiskCache) this.target).rebuildFailed = true;
                // reading the logger initialises the stream helpers
                Logger logger = Streams.logger;
                ((LruDiskCache) this.target).journalWriter = new BufferedStreamSink(new BlackholeSink());
            }

        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ADG.s(((c_2) this.target).d);
                return;
            case 1: {
                // If the interstitial has already been collected, the task does nothing.
                ADGInterstitial interstitial = (ADGInterstitial) ((WeakReference) this.target).get();
                if (interstitial != null) {
                    View decorView = ADGInterstitial.b(interstitial).getWindow().getDecorView();
                    if (decorView.getWindowToken() == null) {
                        // the window could not be created
                        LogUtils.w("Failed to open the interstitial window.");
                        // A failed window is reported through onCloseInterstitial when that
                        // listener exists.
                        if (ADGInterstitial.a(interstitial) != null) {
                            ADGInterstitial.a(interstitial).onCloseInterstitial();
                        }
                        return;
                    }

                    if (ADGInterstitial.c(interstitial)) {
                        ADGInterstitial.d(interstitial);

                        interstitial.callADGShow();

                        // The popup is shown only when ADGInterstitial.e is non-null and has no
                        // template of its own. It is placed with no gravity at offset 0,0 of the
                        // decor view.
                        if (ADGInterstitial.e(interstitial) == null || ADGInterstitial.e(interstitial).hasOwnInterstitialTemplate()) {
                            return;
                        }

                        ADGInterstitial.f(interstitial).showAtLocation(decorView, 0, 0, 0);
                    }
                    else {
                        LogUtils.d("Ad is not loaded yet. Window will be shown, after ad was loaded.");
                    }
                }
                return;
            }
            case 2: {
                // The target here is the mode 3 DispatchTask that posted this one, and its
                // IconAnimation supplies the icon view.
                ADGInformationIconView iconView = ((IconAnimation) ((DispatchTask) this.target).target).iconView;
                ADGInformationIconView.a(iconView, ADGInformationIconView.c(iconView), true);
                return;
            }
            case 3: {
                IconAnimation iconAnimation = (IconAnimation) this.target;
                ADGInformationIconView.b(iconAnimation.iconView).startAnimation(iconAnimation.animation);
                // new Handler() needs a Looper on the current thread. A delay of 0 still runs mode
                // 2 only after this method returns.
                new Handler().postDelayed(new DispatchTask(this, 2), 0L);
                return;
            }
            case 4:
                // When ADGPlayerAdManager.a is null, the task only logs the error, and no XML is
                // loaded.
                if (ADGPlayerAdManager.a((ADGPlayerAdManager) this.target) == null) {
                    LogUtils.e("Requesting is null");
                } else {
                    ADGPlayerAdManager.a((ADGPlayerAdManager) this.target).loadXML(ADGPlayerAdManager.b((ADGPlayerAdManager) this.target));
                }
                return;
            case 5:
                    if (((VastPlayer) this.target) != null) {
                        VastPlayer.c((VastPlayer) this.target);
                    }
                return;
            case 7: {
                SessionRefresher refresher = (SessionRefresher) this.target;
                com.twitter.sdk.android.core.h_2 sessions = refresher.sessionStore;
                sessions.d();

                // The loop iterates a read-only view of the stored sessions.
                Iterator iterator = Collections.unmodifiableMap(sessions.c).values().iterator();
                  while (iterator.hasNext()) {
                    com.twitter.sdk.android.core.j_2 session = (com.twitter.sdk.android.core.j_2) iterator.next();
                    CredentialVerifier verifier = refresher.verifier;
                    t_2 twitterSession = (t_2) session;
                    TwitterAuthConfig authConfig = com.twitter.sdk.android.core.r_2.c().d;
                    // A null session throws out of run, which skips the state update below.
                    if (twitterSession == null) {
                      throw new IllegalArgumentException("Session must not be null.");
                    } else {
                      // Each session gets its own HTTP client, with the default certificate pinner
                      // and an interceptor built from that session and the auth config.
                      HttpClientBuilder clientBuilder = new HttpClientBuilder();
                      clientBuilder.certificatePinner = NetUtils.defaultCertificatePinner();
                      clientBuilder.addInterceptor(new AuthInterceptor(twitterSession, authConfig, 0));
                      HttpClient client = new HttpClient(clientBuilder);
                      ApiEndpoint api = new ApiEndpoint(3);
                      ConcurrentHashMap services = new ConcurrentHashMap();
                      RestClient restBuilder = new RestClient();
                      restBuilder.client = client;
                      restBuilder.baseUrl(api.baseUrl);
                      // The JSON mapper registers the list, map and binding-values adapters before
                      // the REST client is built.
                      JsonBuilder jsonBuilder = new JsonBuilder();
                      jsonBuilder.registerTypeAdapterFactory(new SafeListAdapter());
                      jsonBuilder.registerTypeAdapterFactory(new SafeMapAdapter());
                      jsonBuilder.registerTypeAdapter(new BindingValuesAdapter(), ImmutableMapWrapper.class);
                      JsonMapper mapper = jsonBuilder.create();

                      restBuilder.addConverterFactory(new JsonConverterFactory(mapper));
                      RestClient restClient = restBuilder.build();
                      if (!services.contains(AccountService.class))
                        services.putIfAbsent(AccountService.class, restClient.create(AccountService.class));
                      AccountService accountService = (AccountService) services.get(AccountService.class);

                      try {
                        // The verification is recorded before the request, so it counts even when
                        // the request fails.
                        verifier.recordVerification();
                        Boolean enabled = Boolean.TRUE;
                        Boolean disabled = Boolean.FALSE;
                        accountService.verifyCredentials(enabled, disabled, disabled).execute();
                      } catch (IOException e) {
                      } catch (RuntimeException e) {
                      }
                    }
                  }

                VerifyState state = refresher.state;
                long now = refresher.clock.now();
                // Both fields are written under the state lock, so a reader that takes the same
                // lock sees them change together.
                synchronized (state) {
                  state.verifying = false;
                  state.lastVerifyTime = now;
                }
                return;
            }
            case 8:
                try {
                    ((com.twitter.sdk.android.core.internal.scribe.e_2) target).c.o();
                } catch (Exception e) {
                    // Any failure while sending is reported through SdkUtils.traceError instead of
                    // being thrown.
                    SdkUtils.traceError(((com.twitter.sdk.android.core.internal.scribe.e_2) target).a, "Failed to send events files.");
                }
                return;
            case 9:
                ((PendingEvent) target).execute();
                return;
            case 10:
                ((AdCallHandle) this.target).call.cancel();
                return;
            case 11:
                // The finally block makes the disposable disposed even if onComplete throws.
                try {
                    ((CompletionTask) this.target).observer.onComplete();
                } finally {
                    ((CompletionTask) this.target).disposable.dispose();
                }
                return;
            case 12:
                ((DisposeTask) this.target).disposable.dispose();
                return;
            case 13:
                throw null;
            case 14:
                deleteProgram();
                return;
            case 15: {
                int[] textures = new int[1];
                GlTexture texture = (GlTexture) this.target;
                // glDeleteTextures takes an array, so the single id is wrapped. Afterwards
                // textureId is set to -1.
                textures[0] = texture.textureId;
                GLES20.glDeleteTextures(1, textures, 0);
                texture.textureId = -1;
                return;
            }
            case 16: {
                // The lookup texture is bound on texture unit 3 before any upload.
                GLES20.glActiveTexture(33987 /*GLES20.GL_TEXTURE3*/);
                ToneCurveFilter filter = (ToneCurveFilter) this.target;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filter.textureIds[0]);
                // The texture is rebuilt only when all four curves have at least 256 entries.
                // Otherwise it stays bound with its previous contents.
                if (filter.redCurve.size() >= 256 && filter.greenCurve.size() >= 256 && filter.blueCurve.size() >= 256 && filter.rgbCurve.size() >= 256) {
                    // 256x1 RGBA lookup texture built from the tone curves
                    byte[] lookup = new byte[1024];
                    // Each channel is clamp(i + channel curve[i] + rgb curve[i], 0, 255). For i =
                    // 200 with blue 40 and rgb 30, the sum 270 becomes 255. For i = 10 with red
                    // -20 and rgb 0, the sum -10 becomes 0. Red, green and blue fill bytes 0 to 2,
                    // and alpha byte 3 is (byte) -1, which is 255 as an unsigned byte.
                    for (int i = 0; i < 256; i++) {
                        lookup[i * 4 + 2] = (byte)(int)Math.min(Math.max((float)i + (Float) filter.blueCurve.get(i) + (Float) filter.rgbCurve.get(i), 0.0F), 255.0F);
                        lookup[i * 4 + 1] = (byte)(int)Math.min(Math.max((float)i + (Float) filter.greenCurve.get(i) + (Float) filter.rgbCurve.get(i), 0.0F), 255.0F);
                        lookup[i * 4] = (byte)(int)Math.min(Math.max((float)i + (Float) filter.redCurve.get(i) + (Float) filter.rgbCurve.get(i), 0.0F), 255.0F);
                        lookup[i * 4 + 3] = -1;
                    }
                    // The upload is 256 x 1 texels of 4 unsigned bytes, which is exactly the 1024
                    // bytes filled above.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, 6408 /*GLES20.GL_RGBA*/, 256, 1, 0, 6408 /*GLES20.GL_RGBA*/, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(lookup));
                }
                return;
            }
            case 17: {
                // Holders without a listener are skipped. The others either get the batch bitmap
                // followed by onResponse, or get onError with the batch error.
                BatchImageLoader loader = (BatchImageLoader) this.target;
                Iterator batches = loader.batchedResponses.values().iterator();
                while (batches.hasNext()) {
                    BatchedRequest batch = (BatchedRequest) batches.next();
                    Iterator containers = batch.containers.iterator();
                    while (containers.hasNext()) {
                        ImageHolder container = (ImageHolder) containers.next();
                        if (container.listener != null) {
                            if (batch.error == null) {
                                container.bitmap = batch.bitmap;
                                container.listener.onResponse(container);
                            } else {
                                container.listener.onError(batch.error);
                            }
                        }
                    }
                }
                // Clearing the map and the pending runnable means each batch is delivered once.
                loader.batchedResponses.clear();
                loader.pendingRunnable = null;
                return;
            }
            case 18: {
                ArrayList imps = ((AdResponse) ((TaskData) this.target).target).impressionUrls;
                // When the list is null or empty, nothing is sent.
                if (imps != null && !imps.isEmpty()) {
                    for (String imp : (ArrayList<String>) ((AdResponse) ((TaskData) this.target).target).impressionUrls) {
                        StringBuilder url = new StringBuilder(imp);
                        // The tracking query is joined with "&" when the URL already has a "?",
                        // and with "?" otherwise. So "imp?id=1" becomes "imp?id=1&" plus the
                        // query, and "imp" becomes "imp?" plus the query.
                        if (imp.indexOf("?") > -1) {
                            url.append("&");
                        } else {
                            url.append("?");
                        }
                        url.append(((TrackingParams) ((TaskData) this.target).value).toQuery());
                        NetUtils.sendGet((Context) ((TaskData) this.target).context, url.toString());
                    }
                }
                return;
            }
            case 19: {
                TaskData data = (TaskData) ((RequestTask) this.target).data;
                Context context = (Context) data.context;
                String locationId = (String) data.value;
                CueTimeline timeline = (CueTimeline) data.target;
                DebugLog.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread start");
                // The latch has a count of 1, so await returns after the first countDown. That can
                // come from any holder of the latch, including the timeout task scheduled 10000 ms
                // later on a daemon Timer.
                CountDownLatch latch = new CountDownLatch(1);
                Timer timer = new Timer(true);
                timer.schedule(new d_2(latch, locationId, timeline), 10000L);
                MainThreadRunner.post(new AdCallRunnable(context, timer, locationId, timeline, latch));

                try {
                    DebugLog.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread latch.await()");
                    // This call blocks the thread running the task, and an interrupt only prints
                    // the stack trace before returning.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 20: {
                DebugLog.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread Timer run latch.countDown()");
                d_2 timeoutTask = (d_2) this.target;
                ((CountDownLatch) timeoutTask.b).countDown();
                // MessageFormat puts the location id into {0}, so "abc" gives "Sent AdCall
                // Request... Timeout(abc)[PFXE1006]".
                String message = MessageFormat.format("Sent AdCall Request... Timeout({0})[PFXE1006]", (String) timeoutTask.c);
                CueTimeline timeline = (CueTimeline) timeoutTask.d;
                if (timeline != null) {
                    timeline.onError(message);
                }
                return;
            }
            default:
                // Every mode not listed above, such as 6, expects an LruDiskCache target.
                persistState();
        }
    }

    public DispatchTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    public DispatchTask(VastPlayer player) {
        this.mode = 5;
        this.target = player;
    }

    public DispatchTask(ADGInterstitial interstitial) {
        // The weak reference lets the interstitial be collected before the posted task runs.
        this.target = new WeakReference<>(interstitial);
        this.mode = 1;
    }
}
