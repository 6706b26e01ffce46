/*
 * Wraps a Drawable as a sticker whose local size is the drawable's intrinsic size; it draws
 * through the inherited matrix so that placement, scale, rotation and flip apply.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 画像のスタンプ
 */
public class DrawableSticker extends Sticker {
    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        setDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the concatenated matrix from affecting whatever is drawn next on
        // the same canvas.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The bounds match the box from (0,0) to the intrinsic size, which is the box used by
        // contains and by the mapped corner points.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void release() {
        super.release();
        // After release, draw and the size getters must not be called on this sticker.
        drawable = null;
    }
}
