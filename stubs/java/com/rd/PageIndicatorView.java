package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.AnimationType;

/**
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served): a centred row of
 * dots, one per page of the ViewPager, with the current page's dot in the selected colour. With the
 * WORM animation the selected dot stretches towards the next dot while a page is dragged.
 */
public class PageIndicatorView extends View {

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final RectF worm = new RectF();
    private ViewPager viewPager;
    private AnimationType animationType = AnimationType.NONE;
    private int count;
    private int selected;
    private float offset;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius, spacing and both colours are fixed in this stub and the XML attributes are
        // ignored, unlike the library's PageIndicatorView, which reads its piv_ attributes from
        // the layout and falls back to its own defaults only where they are absent.
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        radius = 4 * dip;
        spacing = 12 * dip;
        unselectedPaint.setColor(0x33000000);
        selectedPaint.setColor(0xFFFF6F91);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selected = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                offset = 0;
                invalidate();
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateCount();
                }
            });
        }
        updateCount();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
        invalidate();
    }

    private void updateCount() {
        PagerAdapter adapter = viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        selected = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) return;
        float rowWidth = count * radius * 2 + (count - 1) * spacing;
        float startX = (getWidth() - rowWidth) / 2 + radius;
        float cy = getHeight() / 2f;
        float step = radius * 2 + spacing;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, radius, unselectedPaint);
        }
        float x = startX + selected * step;
        if (animationType == AnimationType.WORM && offset > 0 && selected + 1 < count) {
            // the front runs ahead in the first half of the drag, the back follows in the second
            float front = x + step * Math.min(1f, offset * 2);
            float back = x + step * Math.max(0f, offset * 2 - 1);
            worm.set(back - radius, cy - radius, front + radius, cy + radius);
            canvas.drawRoundRect(worm, radius, radius, selectedPaint);
        } else {
            int index = offset > 0.5f ? selected + 1 : selected;
            canvas.drawCircle(startX + Math.min(index, count - 1) * step, cy, radius, selectedPaint);
        }
    }
}
