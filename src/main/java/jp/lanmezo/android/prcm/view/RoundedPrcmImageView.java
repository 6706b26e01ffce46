/*
 * Shows a thumbnail with rounded corners by supplying a rounded image view as the inner view of
 * the base thumbnail view. The corner radius comes from the layout attribute or from
 * setCornerRadius and is kept in roundRadius. Each time a bitmap is set, the inner view reapplies
 * that radius and wraps the bitmap in a drawable that checks for recycling at draw time. When that
 * drawable finds its bitmap recycled, it makes the outer view set its current thumbnail again
 * instead of drawing.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.RoundedDrawable;
import com.makeramen.RoundedImageView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;

public class RoundedPrcmImageView extends PrcmImageView {
    private ReloadableRoundedImageView imageView;
    /**
     * Radius applied whenever a bitmap image is set; non-bitmap drawables get zero instead.
     */
    private int roundRadius = 0;

    public RoundedPrcmImageView(Context context) {
        super(context);
    }

    public RoundedPrcmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public RoundedPrcmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedPrcmImageView, defStyle, 0);
        // Index 0 is the first attribute of the styleable, and the radius becomes -1 when that
        // attribute is absent. Only the two constructors that take attributes reach this, so the
        // one-argument constructor leaves the radius at 0.
        setCornerRadius(a.getDimensionPixelSize(0, -1));
        a.recycle();
    }

    @Override
    protected ImageView createImageView() {
        imageView = new ReloadableRoundedImageView(getContext());
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /**
     * Needs imageView, which is assigned only in createImageView, to exist before this is called,
     * or the second line has nothing to act on.
     */
    public void setCornerRadius(int radius) {
        this.roundRadius = radius;
        imageView.setCornerRadius((float) radius);
    }

    private final class ReloadableRoundedImageView extends RoundedImageView {
        public ReloadableRoundedImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // すでにBitmapを保持しているimageに対して変更通知があった場合はBitmapの状態を確認
            if (drawable instanceof BitmapDrawable) {
                setCornerRadius(roundRadius);
                super.setImageDrawable(new ReloadableBitmapDrawable(((BitmapDrawable) drawable).getBitmap()));
            } else {
                setCornerRadius(0);
                super.setImageDrawable(drawable);
            }
        }
    }

    final class ReloadableBitmapDrawable extends RoundedDrawable {
        public ReloadableBitmapDrawable(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            Bitmap bitmap = getBitmap();

            if (bitmap != null) {
                // The recycled check and the draw run under the bitmap's lock, which only excludes
                // other code that locks the same bitmap object.
                synchronized (bitmap) {
                    if (bitmap.isRecycled()) {
                        PrcmThumbnail thumbnail = getPrcmThumbnail();
                        // Setting null before the saved thumbnail makes the view apply that
                        // thumbnail afresh; nothing is drawn in this pass.
                        setImagePrcmThumbnail(null);
                        setImagePrcmThumbnail(thumbnail);
                    } else {
                        // The image cache is not touched while running in the layout editor.
                        if (!isInEditMode()) {
                            ImageCache.net.timeGuard(bitmap);
                        }
                        super.draw(canvas);
                    }
                }
            } else {
                super.draw(canvas);
            }
        }
    }
}
