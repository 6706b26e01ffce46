/*
 * Connects the image-post modal's views to its click handlers with debounced listeners. The close
 * button and the outer layout are optional and both call onClickClose, while the OK button is
 * required and calls onClickOkBtn. unbind clears the target and detaches each listener, and a
 * second unbind throws.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TutorialImgPostModalActivity_ViewBinding implements Unbinder {
  private TutorialImgPostModalActivity target;

  private View closeBtnView;

  private View layoutView;

  private View okBtnView;

  @UiThread
  public TutorialImgPostModalActivity_ViewBinding(TutorialImgPostModalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialImgPostModalActivity_ViewBinding(final TutorialImgPostModalActivity target, View source) {
    this.target = target;

    View view;
    // A missing close button or layout is skipped silently and left null, which unbind checks for.
    view = source.findViewById(R.id.close_btn);
    if (view != null) {
      closeBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickClose(p0);
        }
      });
    }
    view = source.findViewById(R.id.layout);
    if (view != null) {
      layoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickClose(p0);
        }
      });
    }
    // findRequiredView throws if the layout lacks ok_btn, naming the bound method in the message.
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'onClickOkBtn'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOkBtn(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (closeBtnView != null) {
      closeBtnView.setOnClickListener(null);
      closeBtnView = null;
    }
    if (layoutView != null) {
      layoutView.setOnClickListener(null);
      layoutView = null;
    }
    // No null check is needed: the constructor either sets okBtnView or throws.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
