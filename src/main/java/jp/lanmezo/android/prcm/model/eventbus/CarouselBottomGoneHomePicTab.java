/*
 * Empty event whose type alone signals hiding the carousel's bottom part.
 */
package jp.lanmezo.android.prcm.model.eventbus;

/**
 * ホーム写真タブのカルーセル下部を非表示にするための通知用イベント
 */
public class CarouselBottomGoneHomePicTab {

    public CarouselBottomGoneHomePicTab() {
    }
}
