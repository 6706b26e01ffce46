/*
 * Base for a placeable sticker: subclasses supply the local width, height and drawing, and every
 * screen position comes from mapping the local box from (0,0) to (width, height) through matrix.
 * The corner points, the centre and the hit test all use that same matrix, so they match what
 * subclasses draw through it. The ids, the URL and the flipped flag are plain state kept for
 * callers.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * StickerView に置く1枚のスタンプ。位置・拡大・回転・左右反転はすべて matrix に持つ
 */
public abstract class Sticker {
    /**
     * Protected so subclasses can draw with it; getMatrix returns this live object, so a caller's
     * changes move the sticker directly.
     */
    protected Matrix matrix = new Matrix();
    private long stickerId;
    private String serverId;
    private String stickerUrl;
    private boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    public abstract void setDrawable(Drawable drawable);

    public void release() {
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public long getStickerId() {
        return stickerId;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public void setStickerUrl(String stickerUrl) {
        this.stickerUrl = stickerUrl;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * 左右反転。スタンプの中心で反転を matrix に加える
     */
    public void flip() {
        // preScale works in local coordinates, before the existing transform, so the mirror
        // happens around the sticker's own centre wherever it sits. Example: width 100 gives pivot
        // x 50, so local x 0 maps to 100. The flag is toggled to follow the matrix.
        matrix.preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        flipped = !flipped;
    }

    /**
     * 四隅を画面座標に写した点（左上、右上、左下、右下の順に x, y）
     */
    public float[] getMappedBoundPoints() {
        // The array holds x,y pairs at indices 0-1, 2-3, 4-5 and 6-7, which callers index
        // directly.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * 画面上の点がスタンプの上にあるか
     */
    public boolean contains(float x, float y) {
        // Maps the screen point back into local coordinates. A matrix that cannot be inverted,
        // such as one with zero scale, gives false. Points on the edges count as inside.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
