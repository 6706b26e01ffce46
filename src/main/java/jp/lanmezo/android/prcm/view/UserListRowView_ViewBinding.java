/*
 * Binds UserListRowView's @BindView fields to child views by id and clears them again. The
 * two-argument constructor looks up each required id under the source view, failing if one is
 * missing, and casts it to the field's type. unbind nulls every field and may run only once.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class UserListRowView_ViewBinding implements Unbinder {
  private UserListRowView target;

  @UiThread
  public UserListRowView_ViewBinding(UserListRowView target) {
    // The row is both the owner of the fields and the view tree that is searched.
    this(target, target);
  }

  @UiThread
  public UserListRowView_ViewBinding(UserListRowView target, View source) {
    this.target = target;

    target.lineTop = Utils.findRequiredView(source, R.id.line_top, "field 'lineTop'");
    target.lineBottom = Utils.findRequiredView(source, R.id.line_bottom, "field 'lineBottom'");
    target.pictureView = Utils.castView(Utils.findRequiredView(source, R.id.image, "field 'pictureView'"), R.id.image, "field 'pictureView'", PictureView.class);
    target.nickname = Utils.castView(Utils.findRequiredView(source, R.id.nickname, "field 'nickname'"), R.id.nickname, "field 'nickname'", PrcmMultilineEllipsizeTextView.class);
    target.description = Utils.castView(Utils.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'", PrcmMultilineEllipsizeTextView.class);
    target.loadingMessage = Utils.castView(Utils.findRequiredView(source, R.id.loading_message, "field 'loadingMessage'"), R.id.loading_message, "field 'loadingMessage'", TextView.class);
    target.loading = Utils.castView(Utils.findRequiredView(source, R.id.loading, "field 'loading'"), R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UserListRowView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineTop = null;
    target.lineBottom = null;
    target.pictureView = null;
    target.nickname = null;
    target.description = null;
    target.loadingMessage = null;
    target.loading = null;
  }
}
