package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

// Generated code from Butter Knife. Do not modify!
public class NewsIndexListItemView$$ViewInjector<T extends jp.lanmezo.android.prcm.homerenewal.news.view.NewsIndexListItemView> implements ButterKnife.Injector<T> {
  /**
   * Every view is required: a missing id throws rather than leaving the field null.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
    target.commentCount = finder.castView(view, R.id.comment_count, "field 'commentCount'");
    view = (View) finder.findRequiredView(source, R.id.provider_name, "field 'providerName'");
    target.providerName = finder.castView(view, R.id.provider_name, "field 'providerName'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    // The layout's title view must be a WrapTextView, because the field is declared with that
    // type.
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.last_comment, "field 'lastComment'");
    target.lastComment = finder.castView(view, R.id.last_comment, "field 'lastComment'");
    view = (View) finder.findRequiredView(source, R.id.thumbnail1, "field 'thumbnail1'");
    target.thumbnail1 = finder.castView(view, R.id.thumbnail1, "field 'thumbnail1'");
    view = (View) finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = finder.castView(view, R.id.progressBar1, "field 'progressBar1'");
  }

  /**
   * Nulls every injected field, undoing inject; view methods that touch them need a fresh inject.
   */
  @Override public void reset(T target) {
    target.commentCount = null;
    target.providerName = null;
    target.title = null;
    target.lastComment = null;
    target.thumbnail1 = null;
    target.progressBar1 = null;
  }
}
