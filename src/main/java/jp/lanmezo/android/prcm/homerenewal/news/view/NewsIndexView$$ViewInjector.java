package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.SimpleHeaderView;

// Generated code from Butter Knife. Do not modify!
public class NewsIndexView$$ViewInjector<T extends jp.lanmezo.android.prcm.homerenewal.news.view.NewsIndexView> implements ButterKnife.Injector<T> {
  /**
   * target is final so that the click listener below can call back into it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.headerView, "field 'headerView'");
    view = (View) finder.findRequiredView(source, R.id.LinearLayout1, "field 'mList'");
    target.mList = finder.castView(view, R.id.LinearLayout1, "field 'mList'");
    // The debounced listener drops clicks that arrive before the previous one has been dispatched,
    // so rapid taps run the handler once.
    view = (View) finder.findRequiredView(source, R.id.textView1, "field 'mButton' and method 'onButtonClickListener'");
    target.mButton = finder.castView(view, R.id.textView1, "field 'mButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onButtonClickListener(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays attached to the view.
   */
  @Override public void reset(T target) {
    target.headerView = null;
    target.mList = null;
    target.mButton = null;
  }
}
