/*
 * Binds four text views of a QaSingleView's layout into its fields, then clears them again. The
 * constructor looks up each id in the source view and casts it to TextView, one field after
 * another. unbind drops its own reference to the target before it nulls the fields.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife finds this class by the _ViewBinding suffix on QaSingleView. Every id below must
 * exist in the inflated layout or inject fails; the quoted names appear in its error messages.
 */
public class QaSingleView_ViewBinding<T extends QaSingleView> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a second unbind call reaches a null target.
   */
  private T target;

  public QaSingleView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view found is
    // not a TextView.
    view = Utils.findRequiredView(source, jp.lanmezo.android.prcm.R.id.created_at, "field 'createdAt'");
    target.createdAt = Utils.castView(view, jp.lanmezo.android.prcm.R.id.created_at, "field 'createdAt'", TextView.class);
    view = Utils.findRequiredView(source, jp.lanmezo.android.prcm.R.id.like_count, "field 'likeCount'");
    target.likeCount = Utils.castView(view, jp.lanmezo.android.prcm.R.id.like_count, "field 'likeCount'", TextView.class);
    view = Utils.findRequiredView(source, jp.lanmezo.android.prcm.R.id.comment_count, "field 'commentCount'");
    target.commentCount = Utils.castView(view, jp.lanmezo.android.prcm.R.id.comment_count, "field 'commentCount'", TextView.class);
    view = Utils.findRequiredView(source, jp.lanmezo.android.prcm.R.id.description, "field 'description'");
    target.description = Utils.castView(view, jp.lanmezo.android.prcm.R.id.description, "field 'description'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.createdAt = null;
    target.likeCount = null;
    target.commentCount = null;
    target.description = null;
  }
}
