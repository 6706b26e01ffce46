/*
 * Places children in rows that wrap, by rewriting their RelativeLayout rules after each layout
 * request. Each child goes right of the one before it while the row's total width fits, and
 * otherwise goes below the first child of the current row. The rules use the children's measured
 * widths, so the pass is posted to run after layout. A cached child count and content width skip
 * passes that would change nothing, and each addView clears the cached count to force the next
 * pass.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 子ビューを水平に並べ、あふれる場合は改行を行う。
 */
public class HorizonalWrapLayout extends RelativeLayout {
	/**
	 * WRAP_CONTENT children measure to their content, which gives the widths the row-filling pass
	 * adds up.
	 */
	@Override
	public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public HorizonalWrapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizonalWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizonalWrapLayout(Context context) {
		super(context);
	}
	@Override
	public void addView(View child) {
		// Clearing the cached count means the next posted pass cannot be skipped.
		this.lastLayoutChildCount = 0;
		super.addView(child);
	}
	@Override
	public void addView(View child, int width, int height) {
		this.lastLayoutChildCount = 0;
		super.addView(child, width, height);
	}
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		this.lastLayoutChildCount = 0;
		super.addView(child, params);
	}
	@Override
	public void addView(View child, int index) {
		this.lastLayoutChildCount = 0;
		super.addView(child, index);
	}
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		this.lastLayoutChildCount = 0;
		super.addView(child, index, params);
	}

	/**
	 * Child count and content width from the last finished pass, used to skip repeat passes.
	 */
	private int lastLayoutChildCount = 0;
	private int lastLayoutWidth = 0;


	@Override
	public void requestLayout() {
		super.requestLayout();
		// Posting runs the pass after this layout has measured the children. setLayoutParams in
		// the pass asks for layout again, and the cache check ends that round.
		this.post(reLayoutRunnable);
	}
	
	private Runnable reLayoutRunnable = new Runnable() {

		@Override
		public void run() {

			final int childCount = getChildCount();
			if (childCount == 0) {
				return;
			}
			final int layoutWidth = HorizonalWrapLayout.this.getWidth();
			final int paddingLeft = HorizonalWrapLayout.this.getPaddingLeft();
			final int paddingRight = HorizonalWrapLayout.this.getPaddingRight();
			// For example, a width of 720 with 16 of padding on each side gives 688.
			final int contentWidth = layoutWidth - (paddingLeft + paddingRight);

			if ((lastLayoutChildCount == childCount) && (lastLayoutWidth == contentWidth)) {
				return;
			}
			View lastChildElement = null;
			View lastChildLineLeftElement =null;
			int totalWidth=0;
			for (int i = 0; i < childCount; i++) {
				final View childElement = getChildAt(i);
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childElement.getLayoutParams();
				final int marginHorizontal = params.leftMargin + params.rightMargin;
				// Width includes the left and right margins.
				final int childWidth = childElement.getWidth() + marginHorizontal;
				if (lastChildElement == null) {
					lastChildLineLeftElement = childElement;
					totalWidth += childWidth;
				} else {
					totalWidth += childWidth;
					// With content 688 and children 300, 300 and 200, the first two fit (600), but
					// 800 does not, so the third starts a new row with a running total of 200.
					if (totalWidth <= contentWidth) {
						// A rule value of 0 clears that rule, so the placement from an earlier
						// pass does not remain.
						params.addRule(BELOW, 0);
						params.addRule(ALIGN_TOP, lastChildElement.getId());
						params.addRule(RIGHT_OF, lastChildElement.getId());
						childElement.setLayoutParams(params);
					} else {
						params.addRule(ALIGN_TOP, 0);
						params.addRule(RIGHT_OF, 0);
						params.addRule(BELOW, lastChildLineLeftElement.getId());
						childElement.setLayoutParams(params);
						totalWidth = childWidth;
						lastChildLineLeftElement = childElement;
					}
				}
				lastChildElement = childElement;
			}
			lastLayoutChildCount = childCount;
			lastLayoutWidth = contentWidth;
		}
	};


	/**
	 * Declared so that generateDefaultLayoutParams returns params the pass can cast to
	 * RelativeLayout.LayoutParams.
	 */
	public static class LayoutParams extends RelativeLayout.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
		public LayoutParams(int w, int h) {
			super(w, h);
		}
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

	}

}
