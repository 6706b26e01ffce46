package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Dark translucent cover of the grid tutorial with a clear round hole (the spotlight) centred on
 * (cx, cy), in this view's coordinates. The tutorial sets cx and cy to the like button of the first
 * picture.
 */
public class SpotlightView extends View {

    public float cx;
    public float cy;
    private final float radius;

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int COVER_COLOR = 0xB3000000;

    public SpotlightView(Context context) {
        this(context, null);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(COVER_COLOR);
        canvas.drawCircle(cx, cy, radius, holePaint);
    }
}
