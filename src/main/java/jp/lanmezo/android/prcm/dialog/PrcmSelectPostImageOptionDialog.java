/*
 * Small dialog anchored near the bottom of the screen that offers a normal post or an edited post.
 * Each image dismisses the dialog and then calls the registered OnClickSelectOption. ButterKnife
 * binds views and click handlers in onViewCreated, after the window has been positioned in
 * onCreateView.
 */
package jp.lanmezo.android.prcm.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;

public class PrcmSelectPostImageOptionDialog extends DialogFragment {

  public static final String TAG = "PrcmSelectPostImageOptionDialog";

  public interface OnClickSelectOption {

    void onClickPostNormal();

    void onClickPostEdit();
  }

  @BindView(R.id.imgPostNormal)
  ImageView imgPostNormal;

  @BindView(R.id.imgPostEdit)
  ImageView imgPostEdit;

  @BindView(R.id.postImageOptionLayout)
  RelativeLayout postImageOptionLayout;

  @BindView(R.id.layout)
  RelativeLayout layout;

  /**
   * Held only in a field, so it must be set again after the fragment is recreated.
   */
  private OnClickSelectOption onClickSelectOption;

  /**
   * Converts dp to pixels with the display metrics and truncates, so 100dp at density 2.0 gives
   * 200; needs an attached Activity.
   */
  private int dpToPx(final float dp) {
    final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getActivity().getResources().getDisplayMetrics());
    return px;
  }

  /**
   * With BOTTOM gravity, y is measured up from the bottom edge, so the dialog sits 100dp above it,
   * and x of 0 keeps it centred horizontally.
   */
  private void setDialogPosition() {
    getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    params.x = 0;
    params.y = dpToPx(100);

    getDialog().getWindow().setAttributes(params);
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
  }

  @Nullable
  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.view_select_image_post_option_dialog, container,
        false);
    // getDialog() is already available here because DialogFragment creates the dialog before
    // inflating its view.
    setDialogPosition();
    return view;
  }

  @OnClick(R.id.imgPostNormal)
  public void onClickPostNormal() {
    // Dismissal is requested before the callback, matching onClickPostEdit.
    dismiss();
    if (onClickSelectOption != null) {
      onClickSelectOption.onClickPostNormal();
    }
  }

  @OnClick(R.id.imgPostEdit)
  public void onClickPostEdit() {
    dismiss();
    if (onClickSelectOption != null) {
      onClickSelectOption.onClickPostEdit();
    }
  }

  public void setOnClickSelectOption(
      final OnClickSelectOption selectOption) {
    onClickSelectOption = selectOption;
  }
}
