/*
 * An OK dialog whose dismissal, after the listener is told, finishes the hosting Activity when one
 * is attached.
 */
package jp.lanmezo.android.prcm.dialog;

/**
 * 次へ遷移しないダイアログを表示する
 */
public class PrcmErrorDialogToFinish extends PrcmOkDialog {

  /**
   * 閉じたときにActivityを終了する
   */
  @Override
  public void onDismiss(int dialogId) {
    super.onDismiss(dialogId);

    if (getActivity() != null) {
      getActivity().finish();
    }
  }
}
