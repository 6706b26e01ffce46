/*
 * Provides a frame layout that stacks an image view and a progress bar from an inflated layout and
 * loads remote images into the image through Glide. showLoading and hideLoading switch visibility
 * so that either the spinner or the image is visible. Thumbnail loads use a bitmap target kept in
 * a field so that they can be cancelled later, and can round the bitmap. A failed thumbnail load
 * goes to the error listener or falls back to a platform icon. URL drawable loads instead show a
 * flat color as placeholder and error image. onMeasure copies the frame's own measured size onto
 * the image view.
 */
package jp.lanmezo.android.prcm.view;

import com.bumptech.glide.request.transition.Transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;

import com.bumptech.glide.request.RequestOptions;

public class PictureView extends FrameLayout implements PictureViewInterface {

    @BindView(R.id.picture_view_image)
    /*package*/ ImageView imageView;

    @BindView(R.id.picture_view_progress)
    /*package*/ ProgressBar progressBar;

    /*package*/ ErrorListener errorListener;

    /**
     * Holds the target of the latest thumbnail load; each non-empty thumbnail call replaces it, so
     * cancelImagePrcmThumbnail can only clear the most recent one.
     */
    private BitmapImageViewTarget target;

    public interface ErrorListener {
        void onError(ImageView imageView);
    }

    public PictureView(@NonNull Context context) {
        super(context);
        // No attributes are available here, so no initial drawable is applied.
        init();
    }

    public PictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Must run before the attribute is read, because setImageDrawable needs imageView to be
        // bound already.
        init();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PictureView, defStyleAttr, 0);
        // Index 0 is the first attribute in the PictureView styleable; this is null when the
        // attribute is not set in XML.
        Drawable drawable = a.getDrawable(0);
        if (drawable != null) {
            setImageDrawable(drawable);
        }
        // The TypedArray is recycled only after the drawable has been taken from it.
        a.recycle();
    }

    private void inflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.picture_view, this, true);
    }

    private void init() {
        inflate();
        // Binds imageView and progressBar with this view as both the target and the root; it has
        // to follow inflate so that the child ids can be found.
        ButterKnife.bind(this, this);
        // loading infinite animation drawable.
        Drawable progressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.loading_progress, null);
        progressBar.setIndeterminateDrawable(progressDrawable);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        // Makes the image visible even if an earlier load left the spinner showing.
        hideLoading();
    }

    public void setRoundedImagePrcmThumbnail(String url) {
        setImagePrcmThumbnail(url, true);
    }

    public void setImagePrcmThumbnail(String url) {
        setImagePrcmThumbnail(url, false);
    }

    private void setImagePrcmThumbnail(String url, boolean isRound) {
        // A null or empty URL returns before anything changes, so the current image, spinner state
        // and stored target stay as they are.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The anonymous target captures isRound, so each load keeps its own rounding choice.
        target = new BitmapImageViewTarget(imageView) {

            @Override
            public void setResource(Bitmap resource) {
                // The superclass puts the plain bitmap in place first; when isRound is true, the
                // rounded drawable then replaces it.
                super.setResource(resource);
                if (isRound) {
                    ImageView view = (ImageView) getView();
                    view.setImageDrawable(PrcmViewUtil.roundedBitmap(getContext(), resource));
                }
                hideLoading();
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                showLoading();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                onImageLoadFailed();
            }
        };

        // The request is made through the application-wide Glide manager rather than one tied to
        // this view's context.
        Glide.with(PrcmApplication.getInstance())
                .asBitmap()
                .load(url)
                .into(target);
    }

    public void setImagePrcmThumbnail(PrcmThumbnail thumbnail) {
        // A null thumbnail is ignored; these overloads always load without rounding.
        if (thumbnail != null) {
            setImagePrcmThumbnail(thumbnail.getUrl());
        }
    }

    public void setImagePrcmThumbnail(PrcmOnlineThumbnail thumbnail) {
        if (thumbnail != null) {
            setImagePrcmThumbnail(thumbnail.getUrl());
        }
    }

    public void cancelImagePrcmThumbnail() {
        // Does nothing if no thumbnail load has been started on this view yet.
        if (target != null) {
            Glide.with(getContext()).clear(target);
        }
    }

    public void cancelRequest() {
        // Clears whatever request is attached to imageView, including loads from
        // setImageDrawable(String), whose targets are not stored.
        Glide.with(getContext()).clear(imageView);
    }

    public void setImageDrawable(String url) {
        // Unlike thumbnail loads, a failure here never calls errorListener; it only shows the
        // error color and hides the spinner.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // light gray used as placeholder and error image
        int diffColor = 0xfff0f1f1;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(diffColor))
                .error(new ColorDrawable(diffColor));

        Glide.with(PrcmApplication.getInstance())
                .asDrawable()
                .load(url)
                .apply(requestOptions)
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        showLoading();
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        hideLoading();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Hiding the spinner here keeps cancelRequest from leaving the progress
                        // bar visible in the middle of a load.
                        super.onLoadCleared(placeholder);
                        hideLoading();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        hideLoading();
                    }
                });
    }

    public void setImageDrawable(Drawable drawable) {
        // Does not touch loading state, so a spinner that is showing stays visible.
        imageView.setImageDrawable(drawable);
    }

    private void onImageLoadFailed() {
        // Without a listener, the platform delete icon marks the failure; with one, the listener
        // decides what the image view shows.
        if (errorListener == null) {
            imageView.setImageResource(android.R.drawable.ic_delete);
        } else {
            errorListener.onError(imageView);
        }
        hideLoading();
    }

    public void showLoading() {
        // The image is set to GONE rather than INVISIBLE, so the progress bar alone fills the
        // frame.
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame is measured first so that its final size can then be pushed down to the image
        // view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Only positive sizes that differ are applied; for example, a frame measured at 300x200
        // over an image with WRAP_CONTENT params sets them to 300 and 200, and later passes with
        // the same size make no further calls.
        if (0 < width && layoutParams.width != width) {
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }
        if (0 < height && layoutParams.height != height) {
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
