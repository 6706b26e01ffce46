/*
 * Wraps Toast with short and long variants that both route to one private method. That method
 * picks the application context, then shows the toast directly on the main thread or posts it
 * there when called from any other thread.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toasts. Safe to call from any thread: the toast is shown on the main thread.
 */
public class PrcmToast {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String message, final int duration) {
        // The posted Runnable captures only this context, so it does not hold a caller activity
        // that may finish before the toast runs; context itself is the fallback when it has no
        // application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Looper.myLooper() is null on a thread without a looper, which also takes the posting
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, duration).show();
                }
            });
        }
    }
}
