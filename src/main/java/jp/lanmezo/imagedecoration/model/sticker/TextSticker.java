/*
 * Renders user text as a sticker. setText stores the text with hard line breaks added. resizeText
 * picks a text size within the width and height limits, resizes the transparent backing drawable
 * to the measured text, and builds a fill layout and an outline layout. draw paints the drawable,
 * then the outline under the fill, through the sticker matrix. setText and then resizeText must
 * run before draw, since the layouts only exist after resizeText. Line spacing, alignment and size
 * limits also take effect only at the next resizeText.
 */
package jp.lanmezo.imagedecoration.model.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import jp.lanmezo.imagedecoration.ImageDecorationApplication;
import jp.lanmezo.imagedecoration.model.font.Font;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;

public class TextSticker extends Sticker {

    /**
     * Longest run of characters generateCorrectText keeps on one line before it inserts a newline.
     */
    private static final int LINE_MAX_EMS = 22;

    /**
     * Our ellipsis string.
     */
    private static final String mEllipsis = "\u2026";

    /**
     * Lower bound for text size.
     */
    private float mMinTextSizePixels;
    /**
     * Upper bound for text size.
     */
    private float mMaxTextSizePixels;
    /**
     * Line Spacing Multiplier.
     */
    private float mLineSpacingMultiplier = 1.0f;
    /**
     * Additional line spacing.
     */
    private float mLineSpacingExtra = 0.0f;

    /**
     * Text Alignment (defaults to centered alignment).
     */
    private Alignment mAlignment;

    /**
     * Holds the text after generateCorrectText, so it can differ from what setText received.
     */
    private String mText;

    /**
     * Fill and stroke layouts of the same text, built together in resizeText with the same width
     * so they overlap exactly when drawn.
     */
    private StaticLayout mStaticLayout;
    private StaticLayout mStaticLayoutOutLine;

    private TextPaint mTextPaint;
    private TextPaint mTextPaintOutLine;
    private Context mContext;

    /**
     * Its intrinsic size defines the sticker size; resizeText replaces it with one matching the
     * measured text.
     */
    private Drawable mDrawable;
    /**
     * Pixels (5dp) added on each side in getWidth and getHeight, and added to the text offset in
     * draw.
     */
    private int padding;
    private Rect mRealBounds;
    /**
     * Area the text is laid out in: its width is the layout width in resizeText, and its position
     * sets the draw offset.
     */
    private Rect mTextRect;
    private final int maxHeight;
    private final int maxWidth;
    private Font mFont;

    public TextSticker(Context context, Drawable drawable, int maxHeight) {
        this.mContext = context;
        this.mDrawable = drawable;
        mRealBounds = new Rect();
        mTextRect = new Rect();

        this.maxHeight = maxHeight;
        // The width limit is 75% of the screen width, e.g. 810 px on a 1080 px wide screen.
        maxWidth = (int) (ScreenHelper.getScreenWidthInPx() * 0.75F);

        if (drawable == null) {
            // Without a drawable, a transparent rectangle of full width and half the height limit
            // is used until resizeText replaces it.
            drawable = createDrawable(maxWidth, maxHeight / 2);
        }

        setDrawable(drawable);
        matrix = new Matrix();
        padding = 5;
        padding = ScreenHelper.dpToPx(padding);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mMaxTextSizePixels);

        mTextPaintOutLine = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintOutLine.setStyle(Paint.Style.STROKE);
        mTextPaintOutLine.setStrokeWidth(ScreenHelper.dpToPx(1));
        mTextPaintOutLine.setTextSize(mMaxTextSizePixels);
        mTextPaintOutLine.setColor(Color.RED);
        mTextPaintOutLine.setStrokeJoin(Paint.Join.ROUND);

        mMinTextSizePixels = convertSpToPx(6);
        mMaxTextSizePixels = convertSpToPx(32);

        mAlignment = Alignment.ALIGN_CENTER;
    }

    public TextSticker(Context context, int maxHeight) {
        this(context, (Drawable) null, maxHeight);

    }

    private void changeDrawableSize(int maxWidth, int maxHeight) {
        setDrawable(createDrawable(maxWidth, maxHeight));
    }

    /**
     * Uses scaledDensity so the user's font scale applies, e.g. 32sp at 3.0 gives 96 px.
     */
    private float convertSpToPx(float sp) {
        return sp * mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A transparent rectangle that only carries an intrinsic size; setDrawable copies that size
     * into both rects.
     */
    private Drawable createDrawable(int maxWidth, int maxHeight) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(maxHeight);
        drawable.setIntrinsicWidth(maxWidth);
        drawable.getPaint().setColor(Color.TRANSPARENT);
        return drawable;
    }

    /**
     * A single character is padded with spaces, so "A" becomes " A ". Texts of 2 to 22 characters
     * stay as they are. In longer texts a newline goes before every 23rd character of a line, with
     * the count restarting at each existing newline; a 30-character line becomes 22 characters, a
     * newline and 8. Null is returned as is.
     */
    private String generateCorrectText(String text) {
        if (text == null) {
            return text;
        }
        if (text.length() == 1) {
            text = " " + text + " ";
        } else if (text.length() > LINE_MAX_EMS) {
            String strOld = "";
            int length = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    length = 0;
                    strOld += text.charAt(i);
                    continue;
                }
                // The line already holds 22 characters, so this one starts a new line and counts
                // as its first.
                if (length == LINE_MAX_EMS) {
                    strOld += "\n";
                    length = 1;
                } else {
                    length++;
                }
                strOld += text.charAt(i);
            }
            text = strOld;
        }
        return text;
    }

    /**
     * Gives the height of the text wrapped at maxWidth with font padding included; mTextPaint
     * keeps the given size afterwards.
     */
    private int getTextHeightPixels(CharSequence source, float textSize) {
        mTextPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(source, mTextPaint, maxWidth,
                Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingExtra, true);

        return staticLayout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // The drawable and the text are drawn in separate save/restore passes, each mapped through
        // the sticker matrix, so the text translate does not shift the drawable.
        canvas.save();
        canvas.concat(matrix);
        if (mDrawable != null) {
            mDrawable.setBounds(mRealBounds);
            mDrawable.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.concat(matrix);

        // When the text area spans the full sticker width, the layout is centred in the sticker
        // height, e.g. height 100 and layout 60 give textY 20. Otherwise it sits at the text rect,
        // centred in its height, plus padding on both axes.
        if (mTextRect.width() == getWidth()) {
            final int textY = (getHeight() / 2) - (mStaticLayout.getHeight() / 2);
            canvas.translate(padding, textY);
        } else {
            canvas.translate(mTextRect.left + padding, mTextRect.top + (mTextRect.height() / 2) - (mStaticLayout.getHeight() / 2) + padding);
        }
        // The stroke is drawn first so the fill covers the inner half of the outline.
        mStaticLayoutOutLine.draw(canvas);
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    public Font getFont() {
        return mFont;
    }

    @Override
    public int getHeight() {
        // Padding counts on both sides, e.g. intrinsic 80 and padding 10 px give 100.
        return mDrawable.getIntrinsicHeight() + padding * 2;
    }

    public float getMinTextSizePixels() {
        return mMinTextSizePixels;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getWidth() {
        return mDrawable.getIntrinsicWidth() + padding * 2;
    }

    @Override
    public void release() {
        super.release();
        if (mDrawable != null) {
            mDrawable = null;
        }
    }

    /**
     * 调整字体大小
     * Resize the text size with specified width and height
     */
    public void resizeText() {
        // Nothing is rebuilt for null or empty text or a non-positive maximum, so any earlier
        // layouts stay.
        String mText = getText();
        if (mText == null || mText.length() <= 0 || mMaxTextSizePixels <= 0) {
            return;
        }

        float targetTextSizePixels = mMaxTextSizePixels;

        // Get the lines of the text
        String[] lines = mText.toString().split("\n");

        // Shrink the text until the widest line fits into the maximum width
        int width;
        // Lowers the size by 2 px per pass until the widest line fits maxWidth or the size drops
        // below the minimum. E.g. at 96 px, a 900 px line against an 810 px limit is tried again
        // at 94, then 92, and so on.
        do {
            mTextPaint.setTextSize(targetTextSizePixels);
            width = 0;
            for (String line : lines) {
                width = (int) Math.max(width, mTextPaint.measureText(line));
            }
            if (width > maxWidth) {
                targetTextSizePixels -= 2;
            }
        } while (width > maxWidth && targetTextSizePixels >= mMinTextSizePixels);

        Point actualSize = new Point();
        actualSize.x = width;
        // The height is measured at the full width limit, while the loop below lays the text out
        // at the measured width.
        actualSize.y = getTextHeightPixels(mText, targetTextSizePixels);

        // Shrink the text until it fits into the maximum height
        while (actualSize.y > maxHeight && targetTextSizePixels > mMinTextSizePixels) {
            targetTextSizePixels = Math.max(targetTextSizePixels - 2,
                    mMinTextSizePixels);
            mTextPaint.setTextSize(targetTextSizePixels);
            StaticLayout layout = new StaticLayout(mText, mTextPaint, actualSize.x
                    , Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingExtra, false);
            actualSize.y = layout.getHeight();
        }
        // Resizing the drawable also resets mTextRect to the measured size, so the layouts below
        // wrap at the measured text width.
        changeDrawableSize(actualSize.x, actualSize.y);
        mTextPaint.setTextSize(targetTextSizePixels);
        mTextPaintOutLine.setTextSize(targetTextSizePixels);
        mStaticLayout = new StaticLayout(this.mText, mTextPaint, mTextRect.width(), mAlignment,
                mLineSpacingMultiplier, mLineSpacingExtra, true);
        mStaticLayoutOutLine = new StaticLayout(this.mText, mTextPaintOutLine
                , mTextRect.width(), mAlignment,
                mLineSpacingMultiplier, mLineSpacingExtra, true);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        mRealBounds.set(0, 0, width, height);
        mTextRect.set(0, 0, width, height);
    }

    public void setFont(Font font) {
        this.mFont = font;
        mTextPaint.setColor(font.getColor());
        mTextPaintOutLine.setColor(font.getOuterColor());
        try {
            Typeface tf;
            // A path containing "asset" is loaded from the app assets using its last two segments,
            // so a path ending in fonts/x.ttf loads fonts/x.ttf; any other path is read from the
            // file system.
            if (font.getTypeface().contains("asset")) {
                String[] paths = font.getTypeface().split("/");
                String relAssetPath = paths[paths.length - 2] + "/" + paths[paths.length - 1];
                tf = Typeface.createFromAsset(
                        ImageDecorationApplication.getInstance().getAssets(), relAssetPath);
            } else {
                tf = Typeface.createFromFile(font.getTypeface());
            }
            if (tf != null) {
                mTextPaint.setTypeface(tf);
                mTextPaintOutLine.setTypeface(tf);
            }
        } catch (Exception e) {
            // A load failure is only logged; the colors are already applied and the previous
            // typeface stays.
            Log.e("Sticker", "" + e.getMessage());
        }
    }

    /**
     * Set line spacing.
     *
     * @param add Additional line spacing.
     * @param mult Line spacing multiplier.
     */
    public void setLineSpacing(float add, float mult) {
        mLineSpacingMultiplier = mult;
        mLineSpacingExtra = add;
    }

    /**
     * 文字画像から設定する
     */
    public void setMaxTextSize(float size) {
        setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSizePixels = convertSpToPx(minTextSize);
    }

    public void setText(String text) {
        // Line breaks are added now; the layouts change only at the next resizeText.
        mText = generateCorrectText(text);
    }

    /**
     * Set the alignment of the text.
     */
    public void setTextAlign(Alignment alignment) {
        this.mAlignment = alignment;
    }

    public void setTextColor(int color) {
        // Sets the fill color only; the outline color comes from setFont.
        mTextPaint.setColor(color);
    }

    public void setTypeface(Typeface tf) {
        mTextPaint.setTypeface(tf);
        mTextPaintOutLine.setTypeface(tf);
    }

    /**
     * 文字画像から設定する
     */
    public void setMaxTextSize(int unit, float size) {
        // The size is converted from sp and stored as the upper bound that resizeText starts from.
        mTextPaint.setTextSize(convertSpToPx(size));
        mMaxTextSizePixels = mTextPaint.getTextSize();
    }

    /**
     * 文字画像Rectから設定する
     */
    public void setDrawable(Drawable drawable, Rect textRect) {
        this.mDrawable = drawable;
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        mRealBounds.set(0, 0, width, height);

        // Without a text rect the text area covers the whole drawable; otherwise the given bounds
        // are copied into the existing rect.
        if (textRect == null) {
            mTextRect.set(0, 0, width, height);
        } else {
            mTextRect.set(textRect.left, textRect.top, textRect.right, textRect.bottom);
        }
    }
}
