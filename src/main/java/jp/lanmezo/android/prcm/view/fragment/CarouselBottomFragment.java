/*
 * Shows a single banner taken from a carousel contents list and loads its image with Glide.
 * getCarouselView builds the banner from the first entry of contentsList and picks the xxhdpi or
 * xhdpi image URL by screen density. It shows a loading message until the bitmap arrives and only
 * then sets the click that runs execBannerContents. onCreateView creates the root FrameLayout and
 * picks the loading or carousel scene, depending on whether any contents are present. Click
 * tracking always sends one fixed event name, and the reported position is "1".
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ok.CarouselApi;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class CarouselBottomFragment extends CarouselFragment {

    @Override
    public View getCarouselView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final FrameLayout carouselFrameLayout = (FrameLayout) layoutInflater.inflate(R.layout.fragment_carousel_banner_layout, null);
        // Only the first entry is used, so contentsList must hold at least one item when this
        // runs.
        final CarouselApi.Contents contents = contentsList.get(0);

        final ImageView bannerImageView = (ImageView) carouselFrameLayout.findViewById(R.id.banner_image);
        final TextView messageView = (TextView) carouselFrameLayout.findViewById(R.id.message);
        messageView.setVisibility(View.GONE);

        // xhdpi is the default URL; the xxhdpi one replaces it only on xxhdpi screens.
        final boolean is_xxhdpi = PrcmDisplay.is_xxhdpi(getContext());
        String imageUrl = contents.getOptions().getImg().getUrl().xhdpi;
        if (is_xxhdpi) {
            imageUrl = contents.getOptions().getImg().getUrl().xxhdpi;
        }

        // The message hidden just above is shown again with a loading text until the image load
        // finishes.
        messageView.setText("読み込み中...");
        messageView.setVisibility(View.VISIBLE);
        // An IllegalArgumentException from Glide, for example for an unusable context, is logged,
        // and the banner layout is still returned.
        try {
            Glide.with(getContext()).asBitmap().load(imageUrl).into(new BitmapImageViewTarget(bannerImageView) {
                @Override
                public void onLoadFailed(@Nullable final Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // On failure the message stays visible with an error text, and the image gets
                    // no click listener.
                    messageView.setText("画像の読み込みに失敗しました。");
                }

                @Override
                public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    messageView.setVisibility(View.GONE);

                    // The click is attached only after the image has loaded, so a banner without
                    // an image cannot be tapped.
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            execBannerContents(contents);
                        }
                    });
                }
            });
        } catch (final IllegalArgumentException e) {
            Log.printStackTrace(e);
        }

        return carouselFrameLayout;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getActivity());
        rootLayout.setId(PrcmActivityV2.generateViewId());

        // The loading scene is shown only while no contents have arrived; loaded contents are shown again.
        if (contentsList == null || contentsList.isEmpty()) {
            updateScene(Scene.LOADING);
        } else {
            updateScene(Scene.CAROUSEL);
        }

        return rootLayout;
    }

    @Override
    public void sendTdEvent(String value) {
        // The value argument is ignored; every click reports the same event name.
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("click_home_research");
    }

    @Override
    public String getCarouselPosition() {
      // The position is a fixed string for this fragment.
      return "1";
    }
}
