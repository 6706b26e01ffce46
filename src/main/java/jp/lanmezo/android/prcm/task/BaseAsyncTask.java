/*
 * Adapts AsyncTask's varargs entry point to a one-argument hook: any extra arguments are dropped,
 * and a call with none passes null.
 */
package jp.lanmezo.android.prcm.task;

import android.os.AsyncTask;

/**
 * 汎用 AsyncTask。最初の引数だけを _doInBackground に渡す
 */
public abstract class BaseAsyncTask<A, B, C> extends AsyncTask<A, B, C> {

    @Override
    public final C doInBackground(A... params) {
        return _doInBackground(params.length > 0 ? params[0] : null);
    }

    abstract public C _doInBackground(A param);

}
