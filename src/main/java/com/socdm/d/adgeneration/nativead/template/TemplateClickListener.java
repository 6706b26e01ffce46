/*
 * Passes a native ad click to the template listener of the view held in base. The type decides how
 * base is cast: 0 for the banner template, any other value for the rect template.
 */
package com.socdm.d.adgeneration.nativead.template;

import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;

public final class TemplateClickListener extends ADGNativeAdOnClickListener {
    public final ADGNativeAdTemplateBase base;
    public final int type;

    public TemplateClickListener(final ADGNativeAdTemplateBase base, final int type) {
        this.base = base;
        this.type = type;
    }

    @Override
    public void onClickAd() {
        ADGNativeAdTemplateListener listener;
        switch (type) {
            case 0:
                listener = ((ADGNativeAdTemplateBannerView) base).templateListener;
                // With no template listener set, the click does nothing.
                if (listener != null) listener.onClickAd();
                break;
            default:
                listener = ((ADGNativeAdTemplateRectView) base).templateListener;
                if (listener != null) listener.onClickAd();
                break;
        }
    }
}
