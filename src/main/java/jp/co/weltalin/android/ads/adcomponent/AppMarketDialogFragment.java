/*
 * Shows a confirmation dialog with fixed text before opening an app market. The factory methods
 * store the landing URL, an optional Intent and an extra name in the fragment arguments.
 * onCreateDialog reads them back and wires them into the OK button, which passes all three to
 * AppMarketLauncher. Cancel only closes the dialog.
 */
package jp.co.weltalin.android.ads.adcomponent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import jp.co.weltalin.android.ads.util.AppMarketLauncher;

public class AppMarketDialogFragment extends DialogFragment {

    private static final String KEY_URL = "LP_URL";
    private static final String KEY_INTENT = "INTENT";
    private static final String KEY_EXTRANAME = "EXTRANAME";

    private static final String TEXT_MESSAGE = "アプリマーケットを起動します。";
    private static final String TEXT_POSITIVE_BUTTON = "OK";
    private static final String TEXT_NEGATIVE_BUTTON = "キャンセル";

    /**
     * フラグメントインスタンスを生成する
     * 
     * @param lpUrl
     *            LP URL
     * @return フラグメントインスタンス
     */
    public static AppMarketDialogFragment newInstance(String lpUrl) {
        // The one-argument form passes null for both the Intent and the extra name.
        return newInstance(lpUrl, null, null);
    }

    /**
     * フラグメントインスタンスを生成する
     * 
     * @param lpUrl
     *            LP URL
     * @param campainIntent
     *            遷移時に使うIntent
     * @param campainExtra
     *            エクストラ名
     * @return フラグメントインスタンス
     */
    public static AppMarketDialogFragment newInstance(String lpUrl, Intent campainIntent, String campainExtra) {
        // The values go in the arguments Bundle rather than in fields because the framework
        // restores arguments when it recreates the fragment. The Intent is stored as a Parcelable.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, lpUrl);
        bundle.putParcelable(KEY_INTENT, campainIntent);
        bundle.putString(KEY_EXTRANAME, campainExtra);
        AppMarketDialogFragment fragment = new AppMarketDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        final String url = bundle.getString(KEY_URL);
        final Intent intent = bundle.getParcelable(KEY_INTENT);
        final String campainExtra = bundle.getString(KEY_EXTRANAME);
        // Builds on the hosting activity with the traditional alert theme. A negative button with
        // a null listener just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(TEXT_MESSAGE);
        builder.setPositiveButton(TEXT_POSITIVE_BUTTON, getOnPositiveClickListener(url, intent, campainExtra));
        builder.setNegativeButton(TEXT_NEGATIVE_BUTTON, null);
        Dialog dialog = builder.create();
        // The created dialog's window is set to wrap content in both directions, so the dialog
        // sizes to its message and buttons.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private DialogInterface.OnClickListener getOnPositiveClickListener(final String url, final Intent intent, final String campainExtra) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity() is read at click time rather than when the dialog is built, so the
                // launcher receives the activity hosting the fragment at that moment.
                AppMarketLauncher.launch(getActivity(),
                        url, intent, campainExtra);
            }
        };
    }
}
