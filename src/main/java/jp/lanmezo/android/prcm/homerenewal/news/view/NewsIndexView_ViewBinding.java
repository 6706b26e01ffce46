/*
 * Binds a news index block to a NewsIndexView: a SimpleHeaderView header, the LinearLayout kept in
 * mList, and the TextView kept in mButton, whose taps go to onButtonClickListener with the tapped
 * view. unbind nulls the three fields. The listener set on textView1 stays and keeps calling
 * target.
 */
package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.SimpleHeaderView;

// Generated code from Butter Knife. Do not modify!
public class NewsIndexView_ViewBinding<T extends jp.lanmezo.android.prcm.homerenewal.news.view.NewsIndexView> implements Unbinder {
  private T target;

  public NewsIndexView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerView = Utils.castView(view, R.id.headerView, "field 'headerView'", SimpleHeaderView.class);
    // The ids LinearLayout1 and textView1 differ from the field names. Error text from these
    // lookups names the fields, not the ids.
    view = Utils.findRequiredView(source, R.id.LinearLayout1, "field 'mList'");
    target.mList = Utils.castView(view, R.id.LinearLayout1, "field 'mList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.textView1, "field 'mButton' and method 'onButtonClickListener'");
    target.mButton = Utils.castView(view, R.id.textView1, "field 'mButton'", TextView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // p0 is the tapped view, the one with id textView1.
        @Override public void doClick(View p0) {
          target.onButtonClickListener(p0);
        }
      });
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.headerView = null;
    target.mList = null;
    target.mButton = null;
  }
}
