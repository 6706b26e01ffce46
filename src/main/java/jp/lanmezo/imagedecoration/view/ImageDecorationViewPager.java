/*
 * ViewPager whose paging can be switched off and which paints the current page above its
 * neighbours: canScroll gates both touch handling and interception, and getChildDrawingOrder moves
 * the current item into the last drawing slot.
 */
package jp.lanmezo.imagedecoration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import jp.lanmezo.imagedecoration.transform.ZoomOutPageTransformer;

public class ImageDecorationViewPager extends ViewPager {

    /**
     * When false, swipes are neither handled nor intercepted, so touches go on to the children.
     */
    public boolean canScroll = true;

    public ImageDecorationViewPager(@androidx.annotation.NonNull Context context) {
        super(context);
    }

    public ImageDecorationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the inflation constructor installs the zoom-out transformer; the code-only
        // constructor leaves pages untransformed.
        setPageTransformer(false, new ZoomOutPageTransformer(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int drawingPosition) {
        int currentItem = getCurrentItem();
        if (currentItem < 0) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            int index = currentItem ;
            if (index > drawingPosition) {
                index = drawingPosition;
            }
            return index;
        }
        if ( drawingPosition == currentItem ) {
            return childCount - 1;
        }
        return drawingPosition;
    }

}
