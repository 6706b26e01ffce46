/*
 * Binds one PFXAd into a template view by finding child views by tag string, then fills them with
 * text, images and click handlers. Icon and main images are requested through the shared Volley
 * ImageLoader. The i-mark image is either requested the same way for an http(s) URL or decoded
 * inline from a data URL. Taps on the link view, or on the whole template when no link view
 * exists, go to the ad's onTap. Taps on the i-mark and PR views go to onTapIMark.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views.PFXAdView;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXURLUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.volley.toolbox.ImageLoader;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.PFXNetworking;

/**
 * 独自定義ViewPFXNativeListItemの対応
 */
public class PFXNativeListItem_AdView {
    private static final int I_MARK_IMAGE_SIZE_MAX = 500;


    /**
     * @param context              広告表示用コンテキスト
     * @param info                 広告情報
     * @param templateView         広告表示用View
     * @param clickListener        クリックListener
     * @param optoutClickListener  OPTOUTクリックListener
     */
    public static void loadInfo(final Context context, final PFXAd info,
                                    View templateView, final PFXAdView.PFXAdViewClickListener clickListener,
                                    final PFXAdView.PFXAdViewOptoutClickListener optoutClickListener) {
        // The loader comes from the networking singleton, so image requests share its queue and
        // cache across calls.
        ImageLoader mImageLoader = PFXNetworking.getInstance().getImageLoader(context);

        // A missing tagged view, or one that is not an ImageView, is skipped without error; an
        // empty URL skips the lookup entirely.
        pfx_ImageLoader(templateView,"PFXNativeTagImageViewIcon", info.getIconImageUrl(), mImageLoader);
        pfx_ImageLoader(templateView,"PFXNativeTagImageViewMain", info.getMainImageUrl(), mImageLoader);
        pfx_setText(templateView,"PFXNativeTagTextViewTitleShort", info.getTitleShort());
        pfx_setText(templateView,"PFXNativeTagTextViewTitleShortLong", info.getTitleLong());

        View textViewServiceName = templateView.findViewWithTag("PFXNativeTagTextViewServiceName");
        String serviceName = info.getServiceName();

        if ( TextUtils.isEmpty(serviceName)) {
            // 広告の中にはサービス名が無い場合もあるため
            // その場合にはSPONSORED BY表示にして共通ライブラリ側でサービス名を対応する
            if ( TextUtils.isEmpty(info.getDefaultSponsoredByMessage())) {
                // The view is always given a non-null string, so a reused template never keeps an
                // earlier ad's service name.
                serviceName = "";
            } else {
                serviceName = info.getDefaultSponsoredByMessage();
            }
        }

        if (textViewServiceName instanceof TextView) {
            ((TextView)textViewServiceName).setText(serviceName);
        }
        View linkView = templateView.findViewWithTag("PFXNativeTagViewLink");

        // With no tagged link view, the whole template becomes the tap target.
        if ( linkView == null ) {
            linkView = templateView;
        }

        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three-argument onTap runs only when a click listener was supplied; otherwise
                // the one-argument overload handles the tap.
                if (clickListener != null) {
                    info.onTap(context,clickListener,true);
                } else {
                    info.onTap(context);
                }
            }
        });

        View iMarkImageView = null;

        String iMarkImageUrl = info.getIMarkImageUrl();
        // Only http(s) and data URLs are displayed; any other value leaves iMarkImageView null, so
        // no opt-out handler is attached to it.
        if (PFXURLUtil.isHttpOrHttpsUrl(iMarkImageUrl)) {
            iMarkImageView = pfx_ImageLoader(templateView,"PFXNativeTagImageViewIMark", iMarkImageUrl, mImageLoader);
        }
        else if (URLUtil.isDataUrl(iMarkImageUrl)) {
            iMarkImageView = pfx_ImageDataLoader(templateView,"PFXNativeTagImageViewIMark", iMarkImageUrl);
        }


        // pfx_ImageLoader returns the tagged view even when it is not an ImageView, so the opt-out
        // handler can land on any tagged view.
        if (iMarkImageView != null) {
            setOnOptoutClickListener(context, info, iMarkImageView, optoutClickListener);
        }

        // The PR view gets the opt-out handler whether or not an i-mark image was shown.
        View prImageViewLayout = templateView.findViewWithTag("PFXNativeTagImageViewPR");
        if (prImageViewLayout != null) {
            setOnOptoutClickListener(context, info, prImageViewLayout, optoutClickListener);
        }
    }

    /**
     * Returns null without a lookup for an empty URL; otherwise returns whatever view carries the
     * tag, which may be null. Passing 0 for the default and error image resource ids sets no
     * placeholder or error image.
     */
    private static View pfx_ImageLoader(View templateView, String tagName, String imageUrl, ImageLoader mImageLoader) {
        View targetImageView;
        if (TextUtils.isEmpty(imageUrl)) {
            targetImageView = null;
        } else {
            targetImageView = templateView.findViewWithTag(tagName);
            if (targetImageView instanceof ImageView) {
                ImageView iconImageView = (ImageView) targetImageView;
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iconImageView, 0, 0);
                mImageLoader.get(imageUrl, imageListener);
            }
        }
        return targetImageView;
    }

    private static View pfx_setText(View templateView, String tagName, String textContents) {
        View targetTextView = templateView.findViewWithTag(tagName);
        if (targetTextView instanceof TextView) {
            ((TextView)targetTextView).setText(textContents);
        }
        return targetTextView;
    }

    /**
     * Decodes the image on the calling thread rather than through the loader, and returns the
     * tagged view under the same rules as pfx_ImageLoader.
     */
    private static View pfx_ImageDataLoader(View templateView, String tagName, String imageData) {
        View targetImageView;
        if (TextUtils.isEmpty(imageData)) {
            targetImageView = null;
        } else {
            targetImageView = templateView.findViewWithTag(tagName);
            if (targetImageView instanceof ImageView) {
                // Takes everything after the first comma as the Base64 payload, e.g.
                // "data:image/png;base64,AAAA" gives "AAAA"; without a comma indexOf gives -1, so
                // +1 keeps the whole string.
                String base64Data = imageData.substring(imageData.indexOf(",")+1);
                InputStream stream = new ByteArrayInputStream(Base64.decode(base64Data.getBytes(), Base64.DEFAULT));
                // decodeStream returns null for bytes it cannot decode, and setting that null
                // bitmap clears the view's image.
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                ((ImageView)targetImageView).setImageBitmap(bitmap);
            }
        }
        return targetImageView;
    }


    /**
     * Replaces any click listener already on the view, so calling this twice on the same view
     * keeps only the last handler.
     */
    private static void setOnOptoutClickListener(final Context context, final PFXAd info, View imageView, final PFXAdView.PFXAdViewOptoutClickListener optoutClickListener) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optoutClickListener != null) {
                    info.onTapIMark(context, optoutClickListener);
                } else {
                    info.onTapIMark(context);
                }
            }
        });
    }
}
