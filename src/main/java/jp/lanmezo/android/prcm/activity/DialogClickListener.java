/*
 * Routes a dialog button click to one of three static handlers, chosen by kind. Kinds 0 and 1 cast
 * target to NovelWebViewActivity for the install-confirm and install-dismiss callbacks. Any other
 * kind casts it to SslErrorHandler for the SSL proceed callback.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int kind;
	public final Object target;

	public DialogClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
		case 0:
			NovelWebViewActivity.onInstallConfirmed((NovelWebViewActivity) target, dialog, which);
			break;
		case 1:
			NovelWebViewActivity.onInstallDismissed((NovelWebViewActivity) target, dialog, which);
			break;
		// Every kind other than 0 and 1 ends up here, so 2, -1 or 99 all reach the SSL handler,
		// and a target of the wrong type fails with ClassCastException at click time.
		default:
			NovelWebViewActivity.NovelWebViewClient.onSslProceed((SslErrorHandler) target, dialog, which);
			break;
		}
	}
}
