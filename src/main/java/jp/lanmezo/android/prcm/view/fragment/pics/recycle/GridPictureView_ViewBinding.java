/*
 * Connects a GridPictureView to four child views found by id under a source view, casting each one
 * to its declared type and storing it in the target's field. unbind later sets those fields back
 * to null. The target reference is the only state, and clearing it marks the binding as used up.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.android.prcm.R;

public class GridPictureView_ViewBinding implements Unbinder {
    private GridPictureView target;

    @UiThread
    public GridPictureView_ViewBinding(GridPictureView target) {
        // The picture view itself serves as the root searched for the children.
        this(target, target);
    }

    @UiThread
    public GridPictureView_ViewBinding(GridPictureView target, View source) {
        this.target = target;

        // The quoted field description appears in the exception raised when the id is not found or
        // the view has a different type.
        target.progressBar = Utils.castView(Utils.findRequiredView(source, R.id.grid_picture_progress,  "field 'progressBar'"), R.id.grid_picture_progress, "field 'progressBar'", ProgressBar.class);
        target.imageView = Utils.castView(Utils.findRequiredView(source, R.id.grid_picture_img,  "field 'imageView'"), R.id.grid_picture_img, "field 'imageView'", SimpleDraweeView.class);
        target.newmark = Utils.castView(Utils.findRequiredView(source, R.id.grid_picture_newmark,  "field 'newmark'"), R.id.grid_picture_newmark, "field 'newmark'", ImageView.class);
        target.selectBtn = Utils.castView(Utils.findRequiredView(source, R.id.select_btn,  "field 'selectBtn'"), R.id.select_btn, "field 'selectBtn'", GridPictureView.SelectPictureBtn.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        GridPictureView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a second unbind fails the check above and
        // throws.
        this.target = null;

        target.progressBar = null;
        target.imageView = null;
        target.newmark = null;
        target.selectBtn = null;

    }
}
