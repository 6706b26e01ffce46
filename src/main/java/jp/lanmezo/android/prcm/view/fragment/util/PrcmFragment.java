/*
 * Base fragment that forwards app-level services to its host PrcmActivityV2 and adds typed
 * argument access, extra view padding and deferred dialog handling. onAttach captures the host and
 * builds the launcher and context wrapper, so the delegating methods need the fragment to be
 * attached first. Typed argument calls pass through to a FragmentSupportUtil wrapped around this
 * fragment. Dialog requests are not shown directly: showDialog packs the dialog's class, arguments
 * and tag into a message for the nested MessageHandler. That handler rebuilds and shows the dialog
 * once onResume has set a fragment on it, and onPause and onResume call the handler's pause and
 * resume.
 */
package jp.lanmezo.android.prcm.view.fragment.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmDialogListener;
import jp.lanmezo.android.prcm.dialog.PrcmOkDialog;
import jp.lanmezo.android.prcm.dialog.PrcmProgressDialog;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;

public class PrcmFragment extends Fragment implements PrcmActivityInterfaceV2, PrcmDialogListener {

    /**
     * Message what codes the nested handler switches on: 1 rebuilds and shows a dialog, 2 looks
     * one up by tag and dismisses it.
     */
    private static final int MESSAGE_DIALOG_SHOW = 1;
    private static final int MESSAGE_DIALOG_DISMISS = 2;

    /**
     * Arguments key for an int array in left, top, right, bottom order, written by setPadding and
     * read by the getPadding methods and onViewCreated.
     */
    static final String ARG_KEY_PADDING = "padding";

    /**
     * Null until onAttach; delegating methods such as openUrl and getApiAccessKey throw
     * NullPointerException if called earlier.
     */
    private PrcmActivityV2 activity = null;
    private PrcmActivityLauncher activityLauncher;
    private PrcmContextWrapper context;
    private FragmentSupportUtil fragmentSupportUtil = new FragmentSupportUtil(this);
    private MessageHandler messageHandler = new MessageHandler();

    @Override
    public void dismissDialog(String tag) {
        // Asks the host to dismiss right away, then posts a dismiss message as well.
        activity.dismissDialog(tag);
        // Also queued behind any pending show, so a dialog shown later from the queue is dismissed too.
        final Bundle args = new Bundle();
        args.putString("tag", tag);
        messageHandler.sendMessage(MESSAGE_DIALOG_DISMISS, args);
    }

    @Override
    public void dismissProgressDialog() {
        // This tag must match the one showProgressDialog passes to showDialog, or nothing is found
        // to dismiss.
        dismissDialog("showProgressDialog");
    }

    public PrcmActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }

    @Override
    public String getAnalyticsScreenName() {
        return activity.getAnalyticsScreenName();
    }

    @Override
    public ApiAccessKey getApiAccessKey() {
        return activity.getApiAccessKey();
    }

    @Override
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public boolean getBooleanArgument(String key) {
        return fragmentSupportUtil.getBooleanArgument(key);
    }

    public boolean getBooleanArgument(String key, boolean defaultValue) {
        return fragmentSupportUtil.getBooleanArgument(key, defaultValue);
    }

    @Override
    public PrcmContextWrapper getContext() {
        // Overrides Fragment.getContext with the wrapper built in onAttach, so it returns null
        // before attach rather than the framework context.
        return getPrcmContext();
    }

    @Override
    public PrcmContextWrapper getPrcmContext() {
        return context;
    }

    public int getIntArgument(String key) {
        return fragmentSupportUtil.getIntArgument(key);
    }

    public int getIntArgument(String key, int defaultValue) {
        return fragmentSupportUtil.getIntArgument(key, defaultValue);
    }

    public long getLongArgument(String key) {
        return fragmentSupportUtil.getLongArgument(key);
    }

    /**
     * Values come from the array stored by setPadding; without arguments or that array, every
     * getPadding method returns 0. Index 3 is bottom, matching the {left, top, right, bottom}
     * order.
     */
    public final int getPaddingBottom() {
        final Bundle bundle = getArguments();
        if (bundle == null) return 0;
        final int[] padding = bundle.getIntArray(ARG_KEY_PADDING);
        if (padding == null) return 0;
        return padding[3];
    }

    public final int getPaddingLeft() {
        final Bundle bundle = getArguments();
        if (bundle == null) return 0;
        final int[] padding = bundle.getIntArray(ARG_KEY_PADDING);
        if (padding == null) return 0;
        return padding[0];
    }

    public final int getPaddingRight() {
        final Bundle bundle = getArguments();
        if (bundle == null) return 0;
        final int[] padding = bundle.getIntArray(ARG_KEY_PADDING);
        if (padding == null) return 0;
        return padding[2];
    }

    public final int getPaddingTop() {
        final Bundle bundle = getArguments();
        if (bundle == null) return 0;
        final int[] padding = bundle.getIntArray(ARG_KEY_PADDING);
        if (padding == null) return 0;
        return padding[1];
    }

    public <T extends Parcelable> T getParcelableArgument(String key) {
        return fragmentSupportUtil.getParcelableArgument(key);
    }

    public String getStringArgument(String key) {
        return fragmentSupportUtil.getStringArgument(key);
    }

    public boolean hasArgument(String key) {
        return fragmentSupportUtil.hasArgument(key);
    }

    public void instantiateChildFragment(@NonNull Class<? extends Fragment> cls, @Nullable Bundle args, int containerViewId,
                                         @Nullable String tag, @Nullable SavedState savedState) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Instantiates the child by class name with args as its arguments; savedState, when given,
        // restores state taken earlier by saveFragmentInstanceState before the child is added.
        final Fragment fragment = Fragment.instantiate(getPrcmContext(), cls.getCanonicalName(), args);

        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerViewId, fragment, tag);
        // commit schedules the add asynchronously on the child manager, so the child is not yet
        // findable by tag when this method returns.
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity is not a PrcmActivityV2.
        this.activity = (PrcmActivityV2) activity;
        this.activityLauncher = new PrcmActivityLauncher(this.activity);
        this.context = new PrcmContextWrapper(this.activity);
    }

    /**
     * Does nothing here; a subclass can override it to react to a dialog result for the given id.
     */
    @Override
    public void onCancel(int dialogId) {
    }

    @Override
    public void onDismiss(int dialogId) {
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment prcmDialogFragment) {
    }

    @Override
    public void onPause() {
        super.onPause();
        messageHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the handler to this fragment only now, so any dialog message processed before the
        // first onResume finds no fragment and is dropped.
        messageHandler.setFragment(this);
        messageHandler.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            final int[] padding = bundle.getIntArray(ARG_KEY_PADDING);
            if (padding != null) {
                // Adds to the layout's own padding rather than replacing it: a view with left
                // padding 8 and a stored left of 16 ends up with 24. Because this runs before
                // super, a subclass that calls super first sees the adjusted padding.
                view.setPadding(view.getPaddingLeft() + padding[0], view.getPaddingTop() + padding[1], view.getPaddingRight() + padding[2], view.getPaddingBottom() + padding[3]);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void openUrl(String url) {
        activity.openUrl(url);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public void setBooleanArgument(String key, boolean value) {
        fragmentSupportUtil.setBooleanArgument(key, value);
    }

    public void setIntArgument(String key, int value) {
        fragmentSupportUtil.setIntArgument(key, value);
    }

    public void setLongArgument(String key, long value) {
        fragmentSupportUtil.setLongArgument(key, value);
    }

    public final void setPadding(int padLeft, int padTop, int padRight, int padBottom) {
        // Stored in left, top, right, bottom order. The values are applied only in onViewCreated,
        // so calling this after the view exists does not change the current view.
        final int[] padding = new int[]{padLeft, padTop, padRight, padBottom};

        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putIntArray(ARG_KEY_PADDING, padding);

        setArguments(bundle);
    }

    public <T extends Parcelable> void setParcelableArgument(String key, T value) {
        fragmentSupportUtil.setParcelableArgument(key, value);
    }

    public void setStringArgument(String key, String value) {
        fragmentSupportUtil.setStringArgument(key, value);
    }

    @Override
    public void showAlertDialog(int messageId) {
        showAlertDialog(getString(messageId));
    }

    @Override
    public void showAlertDialog(String message) {
        final PrcmDialogFragment prcmDialogFragment = new PrcmOkDialog();
        prcmDialogFragment.setMessage(message);
        showDialog(prcmDialogFragment, PrcmActivityV2.DIALOG_ID_ALERT, "showAlertDialog");
    }

    @Override
    public void showDialog(PrcmDialogFragment dialogFragment, int dialogId, String tag) {
        // The handler later shows a fresh instance built from the class name and this instance's
        // arguments Bundle, read here after setDialogId. Only what lives in those arguments
        // reaches the shown dialog, and its target is set again there.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setDialogId(dialogId);

        Bundle args = new Bundle();
        args.putString("class", dialogFragment.getClass().getName());
        args.putBundle("arguments", dialogFragment.getArguments());
        args.putString("tag", tag);

        messageHandler.sendMessage(MESSAGE_DIALOG_SHOW, args);
    }

    @Override
    public void showErrorAlertDialog(Throwable ex) {
        showErrorAlertDialog(ex, R.string.network_error);
    }

    @Override
    public void showErrorAlertDialog(Throwable ex, int messageId) {
        showErrorAlertDialog(ex, getString(messageId));
    }

    @Override
    public void showErrorAlertDialog(Throwable ex, String baseMessage) {
        // The exception is logged before the text is chosen. A PrcmException shows its own
        // message, and anything else shows baseMessage, for example the network_error string when
        // called through the single-argument overload.
        Log.printStackTrace(ex);

        String message;
        if (ex instanceof PrcmException) {
            message = ex.getMessage();
        } else {
            message = baseMessage;
        }

        try {
            showAlertDialog(message);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Uses the same message choice as showErrorAlertDialog, with network_error as the fallback,
     * but posts the dialog with DIALOG_ID_ALERT_AND_FINISH. It shares the showAlertDialog tag, so
     * dismissDialog on that tag targets either alert.
     */
    public void showErrorAlertDialogAndFinish(Throwable ex) {
        Log.printStackTrace(ex);

        String message;
        if (ex instanceof PrcmException) {
            message = ex.getMessage();
        } else {
            message = getString(R.string.network_error);
        }

        try {
            final PrcmDialogFragment prcmDialogFragment = new PrcmOkDialog();
            prcmDialogFragment.setMessage(message);
            showDialog(prcmDialogFragment, PrcmActivityV2.DIALOG_ID_ALERT_AND_FINISH, "showAlertDialog");
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void showOkDialog(String message) {
        final PrcmDialogFragment prcmDialogFragment = new PrcmOkDialog();
        prcmDialogFragment.setMessage(message);
        showDialog(prcmDialogFragment, PrcmActivityV2.DIALOG_ID_OK, "showOkDialog");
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
        final PrcmDialogFragment prcmDialogFragment = new PrcmProgressDialog();
        prcmDialogFragment.setMessage(message);
        showDialog(prcmDialogFragment, PrcmActivityV2.DIALOG_ID_PROGRESS, "showProgressDialog");
    }

    /**
     * Static, so it reaches the fragment only through the field set in setFragment; that field is
     * not cleared in onPause.
     */
    public static class MessageHandler extends jp.lanmezo.android.prcm.util.MessageHandler {

        private PrcmFragment fragment;

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DIALOG_SHOW:
                    if (fragment != null) {
                        final Bundle args = msg.getData();
                        // Rebuilds the dialog from the class name and arguments Bundle carried in
                        // the message. It reattaches the fragment as target and shows the dialog
                        // through the fragment's own FragmentManager, the one holding the fragment
                        // rather than its children.
                        final DialogFragment prcmDialogFragment = (DialogFragment) Fragment.instantiate(fragment.getPrcmContext(), args.getString("class"), args.getBundle("arguments"));
                        prcmDialogFragment.setTargetFragment(fragment, 0);
                        prcmDialogFragment.show(fragment.getFragmentManager(), msg.getData().getString("tag"));
                    }
                    break;
                case MESSAGE_DIALOG_DISMISS:
                    if (fragment == null) break;
                    final Bundle args = msg.getData();
                    final FragmentManager fm = fragment.getFragmentManager();
                    // Running pending transactions first lets findFragmentByTag see a dialog whose
                    // show was committed but not yet executed.
                    fm.executePendingTransactions();
                    final DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(args.getString("tag"));
                    // Only a dialog whose Dialog exists and is showing is dismissed; a missing tag
                    // or an already hidden dialog is ignored.
                    if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                        dialogFragment.dismiss();
                    }
                    break;
            }
        }

        public void setFragment(PrcmFragment fragment) {
            this.fragment = fragment;
        }
    }
}
