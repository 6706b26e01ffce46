/*
 * Declares what a screen offers to code that holds it only through this interface: screen
 * transitions and activity starts, the API access key, alert, error, progress and fragment
 * dialogs, URL opening, and both the plain and the wrapped context. It extends
 * AnalyticsUtils.Interface, and getContext is redeclared here as an override of a method from that
 * interface.
 */
package jp.lanmezo.android.prcm.activity.interfaces;

import android.content.Context;
import android.content.Intent;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;

public interface PrcmActivityInterfaceV2 extends AnalyticsUtils.Interface {
    void overridePendingTransition(int enterAnim, int exitAnim);
    ApiAccessKey getApiAccessKey();
    void showAlertDialog(String message);
    void showAlertDialog(int resId);
    void showErrorAlertDialog(Throwable exception);
    void showErrorAlertDialog(Throwable exception, String key);
    void showErrorAlertDialog(Throwable exception, int resId);
    void showProgressDialog();
    void showProgressDialog(String msg);
    void showProgressDialog(int messageId);
    void dismissProgressDialog();
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
    @Override
    Context getContext();
    PrcmContextWrapper getPrcmContext();
    Context getApplicationContext();
    void openUrl(String url);
    void showDialog(PrcmDialogFragment dialog, int requestCode , String tag);
    void dismissDialog(String tag);
    void showOkDialog(String message);
}
