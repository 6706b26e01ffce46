/*
 * Dispatcher is one callback object that serves many unrelated interfaces, such as task listeners,
 * ad events, widget setters, stream actions and error correction. Each method casts the shared
 * target to the type its callback expects. The kind field picks the branch in the methods that
 * serve several roles, accept(Object) and onComplete. The constructors fix target and kind, and
 * the int-only constructor builds the target itself. A caller must pair each kind with a target of
 * the matching type, or the casts throw ClassCastException.
 */
package app.dispatch;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toolbar;

import ads.RewardedAdWrapper;

import app.remoteconfig.WrapperHandler;

import codec.CorrectionException;
import codec.GaloisField;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.internal.firebase_remote_config.zzeu;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.internal.bind.m_2;
import com.socdm.d.adgeneration.nativead.ADGMediaView;
import com.socdm.d.adgeneration.video.ADGPlayerAdListener;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.twitter.sdk.android.tweetui.GalleryActivity;

import config.RemoteConfig;
import config.ThrottledException;

import disposables.Disposable;

import functions.Action;
import functions.BiConsumer;
import functions.Function;
import functions.Listener;
import functions.Predicate;

import gestures.DismissCallback;

import helpers.DisposableHelper;

import hooks.CompletionHook;
import hooks.SuccessHook;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.lanmezo.android.prcm.R;

import messages.Message;

import messaging.TopicSyncer;

import operators.SubscribingObserver;

import pipeline.Stage;
import pipeline.StageListener;

import reactive.Emitter;
import reactive.Signals;

import registry.RegistryEntry;
import registry.RegistryLock;

import scan.ChecksumException;

import state.StateStore;

public final class Dispatcher implements OnCompleteListener, Continuation, OnSuccessListener, CompletionHook, SuccessHook, Listener, ADGPlayerAdListener, DismissCallback, OnUserEarnedRewardListener, Predicate, Action, BiConsumer, StageListener {
    /**
     * Set once at construction; each callback casts it to the one type it expects.
     */
    public final Object target;
    /**
     * Selects the branch in accept(Object) and onComplete; only the constructors assign it here.
     */
    public int kind;

    public Dispatcher(ADGMediaView adgMediaView) {
        // No switch here has a case for kind 10, so only the callbacks that ignore kind suit this
        // target.
        this(adgMediaView, 10);
    }

    public Dispatcher(m_2 binding) {
        // Kind 4 matches no case either, so accept(Object) and onComplete take their default
        // branches.
        this(binding, 4);
    }

    public Dispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public Dispatcher(int i) {
        this.kind = i;
        // Kind 22 gets a StateStore, kind 25 a LinkedHashSet for removeEntry, and any other value
        // a WrapperHandler over GaloisField.DEFAULT, the type correctErrors casts to.
        switch(kind) {
            case 22:
                target = new StateStore();
                break;
            case 25:
                target = new LinkedHashSet();
                break;
            default:
                target = new WrapperHandler(GaloisField.DEFAULT, 7);
        }
    }

    /**
     * Synchronized on this object, so removals from the LinkedHashSet, which has no locking of its
     * own, run one at a time.
     */
    public final synchronized void removeEntry(RegistryEntry entry) {
        ((Set) target).remove(entry);
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            // Kinds 6 to 9 pass the value to a widget setter; kind 7 ignores the value and only
            // toggles.
            case 6:
                ((AutoCompleteTextView) target).setThreshold((Integer) o);
                return;
            case 7:
                ((CompoundButton) target).toggle();
                return;
            case 8:
                ((RatingBar) target).setIsIndicator((Boolean) o);
                return;
            case 9:
                ((Toolbar) target).setSubtitle((CharSequence) o);
                return;
            case 19:
                ((Emitter) target).onNext(o);
                return;
            default:
                // Every other kind, 0 included, treats the value as a Disposable and attaches it
                // to a SubscribingObserver target.
                Disposable disposable = (Disposable) o;
                SubscribingObserver observer = (SubscribingObserver) target;
                DisposableHelper.attach(observer, disposable);
                return;
        }
    }

    /**
     * Error-corrects the codewords starting at {@code start}. Mode 0 covers every codeword,
     * any other mode only those whose position parity matches {@code mode - 1}.
     */
    public final void correctErrors(byte[] codewords, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
        int total = dataCodewords + ecCodewords;
        int divisor;
        // Mode 0 keeps every codeword; modes 1 and 2 keep every other one, so the array and the EC
        // count are both halved.
        if (mode == 0) {
            divisor = 1;
        } else {
            divisor = 2;
        }
        // For example, with 10 data codewords, 6 EC codewords and mode 2, total is 16 and the
        // array holds 8 ints: the odd positions 1, 3, ..., 15 land in slots 0 to 7, and correct
        // gets 3 EC codewords.
        int[] codewordInts = new int[total / divisor];
        for (int i = 0; i < total; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                // The & 0xff mask turns the signed byte into a value from 0 to 255.
                codewordInts[i / divisor] = codewords[i + start] & 0xff;
            }
        }
        try {
            ((WrapperHandler) target).correct(ecCodewords / divisor, codewordInts);
        } catch (CorrectionException e) {
            // Any decoder failure reaches the caller as ChecksumException.getInstance().
            throw ChecksumException.getInstance();
        }
        // Only the data positions are written back; the corrected EC codewords stay in
        // codewordInts. In the mode 2 example, positions 1, 3, 5, 7 and 9 are written.
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewords[i + start] = (byte) codewordInts[i / divisor];
            }
        }
    }

    @Override
    public final void onStage(Stage stage) {
    }

    public final void clearBackground() {
        // The target holds a WeakReference, so the ImageView can still be collected; if it is
        // gone, nothing happens.
        View view = (ImageView) ((WeakReference) target).get();
        if (view != null) {
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public final void onMessage(Message message) {
    }

    public final void waitForLock() {
        // The empty block enters and leaves the monitor, so the caller blocks until any thread
        // holding the RegistryLock's monitor releases it.
        synchronized ((RegistryLock) target) {
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                ((TaskHolder) target).completion.trySetResult(null);
                return;
            default:
                RemoteConfig config = (RemoteConfig) target;
                boolean successful = task.isSuccessful();
                zzeu fetchInfo = config.fetchInfo;
                // On success, code -1 is stored and the fetched result's value is recorded if a
                // result exists. A throttled failure stores 2 and any other failure stores 1,
                // while a null exception is only logged and stores nothing.
                if (successful) {
                    fetchInfo.zzm(-1);
                    zzeo result = (zzeo) task.getResult();
                    if (result != null) {
                        fetchInfo.zzd(result.zzcr());
                    }
                    Log.i("FirebaseRemoteConfig", "Fetch succeeded!");
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        Log.e("FirebaseRemoteConfig", "Fetch was cancelled... This should never covfefe");
                    } else if (exception instanceof ThrottledException) {
                        fetchInfo.zzm(2);
                        Log.w("FirebaseRemoteConfig", "Fetch was throttled!", exception);
                    } else {
                        fetchInfo.zzm(1);
                        Log.e("FirebaseRemoteConfig", "Fetch failed!", exception);
                    }
                }
                return;
        }
    }

    @Override
    public final void onDismiss() {
        ((GalleryActivity) target).a();
        ((GalleryActivity) target).finish();
        ((GalleryActivity) target).overridePendingTransition(0, R.anim.tw__slide_out);
    }

    @Override
    public final void onFailedToPlayAd(ADGPlayerError error) {
    }

    @Override
    public final void onReadyToPlayAd() {
        // If ADGMediaView.a gives null for this view, the ready event is dropped; otherwise that
        // object's showAd receives the view.
        if (ADGMediaView.a((ADGMediaView) target) == null) {
            return;
        }
        ADGMediaView.a((ADGMediaView) target).showAd((ADGMediaView) target);
    }

    @Override
    public final void onStartVideo() {
    }

    @Override
    public final void onSuccess(Object o) {
        FirebaseMessaging messaging = (FirebaseMessaging) target;
        TopicSyncer syncer = (TopicSyncer) o;
        // A sync is scheduled with zero delay only if the check on messaging passes, the store has
        // a next operation and no sync is already scheduled. The syncScheduled flag is read under
        // the syncer's lock.
        if (messaging.b.h.a() && syncer.store.nextOperation() != null) {
            boolean scheduled;
            synchronized (syncer) {
                scheduled = syncer.syncScheduled;
            }
            if (!scheduled) {
                syncer.scheduleSync(0L);
            }
        }
    }

    @Override
    public final void onUserEarnedReward(RewardItem item) {
        ((RewardedAdWrapper) target).listener.onUserEarnedReward();
    }

    @Override
    public final void run() {
        ((Listener) target).accept(Signals.COMPLETE);
    }

    @Override
    public final boolean test(Object o) {
        androidx.sqlite.db.a_2.B(target);
        throw null;
    }

    @Override
    public final Object then(Task task) throws IOException {
        // getResult(IOException.class) rethrows an IOException failure as it is, not wrapped in
        // another exception.
        Bundle string = (Bundle) task.getResult(IOException.class);
        if (string == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // The keys are checked in order: registration_id, then unregistered; the first one present
        // is returned as the result.
        String string1 = string.getString("registration_id");
        if (string1 != null) {
            return string1;
        }
        string1 = string.getString("unregistered");
        if (string1 != null) {
            return string1;
        }
        string1 = string.getString("error");
        // An error of RST becomes INSTANCE_ID_RESET; any other error value becomes the exception
        // message.
        if ("RST".equals(string1)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (string1 != null) {
            throw new IOException(string1);
        }
        String response = String.valueOf(string);
        // A bundle with none of the three keys is logged with a new Throwable for its stack trace
        // and then fails like a null bundle. The 21 is the length of the prefix, added to the
        // response length.
        Log.w("FirebaseInstanceId", com.ironsource.adapters.ironsource.a_2.i(response.length() + 21, "Unexpected response: ", response), new Throwable());
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    @Override
    public final void onMove() {
    }

    @Override
    public final void onClickAd() {
        // The click is forwarded only when ADGMediaView.b gives a non-null view for this target.
        if (ADGMediaView.b((ADGMediaView) target) != null) {
            ADGMediaView.b((ADGMediaView) target).callOnClick();
        }
    }

    @Override
    public final void accept(Object o, Object o1) {
        ((Map) o).put(((Function) target).apply(o1), o1);
    }
}
