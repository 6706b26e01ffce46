package jp.lanmezo.android.prcm.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.lanmezo.android.prcm.R;

/**
 * Shows the app's plain alert dialogs. A null title shows none; a null button listener just
 * closes the dialog.
 */
public class DialogUtils {

    /**
     * Shows a dialog with the given positive and negative button labels and returns it.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message,
            String positiveLabel, String negativeLabel,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        return builder.show();
    }

    /**
     * showConfirmDialog with the "yes" and "no" labels.
     */
    public static Dialog showYesNoDialog(Context context, String title, String message,
            DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showConfirmDialog(context, title, message,
                context.getString(R.string.core_dialog_yes), context.getString(R.string.core_dialog_no),
                yesListener, noListener, cancelable, cancelListener);
    }
}
