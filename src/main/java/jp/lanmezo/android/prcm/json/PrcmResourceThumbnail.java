/*
 * A thumbnail drawn from an Android resource id, which uses the resource name as its URL and
 * leaves the size unknown. isCached always returns true, and getBitmap goes through
 * getCachedBitmap, which decodes the resource again on every call and ignores the options; nothing
 * is kept between calls.
 */
package jp.lanmezo.android.prcm.json;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PrcmResourceThumbnail extends PrcmThumbnail {

    private static final long serialVersionUID = -2109329796460019174L;
    private final Resources res;
    private final int resourceId;

    public PrcmResourceThumbnail(Resources res, int resourceId) {
        // getResourceName throws Resources.NotFoundException for an unknown id, so a bad id fails
        // at construction.
        super(res.getResourceName(resourceId), -1, -1);
        this.res = res;
        this.resourceId = resourceId;
    }

    @Override
    public void cacheRequest(BitmapFactory.Options options) {
        // Task Cacheを用意する必要はありません。
    }

    @Override
    public Bitmap getBitmap(BitmapFactory.Options options) throws OutOfMemoryError, PrcmThumbnailReadException {
        return getCachedBitmap();
    }

    @Override
    public Bitmap getCachedBitmap() throws OutOfMemoryError {
        return BitmapFactory.decodeResource(res, resourceId);
    }

    @Override
    public boolean isCached() {
        // リソースはいつでも呼び出し済みの状態にする。
        return true;
    }
}
