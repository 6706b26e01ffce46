/*
 * Pairs one target object with one boolean flag, and both mean different things depending on which
 * constructor built the instance. The possible roles are a battery reading, a bit-set builder, a
 * main-thread action runner, a wait gate, a cache-file cleaner, a search-query setter and a
 * broadcast finisher. Each method casts target to the type its role needs. Calling a method of
 * another role therefore throws ClassCastException. Methods of one role share only the ready flag,
 * and the gate and runner methods guard it with the instance monitor.
 */
package app.glide.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.widget.SearchView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import java.io.File;

import cache.CacheEntry;
import cache.CacheStore;
import callbacks.Listener;
import checks.Preconditions;
import filetree.FileListener;
import flags.Constants;
import flags.SparseBitSnapshot;

public final class StateHolder implements FileListener, OnCompleteListener, Listener {

    public final Object target;
    /**
     * Role-specific flag; for example, it means charging for a battery reading, frozen for a bit
     * builder, and inside the version directory for a cleaner.
     */
    public boolean ready;

    public StateHolder(Object target) {
        this.target = target;
    }

    public StateHolder(Object target, boolean ready) {
        this.ready = ready;
        this.target = target;
    }

    public StateHolder(boolean ready, BroadcastReceiver.PendingResult receiver) {
        this.ready = ready;
        this.target = receiver;
    }

    // 2: default constant target, 3: sparse bit array, otherwise: main-thread handler
    public StateHolder(int target) {
        if (target != 2) {
            if (target != 3) {
                // Actions posted here run on the main thread through HandlerCallback.
                this.target = new Handler(Looper.getMainLooper(), new HandlerCallback());
                return;
            }
            this.target = new SparseBooleanArray();
            return;
        }
        this.target = Constants.DEFAULT_INSTANCE;
    }

    public static StateHolder readBatteryState(Context context) {
        Float batteryLevel = null;
        // A null receiver only fetches the last sticky battery broadcast; the result may be null,
        // which leaves the level unknown and charging false.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        boolean isCharging = false;
        if (intent != null) {
            int status = intent.getIntExtra("status", -1);
            if (status != -1) {
                // Status 2 (charging) and 5 (full) both count as charging.
                if (status == 2 || status == 5) {
                    isCharging = true;
                }
            }
            int level = intent.getIntExtra("level", -1);
            int batteryCapacity = intent.getIntExtra("scale", -1);
            if (level != -1 && batteryCapacity != -1) {
                // For example, level 45 on scale 100 gives 0.45.
                batteryLevel = (float) level / (float) batteryCapacity;
            }
        }
        // The level becomes target and charging becomes ready, which is the layout chargeState
        // reads.
        return new StateHolder(batteryLevel, isCharging);
    }

    public final void markBit(int bit) {
        // Bits may be added only until toSnapshot freezes the builder.
        Preconditions.checkState(!ready);
        ((SparseBooleanArray) target).append(bit, true);
    }

    @Override
    public final void accept(Object obj) {
        CharSequence query = (CharSequence) obj;
        ((SearchView) target).setQuery(query, ready);
    }

    public final synchronized void awaitReady() {
        try {
            while (!ready) wait();
        } catch (InterruptedException e) {
            // The original InterruptedException propagates unchecked.
            throw sneakyThrow(e);
        }
    }

    public final SparseBitSnapshot toSnapshot() {
        Preconditions.checkState(!ready);
        ready = true;
        return new SparseBitSnapshot(((SparseBooleanArray) target));
    }

    public final synchronized void reset() {
        ready = false;
    }

    @Override
    public final void discardStale(File file) {
        // While ready is clear, every file except the root directory is deleted.
        if (!((CacheStore) target).rootDirectory.equals(file) && !ready) {
            file.delete();
        }
        // A call for the version directory clears the flag that markActive set, ending the span in
        // which files are spared.
        if (ready && file.equals(((CacheStore) target).versionDirectory)) {
            ready = false;
        }
    }

    /**
     * Not charging or an unknown level gives 1; charging below 0.99 gives 2 (0.45 does), and 0.99
     * or above gives 3.
     */
    public final int chargeState() {
        if (!ready) return 1;
        Float batteryLevel = (Float) target;
        if (batteryLevel == null) return 1;
        return batteryLevel < 0.99 ? 2 : 3;
    }

    /**
     * Only the first call after construction or reset opens the gate and wakes threads in
     * awaitReady; later calls return false.
     */
    public final synchronized boolean tryOpen() {
        if (ready) return false;
        ready = true;
        notifyAll();
        return true;
    }

    public final synchronized void runOrPost(DeferredAction deferredAction, boolean discard) {
        // ready marks an inline run in progress; the monitor is reentrant, so a nested call from
        // inside the action sees it set and posts instead, as does any discard request.
        if (!ready && !discard) {
            ready = true;
            deferredAction.run();
            ready = false;
        } else {
            ((Handler) target).obtainMessage(1, deferredAction).sendToTarget();
        }
    }

    @Override
    public final void discardIfInvalid(File file) {
        boolean keep = false;
        if (ready) {
            CacheStore cacheStore = (CacheStore) target;
            CacheEntry entry = CacheStore.getFileInfo(cacheStore, file);
            if (entry != null) {
                // Temporary files are kept only if modified within the last TEMP_FILE_MAX_AGE_MS
                // milliseconds.
                if (entry.type == ".tmp") {
                    keep = file.lastModified() > System.currentTimeMillis() - CacheStore.TEMP_FILE_MAX_AGE_MS;
                } else {
                    if (entry.type == ".cnt") keep = true;
                    com.facebook.imagepipeline.nativecode.c_2.h(keep);
                    keep = true;
                }
            }
        }
        // The file is deleted when ready is clear, no entry is found, or a temporary file is too
        // old.
        if (!keep) {
            file.delete();
        }
    }

    @Override
    public final void onComplete(Task task) {
        BroadcastReceiver.PendingResult receiver = (BroadcastReceiver.PendingResult) target;
        int i = FirebaseInstanceIdReceiver.b;
        if (ready) {
            // A successful task must yield an Integer code, and a failed one reports 500; when
            // ready is clear, no code is set.
            receiver.setResultCode(task.isSuccessful() ? ((Integer) task.getResult()).intValue() : 500);
        }
        // finish runs in every case, releasing the pending broadcast.
        receiver.finish();
    }

    @Override
    public final void markActive(File file) {
        // Reaching the version directory sets ready, which stops discardStale from deleting files.
        if (!ready && file.equals(((CacheStore) target).versionDirectory)) {
            ready = true;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable escape without a throws clause, and the return
        // type lets callers write throw.
        throw (T) thrown;
    }
}
