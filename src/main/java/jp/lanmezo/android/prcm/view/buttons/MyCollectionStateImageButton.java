/*
 * A toggle that adds the host activity's current picture to the account's collection or removes
 * it, through a task queued on the shared API request channel. performClick sends users without an
 * account key to registration guidance and asks for confirmation before a removal. It then queues
 * MyCollectionApiChannelTask. The task shows progress when queued and calls the add or remove API,
 * then reloads the picture. It sets the final state on success or restores the earlier state on
 * failure. Cache updates also set the state from the picture's collected flag.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.MyCollectionApi;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class MyCollectionStateImageButton extends PrcmStateImageButton implements ApiResultCache.ApiResultCacheListener<PictureDetailResult> {
    private PrcmPicActivityInterface activity;
    /**
     * Holds at most one confirmation dialog. A new dialog dismisses the old one, and detaching
     * from the window dismisses it too.
     */
    private Dialog confirmDialog;
    private PrcmActivityLauncher launcher;
    /**
     * Called with this button after a task succeeds. Null means no callback.
     */
    private View.OnClickListener onPostExecuteClickListener = null;

    public class MyCollectionApiChannelTask extends ApiChannelTask<PictureDetailResult> {
        /**
         * The state when the task was queued. True means the task removes the picture and false
         * means it adds it.
         */
        private final boolean beforeStateCollected;
        private final PictureDetailResult pic;

        public MyCollectionApiChannelTask(Handler handler, boolean beforeStateCollected, PictureDetailResult pic) {
            super(handler);
            this.beforeStateCollected = beforeStateCollected;
            this.pic = pic;
        }

        /**
         * An authorization failure is handled like any other failure.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Restores the state from before the click, which replaces the progress display set in
            // onQueued.
            if (this.beforeStateCollected) {
                MyCollectionStateImageButton.this.setStateDone();
            } else {
                MyCollectionStateImageButton.this.setStateNotDone();
            }
            MyCollectionStateImageButton.this.activity.showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // While progress shows, performClick ignores clicks until onFinish or onException
            // replaces the state.
            MyCollectionStateImageButton.this.setStateProgress();
        }

        @Override
        public PictureDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            if (this.beforeStateCollected) {
                // performClick checks that the key is an account key before queueing, and this
                // cast depends on that.
                MyCollectionApi.remove((ApiAccessKeyForAccount) MyCollectionStateImageButton.this.activity.getApiAccessKey(), this.pic.getGazoId());
            } else {
                MyCollectionApi.add((ApiAccessKeyForAccount) MyCollectionStateImageButton.this.activity.getApiAccessKey(), this.pic.getGazoId());
            }
            // The reloaded picture reaches onFinish. onFinish sets the state from
            // beforeStateCollected, not from this result.
            PictureDetailResult newData = PictureApi.get(MyCollectionStateImageButton.this.activity.getApiAccessKey(), this.pic.getGazoId());
            return newData;
        }

        @Override
        public void onFinish(PictureDetailResult object) throws Channel.RetryTaskDelayedSignal {
            // On success the state becomes the opposite of beforeStateCollected. Only an add shows
            // a toast and logs analytics.
            if (this.beforeStateCollected) {
                MyCollectionStateImageButton.this.setStateNotDone();
            } else {
                MyCollectionStateImageButton.this.setStateDone();
                String message = String.format("%sをマイコレに追加しました", this.pic.getTitle());
                PrcmToast.show(MyCollectionStateImageButton.this.getContext(), message);
                // Analytics errors, including a failed getCurrentPic, are logged and leave the
                // state already set.
                try {
                    FirebaseUtils.logEvent(MyCollectionStateImageButton.this.getContext(), "img_mycolle");
                    AnalyticsUtils.getInstance(MyCollectionStateImageButton.this.getContext()).trackEvent(MyCollectionStateImageButton.this.activity, "img", "mycolle", MyCollectionStateImageButton.this.activity.getCurrentPic().getPictureId(), null);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
            if (MyCollectionStateImageButton.this.onPostExecuteClickListener != null) {
                MyCollectionStateImageButton.this.onPostExecuteClickListener.onClick(MyCollectionStateImageButton.this);
            }
        }

        @Override
        public String getKey() {
            // Every task from every instance returns this same key.
            return "MyCollectionStateImageButton.performClickInner";
        }
    }

    public MyCollectionStateImageButton(Context context) {
        super(context);
        initialize();
    }

    public MyCollectionStateImageButton(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    public MyCollectionStateImageButton(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        initialize();
    }

    private void initialize() {
        // In the layout editor no host is needed. Otherwise a context that does not implement the
        // interface throws IllegalStateException.
        if (!isInEditMode()) {
            if (!(getContext() instanceof PrcmPicActivityInterface)) {
                throw new IllegalStateException();
            }
            this.activity = (PrcmPicActivityInterface) getContext();
        }
        this.launcher = new PrcmActivityLauncher(getContext());
        setStateNotDone();
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        // Dismisses an open confirmation dialog so that it does not outlive this view's window.
        super.onDetachedFromWindow();
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.confirmDialog.dismiss();
        }
    }

    public void setOnPostExecuteClickListener(View.OnClickListener v) {
        this.onPostExecuteClickListener = v;
    }

    @Override // android.view.View
    public boolean performClick() {
        // super.performClick runs first, so click listeners fire on every path, and its result is
        // returned whatever happens below.
        boolean handled = super.performClick();
        if (!(this.activity.getApiAccessKey() instanceof ApiAccessKeyForAccount)) {
            Intent intent = this.launcher.showTutorialRegisterGuidanceActivityIntent("マイコレするにはログインが必要です！", "チュートリアル - マイコレ", "mycolle");
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);
        } else if (isStateProgress()) {
            return handled;
        } else {
            PictureDetailResult pictureDetailResult = null;
            try {
                pictureDetailResult = this.activity.getCurrentPic();
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
            }
            // A removal needs confirmation; an add is queued at once.
            if (isStateDone()) {
                confirmClick(pictureDetailResult, "マイコレを解除しますか？");
            } else {
                performClickInner(pictureDetailResult);
            }
        }
        return handled;
    }

    private void confirmClick(final PictureDetailResult pic, String message) {
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.confirmDialog.dismiss();
        }
        // Only the first listener is given. It calls performClickInner with the same picture.
        this.confirmDialog = DialogUtils.showYesNoDialog(getContext(), null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyCollectionStateImageButton.this.performClickInner(pic);
            }
        }, null, true, null);
    }

    private void performClickInner(PictureDetailResult pic) {
        if (pic == null) {
            this.activity.showAlertDialog("マイコレに失敗しました。");
            return;
        }
        // The state is read when the task is queued, not when the dialog was shown. So the task
        // follows the button as it is at this moment.
        boolean beforeStateCollected = isStateDone();
        // new Handler() binds to the calling thread's looper, which is the UI thread for clicks
        // and dialog callbacks.
        Channel.getApiRequestChannel().putRequest(new MyCollectionApiChannelTask(new Handler(), beforeStateCollected, pic), Channel.Priority.LOW);
    }

    @Override // jp.lanmezo.android.prcm.cache.ApiResultCache.ApiResultCacheListener
    public void onUpdateApiResultCache(final PictureDetailResult newData) {
        // The update may arrive off the UI thread, so the state change is posted to the UI thread
        // handler. A reduced result that throws leaves the state unchanged.
        this.activity.getPrcmContext().getUiThreadHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (newData.getFlags().isCollected) {
                        MyCollectionStateImageButton.this.setStateDone();
                    } else {
                        MyCollectionStateImageButton.this.setStateNotDone();
                    }
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }
            }
        });
    }
}
