/*
 * Frame layout holding an image view and a loading spinner for one picture. Both constructors
 * inflate the layout and bind the two child views, so the getters return bound views as soon as
 * construction ends. Callers toggle the spinner while the image loads and call error() to hide it
 * and show the platform delete icon.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;

public class FlickPictureView extends FrameLayout {

    @BindView(R.id.flick_picture_progress)
    ProgressBar progressBar;
    @BindView(R.id.flick_picture_img)
    SimpleDraweeView imageView;

    public FlickPictureView(Context context) {
        super(context);
        init();
    }

    public FlickPictureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public void init() {
        // Inflates through a PrcmContextWrapper around the view's context and attaches the
        // layout's children directly to this frame.
        View.inflate(
                new PrcmContextWrapper(getContext()),
                R.layout.flick_picture_view, this);
        // Binding must follow inflation, because the fields are looked up by id among the children
        // just inflated.
        ButterKnife.bind(this, this);

        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_progress));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void error() {
        hideProgressBar();
        imageView.setImageResource(android.R.drawable.ic_delete);
    }
}
