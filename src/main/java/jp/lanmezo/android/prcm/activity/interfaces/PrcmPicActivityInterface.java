/*
 * Narrows the screen contract to screens showing one picture, adding its detail result, which may
 * throw ApiResultReducedException.
 */
package jp.lanmezo.android.prcm.activity.interfaces;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

public interface PrcmPicActivityInterface extends PrcmActivityInterfaceV2 {
    PictureDetailResult getCurrentPic() throws ApiResultReducedException;
}
