package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.lanmezo.android.prcm.R;

/**
 * Adds a Cancel button and a fixed-text Yes button to the PrcmOkDialog setup, forwarding them to
 * onCancel or onOk with the stored dialog id.
 */
public class PrcmOkCancelDialog extends PrcmOkDialog {

  @Override
  public void addMoreBuilder(final AlertDialog.Builder builder) {
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // Only the listener is notified here; the AlertDialog closes itself after the button
        // press.
        onCancel(getDialogId());
      }
    });
    builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        onOk(getDialogId(), PrcmOkCancelDialog.this);
      }
    });
  }
}
