/*
 * A tab strip that ignores taps while its ViewPager is settling after a swipe. A page-change
 * listener added in setUpWithAdapter sets a flag at SCROLL_STATE_SETTLING and clears it at
 * SCROLL_STATE_IDLE. While the flag is set, onInterceptTouchEvent claims every event so child tabs
 * don't get it. IllegalArgumentException and NullPointerException from the parent's interception
 * are logged, reported to Crashlytics, and treated as not intercepted.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

public class ClickLimitRecyclerPagerTabLayout extends RecyclerPagerTabLayout {

    public ClickLimitRecyclerPagerTabLayout(Context context) {
        super(context);
    }

    public ClickLimitRecyclerPagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickLimitRecyclerPagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Written only by the page listener. The dragging state leaves it unchanged, so the flag stays
     * as set until the pager goes idle.
     */
    private boolean ignoreTouch = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (ignoreTouch) {
            return true;
        }
        try {
            return super.onInterceptTouchEvent(e);
        } catch (IllegalArgumentException | NullPointerException t) {
            Log.printStackTrace(t);
            CrashlyticsUtils.recordException(t);
        }
        return false;
    }

    @Override
    public void setUpWithAdapter(RecyclerTabLayout.Adapter<?> adapter) {
        super.setUpWithAdapter(adapter);
        // The adapter must already have its ViewPager, because the listener is attached to it
        // here.
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    ignoreTouch = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ignoreTouch = false;
                }
            }
        });
    }
}
