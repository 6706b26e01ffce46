/*
 * Binds the editTextNotice view's click to the activity's onEditTextNoticeClick through a
 * debouncing listener, and unbind detaches that listener. The binding holds the target until
 * unbind clears it.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class ImageUploadTagEditActivity_ViewBinding implements Unbinder {
  private ImageUploadTagEditActivity target;

  private View editTextNoticeView;

  @UiThread
  public ImageUploadTagEditActivity_ViewBinding(ImageUploadTagEditActivity target) {
    // Without an explicit root, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageUploadTagEditActivity_ViewBinding(final ImageUploadTagEditActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so the layout must contain it.
    view = Utils.findRequiredView(source, R.id.editTextNotice, "method 'onEditTextNoticeClick'");
    editTextNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTextNoticeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageUploadTagEditActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    editTextNoticeView.setOnClickListener(null);
    editTextNoticeView = null;
  }
}
