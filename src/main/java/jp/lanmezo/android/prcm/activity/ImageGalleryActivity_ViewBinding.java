/*
 * Binds ImageGalleryActivity's selectBtnLayout field to its view by id, and clears it in unbind.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class ImageGalleryActivity_ViewBinding implements Unbinder {
    private ImageGalleryActivity target;

    @UiThread
    public ImageGalleryActivity_ViewBinding(ImageGalleryActivity target) {
        // Uses the window's decor view as the search root when no source view is given.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImageGalleryActivity_ViewBinding(ImageGalleryActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent, and castView throws when the view is not
        // a RelativeLayout.
        target.selectBtnLayout = Utils.castView(Utils.findRequiredView(source, R.id.select_btn_layout, "field 'selectBtnLayout'"), R.id.select_btn_layout, "field 'selectBtnLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageGalleryActivity target = this.target;
        // Unbinding a second time throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectBtnLayout = null;
    }
}
