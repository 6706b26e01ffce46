package com.nshmura.recyclertablayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the tab adapter of RecyclerTabLayout (com.nshmura:recyclertablayout, not served; the
 * app names it by its renamed form c_2): a RecyclerView adapter of the tabs of a ViewPager. h is the
 * pager; the layout tells the adapter which tab is current.
 */
public abstract class c_2<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public ViewPager h;
    private int currentIndicatorPosition;

    public c_2(ViewPager viewPager) {
        this.h = viewPager;
    }

    public int getCurrentIndicatorPosition() {
        return currentIndicatorPosition;
    }

    public void setCurrentIndicatorPosition(int position) {
        currentIndicatorPosition = position;
    }
}
