/*
 * Draws one dashed horizontal line sized by the drawable's bounds. setBounds records the bound
 * width and height and makes the height the stroke width, and draw strokes through the vertical
 * middle of that size with the one paint, whose dash pattern, color and alpha the setters change.
 */
package jp.lanmezo.android.prcm.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DashLineDrawable extends Drawable {
    final Paint mDotPaint;

    // all in pixels.
    int intrinsicWidth = -1;
    int intrinsicHeight = -1;

    public DashLineDrawable(){
        super();
        mDotPaint = new Paint();

        mDotPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(1);
        mDotPaint.setColor(0xff57442e);
    }


    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // Keeps the current RGB and replaces only the alpha channel; a later setColor replaces the
        // alpha too.
        int base = mDotPaint.getColor();
        mDotPaint.setColor(Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base)));
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDotPaint.setColorFilter(cf);
    }

    @Override
    public void draw(Canvas canvas) {
        // Coordinates start at the canvas origin rather than the bounds' left and top; bounds
        // (0,0,200,4) give a 4 px stroke at y=2 from x=0 to 200.
        canvas.drawLine(0, intrinsicHeight/2f, intrinsicWidth, intrinsicHeight/2f, mDotPaint);
    }

    public void setColor(int type) {
        mDotPaint.setColor(type);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        intrinsicWidth = right - left;
        intrinsicHeight = bottom - top;
        mDotPaint.setStrokeWidth(intrinsicHeight);
    }

    public void setDashLength(float solid, float transparent){
        mDotPaint.setPathEffect(new DashPathEffect(new float[]{solid, transparent}, 0));
    }

    @Override
    public int getIntrinsicWidth(){
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight(){
        return intrinsicHeight;
    }

    public Paint getMDotPaint() {
        return mDotPaint;
    }
}
