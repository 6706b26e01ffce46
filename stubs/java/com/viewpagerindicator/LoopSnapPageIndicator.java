package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.lanmezo.android.prcm.adapter.LoopableAdapter;

/**
 * Stand-in for the LoopSnapPageIndicator of a customised ViewPagerIndicator (com.viewpagerindicator,
 * not served): a centred row of circles for a looping pager. An adapter that is a LoopableAdapter
 * repeats its pages, so there is one circle per real page and page p lights circle p % real count.
 * With snap on, the filled circle moves only when a page is selected; otherwise it follows the drag.
 */
public class LoopSnapPageIndicator extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private boolean snap;
    private int currentPage;
    private float pageOffset;

    public LoopSnapPageIndicator(Context context) {
        this(context, null);
    }

    public LoopSnapPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        radius = 3 * dip;
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(0x66FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        currentPage = view.getCurrentItem();
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!snap) {
                    currentPage = position;
                    pageOffset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pageOffset = 0;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getRealCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) return 0;
        return adapter instanceof LoopableAdapter ? ((LoopableAdapter) adapter).getRealCount() : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getRealCount();
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * radius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getRealCount();
        if (count <= 0) return;
        float step = radius * 4;
        float startX = (getWidth() - (count - 1) * step) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, radius, strokePaint);
        }
        int page = currentPage % count;
        float x = startX + (page + pageOffset) * step;
        if (page == count - 1 && pageOffset > 0) {
            // dragging from the last page to the first one of the next loop
            x = startX + (count - 1) * step * (1 - pageOffset);
        }
        canvas.drawCircle(x, cy, radius, fillPaint);
    }
}
