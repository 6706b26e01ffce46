/*
 * Connects TalkIndexView's annotated fields to views found by id under a source view, and routes
 * clicks on the lookTalkTop view to onClickButton through a DebouncingOnClickListener. The
 * constructor fills the fields and sets the listener. unbind clears both and may run only once per
 * binding.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkIndexView_ViewBinding implements Unbinder {
  private TalkIndexView target;

  private View lookTalkTopView;

  @UiThread
  public TalkIndexView_ViewBinding(TalkIndexView target) {
    // The one-argument form uses the view itself as the root that is searched for the child ids.
    this(target, target);
  }

  @UiThread
  public TalkIndexView_ViewBinding(final TalkIndexView target, View source) {
    this.target = target;

    View view;
    target.mHeaderView = Utils.castView(Utils.findRequiredView(source, R.id.headerView, "field 'mHeaderView'"), R.id.headerView, "field 'mHeaderView'", SimpleHeaderView.class);
    target.mProgressBar = Utils.castView(Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mList = Utils.castView(Utils.findRequiredView(source, R.id.LinearLayout1, "field 'mList'"), R.id.LinearLayout1, "field 'mList'", LinearLayout.class);
    // findRequiredView throws if the id is missing, so a layout that drops any of these ids fails
    // at bind time.
    view = Utils.findRequiredView(source, R.id.lookTalkTop, "field 'lookTalkTop' and method 'onClickButton'");
    target.lookTalkTop = Utils.castView(view, R.id.lookTalkTop, "field 'lookTalkTop'", RelativeLayout.class);
    // Kept so that unbind can detach the click listener after the target's fields have been
    // cleared.
    lookTalkTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkIndexView target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderView = null;
    target.mProgressBar = null;
    target.mList = null;
    target.lookTalkTop = null;

    lookTalkTopView.setOnClickListener(null);
    lookTalkTopView = null;
  }
}
