/*
 * Shrinks the text size until the text fits the space the parent offers. The constructors and
 * setTextSize store the wanted size as the start, onMeasure searches downward from it with
 * testTextSize and keeps the result in measuredTextSize, and onLayout applies that size. The line
 * limit from setLines or setMaxLines decides whether text is measured as one run or wrapped. The
 * fitted size never drops below MIN_TEXT_SIZE px, and the view grows past its spec when the text
 * still does not fit.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE = 10;

    /**
     * Only 1 selects the single-line path in testTextSize; -1 or any other count wraps with no
     * line cap. Field initializers run after the superclass constructor, so any value the
     * overrides stored during super(...) is reset here, and initialize reads the attributes again.
     */
    private int maxLines = -1;

    private Rect measuredTextBounds = new Rect();

    private float measuredTextSize = 0;

    /**
     * Largest size to try, in px, refreshed by every setTextSize call. onLayout applies the fitted
     * size through the superclass, so the target keeps the configured size.
     */
    private float targetTextSize;

    public FontFitTextView(Context context){
        super(context);
        targetTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize(attrs, 0);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initialize(attrs, defStyleAttr);
    }


    /**
     * attrs must be non-null. lines wins over maxLines, and both are stored through setMaxLines;
     * an absent attribute reads as the -1 default and changes nothing.
     */
    private void initialize(AttributeSet attrs, int defStyle) {
        targetTextSize = getTextSize();

        final String namespace = "http://schemas.android.com/apk/res/android";
        final int attrLines = attrs.getAttributeIntValue(namespace, "lines", -1);
        if(attrLines != -1){
            setMaxLines(attrLines);
            return;
        }
        final int attrMaxLines = attrs.getAttributeIntValue(namespace, "maxLines", -1);
        if(attrMaxLines != -1){
            setMaxLines(attrMaxLines);
            return;
        }
    }

    private boolean testTextSize(String text, float textSize, int targetTextViewWidth, int targetTextViewHeight, Rect bounds){
        // A fresh paint with only the size set, so the typeface and other settings of the view's
        // own paint play no part in the measurement.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        if(maxLines == 1){// 1行の場合
            bounds.left = 0;
            bounds.right = (int)Math.ceil(textPaint.measureText(text));
            bounds.top = 0;
            bounds.bottom = (int)Math.ceil(textPaint.getFontSpacing());
        }else{
            // Wraps at the target width, or at the view's current width when the target is not
            // positive; the bounds become the widest line and the total layout height.
            StaticLayout layout = new StaticLayout(text, textPaint,
                    targetTextViewWidth > 0 ? targetTextViewWidth : getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);

            // TextViewとしてStaticLayoutを描画するとき
            // 最大となる行のピクセル数を求める
            int maxWidth = -1;
            for(int i = 0; i < layout.getLineCount(); i++) {
                if(maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int)layout.getLineWidth(i);
                }
            }

            bounds.left = 0;
            bounds.right = maxWidth;
            bounds.top = 0;
            bounds.bottom = layout.getHeight();
        }
        // target TextView 内に text が入っているか確認する
        return (targetTextViewWidth < 0 || targetTextViewWidth >= bounds.width()) &&
                (targetTextViewHeight < 0 || targetTextViewHeight >= bounds.height());
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = -1;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = -1;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if(heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST){
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no constrained dimension nothing is fitted, and measuredTextSize keeps its previous
        // value.
        if(width <= 0 && height <= 0){
            return;
        }

        float targetTextSize = this.targetTextSize;

        String text = getText().toString();
        // The start size is capped at the available height: a 40 px height turns a 48 px target
        // into 40.
        if (height > 0 && height < targetTextSize) {
            targetTextSize = height;
        }

        if (testTextSize(text, targetTextSize, width, height, measuredTextBounds)) {
            // targetTextSize で調整する必要はなし
        } else {
            // targetTextSize は整数値に切り捨て
            targetTextSize = (float) Math.floor(targetTextSize);
            if (targetTextSize > 1 && !testTextSize(text, targetTextSize, width, height, measuredTextBounds)) {
                Rect previousBounds = new Rect(measuredTextBounds);
                // Measures one size below the floored size, keeping the earlier bounds, to learn
                // how much the text shrinks per pixel of size.
                if (testTextSize(text, --targetTextSize, width, height, measuredTextBounds)) {
                    // --targetTextSize で ok
                } else {
                    // targetTextSize の縮小率を計算する
                    float widthRate = previousBounds.width() - measuredTextBounds.width();
                    float heightRate = previousBounds.height() - measuredTextBounds.height();
                    // Linear estimate of how many more pixels to drop: overflow divided by the
                    // change per step, the larger of the width and height estimates, never
                    // negative. Bounds 220 px wide at 30 and 212 at 29 against a 180 px width give
                    // (212 - 180) / 8 = 4, so the size becomes 25.
                    float rate = Math.max(Math.max(width > 0 && widthRate != 0 ? (measuredTextBounds.width() - width) / widthRate : 0.0f, height > 0 && heightRate != 0 ? (measuredTextBounds.height() - height) / heightRate : 0.0f), 0.0f);
                    targetTextSize -= rate;
                }
            }
        }

        // 収まるか最小サイズになるまで 1 ずつ小さくする
        while(targetTextSize > 1){
            // Steps down 1 px at a time and stops on a fit, at MIN_TEXT_SIZE or at 1, leaving
            // measuredTextBounds as the bounds of the last size tried.
            if(testTextSize(text, targetTextSize, width, height, measuredTextBounds)){
                break;
            }
            if(MIN_TEXT_SIZE >= targetTextSize){
                break;
            }
            targetTextSize -= 1;
        }
        measuredTextSize = targetTextSize < MIN_TEXT_SIZE ? MIN_TEXT_SIZE : targetTextSize;

        // テキストが収まるように再計測する
        widthMeasureSpec = getMeasuredWidth() < measuredTextBounds.width() ? MeasureSpec.makeMeasureSpec(measuredTextBounds.width(), MeasureSpec.EXACTLY) : widthMeasureSpec;
        heightMeasureSpec = getMeasuredHeight() < measuredTextBounds.height() ? MeasureSpec.makeMeasureSpec(measuredTextBounds.height(), MeasureSpec.EXACTLY) : heightMeasureSpec;
        // A dimension whose first measurement is smaller than the text bounds is forced EXACTLY to
        // the bounds, e.g. 150 px measured against 180 px of text becomes exactly 180.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Skipped when the current size already equals the fitted one.
        if(getTextSize() != measuredTextSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, measuredTextSize);
        }
    }

    @Override
    public void setLines(int lines) {
        // setLines also records its count as maxLines, so setLines(1) selects the single-line
        // measurement too.
        this.maxLines = lines;
        super.setLines(lines);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Reads back the px value after the superclass converts units, e.g. setTextSize(16) in sp
        // at a scale of 2 stores 32.
        targetTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        targetTextSize = getTextSize();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
