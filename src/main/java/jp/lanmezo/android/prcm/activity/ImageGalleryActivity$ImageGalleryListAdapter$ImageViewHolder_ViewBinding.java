/*
 * Binds an image gallery cell holder to its three views and later releases them. The constructor
 * finds each view in the given item view by id, casts it to its widget type and stores it in the
 * holder; unbind clears those fields.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class ImageGalleryActivity$ImageGalleryListAdapter$ImageViewHolder_ViewBinding implements Unbinder {
    private ImageGalleryActivity.ImageGalleryListAdapter.ImageViewHolder target;

    @UiThread
    public ImageGalleryActivity$ImageGalleryListAdapter$ImageViewHolder_ViewBinding(ImageGalleryActivity.ImageGalleryListAdapter.ImageViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws if the item layout lacks the id, and castView throws if the view
        // has another type, so a layout change fails when the holder is built.
        target.imageView = (ImageView)Utils.castView(Utils.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'", ImageView.class);
        target.circleLayout = (RelativeLayout)Utils.castView(Utils.findRequiredView(source, R.id.circle_layout, "field 'circleLayout'"), R.id.circle_layout, "field 'circleLayout'", RelativeLayout.class);
        target.circleText = (TextView)Utils.castView(Utils.findRequiredView(source, R.id.circle_text, "field 'circleText'"), R.id.circle_text, "field 'circleText'", TextView.class);
    }

    @CallSuper
    public void unbind() {
        ImageGalleryActivity.ImageGalleryListAdapter.ImageViewHolder target = this.target;
        // target is null after the first unbind, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        else {
            this.target = null;
            target.imageView = null;
            target.circleLayout = null;
            target.circleText = null;
        }
    }
}
