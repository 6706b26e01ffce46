/*
 * Shows a full-width dialog with a transparent background that invites the user to transfer their
 * data; its button records a conversion event and opens the login flow. The static show method
 * adds a new instance through a fragment transaction and records in Preferences that the dialog
 * was shown.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.DataTransferConversionManager;

/**
 * 機種変更紹介ダイアログ
 */
public class DataTransferDialogFragment extends DialogFragment {


	/**
	 * 自身をFragmentManagerに追加し、表示
	 * @param fragmentActivity 追加対象のFragmentActivity
	 */
	public static void show(FragmentActivity fragmentActivity) {

		DataTransferDialogFragment fragment = new DataTransferDialogFragment();

		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();

		ft.add(fragment, "DataTransferDialogFragment");
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state; in that case the transaction may be lost when the state is restored.
		ft.commitAllowingStateLoss();

		// The "show_data_transfer_dialog" flag is stored right after the commit, before the dialog
		// has actually appeared.
		Preferences.addBool(fragmentActivity, "show_data_transfer_dialog", true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		if (dialog.getWindow() != null) {
			// FEATURE_NO_TITLE has to be requested before setContentView below, because a window
			// refuses feature requests once content has been added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Replaces the default window background with a transparent one, so only the content the
		// layout draws is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_data_transfer);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// Copies the current attributes and overrides only width and height, so the dialog spans
		// the screen width and is as tall as its layout.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		// データ引継ぎボタン押下時に、ログイン処理へ遷移
		View button = dialog.findViewById(R.id.dataTransferBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and the conversion event and the navigation run
				// after that.
				dismiss();

				// データ引継ぎクリック のコンバージョン送信
				DataTransferConversionManager.sendEventIfNeeded(getContext(),
						DataTransferConversionManager.DATA_TRANSFER_EVENT_TAP_DATA_TRANSFER_BUTTON);

				// Casts the host to PrcmActivityV2, so the dialog must be shown from such an
				// activity.
				startActivity(((PrcmActivityV2)getActivity()).getActivityLauncher().showLoginCheckAndLoginActivityIntent());
			}
		});

		return dialog;
	}
}
