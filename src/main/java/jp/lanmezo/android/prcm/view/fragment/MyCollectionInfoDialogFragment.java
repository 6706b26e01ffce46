/*
 * Informational dialog about my collection. show adds it through a transaction and sets the
 * show_my_collection_info_dialog preference. The dialog is borderless and full width, and its
 * mypage button closes it and opens the mypage screen. Cancelling it and tapping the button each
 * upload an analytics event.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class MyCollectionInfoDialogFragment extends DialogFragment {

    public static void show(@NonNull final FragmentActivity activity) {
        MyCollectionInfoDialogFragment fragment = new MyCollectionInfoDialogFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, "MyCollectionInfoDialogFragment");
        // Allows showing after the activity state is saved without throwing, at the risk of the
        // dialog being lost on restore.
        ft.commitAllowingStateLoss();
        // The flag is set when show is called, not when the user closes the dialog.
        Preferences.addBool(activity, "show_my_collection_info_dialog", true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs only on cancel, for example back or an outside touch; dismiss() from the button
        // does not trigger onCancel.
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("close_flick_modal_mycolle");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        if(dialog.getWindow() != null){
            // The no-title feature must be requested before setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_my_collection_info);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current window attributes so that only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final View mypageBtn = dialog.findViewById(R.id.mypageBtn);
        mypageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Assumes the host activity is a PrcmActivityV2; any other host fails the cast.
                startActivity(((PrcmActivityV2) getActivity()).getActivityLauncher().showMypageActivityIntent(0));
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_mypage_flick_modal_mycolle");
            }
        });
        return dialog;
    }
}
