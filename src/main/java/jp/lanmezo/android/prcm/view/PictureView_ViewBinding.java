/*
 * Fills PictureView's image and progress fields by looking up their ids under a source view,
 * failing when a view is missing or has the wrong type, and clears those fields again on unbind.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class PictureView_ViewBinding implements Unbinder {
    private PictureView target;

    @UiThread
    public PictureView_ViewBinding(PictureView target) {
        // Uses the target itself as the root that is searched for the child views.
        this(target, target);
    }

    @UiThread
    public PictureView_ViewBinding(PictureView target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.picture_view_image, "field 'imageView'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.picture_view_progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PictureView target = this.target;
        // A second unbind throws, because the first one nulls the stored target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.progressBar = null;
    }
}
