package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * ButterKnife finds this class by the $$ViewInjector suffix on QaSingleView. Every id below must
 * exist in the inflated layout or inject fails; the quoted names appear in its error messages.
 */
public class QaSingleView$$ViewInjector<T extends QaSingleView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, jp.lanmezo.android.prcm.R.id.created_at, "field 'createdAt'");
    target.createdAt = finder.castView(view, jp.lanmezo.android.prcm.R.id.created_at, "field 'createdAt'");
    view = finder.findRequiredView(source, jp.lanmezo.android.prcm.R.id.like_count, "field 'likeCount'");
    target.likeCount = finder.castView(view, jp.lanmezo.android.prcm.R.id.like_count, "field 'likeCount'");
    view = finder.findRequiredView(source, jp.lanmezo.android.prcm.R.id.comment_count, "field 'commentCount'");
    target.commentCount = finder.castView(view, jp.lanmezo.android.prcm.R.id.comment_count, "field 'commentCount'");
    view = finder.findRequiredView(source, jp.lanmezo.android.prcm.R.id.description, "field 'description'");
    target.description = finder.castView(view, jp.lanmezo.android.prcm.R.id.description, "field 'description'");
  }

  /**
   * Nulls all bound fields; the view must not touch them again until the next inject.
   */
  @Override public void reset(T target) {
    target.createdAt = null;
    target.likeCount = null;
    target.commentCount = null;
    target.description = null;
  }
}
