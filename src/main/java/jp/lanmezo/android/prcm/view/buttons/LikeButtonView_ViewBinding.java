/*
 * Binds a LikeButtonView's layout_good, iv_good and tv_good views into its fields and sends
 * debounced clicks on layout_good to the target's onButtonClick. unbind undoes all of it, so it
 * must follow the constructor and may run only once.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class LikeButtonView_ViewBinding implements Unbinder {
    private LikeButtonView target;
    private View view7f0a0246;

    @UiThread
    public LikeButtonView_ViewBinding(LikeButtonView target) {
        // With one argument, the views are looked up in the target's own view tree.
        this(target, target);
    }

    @UiThread
    public LikeButtonView_ViewBinding(final LikeButtonView target, View source) {
        this.target = target;
        // A required lookup fails when layout_good is absent. The description string names the
        // field and method in that error.
        View view = Utils.findRequiredView(source, R.id.layout_good, "field 'layoutGood' and method 'onButtonClick'");
        target.layoutGood = (RelativeLayout) Utils.castView(view, R.id.layout_good, "field 'layoutGood'", RelativeLayout.class);
        // The clicked view is kept so that unbind can remove its listener.
        this.view7f0a0246 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.onButtonClick();
            }
        });
        target.ivGood = (ImageView) Utils.castView(Utils.findRequiredView(source, R.id.iv_good, "field 'ivGood'"), R.id.iv_good, "field 'ivGood'", ImageView.class);
        // tv_good uses plain findViewById instead of the required lookup above, so it is treated
        // as optional.
        target.tvGood = (TextView) Utils.castView(source.findViewById(R.id.tv_good), R.id.tv_good, "field 'tvGood'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        LikeButtonView target = this.target;
        // A second call throws, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.layoutGood = null;
        target.ivGood = null;
        target.tvGood = null;
        // Removing the listener drops the anonymous listener's reference to target.
        this.view7f0a0246.setOnClickListener(null);
        this.view7f0a0246 = null;
    }
}
