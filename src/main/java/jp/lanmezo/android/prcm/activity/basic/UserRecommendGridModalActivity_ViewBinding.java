/*
 * Connects UserRecommendGridModalActivity to its views. The constructor looks up the three grid
 * rows, the name text and the follow button, failing if any is missing, and routes taps to the
 * activity's profile and close handlers. unbind undoes all of this wiring. Binding must happen
 * after setContentView, so that the views already exist.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class UserRecommendGridModalActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as released.
   */
  private UserRecommendGridModalActivity target;

  /**
   * Views that received a listener are kept so unbind can detach it; the three optional ones stay
   * null when their id is absent from the layout.
   */
  private View userNameView;

  private View closeButtonView;

  private View layoutView;

  private View profileImageView;

  @UiThread
  public UserRecommendGridModalActivity_ViewBinding(UserRecommendGridModalActivity target) {
    // This form searches the whole window decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserRecommendGridModalActivity_ViewBinding(final UserRecommendGridModalActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if an id is missing, so these five views must exist in the layout.
    target.topLayout = Utils.castView(Utils.findRequiredView(source, R.id.LinearLayoutImageViewsTop, "field 'topLayout'"), R.id.LinearLayoutImageViewsTop, "field 'topLayout'", LinearLayout.class);
    target.centerLayout = Utils.castView(Utils.findRequiredView(source, R.id.LinearLayoutImageViewsCenter, "field 'centerLayout'"), R.id.LinearLayoutImageViewsCenter, "field 'centerLayout'", LinearLayout.class);
    target.bottomLayout = Utils.castView(Utils.findRequiredView(source, R.id.LinearLayoutImageViewsBottom, "field 'bottomLayout'"), R.id.LinearLayoutImageViewsBottom, "field 'bottomLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.textViewUserName, "field 'userNameTextView'");
    target.userNameTextView = Utils.castView(view, R.id.textViewUserName, "field 'userNameTextView'", TextView.class);
    userNameView = view;
    // Taps on the name and on the avatar both open the profile. DebouncingOnClickListener drops a
    // tap that follows another too closely, so a double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    target.followButton = Utils.castView(Utils.findRequiredView(source, R.id.imageViewFollowBtn, "field 'followButton'"), R.id.imageViewFollowBtn, "field 'followButton'", UserFollowStateImageButton.class);
    // close_btn and layout are optional: a missing one simply gets no listener, and both call
    // onClickClose.
    view = source.findViewById(R.id.close_btn);
    if (view != null) {
      closeButtonView = view;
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
    view = source.findViewById(R.id.imageViewUser);
    if (view != null) {
      profileImageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickProfile();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    UserRecommendGridModalActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topLayout = null;
    target.centerLayout = null;
    target.bottomLayout = null;
    target.userNameTextView = null;
    target.followButton = null;

    // The name view is always set by the constructor, so it is cleared without the null check the
    // optional views need.
    userNameView.setOnClickListener(null);
    userNameView = null;
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
    if (layoutView != null) {
      layoutView.setOnClickListener(null);
      layoutView = null;
    }
    if (profileImageView != null) {
      profileImageView.setOnClickListener(null);
      profileImageView = null;
    }
  }
}
