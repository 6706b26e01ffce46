package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One-button dialog, and the base of the dialogs with an OK button. Pressing OK first asks an
 * OkClickListener (the target fragment, else the host activity) and, unless it returns true,
 * reports onOk; the OK button of this dialog then dismisses it, which reports onDismiss.
 */
public class PrcmOkDialog extends PrcmDialogFragment {

  /**
   * Implemented by a host that wants the OK press itself.
   */
  public interface OkClickListener {
    /**
     * @param v the pressed button view, or null for the builder's button
     * @return true if the press was handled here, so onOk is not reported
     */
    boolean onDialogOkClick(int dialogId, PrcmOkDialog dialog, View v);
  }

  /**
   * For subclasses that lay out their own OK button.
   */
  protected final View.OnClickListener onOkClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      onOkClick(v);
    }
  };

  @Override
  public void addMoreBuilder(final AlertDialog.Builder builder) {
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        onOkClick(null);
      }
    });
  }

  /**
   * The OK press of a builder button (also in subclasses such as PrcmOkCancelDialog): the
   * OkClickListener may take it, else it goes to the dialog listener.
   */
  @Override
  public void onOk(final int dialogId, final PrcmDialogFragment dialog) {
    if (!askOkClickListener(null)) {
      super.onOk(dialogId, dialog);
    }
  }

  private void onOkClick(final View v) {
    if (!askOkClickListener(v)) {
      super.onOk(getDialogId(), this);
    }
    dismiss();
  }

  /**
   * @return true if the target fragment, else the host activity, is an OkClickListener that took
   * the press
   */
  private boolean askOkClickListener(final View v) {
    final Fragment target = getTargetFragment();
    final Object host = target instanceof OkClickListener ? target : getActivity();
    return host instanceof OkClickListener
        && ((OkClickListener) host).onDialogOkClick(getDialogId(), this, v);
  }
}
