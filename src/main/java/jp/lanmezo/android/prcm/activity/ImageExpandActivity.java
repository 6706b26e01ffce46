/*
 * Shows one picture full screen with pan and zoom, in a layout built in code: a RelativeLayout
 * root, a close button at the top right, and a transparent loading view. The launch intent and
 * later intents both go through onNewIntent. When the detail extra is present, that calls
 * loadImage, which inserts a new image layer at the bottom and loads the original thumbnail URL
 * with Glide. The loading view is hidden when the load succeeds, fails or is cleared. finish()
 * swaps in a push-down exit animation.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.TouchImageView;

public class ImageExpandActivity extends PrcmActivityV2 {

    /**
     * Parent of every layer: image layers at index 0, then the close button and the loading view
     * above them.
     */
    private RelativeLayout rootLayout;
    private View loadingView;

    public static final String INTENT_EXTRA_IMAGE_DETAIL = "image_detail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(ImageExpandActivity.this.getContext());
        setContentView(rootLayout);

        // The relative density scales the button sizes below; e.g. a factor of 2.0 gives an 80 px
        // button with 16 px top and right margins.
        float density = PrcmDisplay.getRelativeDensity(ImageExpandActivity.this.getContext());

        ImageView closeButton = new ImageView(ImageExpandActivity.this.getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageResource(R.drawable.btn_imgdetail_close);
        int buttonSize = (int) (density * 40);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = lp.rightMargin = (int) (density * 8);
        rootLayout.addView(closeButton, lp);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = ViewUtil.createLoadingView(ImageExpandActivity.this.getContext());
        // Fully transparent, so only the loading view's own content covers the image being loaded
        // beneath it.
        loadingView.setBackgroundColor(0x00000000);
        rootLayout.addView(loadingView);

        // The launch intent goes through the same path as later intents, so all image loading
        // happens in onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fixed/push_down_out pair replaces the default exit
        // transition.
        overridePendingTransition(R.anim.fixed, R.anim.push_down_out);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without the extra nothing is loaded and the loading view stays visible.
        if (intent.hasExtra(INTENT_EXTRA_IMAGE_DETAIL)) {
            PictureDetailResult detailResult = intent.getParcelableExtra(INTENT_EXTRA_IMAGE_DETAIL);
            loadImage(detailResult);
        }
        super.onNewIntent(intent);
    }

    public void loadImage(PictureDetailResult pictureDetailResult) {
        // A NullPointerException or ApiResultReducedException here, such as from a missing
        // original thumbnail, is logged and the loading view is hidden. The empty layer stays.
        try {
            TouchImageView imageView = new TouchImageView(getContext());

            ExpandImageView expandImageLayout = new ExpandImageView(getContext(), imageView);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 keeps the image under the close button and loading view. A later intent's
            // layer also goes to index 0, so it sits below earlier images.
            rootLayout.addView(expandImageLayout, 0, lp);

            // The same light-grey colour is shown while loading and on error, so a failed load
            // looks like an empty frame.
            RequestOptions options = new RequestOptions().placeholder(new ColorDrawable(0xFFF0F1F1)).error(new ColorDrawable(0xFFF0F1F1));
            Glide.with(getContext())
                    .load(pictureDetailResult.getThumbnails().original.getUrl())
                    .apply(options)
                    .into(new DrawableImageViewTarget(expandImageLayout.getImageView()) {
                        // Only delegates; the loading view stays until one of the callbacks below
                        // runs.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Failure, clearing and success all hide the loading view, so it never
                            // stays up once Glide has finished with this target.
                            hideLoadingView();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            hideLoadingView();
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            hideLoadingView();
                        }
                    });

        } catch (NullPointerException | ApiResultReducedException e) {
            Log.printStackTrace(e);
            hideLoadingView();
        }
    }

    /**
     * Only sets GONE, so calling it more than once, as the callbacks may do, has no further
     * effect.
     */
    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Image Expand";
    }

    /**
     * Inner, non-static FrameLayout that holds the ImageView passed in as its only child;
     * loadImage loads the picture into that view.
     */
    public class ExpandImageView extends FrameLayout {
        private final ImageView imageView;
        public ExpandImageView(@NonNull Context context, @NonNull ImageView imageView) {
            super(context);
            this.imageView = imageView;
            addView(imageView);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
