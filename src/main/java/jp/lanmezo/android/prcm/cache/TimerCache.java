/*
 * Holds one value with the time it was stored; set replaces the value and restarts the clock,
 * while get leaves the time alone.
 */
package jp.lanmezo.android.prcm.cache;

public final class TimerCache<T> {

    private final int TIME_OUT;

    private T obj;
    private long cacheTime;

    private TimerCache(final int timeOut, final T obj) {
        this.TIME_OUT = timeOut;
        this.obj = obj;
        this.cacheTime = System.currentTimeMillis();
    }

    public static <A> TimerCache<A> getInstance(final int timeOut, final A obj) {
        return new TimerCache<A>(timeOut, obj);
    }

    public final T get() {
        return obj;
    }

    public final boolean isTimeout() {
        // Elapsed time is truncated to whole seconds: with TIME_OUT 60, 60999 ms gives 60, which
        // is not a timeout, and 61000 ms gives 61, which is.
        return (System.currentTimeMillis() - cacheTime) / 1000 > TIME_OUT;
    }

    public final T set(final T v) {
        obj = v;
        cacheTime = System.currentTimeMillis();
        return v;
    }
}
