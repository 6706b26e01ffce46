/*
 * Finds each view that the row needs inside the inflated layout, casts it to its field's type and
 * stores it on the target. It also attaches click listeners that forward to the target's thumbnail
 * and arrow handlers, and unbind later clears every view field it set.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.PrcmNewMarkThumbnailView;

/**
 * Binds the fields and click handlers declared by the annotations in TopicsRowView; run by
 * ButterKnife.bind from init.
 */
public class TopicsRowView_ViewBinding<T extends TopicsRowView> implements Unbinder {
  /**
   * Cleared by unbind, but each listener keeps the constructor's own final target, so the
   * listeners still call the row's handlers afterwards.
   */
  private T target;

  public TopicsRowView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted text names
    // the affected field or method in that error.
    view = Utils.findRequiredView(source, R.id.error_text, "field 'errorText'");
    target.errorText = Utils.castView(view, R.id.error_text, "field 'errorText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.arrow_left, "field 'arrowLeft' and method 'onClickArrowLeft'");
    target.arrowLeft = Utils.castView(view, R.id.arrow_left, "field 'arrowLeft'", ImageView.class);
    // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
    // double tap runs a handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickArrowLeft(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.arrow_right, "field 'arrowRight' and method 'onClickArrowRight'");
    target.arrowRight = Utils.castView(view, R.id.arrow_right, "field 'arrowRight'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickArrowRight(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = Utils.castView(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The thumbnails get only their listeners here; their field list is built at the end.
    view = Utils.findRequiredView(source, R.id.thumbnail1, "method 'onClickThumbnail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickThumbnail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbnail2, "method 'onClickThumbnail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickThumbnail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbnail3, "method 'onClickThumbnail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickThumbnail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbnail4, "method 'onClickThumbnail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickThumbnail(p0);
      }
    });
    // Each thumbnail is looked up a second time with its exact type, and the argument order makes
    // mThumbnails run from thumbnail1 to thumbnail4.
    target.mThumbnails = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'mThumbnails'", PrcmNewMarkThumbnailView.class), Utils.findRequiredViewAsType(source, R.id.thumbnail2, "field 'mThumbnails'", PrcmNewMarkThumbnailView.class), Utils.findRequiredViewAsType(source, R.id.thumbnail3, "field 'mThumbnails'", PrcmNewMarkThumbnailView.class), Utils.findRequiredViewAsType(source, R.id.thumbnail4, "field 'mThumbnails'", PrcmNewMarkThumbnailView.class));
  }

  @Override public void unbind() {
    // The target is copied to a local before the field is cleared, and then its view fields are
    // nulled so the row no longer holds its views.
    T target = this.target;
    this.target = null;
    target.errorText = null;
    target.arrowLeft = null;
    target.arrowRight = null;
    target.progressBar = null;
    target.mThumbnails = null;
  }
}
