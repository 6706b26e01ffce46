/*
 * Binds FavoriteTimelineActivity's footerNavigation field to its view by id, and clears it again
 * in unbind.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class FavoriteTimelineActivity_ViewBinding implements Unbinder {
    private FavoriteTimelineActivity target;

    @UiThread
    public FavoriteTimelineActivity_ViewBinding(FavoriteTimelineActivity target) {
        // With no source view given, the window's decor view is searched, which covers the whole
        // content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FavoriteTimelineActivity_ViewBinding(FavoriteTimelineActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent, and castView throws if the view is not a
        // LinearLayout; onCreate catches IllegalStateException from bind.
        target.footerNavigation = Utils.castView(Utils.findRequiredView(source, R.id.footer_navigation, "field 'footerNavigation'"), R.id.footer_navigation, "field 'footerNavigation'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoriteTimelineActivity target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.footerNavigation = null;
    }
}
