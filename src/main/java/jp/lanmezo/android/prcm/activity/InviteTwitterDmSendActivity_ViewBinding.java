/*
 * Binds the activity's views: dmSendText is looked up and cast into the target's field, and both
 * sendBtnLayout and sendButton get debouncing click listeners that call onClickImageSelectBtn.
 * unbind reads the stored target before clearing it, so it expects a live binding.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class InviteTwitterDmSendActivity_ViewBinding<T extends InviteTwitterDmSendActivity> implements Unbinder {
  private T target;

  public InviteTwitterDmSendActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws when the id is absent, naming the field in its message.
    view = Utils.findRequiredView(source, R.id.dmSendText, "field 'dmSendText'");
    target.dmSendText = Utils.castView(view, R.id.dmSendText, "field 'dmSendText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendBtnLayout, "method 'onClickImageSelectBtn'");
    // The debouncing listener suppresses repeated clicks in quick succession, limiting duplicate
    // sends.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickImageSelectBtn(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.sendButton, "method 'onClickImageSelectBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickImageSelectBtn(p0);
        }
      });
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.dmSendText = null;
  }
}
