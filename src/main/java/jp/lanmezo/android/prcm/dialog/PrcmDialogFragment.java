/*
 * Base dialog fragment that keeps its title, message, icon and numeric dialog id as keyed values
 * through FragmentSupportUtil, then builds an AlertDialog from them and lets a subclass add
 * buttons with addMoreBuilder. On attach it chooses a PrcmDialogListener, preferring the target
 * fragment over the host context. Its own onOk, onCancel and onDismiss forward to that listener
 * with the stored dialog id. Setters take effect only if called before onCreateDialog, which reads
 * the values once.
 */
package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.fragment.util.FragmentSupportUtil;

public abstract class PrcmDialogFragment extends DialogFragment implements PrcmDialogListener {

  /**
   * タイトル取得用Keyです。
   * {@link #hasArgument(String)}で存在を検知した方の値のを利用します。
   *
   * {@link #getTitle()}
   * @see #getTitle()
   */
  public static final String ARG_KEY_TITLE_ID = "prcm_dialog_arg_title_id";
  /**
   * Plain-text title, read by getTitle only when no ARG_KEY_TITLE_ID value is present.
   */
  public static final String ARG_KEY_TITLE = "prcm_dialog_arg_title";
  public static final String ARG_KEY_MESSAGE = "prcm_dialog_arg_message";
  /**
   * Icon resource id; stored and returned here, but onCreateDialog in this class does not apply
   * it.
   */
  public static final String ARG_KEY_ICON_ID = "prcm_dialog_arg_icon_id";

  /**
   * Called at the end of onCreateDialog, after title and message are set, so a subclass adds its
   * buttons or views to the same builder before it is built.
   */
  public abstract void addMoreBuilder(final AlertDialog.Builder builder);

  /**
   * Stays null when neither the target fragment nor the context implements PrcmDialogListener; the
   * forwarding callbacks then do nothing.
   */
  private PrcmDialogListener listener;

  /**
   * Every argument getter and setter below delegates to this helper bound to this fragment.
   */
  private FragmentSupportUtil fragmentSupportUtil = new FragmentSupportUtil(this);

  @Override
  public void dismiss() {
    // The listener is told before the real dismissal, so it is notified even if super.dismiss()
    // then fails.
    onDismiss(getDialogId());
    try {
      // A NullPointerException from the framework dismissal is swallowed after the listener has
      // already been notified.
      super.dismiss();
    } catch (final NullPointerException e) {
      // NullPointerExceptionは無視する
    }
  }

  public boolean hasArgument(final String key) {
    return fragmentSupportUtil.hasArgument(key);
  }

  public String getStringArgument(final String key) {
    return fragmentSupportUtil.getStringArgument(key);
  }

  public void setStringArgument(final String key, final String value) {
    fragmentSupportUtil.setStringArgument(key, value);
  }

  public int getIntArgument(final String key) {
    return fragmentSupportUtil.getIntArgument(key);
  }

  public int getIntArgument(final String key, final int defaultValue) {
    return fragmentSupportUtil.getIntArgument(key, defaultValue);
  }

  public void setIntArgument(final String key, final int value) {
    fragmentSupportUtil.setIntArgument(key, value);
  }

  public boolean getBooleanArgument(final String key) {
    return fragmentSupportUtil.getBooleanArgument(key);
  }

  public boolean getBooleanArgument(final String key, final boolean defaultValue) {
    return fragmentSupportUtil.getBooleanArgument(key, defaultValue);
  }

  public void setBooleanArgument(final String key, final boolean value) {
    fragmentSupportUtil.setBooleanArgument(key, value);
  }

  public long getLongArgument(final String key) {
    return fragmentSupportUtil.getLongArgument(key);
  }

  public long getLongArgument(final String key, final long defaultValue) {
    return fragmentSupportUtil.getLongArgument(key, defaultValue);
  }

  public void setLongArgument(final String key, final long value) {
    fragmentSupportUtil.setLongArgument(key, value);
  }

  public <T extends Parcelable> T getParcelableArgument(final String key) {
    return fragmentSupportUtil.getParcelableArgument(key);
  }

  public <T extends Parcelable> void setParcelableArgument(
      final String key, final T value) {
    fragmentSupportUtil.setParcelableArgument(key, value);
  }

  public final String getTitle() {
    // A resource-id title wins over a string title when both are stored.
    if (hasArgument(ARG_KEY_TITLE_ID)) {
      return getString(getIntArgument(ARG_KEY_TITLE_ID));
    }
    return getStringArgument(ARG_KEY_TITLE);
  }

  public final void setTitle(final String newTitle) {
    setStringArgument(ARG_KEY_TITLE, newTitle);
  }

  public final void setTitle(final int newTitleResourceId) {
    // Stored under ARG_KEY_TITLE_ID, so it takes priority over a string title from the other
    // overload whichever is called first.
    setIntArgument(ARG_KEY_TITLE_ID, newTitleResourceId);
  }

  public final int getIconResourceId() {
    return getIntArgument(ARG_KEY_ICON_ID);
  }

  public final void setIconResourceId(final int newIconResourceId) {
    setIntArgument(ARG_KEY_ICON_ID, newIconResourceId);
  }

  public void setDialogId(int dialogId) {
    // getDialogId returns -1 when this was never called, and that id is what each callback passes
    // to the listener.
    setIntArgument("dialog_id", dialogId);
  }

  public int getDialogId() {
    return getIntArgument("dialog_id", -1);
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialogStyle);

    final String title = getTitle();
    // Title and message are applied only when non-null.
    if (title != null) {
      builder.setTitle(getTitle());
    }

    final String message = getMessage();
    if (message != null) {
      builder.setMessage(getMessage());
    }


    // Runs last, so the subclass can still replace the title or message on the builder.
    addMoreBuilder(builder);

    return builder.create();
  }

  @Nullable
  @Override
  public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    // Final and only calling super, so subclasses cannot supply a content view here and must build
    // content through the dialog.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // For a retained instance the dismiss listener is cleared first, so tearing down the view does
    // not dismiss the retained dialog.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setOnDismissListener(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);

    // A target fragment implementing the listener takes precedence; otherwise the hosting context
    // is used if it implements it.
    if (getTargetFragment() != null && getTargetFragment() instanceof PrcmDialogListener) {
      listener = (PrcmDialogListener) getTargetFragment();
    } else if (context instanceof PrcmDialogListener) {
      listener = (PrcmDialogListener) context;
    }
  }

  @Override
  public void onOk(final int dialogId, final PrcmDialogFragment dialog) {
    if (listener != null) {
      // The dialogId parameter is not used; the stored id is forwarded with the given dialog, as
      // in onCancel and onDismiss below.
      listener.onOk(getDialogId(), dialog);
    }
  }

  @Override
  public void onCancel(int dialogId) {
    if (listener != null) {
      listener.onCancel(getDialogId());
    }
  }

  @Override
  public void onDismiss(final int dialogId) {
    if (listener != null) {
      listener.onDismiss(getDialogId());
    }
  }

  public String getMessage() {
    return getStringArgument(ARG_KEY_MESSAGE);
  }

  public void setMessage(final String message) {
    setStringArgument(ARG_KEY_MESSAGE, message);
  }
}
