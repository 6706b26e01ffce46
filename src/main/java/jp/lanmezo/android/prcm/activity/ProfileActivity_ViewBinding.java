/*
 * Connects ProfileActivity's layout to its fields and click handlers. The constructor looks up
 * each view by id in `source`, casts it, and stores it on the activity. It also attaches debounced
 * click listeners to the title bar and the post and talk tabs. `unbind` reverses this by nulling
 * every field on the activity and removing the listeners. It must be called at most once per
 * binding, because a second call throws.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.ProfileBgImageLayout;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * The three `view7f…` fields keep the views that received click listeners, so `unbind` can
   * detach them later, including the two tabs that have no field on the activity.
   */
  private View view7f0a04fc;

  private View view7f0a045c;

  private View view7f0a045d;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // This constructor searches the whole window decor view, so the activity's content view must
    // already be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is absent from `source`, and `castView` throws if the
    // view has a different class. The quoted description only names the field in those error
    // messages.
    target.appBarLayout = (AppBarLayout) Utils.castView(Utils.findRequiredView(source, R.id.appbar_layout, "field 'appBarLayout'"), R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.profileBgImageLayout = (ProfileBgImageLayout) Utils.castView(Utils.findRequiredView(source, R.id.profile_bg_image_layout, "field 'profileBgImageLayout'"), R.id.profile_bg_image_layout, "field 'profileBgImageLayout'", ProfileBgImageLayout.class);
    // A single lookup serves as both the `titlebarText` field and the listener target, which is
    // why the description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.titlebar_text, "field 'titlebarText' and method 'onClickTitlebarText'");
    target.titlebarText = view;
    view7f0a04fc = view;
    // `DebouncingOnClickListener` ignores rapid repeat taps, so `onClickTitlebarText` is not run
    // twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTitlebarText();
      }
    });
    target.viewPager = (ViewPager) Utils.castView(Utils.findRequiredView(source, R.id.paged_contents, "field 'viewPager'"), R.id.paged_contents, "field 'viewPager'", ViewPager.class);
    target.activeIndicatorView = Utils.findRequiredView(source, R.id.active_indicator_view, "field 'activeIndicatorView'");
    target.userFollowLayout = (RelativeLayout) Utils.castView(Utils.findRequiredView(source, R.id.user_follow_layout, "field 'userFollowLayout'"), R.id.user_follow_layout, "field 'userFollowLayout'", RelativeLayout.class);
    target.userFollowBtn = (UserFollowStateImageButton) Utils.castView(Utils.findRequiredView(source, R.id.user_follow_btn, "field 'userFollowBtn'"), R.id.user_follow_btn, "field 'userFollowBtn'", UserFollowStateImageButton.class);
    // The post tab is bound only for clicks, and its handler gets the tapped view as an argument
    // instead of reading a field.
    view = Utils.findRequiredView(source, R.id.tab2_post, "method 'onClickTabPost'");
    view7f0a045c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTabPost(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab2_talk, "method 'onClickTabTalk'");
    view7f0a045d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTabTalk(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // `target` is cleared before the fields are nulled, so a repeated `unbind` fails fast with
    // this exception instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.profileBgImageLayout = null;
    target.titlebarText = null;
    target.viewPager = null;
    target.activeIndicatorView = null;
    target.userFollowLayout = null;
    target.userFollowBtn = null;

    // These fields are never null here, because the constructor either set all three or threw
    // before the binding existed.
    view7f0a04fc.setOnClickListener(null);
    view7f0a04fc = null;
    view7f0a045c.setOnClickListener(null);
    view7f0a045c = null;
    view7f0a045d.setOnClickListener(null);
    view7f0a045d = null;
  }
}
