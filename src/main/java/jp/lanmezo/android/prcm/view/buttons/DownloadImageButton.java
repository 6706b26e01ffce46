/*
 * A download button for the picture currently shown by its host activity, with a save/cancel
 * confirmation overlay drawn inside the activity window. A tap either goes straight to
 * startDownload when the "pref_no_download_confirm" preference is set or opens the overlay. On
 * Android 10 and below a storage permission check comes first. startDownload runs
 * MyAsyncTaskDownload, which checks the URL and storage and logs analytics. startDownloadReal then
 * either shows ImageDownloadingFragment or starts ImageDownloadService, depending on a
 * remote-config rate. initializeDialog must run before the overlay is shown or hidden.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.WebRegisterActivity;
import jp.lanmezo.android.prcm.activity.basic.OnBackPressedListener;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.ImageDownloadService;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.PermissionUtil;
import jp.lanmezo.android.prcm.util.RandomUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.ImageDownloadingFragment;

import lombok.NonNull;

public class DownloadImageButton extends PrcmStateImageButton
{

    /**
     * Host activity, taken from the context in initialize; it stays null in edit mode.
     */
    private PrcmPicActivityInterface activity;
    /**
     * Inflated dialog content; the message, banner, checkbox and OK/Cancel buttons are looked up
     * in it by id.
     */
    private ViewGroup confirmDialogView;
    /**
     * Full-screen overlay added to the activity's root layout; its tag under
     * dialog_save_cancel_tag_shown records whether it is currently visible.
     */
    private RelativeLayout confirmDialog;
    /**
     * Called with this button each time a download task finishes; the default listener does
     * nothing, so callers need not register one.
     */
    @NonNull
    private OnClickListener onDownloadStartedListener = new DownloadStartedOnClickListener();
    /**
     * Written by startDownloadReal and read in __onPostExecute, so the start toast is skipped when
     * the downloading fragment was shown instead of starting the service.
     */
    private Boolean isFiveAdShowing = false;

    /**
     * No-op listener used as the default value of onDownloadStartedListener.
     */
    public static class DownloadStartedOnClickListener implements OnClickListener
    {
        private DownloadStartedOnClickListener() {}

        @Override
        public void onClick(View v)
        {
            //何もしない
        }
    }

    @SuppressWarnings("unused")
    public DownloadImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public DownloadImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public DownloadImageButton(Context context)
    {
        super(context);
        initialize(context);
    }

    /**
     * With the preference set, the download starts at once; if the current picture can't be read,
     * the error is only logged and nothing starts. Otherwise the confirmation overlay opens.
     */
    private void handleDownloadDecision()
    {
        if (Preferences.getBool(getContext(), "pref_no_download_confirm"))
        {
            try
            {
                startDownload(activity.getCurrentPic());
            }
            catch (ApiResultReducedException e)
            {
                Log.printStackTrace(e);
            }
        }
        else
        {
            showSaveCancelDialog();
        }
    }

    /**
     * Outside edit mode the context must be both a PrcmPicActivityInterface and a
     * PrcmActivityMainV2, or construction fails with IllegalStateException; performClick casts the
     * stored activity to PrcmActivityMainV2 and relies on this.
     */
    private void initialize(Context context)
    {
        if (!isInEditMode() && !(context instanceof PrcmPicActivityInterface))
        {
            throw new IllegalStateException();
        }
        if (!isInEditMode() && !(context instanceof PrcmActivityMainV2))
        {
            throw new IllegalStateException();
        }
        if (!isInEditMode())
        {
            activity = (PrcmPicActivityInterface) context;
        }
        // Long clicks are enabled so that performLongClick can reopen the confirmation overlay.
        setLongClickable(true);
    }

    /**
     * Passes the picture's original-size thumbnail URL and its title to ImageDownloadService
     * through an explicit intent.
     */
    private void startImageDownloadService(PictureDetailResult pic) throws ApiResultReducedException
    {
        Intent intent = new Intent("jp.lanmezo.android.prcm.service.ImageDownloadService");
        intent.setClass(getContext(), ImageDownloadService.class);
        intent.putExtra("image_url", pic.getThumbnails().original.getUrl());
        intent.putExtra("image_title", pic.getTitle());
        getContext().startService(intent);
    }

    /**
     * Clears the shown tag together with the visibility, so the back-press listener stops
     * consuming back presses.
     */
    public void hideSaveCancelDialog()
    {
        confirmDialog.setTag(R.id.dialog_save_cancel_tag_shown, Boolean.FALSE);
        confirmDialog.setVisibility(View.GONE);
    }

    /**
     * Builds the overlay and registers the back-press handler; confirmDialog and confirmDialogView
     * stay null until this runs.
     */
    public void initializeDialog(final PrcmActivityMainV2 activity)
    {
        activity.addOnBackPressedListener(new DialogOnBackPressedListener());
        // Inflating with this as parent, but without attaching, lets the layout's root parameters
        // resolve; the view is then wrapped in a bordered frame.
        confirmDialogView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.dialog_save_cancel, this, false);
        ((TextView) confirmDialogView.findViewById(R.id.message)).setText(R.string.pic_download_confirm_message);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmDialogView.setLayoutParams(layoutParams);

        FrameLayout borderLayout = new FrameLayout(activity);
        borderLayout.addView(confirmDialogView);
        borderLayout.setBackgroundResource(R.drawable.dialog_border);
        RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        borderLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        borderLayout.setLayoutParams(borderLayoutParams);

        // Returning true from onTouchEvent consumes every touch on the overlay, so views
        // underneath can't be tapped while the dialog is up.
        confirmDialog = new RelativeLayout(activity)
        {
            @Override
            public boolean onTouchEvent(MotionEvent e)
            {
                return true;
            }
        };
        confirmDialog.setBackgroundColor(0xA9090909);
        confirmDialog.addView(borderLayout);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT makes the overlay cover the whole root layout, and CENTER_IN_PARENT keeps
        // the bordered dialog in the middle.
        activity.getRootLayout().addView(confirmDialog, relativeLayoutParams);

        PrcmContextWrapper context = new PrcmContextWrapper(getContext());
        ImageView bannerImageView = (ImageView) confirmDialogView.findViewById(R.id.banner);
        // Logged-in users see the title and no banner; guests see no title and a banner that opens
        // registration.
        if (context.isLoggedIn())
        {
            bannerImageView.setVisibility(View.GONE);
        }
        else
        {
            confirmDialogView.findViewById(R.id.title_layout).setVisibility(View.GONE);
            bannerImageView.setOnClickListener(new ConfirmDialogViewOnClickListener());
        }
        // The overlay starts hidden, with its shown tag set to false.
        hideSaveCancelDialog();
    }


    @Override
    public boolean performClick()
    {
        // Above Android 10 the decision runs without a permission check. On Android 10 and below
        // it runs only when PermissionUtil.checkPermission returns true for
        // WRITE_EXTERNAL_STORAGE, using request code 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            handleDownloadDecision();
        }
        else
        {
            PrcmActivityMainV2 activity = (PrcmActivityMainV2)this.activity;
            if (PermissionUtil.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE",
                    activity.getString(R.string.explain_need_read_external_storage_permission_dl),
                    1))
            {
                handleDownloadDecision();
            }
        }

        // The base click handling runs whether or not a download or the dialog was started.
        return super.performClick();
    }

    @Override
    public boolean performLongClick()
    {
        // The preference is cleared first, so a long press always shows the dialog and turns
        // confirmations back on until the checkbox is ticked again.
        Preferences.addBool(getContext(), "pref_no_download_confirm", false);
        showSaveCancelDialog();
        return super.performLongClick();
    }

    public void setOnDownloadStartedListener(@NonNull OnClickListener onDownloadStartedListener)
    {
        // Explicit null check that enforces the Lombok @NonNull contract on the parameter.
        if (onDownloadStartedListener == null) throw new NullPointerException("onDownloadStartedListener is marked non-null but is null");
        this.onDownloadStartedListener = onDownloadStartedListener;
    }

    /**
     * Reads the current picture first; if that throws, the error is logged and the overlay stays
     * hidden.
     */
    public void showSaveCancelDialog()
    {
        final PictureDetailResult pic;
        try
        {
            pic = activity.getCurrentPic();
        }
        catch (ApiResultReducedException e)
        {
            Log.printStackTrace(e);
            return;
        }
        // The listeners are rebuilt on each opening, so OK and Cancel act on the picture current
        // at that moment rather than on one from an earlier opening.
        confirmDialogView.findViewById(R.id.btnOk).setOnClickListener(new BtnOkOnClickListener(pic));
        confirmDialogView.findViewById(R.id.btnCancel).setOnClickListener(new BtnCancelOnClickListener(pic));
        confirmDialog.setTag(R.id.dialog_save_cancel_tag_shown, Boolean.TRUE);
        confirmDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts a new task, and the button shows its progress state until the task ends.
     */
    public void startDownload(PictureDetailResult pic)
    {
        new MyAsyncTaskDownload(pic).execute();
    }

    /**
     * Compares a random rate with the remote-config rate. For example, with a configured rate of
     * 30, a draw of 25 shows ImageDownloadingFragment and a draw of 31 starts ImageDownloadService
     * directly. It is called from the task's background step, so isFiveAdShowing is written before
     * __onPostExecute reads it.
     */
    public void startDownloadReal(PictureDetailResult pic) throws ApiResultReducedException {
        int viewFiveRate = FirebaseUtils.getRemoteConfigImageDownloadViewFiveRate();
        if (RandomUtils.getRandomRate() <= viewFiveRate) {
            isFiveAdShowing = true;
            ImageDownloadingFragment.show((FragmentActivity) getContext(), pic);
        } else {
            isFiveAdShowing = false;
            startImageDownloadService(pic);
        }
    }

    /**
     * Opens the registration screen when a guest taps the banner; analytics errors are caught and
     * logged after the navigation has already started.
     */
    public class ConfirmDialogViewOnClickListener implements OnClickListener
    {
        private ConfirmDialogViewOnClickListener() {}

        @Override
        public void onClick(View v)
        {
            activity.startActivity(new Intent(activity.getPrcmContext(), WebRegisterActivity.class));
            try
            {
                FirebaseUtils.logEvent(getContext(), "regist_img_flick_download_dialog");
                final AnalyticsUtils au = AnalyticsUtils.getInstance(getContext());
                au.trackEvent(activity, "regist", "img_flick", "download_dialog", null);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }
    }

    public class BtnOkOnClickListener implements OnClickListener
    {
        private final PictureDetailResult pic;
        public BtnOkOnClickListener(PictureDetailResult pic)
        {
            this.pic = pic;
        }
        @Override
        public void onClick(View view)
        {
            // The checkbox is saved before startDownload because the task reads the preference in
            // its background step; when ticked, the task records the mode as "download_no_dialog".
            Preferences.addBool(getContext(), "pref_no_download_confirm", ((CheckBox) confirmDialogView.findViewById(R.id.chkNoConfirm)).isChecked());
            startDownload(pic);
            hideSaveCancelDialog();
        }
    }

    public class BtnCancelOnClickListener implements OnClickListener
    {
        private final PictureDetailResult pic;
        public BtnCancelOnClickListener(PictureDetailResult pic) {this.pic = pic;}
        @Override
        public void onClick(View view)
        {
            // Hides the overlay first, then logs the cancel with the picture id; logging errors
            // are caught and logged.
            hideSaveCancelDialog();
            try
            {
                FirebaseUtils.logEvent(getContext(), "img_download_dialog_cancel");
                final AnalyticsUtils au = AnalyticsUtils.getInstance(getContext());
                au.trackEvent(activity, "img", "download_dialog_cancel", pic.getPictureId(), null);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }
    }
    /**
     * Runs one download: progress state before, checks and logging in the background, then a state
     * reset and notifications afterwards.
     */
    public class MyAsyncTaskDownload extends MyAsyncTask<Void>
    {

        private final PictureDetailResult pictureDetailResult;

        public MyAsyncTaskDownload(PictureDetailResult pictureDetailResult)
        {
            this.pictureDetailResult = pictureDetailResult;
        }

        /**
         * Any throwable from the background step, including the PrcmException checks, resets the
         * button state and shows an error dialog.
         */
        @Override
        public void __onError(Throwable th)
        {
            setStateNotDone();
            activity.showErrorAlertDialog(th, R.string.download_image_service_fatal);
        }

        @Override
        public void __onPreExecute()
        {
            setStateProgress();
        }

        @Override
        public Void __doInBackground() throws Throwable
        {
            // Fails early with the fatal-download message when ImageDownloadService.checkUrl
            // rejects the original URL, before storage is checked.
            if (!ImageDownloadService.checkUrl(pictureDetailResult.getThumbnails().original.getUrl()))
            {
                throw new PrcmException(getResources().getString(R.string.download_image_service_fatal));
            }

            // Fails with the SD card error message when FileUtils.checkUseSdCard reports that
            // storage can't be used.
            if (!FileUtils.checkUseSdCard())
            {
                throw new PrcmException(getResources().getString(R.string.download_image_service_sdcard_error));
            }
            //ダウンロードモード、取得
            String downloadMode = "download";
            // The mode string names both the Firebase event and the analytics action, for example
            // "img_download" or "img_download_no_dialog".
            if (Preferences.getBool(getContext(), "pref_no_download_confirm")) {
                downloadMode = "download_no_dialog";
            }

            //Firebaseログ
            FirebaseUtils.logEvent(getContext(), "img_" + downloadMode);

            //ロガー
            final AnalyticsUtils au = AnalyticsUtils.getInstance(activity.getPrcmContext());
            au.trackEvent(activity, "img", downloadMode, pictureDetailResult.getPictureId(), null);

            //Activityイベント送信
            TreasureDataUtils.getInstance().uploadEventsToActivity("app_image_download", Long.toString(pictureDetailResult.getGazoId()));

            //毎回5のチェックを行う
            startDownloadReal(pictureDetailResult);
            return null;
        }

        /**
         * Resets the state and notifies the listener. The start toast appears only when
         * startDownloadReal took the service path.
         */
        @Override
        public void __onPostExecute(Void result)
        {
            setStateNotDone();
            onDownloadStartedListener.onClick(DownloadImageButton.this);

            if (!isFiveAdShowing) {
                isFiveAdShowing = false;
                PrcmToast.show(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.download_image_service_start));
            }
        }
    }

    /**
     * Registered in initializeDialog; while the overlay's shown tag is TRUE it hides the overlay
     * and consumes the back press, otherwise the activity handles back.
     */
    public class DialogOnBackPressedListener implements OnBackPressedListener
    {
        private DialogOnBackPressedListener() {}

        @Override
        public boolean onBackPressed(Activity activity)
        {
            // Boolean.TRUE.equals also yields false when no tag was ever set.
            if (Boolean.TRUE.equals(confirmDialog.getTag(R.id.dialog_save_cancel_tag_shown)))
            {
                hideSaveCancelDialog();
                return true;
            }
            else
            {
                return false;
            }
        }
    }

}
