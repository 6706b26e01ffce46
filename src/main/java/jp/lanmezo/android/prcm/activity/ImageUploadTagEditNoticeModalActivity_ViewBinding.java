/*
 * Connects the modal's views to its activity: it assigns the checkbox field and attaches
 * debouncing click listeners for the help link, the checkbox label and the OK button. Each
 * listener forwards to the matching activity method, passing the clicked view where that method
 * takes one. unbind reverses all of this and may run only once.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class ImageUploadTagEditNoticeModalActivity_ViewBinding implements Unbinder {
  private ImageUploadTagEditNoticeModalActivity target;

  private View howToUseTagLinkView;

  private View doNotShowTheFutureTextViewView;

  private View btnOkView;

  @UiThread
  public ImageUploadTagEditNoticeModalActivity_ViewBinding(
      ImageUploadTagEditNoticeModalActivity target) {
    // Without an explicit root, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageUploadTagEditNoticeModalActivity_ViewBinding(
      final ImageUploadTagEditNoticeModalActivity target, View source) {
    this.target = target;

    View view;
    // castView checks that the found view is a CheckBox before assigning it to the activity field,
    // which the click handlers later read.
    target.doNotShowTheFutureCheckbox = Utils.castView(view = Utils.findRequiredView(source, R.id.do_not_show_the_future_checkbox, "field 'doNotShowTheFutureCheckbox'"), R.id.do_not_show_the_future_checkbox, "field 'doNotShowTheFutureCheckbox'", CheckBox.class);
    // Each findRequiredView call throws if its id is absent, so all three ids must be in the
    // layout.
    view = Utils.findRequiredView(source, R.id.how_to_use_tag_link, "method 'onClickHowToUseTagLink'");
    howToUseTagLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHowToUseTagLink();
      }
    });
    // The clicked view is passed on even though the handler ignores it, to match that method's
    // signature.
    view = Utils.findRequiredView(source, R.id.do_not_show_the_future_textview, "method 'onClickDoNotShowTheFutureTextView'");
    doNotShowTheFutureTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDoNotShowTheFutureTextView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickBtnOk'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnOk(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageUploadTagEditNoticeModalActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field as well as the listeners stops the activity from holding the view after
    // unbinding.
    target.doNotShowTheFutureCheckbox = null;

    howToUseTagLinkView.setOnClickListener(null);
    howToUseTagLinkView = null;
    doNotShowTheFutureTextViewView.setOnClickListener(null);
    doNotShowTheFutureTextViewView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
