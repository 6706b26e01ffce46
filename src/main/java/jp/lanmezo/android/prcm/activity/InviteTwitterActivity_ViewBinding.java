/*
 * Binds the Twitter invite screen to an InviteTwitterActivity: the follower list, the failure
 * message and the progress bar go into fields, and both sendBtnLayout and sendButton call its
 * onClickImageSelectBtn. unbind nulls only the three fields. The two click listeners stay on their
 * views and still hold target, because they captured the constructor's final parameter.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class InviteTwitterActivity_ViewBinding<T extends jp.lanmezo.android.prcm.activity.InviteTwitterActivity> implements Unbinder {
  private T target;

  public InviteTwitterActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.twitterFollowerListView, "field 'twitterFollowerListView'");
    target.twitterFollowerListView = Utils.castView(view, R.id.twitterFollowerListView, "field 'twitterFollowerListView'", ListView.class);
    // The id is failedMessage but the field is failedTextView. The quoted text appears only in a
    // missing-view or wrong-type error, and it names the field.
    view = Utils.findRequiredView(source, R.id.failedMessage, "field 'failedTextView'");
    target.failedTextView = Utils.castView(view, R.id.failedMessage, "field 'failedTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.sendBtnLayout, "method 'onClickImageSelectBtn'");
    // DebouncingOnClickListener drops a click that comes before the previous click's posted
    // re-enable has run. All such listeners share one flag, so a quick second tap on either send
    // view is ignored.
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
    target.twitterFollowerListView = null;
    target.failedTextView = null;
    target.progressBar = null;
  }
}
