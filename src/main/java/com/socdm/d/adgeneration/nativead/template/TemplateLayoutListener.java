/*
 * Gives a template's media container a 16:9 shape once layout has measured it, then removes itself
 * so the resize runs once. On the banner template (type 0) the measured height sets the width. On
 * the rect template (any other type) the measured width sets the height.
 */
package com.socdm.d.adgeneration.nativead.template;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class TemplateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int type;
    public final ADGNativeAdTemplateBase base;

    /**
     * コンストラクタ。
     * @param base ADGNativeAdTemplateBannerView または ADGNativeAdTemplateRectView
     * @param type 0 なら ADGNativeAdTemplateBannerView、それ以外は ADGNativeAdTemplateRectView
     */
    public TemplateLayoutListener(final ADGNativeAdTemplateBase base, final int type) {
        this.type = type;
        this.base = base;
    }

    @Override
    public void onGlobalLayout() {
        int editheight;
        int editwidth;
        ViewGroup.LayoutParams param;
        switch (type) {
            case 0:
                ADGNativeAdTemplateBannerView bannerView = (ADGNativeAdTemplateBannerView) base;
                editheight = bannerView.mediaContainer.getMeasuredHeight();
                param = bannerView.mediaContainer.getLayoutParams();
                // (h << 4) / 9 is h * 16 / 9 with integer division: a measured height of 90 gives
                // 1440 / 9 = 160.
                param.width = (editheight << 4) / 9;
                bannerView.mediaContainer.setLayoutParams(param);
                // The listener is removed, so the layout pass this change triggers does not resize
                // the container again.
                bannerView.mediaContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                break;
            default:
                ADGNativeAdTemplateRectView rectView = (ADGNativeAdTemplateRectView) base;
                editwidth = rectView.mediaContainer.getMeasuredWidth();
                param = rectView.mediaContainer.getLayoutParams();
                // A measured width of 320 gives 320 * 9 / 16 = 180; any fraction is dropped.
                param.height = editwidth * 9 / 16;
                rectView.mediaContainer.setLayoutParams(param);
                rectView.mediaContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                break;
        }
    }
}
