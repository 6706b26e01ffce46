/*
 * Generated ButterKnife binding for the header view: it finds the three child views by id under
 * the source view, checks their types and assigns them to the target's fields, and unbind clears
 * them.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkGridHeaderView_ViewBinding implements Unbinder {
  private TalkGridHeaderView target;

  @UiThread
  public TalkGridHeaderView_ViewBinding(TalkGridHeaderView target) {
    this(target, target);
  }

  @UiThread
  public TalkGridHeaderView_ViewBinding(TalkGridHeaderView target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent under source, and castView throws when the
    // view has the wrong class; the quoted field name goes into that error message.
    target.background = Utils.findRequiredView(source, R.id.talk_recommend_bg, "field 'background'");
    target.icon = Utils.castView(Utils.findRequiredView(source, R.id.icon_recommend, "field 'icon'"), R.id.icon_recommend, "field 'icon'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.textView3, "field 'title'"), R.id.textView3, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkGridHeaderView target = this.target;
    // The target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.background = null;
    target.icon = null;
    target.title = null;
  }
}
