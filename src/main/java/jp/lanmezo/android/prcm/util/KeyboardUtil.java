package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Software keyboard helpers.
 */
public class KeyboardUtil {

    /**
     * Hides the software keyboard shown for the window that holds view.
     */
    public static void dismissKeyboard(TextView view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
