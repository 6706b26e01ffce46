/*
 * Text view that paints its text as a centred outline plus a fill: initPain copies the text size
 * into both paints at construction, onDraw draws the stroke pass then the fill pass at one point,
 * and setNewTextColor hides the TextView's own text.
 */
package jp.lanmezo.imagedecoration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import jp.lanmezo.imagedecoration.utils.ScreenHelper;

public class StrokeTextView extends AppCompatTextView {
    Paint strokePaint = new Paint();
    Paint textPaint = new Paint();

    /**
     * Transparent by default, so no outline shows until setStrokeColor is called.
     */
    private int strokeColor = Color.TRANSPARENT;
    private int textColor = Color.BLACK;

    public StrokeTextView(Context context) {
        super(context);
        initPain();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPain();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void initPain() {
        strokePaint.setColor(this.strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextAlign(Align.CENTER);
        // The size is copied only here, so a later setTextSize on the view does not reach either
        // paint.
        strokePaint.setTextSize(getTextSize());
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth((float) ScreenHelper.dpToPx(2));
        textPaint.setColor(this.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(getTextSize());
    }

    @Override
    public void onDraw(Canvas canvas) {
        int xPos = getWidth() / 2;
        // Baseline that centres the glyphs vertically: ascent is negative, so with height 100,
        // ascent -30 and descent 10 it gives 50 - (-20 / 2) = 60.
        int yPos = (int) (((float) (getHeight() / 2)) - ((textPaint.descent() + textPaint.ascent()) / 2.0f));
        // Stroke first, so the fill drawn next covers the inner half of the outline.
        canvas.drawText(getText().toString(), (float) xPos, (float) yPos, strokePaint);
        canvas.drawText(getText().toString(), (float) xPos, (float) yPos, textPaint);
        // The inherited TextView text is drawn over both passes unless setNewTextColor has made it
        // transparent.
        super.onDraw(canvas);
    }

    public void setNewTextColor(int textColor) {
        this.textColor = textColor;
        super.setTextColor(Color.TRANSPARENT);
        textPaint.setColor(textColor);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(this.strokeColor);
    }
}
