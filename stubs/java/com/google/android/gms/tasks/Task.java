// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a small working task that
// completes once, with a result or an exception; its listeners are called on the main thread, as Play
// services does, after it completes.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A failed task throws a plain RuntimeException wrapping its exception in this stub,
            // where Play services throws RuntimeExecutionException, a subclass of it.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                completeListeners.add(listener);
                return this;
            }
        }
        notifyComplete(listener);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        Exception failure;
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
            failure = exception;
        }
        if (failure != null) {
            notifyFailure(listener, failure);
        }
        return this;
    }

    void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> onComplete;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            onComplete = new ArrayList<>(completeListeners);
            onFailure = new ArrayList<>(failureListeners);
            completeListeners.clear();
            failureListeners.clear();
        }
        for (OnCompleteListener<TResult> listener : onComplete) {
            notifyComplete(listener);
        }
        if (exception != null) {
            for (OnFailureListener listener : onFailure) {
                notifyFailure(listener, exception);
            }
        }
    }

    private void notifyComplete(final OnCompleteListener<TResult> listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    private void notifyFailure(final OnFailureListener listener, final Exception failure) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(failure);
            }
        });
    }
}
