/*
 * Tabs are RecyclerView items bound from the pager's adapter, while the layout listens to the
 * pager, records the page being scrolled and its fraction, and in onDraw slides the indicator from
 * the current tab's edges toward the next tab's edges by that fraction.
 */
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for RecyclerTabLayout (com.nshmura:recyclertablayout, not served): a horizontal strip of
 * tabs for a ViewPager, built on RecyclerView. A tap on a tab selects its page; paging moves the
 * indicator line under the tabs and keeps the current tab in view. Adapter is the library's base
 * adapter for the tabs.
 */
public class RecyclerTabLayout extends RecyclerView {

    protected ViewPager mViewPager;
    protected Adapter<?> mAdapter;
    private final LinearLayoutManager layoutManager;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int indicatorPosition;
    private float indicatorOffset;

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setItemAnimator(null);
        // The indicator color and its 2dp height are fixed in this stub, and the attrs are never
        // read, unlike the library, which styles the indicator from its XML attributes.
        indicatorPaint.setColor(0xFFFF6F91);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        setUpWithAdapter(new DefaultAdapter(viewPager));
    }

    public void setUpWithAdapter(Adapter<?> adapter) {
        if (mViewPager != null) {
            // set up again (a new pager adapter): the earlier pager stops reporting here
            mViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        mAdapter = adapter;
        mViewPager = adapter.getViewPager();
        mViewPager.addOnPageChangeListener(pageChangeListener);
        setAdapter(adapter);
        selectTab(mViewPager.getCurrentItem());
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorPosition = position;
            indicatorOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    private void selectTab(int position) {
        indicatorPosition = position;
        indicatorOffset = 0;
        mAdapter.setCurrentIndicatorPosition(position);
        mAdapter.notifyDataSetChanged();
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3;
        layoutManager.scrollToPositionWithOffset(position, Math.max(0, center));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = layoutManager.findViewByPosition(indicatorPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = layoutManager.findViewByPosition(indicatorPosition + 1);
        if (next != null && indicatorOffset > 0) {
            left += (next.getLeft() - tab.getLeft()) * indicatorOffset;
            right += (next.getRight() - tab.getRight()) * indicatorOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    /**
     * A RecyclerView adapter of the tabs of a ViewPager: the layout tells it which tab is current.
     */
    public abstract static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

        protected ViewPager mViewPager;
        private int currentIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            this.mViewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public int getCurrentIndicatorPosition() {
            return currentIndicatorPosition;
        }

        public void setCurrentIndicatorPosition(int position) {
            currentIndicatorPosition = position;
        }
    }

    /** Tabs showing the pager's page titles. */
    public static class DefaultAdapter extends Adapter<DefaultAdapter.ViewHolder> {

        public DefaultAdapter(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(tab);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PagerAdapter pagerAdapter = getViewPager().getAdapter();
            CharSequence title = pagerAdapter == null ? null : pagerAdapter.getPageTitle(position);
            TextView tab = (TextView) holder.itemView;
            tab.setText(title);
            boolean selected = position == getCurrentIndicatorPosition();
            tab.setSelected(selected);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The selected and unselected text colors are fixed in this stub, whereas the library
            // takes the tab text look from its attributes.
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
        }

        @Override
        public int getItemCount() {
            PagerAdapter pagerAdapter = getViewPager().getAdapter();
            return pagerAdapter == null ? 0 : pagerAdapter.getCount();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != NO_POSITION) getViewPager().setCurrentItem(position, true);
                });
            }
        }
    }
}
