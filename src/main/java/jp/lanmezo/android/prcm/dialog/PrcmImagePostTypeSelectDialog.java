/*
 * Full-screen frameless dialog that shows a title label and lets the user pick the camera or the
 * photo library. ButterKnife binds its four click handlers once the view exists. Each handler
 * dismisses first; the camera and library handlers then call the registered
 * OnClickImagePostTypeSelect if one is set. The title travels in the arguments bundle that
 * newInstance builds.
 */
package jp.lanmezo.android.prcm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;

public class PrcmImagePostTypeSelectDialog extends DialogFragment {

  public static final String TAG = "PrcmImagePostSelectDialog";

  private static final String TITLE_KEY = "PrcmImagePostTypeSelectDialog.Title";

  public interface OnClickImagePostTypeSelect {

    void onClickCamera();

    void onClickLibrary();
  }

  /**
   * Held only in a field, so it is lost when the fragment is recreated unless set again.
   */
  private OnClickImagePostTypeSelect onClickImagePostTypeSelect;

  /**
   * Use this factory rather than the constructor, since onCreateView reads TITLE_KEY from the
   * arguments and fails when none were set.
   */
  public static PrcmImagePostTypeSelectDialog newInstance(String title) {
    PrcmImagePostTypeSelectDialog dialog = new PrcmImagePostTypeSelectDialog();
    dialog.setStyle(STYLE_NO_FRAME, R.style.dialogFullStyle);
    dialog.setCancelable(true);

    Bundle bundle = new Bundle();
    bundle.putString(TITLE_KEY, title);
    dialog.setArguments(bundle);

    return dialog;
  }

  @OnClick
  public void onClickCameraButton() {
    dismiss();
    // Dismissal is requested before the callback runs, so the dialog is already closing when the
    // choice is handled.
    if (onClickImagePostTypeSelect != null) {
      onClickImagePostTypeSelect.onClickCamera();
    }
  }

  @OnClick
  public void onClickCloseButton() {
    dismiss();
  }

  @OnClick
  public void onClickLibraryButton() {
    dismiss();
    if (onClickImagePostTypeSelect != null) {
      onClickImagePostTypeSelect.onClickLibrary();
    }
  }

  @OnClick
  public void onClickWindowCloseButton() {
    dismiss();
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Connects the buttons of the view returned by onCreateView to the click methods above.
    ButterKnife.bind(this, view);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view =
        inflater.inflate(R.layout.view_image_post_type_select_dialog, container, false);
    final String title = getArguments().getString(TITLE_KEY);
    TextView label = view.findViewById(R.id.image_post_intent_type_label);
    label.setText(title);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Done in onStart because the dialog window exists by then; MATCH_PARENT both ways fills the
    // screen.
    final Window dialogWindow = getDialog().getWindow();
    if (dialogWindow != null) {
      dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  public void setOnClickImagePostTypeSelect(
      final OnClickImagePostTypeSelect onClickImagePostTypeSelect) {
    this.onClickImagePostTypeSelect = onClickImagePostTypeSelect;
  }
}
