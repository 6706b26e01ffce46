/*
 * Callbacks a host receives from PrcmDialogFragment, each keyed by the dialog's numeric id.
 */
package jp.lanmezo.android.prcm.dialog;

public interface PrcmDialogListener {
  void onOk(int dialogId, PrcmDialogFragment dialog);

  void onCancel(int dialogId);

  void onDismiss(int dialogId);
}
