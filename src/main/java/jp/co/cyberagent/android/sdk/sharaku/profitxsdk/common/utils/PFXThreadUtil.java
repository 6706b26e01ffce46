/*
 * Runs tasks through Handlers, either on the main thread or on one shared background thread.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class PFXThreadUtil {
    /** 主にメインスレッドでの処理向けのhandler。*/
    private static Handler handlerForMainThread = new Handler(Looper.getMainLooper());

    /** 主にサブスレッドでの処理向けのhandler。*/
    private static Handler handlerForSubThread;
    /**
     * A single background thread runs every runOnSubThread task, one after another in the order
     * posted.
     */
    private static HandlerThread handlerSubThread = new HandlerThread("PFXSubThread");

    /**
     * 任意のクラスからメインスレッド上で任意の処理を実行するための支援を行う. </br>
     *
     * @param runnable メインスレッド上で実行させる処理。 </br>
     */
    public static void runOnMainThread(Runnable runnable){
        // Always posts, even when called from the main thread, so the task runs only after the
        // current one returns.
        handlerForMainThread.post(runnable);
    }


    /**
     * 任意のクラスからUIスレッド上で任意の処理を実行するための支援を行う. </br>
     * runOnMainThreadとほとんど同等の挙動となるようにしているので必要ない可能性があるので区別して利用する。
     *
     * @param runnable UIスレッド上で実行させる処理。 </br>
     */
    @Deprecated
    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main looper; otherwise posts through a new main-looper
        // Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * 任意のクラスからサブスレッド上で任意の処理を実行するための支援を行う. </br>
     *
     * @param runnable サブスレッド上で実行させる処理。 </br>
     */
    public static synchronized void runOnSubThread(Runnable runnable) {
        // The method is synchronised so concurrent first calls cannot start the thread twice or
        // create two handlers. getLooper waits until the started thread has its looper ready.
        if (!handlerSubThread.isAlive()) {
            handlerSubThread.start();
        }

        if (handlerForSubThread == null) {
            handlerForSubThread = new Handler(handlerSubThread.getLooper());
        }

        handlerForSubThread.post(runnable);
    }
}
