/*
 * Base activity that the app's screens extend. It keeps each created screen, except
 * TabHomeActivity, in a shared static ActivityStack and finishes the oldest entries when the stack
 * passes a limit chosen from the performance mode, or when an OutOfMemoryError turns up in a
 * failure's cause chain. Dialogs are shown and dismissed by posting messages 1 and 2 to a
 * PrcmMessageHandler, which calls back into processHandlerMessage; onResume attaches and resumes
 * that handler and onPause pauses it. While the screen is resumed, a ServerStateEventSubscriber on
 * the default EventBus answers LineV2ErrorEvent and MaintenanceEvent by opening the matching
 * screen and finishing this one.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.lorlevik.fluctsdk.LorlevikNativeAd;
import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmDialogListener;
import jp.lanmezo.android.prcm.dialog.PrcmErrorDialogToFinish;
import jp.lanmezo.android.prcm.dialog.PrcmOkDialog;
import jp.lanmezo.android.prcm.dialog.PrcmProgressDialog;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public abstract class PrcmActivityV2 extends AppCompatActivity implements PrcmActivityInterfaceV2, PrcmDialogListener {

    /**
     * Shared by all instances and ordered oldest first: onCreate appends, onDestroy removes, and
     * trimming always takes from the head.
     */
    protected final static ActivityStack activityStack = new ActivityStack();
    /**
     * Size the stack is cut back to once it exceeds MAX_ACTIVITY_HISTORIES.
     */
    private static int MIN_ACTIVITY_HISTORIES;
    /**
     * Trimming threshold; a value of 0 turns trimming in onCreate off.
     */
    private static int MAX_ACTIVITY_HISTORIES;
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * These ids are taken from the shared counter during class initialization, after
     * sNextGeneratedId is set, so the four dialog ids come out as 1, 2, 3 and 4 in declaration
     * order.
     */
    public static final int DIALOG_ID_OK = generateViewId();
    public static final int DIALOG_ID_PROGRESS = generateViewId();
    public static final int DIALOG_ID_ALERT = generateViewId();
    public static final int DIALOG_ID_ALERT_AND_FINISH = generateViewId();

    static {
        // 端末スペックに応じてActivityGCの設定を切り替え
        switch (PrcmApplication.PERFORMANCE_MODE) {
            // HIGH sets both limits to 0, which skips trimming because onCreate only trims when
            // MAX_ACTIVITY_HISTORIES is above 0.
            case HIGH:
                MIN_ACTIVITY_HISTORIES = 0;
                MAX_ACTIVITY_HISTORIES = 0;
                break;
            default:
                MIN_ACTIVITY_HISTORIES = 10;
                MAX_ACTIVITY_HISTORIES = 50;
                break;
            // LOW keeps few screens: the sixth entry triggers trimming back down to 3.
            case LOW:
                MIN_ACTIVITY_HISTORIES = 3;
                MAX_ACTIVITY_HISTORIES = 5;
                break;
        }
    }

    public static class LineV2ErrorEvent {};
    /**
     * Carries the finish time as received and passes it unchanged into the maintenance screen
     * intent.
     */
    public static class MaintenanceEvent {
        private String maintenanceFinishTime;

        public MaintenanceEvent(String maintenanceFinishTime){
            this.maintenanceFinishTime = maintenanceFinishTime;
        }

        public String getMaintenanceFinishTime(){
            return maintenanceFinishTime;
        }
    };

    final PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(this);
    final PrcmContextWrapper context = new PrcmContextWrapper (PrcmActivityV2.this);
    private PrcmMessageHandler messageHandler = new PrcmMessageHandler();
    /**
     * Wall-clock time of the latest onResume; it stays 0 until the first resume.
     */
    long activityResumeTimeMillis;

    /**
     * find view with an explicit generic type
     *
     * @param root the root view
     * @param id   the view id to look for
     * @param <T>  the view type
     * @return the typed view instance or null
     */
    @Nullable
    public static final  <T extends View> T _findViewById(View root, @IdRes int id) {
        // T is inferred from the call site, so a wrong type fails with ClassCastException at the
        // caller's assignment; the result is null when no view has the id.
        return root.findViewById(id);
    }

    public static int generateViewId() {
        int result;
        int newValue;
        // Retries until compareAndSet wins, so concurrent callers never get the same value; it
        // returns the value from before the increment, and after 0x00FFFFFF the counter wraps back
        // to 1.
        do {
            result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero
            newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    /**
     * Walks the cause chain, and if any link is an OutOfMemoryError it finishes every stacked
     * activity except the newest and requests a GC, returning true so the caller can retry.
     * Otherwise it returns false and touches nothing. Example: with 4 entries, the 3 oldest are
     * finished and removed.
     */
    public static boolean handleOutOfMemoryError(Throwable e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof OutOfMemoryError) {
                synchronized (activityStack) {
                    // 表示中の画面は除外
                    while(activityStack.size() > 1) {
                        // The head is removed right after it is finished so the list shrinks on
                        // each pass; that screen's own onDestroy later finds it already gone.
                        Activity activity = activityStack.getFirst();
                        activity.finish();
                        activityStack.remove(activityStack.getFirst());
                    }
                }
                System.gc();
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    public static final void onOutOfMemoryErrorHandler() {
        // ActivityStack.clear is overridden, so this finishes all but the newest entry instead of
        // emptying the list.
        activityStack.clear();
    }

    @Override
    public void dismissDialog(String tag) {
        Bundle data = new Bundle();
        data.putString("tag", tag);
        this.messageHandler.sendMessage(2, data);
    }

    @Override
    public void dismissProgressDialog() {
        // Same tag that showProgressDialog uses when it adds the dialog.
        dismissDialog("showProgressDialog");
    }

    public final <T extends Fragment> T findFragmentByTag(String tag) {
        // Unchecked cast: a fragment of another type surfaces as ClassCastException where the
        // caller assigns it.
        return (T)getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public PrcmActivityLauncher getActivityLauncher() {
        return this.activityLauncher;
    }

    public long getActivityResumeTimeMillis() {
        return activityResumeTimeMillis;
    }

    @Override
    public ApiAccessKey getApiAccessKey() {
        return getContext().getApiAccessKey();
    }

    public PrcmMessageHandler getMessageHandler() {
        return messageHandler;
    }

    @Override
    public void onBackPressed() {
        // IllegalStateException and NullPointerException from the framework's back handling are
        // logged instead of crashing the app.
        try {
            super.onBackPressed();
        } catch (IllegalStateException | NullPointerException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 重複を防ぐ
        synchronized (activityStack) {
            if(activityStack.contains(this)) {
                activityStack.remove(this);
            }
        }

        // TabHomeActivity以外なら新規にActivityStackに追加
        if(!(this instanceof TabHomeActivity)) {
            // Activity重複の防止処理
            if(this instanceof ActivityIsSingleton) {
                // Finishes every stacked instance of exactly this class (subclasses don't match).
                // Those instances stay in the list until their onDestroy removes them, so the size
                // checked below still counts them.
                for(int i = activityStack.size() - 1; i >= 0; i--) {
                    if(activityStack.get(i).getClass().equals(getClass())) {
                        activityStack.get(i).finish();
                    }
                }
            }

            // ActivityStackに追加
            activityStack.add(this);

            if(MAX_ACTIVITY_HISTORIES > 0) {
                // 最大数を超えるようなら、古いものから削除
                if (activityStack.size() > MAX_ACTIVITY_HISTORIES) {
                    // Example in the default mode: appending the 51st entry exceeds 50, so the 41
                    // oldest are finished and removed, leaving 10 with this activity last.
                    while(activityStack.size() > MIN_ACTIVITY_HISTORIES) {
                        Activity activity = activityStack.getFirst();
                        activity.finish();
                        activityStack.remove(activityStack.getFirst());
                    }
                }
            }
        }

        AnalyticsUtils.getInstance(this).trackPageView(this);

        if(getContext().isDebuggable()) {
            // Converts bytes to whole megabytes by integer division, e.g. 52,428,800 becomes 50.
            int used = (int)(Debug.getNativeHeapAllocatedSize() / 1048576);
            Log.d(String.format("Activity %s created, Memory Used %d MB", getClass().getSimpleName(), used));
        }

        // Runs on every screen creation, not just the first.
        FirebaseUtils.getInstance().fetchConfig();

        // Process-wide ad SDK setup is done once, by whichever screen is created first, with test
        // mode off and video sound disabled; later screens skip it.
        if(!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig(getString(R.string.five_ad_app_id));

            // NOTE: CUSTOM_LAYOUTを無効としたい場合は以下の"CUSTOM_LAYOUT"を除外
            config.formats = EnumSet.of(FiveAdFormat.IN_FEED, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT);

            config.isTest = false;

            FiveAd.initialize(this, config);

            // NOTE: 動画広告における音声のミュートを解除したい場合は正しい値を指定すること
            FiveAd.getSingleton().enableSound(false);
        }
    }

    @Override
    public abstract String getAnalyticsScreenName();

    @Override
    public void onDestroy() {

        // Clears Glide's and the image pipeline's in-memory caches on every screen destroy, not
        // only the last one.
        Glide.get(getActivity()).clearMemory();
        // Clear Fresco caches.
        ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();

        // Releases native ads tied to this activity before it leaves the stack.
        LorlevikNativeAd.destroyAll(this);
        synchronized (activityStack) {
            if(activityStack.contains(this)) {
                activityStack.remove(this);
            }
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LineV2ErrorEvent event) {
        // Opens the error screen and finishes this one, so back navigation does not return here.
        startActivity(activityLauncher.showLineV2ErrorActivityIntent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaintenanceEvent event) {
        startActivity(activityLauncher.showMaintenanceActivityIntent(event.getMaintenanceFinishTime()));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In debug builds, key events the framework did not consume are posted to the default
        // EventBus; the method still reports them as unhandled.
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        if (PrcmApplication.isDebuggable()) {
            EventBus.getDefault().post(event);
        }
        return false;
    }

    @Override
    public void onOk(int requestCode, PrcmDialogFragment dialog) {
    }

    @Override
    public void onPause() {
        super.onPause();
        this.messageHandler.pause();
        // Unregistering here and registering in onResume means only the resumed screen reacts to
        // server-state events.
        EventBus.getDefault().unregister(serverStateEventSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumeTimeMillis = System.currentTimeMillis();
        // The activity is attached before resume so that messages processed afterwards reach this
        // instance.
        this.messageHandler.setActivity(this);
        this.messageHandler.resume();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(serverStateEventSubscriber)) {
            EventBus.getDefault().register(serverStateEventSubscriber);
        }
    }

    /**
     * Hands the maintenance and LINE v2 error events that ChannelTask posts to the activity in
     * front, unless the activity is on the bus itself (then it receives them directly).
     */
    public class ServerStateEventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LineV2ErrorEvent event) {
            if (!EventBus.getDefault().isRegistered(PrcmActivityV2.this)) {
                onEventMainThread(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(MaintenanceEvent event) {
            if (!EventBus.getDefault().isRegistered(PrcmActivityV2.this)) {
                onEventMainThread(event);
            }
        }
    }

    /**
     * One instance per activity, so the same object is registered and unregistered across each
     * resume and pause.
     */
    private final ServerStateEventSubscriber serverStateEventSubscriber = new ServerStateEventSubscriber();

    @Override
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }

    /**
     * Header entries are copied one by one into a Bundle under the browser headers extra; a null
     * map still attaches an empty Bundle.
     */
    public void openUrl(String url, Map<String, String> header) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        Bundle bundle = new Bundle();
        if (header != null) {
            Iterator<String> it = header.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = header.get(key);
                bundle.putString(key, value);
            }
        }
        intent.putExtra("com.android.browser.headers", bundle);

        startActivity(intent);
    }

    public void processHandlerMessage(Message msg) {
        Bundle data;
        String tag;
        // Message 1 builds and shows a dialog, message 2 dismisses one by tag, and any other code
        // is ignored.
        switch (msg.what) {
            case 1 :
                data = msg.getData();
                String cls = data.getString("class");
                Bundle args = data.getBundle("arguments");
                // A new dialog is built from the class name and arguments, so only state kept in
                // the arguments Bundle carries over from the instance given to showDialog; the
                // class needs a public no-argument constructor.
                DialogFragment dialog = (DialogFragment)Fragment.instantiate(this, cls, args);
                dialog.show(getSupportFragmentManager(), msg.getData().getString("tag"));
                break;
            case 2 :
                data = msg.getData();
                tag = data.getString("tag");
                DialogFragment dialogFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag(tag);
                // Null when no dialog with that tag is attached, e.g. when the dismiss runs before
                // the show message; then nothing happens.
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                break;
        }
    }

    @Override
    public void setContentView(int id) {
        // OutOfMemoryError is not a RuntimeException, so only one found in a runtime exception's
        // cause chain takes the retry path. The retry runs once, and if it fails that failure
        // propagates; any other failure shows an error dialog that finishes the screen.
        try {
            super.setContentView(id);
        } catch (RuntimeException e) {
            if (handleOutOfMemoryError(e)) {
                super.setContentView(id);
            } else {
                showErrorAlertDialogAndFinish(e);
            }
        }
    }

    @Override
    public void showAlertDialog(int messageId) {
        showAlertDialog(getString(messageId));
    }

    @Override
    public void showAlertDialog(String message) {
        PrcmDialogFragment dialog = new PrcmOkDialog();
        dialog.setMessage(message);
        // Both this and showErrorAlertDialogAndFinish use the tag "showAlertDialog", so
        // dismissDialog with that tag can reach either one.
        showDialog(dialog, DIALOG_ID_ALERT, "showAlertDialog");
    }

    @Override
    public void showDialog(PrcmDialogFragment dialog, int dialogId, String tag) {
        // setDialogId runs before getArguments is read, so the id reaches the rebuilt dialog only
        // if it is kept in that Bundle.
        dialog.setDialogId(dialogId);
        Bundle data = new Bundle();
        data.putString("class", dialog.getClass().getName());
        data.putBundle("arguments", dialog.getArguments());
        data.putString("tag", tag);
        this.messageHandler.sendMessage(1, data);
    }

    @Override
    public void showErrorAlertDialog(Throwable error) {
        showErrorAlertDialog(error, R.string.network_error);
    }

    @Override
    public void showErrorAlertDialog(Throwable error, int messageId) {
        showErrorAlertDialog(error, getString(messageId));
    }

    @Override
    public void showErrorAlertDialog(Throwable error, String message) {
        Log.printStackTrace(error);
        String userMessage = message;
        // A PrcmException's own message replaces the given text, e.g. the network_error string.
        if (error instanceof PrcmException) {
            userMessage = error.getMessage();
        }

        try {
            showAlertDialog(userMessage);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        };
    }

    public void showErrorAlertDialogAndFinish(Throwable error) {
        Log.printStackTrace(error);
        // Same message rule as showErrorAlertDialog, but the dialog is a PrcmErrorDialogToFinish.
        String userMessage = getString(R.string.network_error);
        if (error instanceof PrcmException) {
            userMessage = error.getMessage();
        }
        try {
            PrcmDialogFragment dialog = new PrcmErrorDialogToFinish();
            dialog.setMessage(userMessage);
            showDialog(dialog, DIALOG_ID_ALERT_AND_FINISH, "showAlertDialog");
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void showOkDialog(String message) {
        PrcmDialogFragment dialog = new PrcmOkDialog();
        dialog.setMessage(message);
        showDialog(dialog, DIALOG_ID_OK, "showOkDialog");
    }

    public void showOkDialog(String title, String message) {
        PrcmDialogFragment dialog = new PrcmOkDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        showDialog(dialog, DIALOG_ID_OK, "showOkDialog");
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(R.string.message_loading);
    }

    @Override
    public void showProgressDialog(int messageId) {
        showProgressDialog(getString(messageId));
    }

    @Override
    public void showProgressDialog(String message) {
        PrcmDialogFragment dialog = new PrcmProgressDialog();
        dialog.setMessage(message);
        showDialog(dialog, DIALOG_ID_PROGRESS, "showProgressDialog");
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            return;
        } catch (RuntimeException e) {
            // Retries once after freeing activities when an OutOfMemoryError is in the cause
            // chain; any other failure is rethrown unchanged.
            if (!handleOutOfMemoryError(e)) throw e;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException e) {
            // When an OutOfMemoryError is in the chain, the retry goes through startActivity
            // without the request code; otherwise a non-fatal IllegalStateException is recorded
            // through CrashlyticsUtils and the call returns normally.
            if(handleOutOfMemoryError(e)) {
                startActivity(intent);
            } else {
                CrashlyticsUtils.recordException(new IllegalStateException("PrcmActivityV2 startActivityForResult startActivityForResult()"));
            }
        } catch (RuntimeException e) {
            // Other runtime failures are rethrown unless memory was freed; in that case the call
            // is retried through startActivity, without the request code.
            if (!handleOutOfMemoryError(e)) throw e;
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    /**
     * find view with an implicit generic type
     *
     * @param id  the view id to look for
     * @param <T> the view type
     * @return the typed view instance or null
     */
    @Nullable
    public final <T extends View> T _findViewById(@IdRes int id) {
        return (T) findViewById(id);
    }

    /**
     * A LinkedList with the newest entry last; both clear methods finish activities instead of
     * only dropping references.
     */
    public static class ActivityStack extends LinkedList<PrcmActivityV2> {
        @Override
        public void clear() {
            synchronized (activityStack) {
                // Keeps the newest entry and finishes the rest from the head; with 0 or 1 entries
                // nothing happens.
                while(activityStack.size() > 1) {
                    Activity activity = activityStack.getFirst();
                    activity.finish();
                    activityStack.remove(activityStack.getFirst());
                }
            }
        }

        public void clear(Class<? extends PrcmActivityV2> clazz) {
            // Matches the exact class only; matching entries are finished but left in the list for
            // their onDestroy to remove.
            for (int i = size() - 1; i >= 0; i--) {
                if (get(i).getClass().equals(clazz)) {
                    get(i).finish();
                }
            }
        }
    }

    @Override
    public PrcmContextWrapper getContext() {
        // getContext and getPrcmContext both return the same wrapper, built around this activity
        // at construction.
        return context;
    }

    @Override
    public PrcmContextWrapper getPrcmContext() {
        return context;
    }

    public final PrcmActivityV2 getActivity() {
        return this;
    }
}
