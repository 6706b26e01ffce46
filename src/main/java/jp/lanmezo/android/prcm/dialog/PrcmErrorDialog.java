/*
 * Shows an error dialog built from the dialog_error layout, with the inherited message text and an
 * OK button wired to the parent's OK click listener.
 */
package jp.lanmezo.android.prcm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;

public class PrcmErrorDialog extends PrcmOkDialog {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builder sets no title or buttons, so the inflated view supplies all of the dialog's
		// content.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);
		final TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(getMessage());

		final Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onOkClickListener);
		dialog.setView(v);
		return dialog;
	}

}
