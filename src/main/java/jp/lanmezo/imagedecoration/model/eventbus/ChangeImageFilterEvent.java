/*
 * Message object holding one ImageFilterEffect in a public field, describing a changed image
 * filter.
 */
package jp.lanmezo.imagedecoration.model.eventbus;

import jp.lanmezo.imagedecoration.model.effect.ImageFilterEffect;

public class ChangeImageFilterEvent {
    public ImageFilterEffect imageFilterEffect;

    public ChangeImageFilterEvent(ImageFilterEffect imageFilterEffect) {
        this.imageFilterEffect = imageFilterEffect;
    }
}
