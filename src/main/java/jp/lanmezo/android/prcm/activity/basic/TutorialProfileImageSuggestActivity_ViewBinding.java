/*
 * Connects TutorialProfileImageSuggestActivity's click handlers to views found under source. Both
 * the background layout and close_btn call onClickClose, and profpic_btn calls onClickLoginBtn.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class TutorialProfileImageSuggestActivity_ViewBinding<T extends jp.lanmezo.android.prcm.activity.basic.TutorialProfileImageSuggestActivity> implements Unbinder {
  private T target;

  public TutorialProfileImageSuggestActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if the id is missing under source. The text names the method that
    // needed the view.
    view = Utils.findRequiredView(source, R.id.layout, "method 'onClickClose'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a double tap does not run the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickClose(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClickClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickClose(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.profpic_btn, "method 'onClickLoginBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickLoginBtn(p0);
        }
      });
  }
  /**
   * Only the target reference is dropped. The listeners stay on the views and still hold the
   * target captured by the constructor.
   */
  @Override public void unbind() {
    T target = this.target;
    this.target = null;
  }
}
