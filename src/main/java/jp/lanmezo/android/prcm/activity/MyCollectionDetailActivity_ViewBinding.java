/*
 * Binds the detail activity's photo-count and caption TextViews to the views with their ids and
 * clears them on unbind. ButterKnife.bind(this) in onCreate reaches this class through the
 * one-argument constructor.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyCollectionDetailActivity_ViewBinding implements Unbinder {

    private MyCollectionDetailActivity target;

    @UiThread
    public MyCollectionDetailActivity_ViewBinding(MyCollectionDetailActivity target) {
        // Searches the whole window's decor view, so the layout must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        MyCollectionDetailActivity target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.myCollePhotoCount = null;
        target.myColleCaption = null;
    }

    @UiThread
    public MyCollectionDetailActivity_ViewBinding(MyCollectionDetailActivity target, View view) {
        this.target = target;
        // findRequiredView throws if the id is missing, and castView throws if the view is not a
        // TextView. Both messages name the field.
        target.myCollePhotoCount = Utils.castView(
                Utils.findRequiredView(view, R.id.mycolle_photo_count, "field 'myCollePhotoCount'"),
                R.id.mycolle_photo_count,
                "field 'myCollePhotoCount'",
                TextView.class);
        target.myColleCaption = Utils.castView(
                Utils.findRequiredView(view, R.id.mycolle_caption, "field 'myColleCaption'"),
                R.id.mycolle_caption,
                "field 'myColleCaption'",
                TextView.class);

    }
}
