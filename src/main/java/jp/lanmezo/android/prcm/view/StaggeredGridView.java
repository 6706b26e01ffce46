package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The staggered picture grid of the search, timeline, profile, album and topics screens. The work is
 * done by StaggeredGridViewImpl; this class holds the layout params its adapters give their views.
 */
public class StaggeredGridView extends StaggeredGridViewImpl {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout params of a grid item. With a width and a height (both above 0) they give the natural
     * size of a picture, which is scaled to the width of its columns keeping the aspect ratio; with a
     * height only the item is that tall. span is the number of columns the item covers (more than the
     * column count means all of them); id is the item's id.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int span = 1;
        public long id = -1;

        public LayoutParams(int height) {
            super(MATCH_PARENT, height);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
                id = ((LayoutParams) source).id;
            }
        }
    }
}
