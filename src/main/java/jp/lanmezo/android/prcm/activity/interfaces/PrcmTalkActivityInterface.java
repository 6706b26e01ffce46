/*
 * Narrows the screen contract to screens showing one talk, adding its detail result, which may
 * throw ApiResultReducedException.
 */
package jp.lanmezo.android.prcm.activity.interfaces;

import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

public interface PrcmTalkActivityInterface extends PrcmActivityInterfaceV2 {
    TalkDetailResult getCurrentTalk() throws ApiResultReducedException;
}
