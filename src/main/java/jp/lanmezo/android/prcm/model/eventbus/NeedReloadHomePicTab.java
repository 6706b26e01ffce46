/*
 * Empty event whose type alone signals that the home picture tab must reload.
 */
package jp.lanmezo.android.prcm.model.eventbus;

/**
 * ホーム写真タブの再読み込みが必要なことを知らせる通知用イベント
 */
public class NeedReloadHomePicTab {

    public NeedReloadHomePicTab() {
    }
}
