/*
 * Adds Yes and No buttons to the builder that the parent dialog class supplies, and forwards each
 * tap to the parent's onOk or onCancel with this dialog's id.
 */
package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 「はい」「いいえ」の選択形式の確認ダイアログ.
 * 
 */
public class PrcmYesNoDialog extends PrcmDialogFragment {

	@Override
	public void addMoreBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton("はい", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes this dialog instance along with the id, while the No path sends only the
				// id.
				onOk(getDialogId(), PrcmYesNoDialog.this);
			}
		});

		builder.setNegativeButton("いいえ", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onCancel(getDialogId());
			}
		});
	}
}
