package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout basic implementation which gives clients the ability
 * to override {@link SwipeRefreshLayout#canChildScrollUp()}.
 * The layout also stops intercepting touch events once a horizontal move beyond the touch slop has occurred.
 */

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * X position of the last ACTION_DOWN; later MOVE events measure horizontal travel from this
     * point.
     */
    private float mPrevX;

    private int mTouchSlop;

    private CustomRefreshListener mCustomRefreshListener;

    public CustomSwipeRefreshLayout(Context context){
        super(context);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * The listener is set before the child is added, and setting it also registers this layout as
     * its own OnRefreshListener.
     */
    public static CustomSwipeRefreshLayout createWrappedView(Context context, CustomRefreshListener refreshListener, View targetView){
        CustomSwipeRefreshLayout layout = new CustomSwipeRefreshLayout(context);
        layout.setCustomRefreshListener(refreshListener);
        layout.addView(targetView);
        return layout;
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * When a listener is set, only the listener decides whether the child can scroll up, and the
     * child's own scroll state is not consulted.
     */
    @Override
    public boolean canChildScrollUp() {
        if(mCustomRefreshListener != null){
            return mCustomRefreshListener.canSwipeRefreshChildScrollUp();
        }else {
            return super.canChildScrollUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Once a move drifts horizontally more than the touch slop from the DOWN point,
        // interception is refused so the child keeps the gesture. Smaller moves fall through to
        // the normal pull-to-refresh handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onRefresh() {
        if (mCustomRefreshListener != null) {
            mCustomRefreshListener.onSwipeRefresh();
        }
    }

    /**
     * Even a null listener registers this layout for refresh callbacks; onRefresh then does
     * nothing until a listener is set.
     */
    public void setCustomRefreshListener(CustomRefreshListener listener){
        this.mCustomRefreshListener = listener;
        setOnRefreshListener(this);
    }

    /**
     * Defines the requirements for the refresh listener callbacks.
     */
    public interface CustomRefreshListener{
        /**
         * Simple callback to check if the child view can be scrolled up.<br>
         * The views canChildScrollUp condition is ignored when a listener is set.<br>
         * The return value determines if the view still has space for scrolling upwards or not.
         * @return If true, the view is assumed as it can scroll upwards, and this view does not regard further user input as refresh commands.<br>
         * @see SwipeRefreshLayout#canChildScrollUp()
         */
        boolean canSwipeRefreshChildScrollUp();

        /**
         * A callback for user interaction which indicates that a refresh operation is now required by the client.<br>
         */
        void onSwipeRefresh();
    }

}
