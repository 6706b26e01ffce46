/*
 * Indeterminate, non-cancelable progress dialog built from the stored message and a stored
 * ProgressDialog style. It overrides the AlertDialog path of the base class, so addMoreBuilder is
 * never reached.
 */
package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import jp.lanmezo.android.prcm.R;

public class PrcmProgressDialog extends PrcmDialogFragment {

  public static final String ARG_KEY_STYLE = "prcm_dialog_arg_style";

  public final int getStyleId() {
    // STYLE_SPINNER is used when no style was set.
    return getIntArgument(ARG_KEY_STYLE, ProgressDialog.STYLE_SPINNER);
  }

  /**
   * Expects a ProgressDialog style constant such as STYLE_SPINNER or STYLE_HORIZONTAL.
   */
  public final void setStyleId(final int newStyleId) {
    setIntArgument(ARG_KEY_STYLE, newStyleId);
  }

  @SuppressWarnings("deprecation")
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.dialogStyle);
    dialog.setMessage(getMessage());
    dialog.setIndeterminate(true);
    dialog.setProgressStyle(getStyleId());
    // Back and outside taps cannot close it; only a dismiss call from code can.
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  public void addMoreBuilder(final AlertDialog.Builder builder) {
    // do nothing
  }
}
