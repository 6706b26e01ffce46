/*
 * Runs __doInBackground and catches anything it throws into a field. onPostExecute then calls
 * either the result hook or the error hook, never both.
 */
package jp.lanmezo.android.prcm.task;

/**
 * 汎用 AsyncTask。Throwable を取り扱うようにしている
 */
public abstract class MyAsyncTask<A> extends BaseAsyncTask<Void, Void, A> {

    Throwable error = null;

    @Override
    public final A _doInBackground(Void ignored) {
        try {
            return __doInBackground();
        } catch (Throwable error) {
            // Storing the throwable makes onPostExecute call __onError instead of __onPostExecute,
            // so the null returned here is never delivered as a result.
            this.error = error;
            return null;
        }
    }

    @Override
    public final void onPostExecute(A result) {
        if (error == null) {
            __onPostExecute(result);
        } else {
            __onError(error);
        }
    }

    @Override
    public final void onPreExecute() {
        // Cleared before the subclass hook runs, so only a throwable from this run selects
        // __onError.
        error = null;
        __onPreExecute();
    }

    /**
     * Do background processing
     */
    abstract public A __doInBackground() throws Throwable;

    /**
     * completed
     */
    public abstract void __onPostExecute(A result);

    /**
     * error
     */
    public void __onError(Throwable error) {
        // NOP
    }

    public void __onPreExecute() {
        // NOP
    }

}
