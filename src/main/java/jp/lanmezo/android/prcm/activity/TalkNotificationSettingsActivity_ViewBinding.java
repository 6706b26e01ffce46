/*
 * Binds the views of TalkNotificationSettingsActivity by looking up both checkboxes and the apply
 * button layout under a root view, assigning them to the activity's fields and forwarding
 * checked-change and click events to the activity's handler methods. The view references kept here
 * let unbind detach those listeners and null the activity's fields. unbind can run only once; a
 * second call throws.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkNotificationSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private TalkNotificationSettingsActivity target;

  /**
   * Held only so that unbind can remove this checkbox's listener.
   */
  private View viewNotificationCommentCheck;

  private View viewNotificationCommentResCheck;

  private View viewApplyBtn;

  @UiThread
  public TalkNotificationSettingsActivity_ViewBinding(TalkNotificationSettingsActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run, as it
    // does in onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkNotificationSettingsActivity_ViewBinding(final TalkNotificationSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the description string names the
    // field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.notification_comment_check, "field 'notificationCommentCheck' and method 'onCheckedChanged'");
    // castView checks that the found view is a CheckBox before it is assigned to the activity.
    target.notificationCommentCheck = Utils.castView(view, R.id.notification_comment_check, "field 'notificationCommentCheck'", CheckBox.class);
    viewNotificationCommentCheck = view;
    (
        (CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes route to the same activity method, which does not tell them apart.
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_comment_res_check, "field 'notificationCommentResCheck' and method 'onCheckedChanged'");
    target.notificationCommentResCheck = Utils.castView(view, R.id.notification_comment_res_check, "field 'notificationCommentResCheck'", CheckBox.class);
    viewNotificationCommentResCheck = view;
    (
        (CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.apply_btn_layout, "field 'applyBtnLayout'");
    target.applyBtnLayout = Utils.castView(view, R.id.apply_btn_layout, "field 'applyBtnLayout'", RelativeLayout.class);
    // The apply button itself is never stored in the activity; the activity only shows and hides
    // its container layout.
    view = Utils.findRequiredView(source, R.id.apply_btn, "method 'onClickApplyButton'");
    viewApplyBtn = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, which limits duplicate save requests from a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickApplyButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkNotificationSettingsActivity target = this.target;
    // A second unbind throws instead of working on references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationCommentCheck = null;
    target.notificationCommentResCheck = null;
    target.applyBtnLayout = null;

    ((CompoundButton) viewNotificationCommentCheck).setOnCheckedChangeListener(null);
    viewNotificationCommentCheck = null;
    ((CompoundButton) viewNotificationCommentResCheck).setOnCheckedChangeListener(null);
    viewNotificationCommentResCheck = null;
    // Removing the click listener stops later clicks from calling onClickApplyButton on the
    // released activity.
    viewApplyBtn.setOnClickListener(null);
    viewApplyBtn = null;
  }
}
