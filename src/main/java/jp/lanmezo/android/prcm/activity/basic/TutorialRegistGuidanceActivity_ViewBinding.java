/*
 * Binds the registration guidance dialog's views. It stores the title text view and the Twitter
 * login button in the activity's fields, and attaches debouncing click listeners that call the
 * activity's four button handlers. Every view is looked up as required, so a layout missing any of
 * them fails during binding rather than later. The Twitter button view is used both as a field and
 * as a click source. unbind() clears the fields and detaches all four listeners, and it can be
 * called only once.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.FontFitTextView;
import jp.lanmezo.android.prcm.view.buttons.PrcmTwitterLoginButton;

public class TutorialRegistGuidanceActivity_ViewBinding implements Unbinder {
  private TutorialRegistGuidanceActivity target;

  private View twitterLoginView;

  private View lineLoginView;

  private View emailRegistView;

  private View loginBtnView;

  @UiThread
  public TutorialRegistGuidanceActivity_ViewBinding(TutorialRegistGuidanceActivity target) {
    // Searches the whole decor view of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialRegistGuidanceActivity_ViewBinding(final TutorialRegistGuidanceActivity target,
      View source) {
    this.target = target;

    View view;
    // The description names the field and method in the error raised when the view is missing or
    // has the wrong type.
    target.textView1 = (FontFitTextView) Utils.castView(Utils.findRequiredView(source, R.id.textView1, "field 'textView1'"), R.id.textView1, "field 'textView1'", FontFitTextView.class);
    view = Utils.findRequiredView(source, R.id.twitter_login, "field 'prcmTwitterLoginButton' and method 'onClickTwitterLoginBtn'");
    target.prcmTwitterLoginButton = (PrcmTwitterLoginButton) Utils.castView(view, R.id.twitter_login, "field 'prcmTwitterLoginButton'", PrcmTwitterLoginButton.class);
    twitterLoginView = view;
    // The debouncing listener ignores further taps until the first one has been handled, so a
    // double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwitterLoginBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_login, "method 'onClickLineLoginBtn'");
    lineLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLineLoginBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_regist, "method 'onClickEmailRegistBtn'");
    emailRegistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmailRegistBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'onClickLoginBtn'");
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginBtn(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialRegistGuidanceActivity target = this.target;
    // target is cleared right after this check, so a second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
    target.prcmTwitterLoginButton = null;

    // No null checks are needed, because the constructor either set all four views or threw.
    twitterLoginView.setOnClickListener(null);
    twitterLoginView = null;
    lineLoginView.setOnClickListener(null);
    lineLoginView = null;
    emailRegistView.setOnClickListener(null);
    emailRegistView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
  }
}
