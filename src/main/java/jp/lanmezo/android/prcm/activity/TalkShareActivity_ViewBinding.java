/*
 * Binds the LINE and Twitter option containers of TalkShareActivity from a root view and nulls
 * them again on unbind. It attaches no listeners, so the activity's onClick methods are not
 * connected by this class.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkShareActivity_ViewBinding implements Unbinder {
  private TalkShareActivity target;

  @UiThread
  public TalkShareActivity_ViewBinding(TalkShareActivity target) {
    // The decor view is used as the root, so setContentView must already have run, as it does in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkShareActivity_ViewBinding(TalkShareActivity target, View source) {
    this.target = target;

    target.line = Utils.castView(Utils.findRequiredView(source, R.id.line, "field 'line'"), R.id.line, "field 'line'", RelativeLayout.class);
    target.twitter = Utils.castView(Utils.findRequiredView(source, R.id.twitter, "field 'twitter'"), R.id.twitter, "field 'twitter'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkShareActivity target = this.target;
    // unbind works only once; a second call throws instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line = null;
    target.twitter = null;
  }
}
