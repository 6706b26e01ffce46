package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One-button dialog. Pressing OK first asks an OkClickListener (the target fragment, else the
 * host activity) and, unless it returns true, reports onOk; then the dialog is dismissed, which
 * reports onDismiss.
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

  private void onOkClick(final View v) {
    final Fragment target = getTargetFragment();
    final Object host = target instanceof OkClickListener ? target : getActivity();
    final boolean handled = host instanceof OkClickListener
        && ((OkClickListener) host).onDialogOkClick(getDialogId(), this, v);
    if (!handled) {
      onOk(getDialogId(), this);
    }
    dismiss();
  }
}
