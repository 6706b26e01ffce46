/*
 * Shows an AlertDialog with a string-resource message and one OK button; the button has a null
 * listener, so tapping it only closes the dialog.
 */
package jp.lanmezo.imagedecoration.utils;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * メッセージと閉じるだけのボタンのダイアログを表示します。
     */
    public static void showDismissDialog(Context context, @StringRes int messageId) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
