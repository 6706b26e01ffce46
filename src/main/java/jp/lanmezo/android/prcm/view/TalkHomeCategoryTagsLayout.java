/*
 * A horizontal, right-aligned row of single-line tag labels, each opening a talk category screen
 * for its category and subcategory ids and logging the click under the tag name. onMeasure
 * requires an exact width and measures all tags. It then keeps visible the leading tags whose
 * summed widths and margins fit the inner width and sets every later tag to GONE before
 * LinearLayout does its own measuring. Tags that do not fit are hidden from the end instead of
 * wrapping to a new row.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;

public class TalkHomeCategoryTagsLayout extends LinearLayout {
	public static class LayoutParams extends LinearLayout.LayoutParams {

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams p) {
			super(p);
		}

		public LayoutParams(android.view.ViewGroup.MarginLayoutParams source) {
			super(source);
		}

	}

	public TalkHomeCategoryTagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TalkHomeCategoryTagsLayout(Context context) {
		super(context);
		init();
	}

	public TalkHomeCategoryTagsLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		// RIGHT gravity packs the visible tags against the right edge, so free space gathers on
		// the left.
		setGravity(Gravity.RIGHT);
	}

	public void addTag(int categoryId, int subCategoryId, String tagName){
		float density = PrcmDisplay.getRelativeDensity(getContext());

		TextView textView = new TextView(getContext());
		textView.setId(PrcmActivityV2.generateViewId());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ContextCompat.getColor(getContext(),R.color.v2_renewal_font_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textView.setBackgroundResource(R.drawable.talk_create_tag_border_off);
		textView.setLines(1);
		textView.setText(tagName);

		// Only horizontal padding is set; height comes from the fixed 31-unit layout height, with
		// the text centred vertically.
		int paddingh = (int)(10 * density);
		int paddingv = 0;
		textView.setPadding(paddingh,paddingv,paddingh,paddingv);

		LayoutParams lp = generateDefaultLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		textView.setClickable(true);
		textView.setOnClickListener(new TagClickListener(categoryId, subCategoryId, tagName));

		addView(textView, lp);
	}

	/**
	 * subCategoryName only serves as the analytics label; navigation uses the two ids.
	 */
	public class TagClickListener implements OnClickListener{
		private final int categoryId;
		private final int subCategoryId;
		private final String subCategoryName;
		public TagClickListener(int categoryId, int subCategoryId, String subCategoryName){
			this.categoryId = categoryId;
			this.subCategoryId = subCategoryId;
			this.subCategoryName = subCategoryName;
		}
		@Override
		public void onClick(View v) {
			PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
			getContext().startActivity(activityLauncher.showTalkCategoryTopActivityIntent(categoryId, subCategoryId));
			FirebaseUtils.logEvent(getContext(), "talk_click_category");
			AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "talk", "click_category", subCategoryName, null);
		}
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		// For example density 2 gives a 62 px tall tag with a 12 px left margin, and that margin
		// counts in the fit test of onMeasure.
		float density = PrcmDisplay.getRelativeDensity(getContext());
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				(int)(31 * density)
		);
		lp.leftMargin = (int)(6 * density);
		return lp;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// The fit test needs a definite width, so a wrap_content or unspecified width throws here.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Invalid widthMeasureSpec.");
		}

		// All children are measured first so their widths are known before deciding which ones
		// fit.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int adjustedWidth = parentWidth - getPaddingLeft() - getPaddingRight();

		// Show tags while they fit in one row, hide the rest
		int n = getChildCount();
		int count = 0;
		int i = 0;
		for (; i < n; i++) {
			final View child = getChildAt(i);
			if (child != null) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// With an inner width of 300 and three tags 120 px wide with 12 px margins: 132
				// and 264 fit and stay visible, 396 exceeds 300, so the loop stops at the third
				// tag.
				count += child.getMeasuredWidth();
				if (lp instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams marginLp = (LinearLayout.LayoutParams) lp;
					count += marginLp.leftMargin + marginLp.rightMargin;
				}
				// Breaking leaves i at the first tag that does not fit, and the next loop hides
				// from that index to the end.
				if(count > adjustedWidth){
					break;
				}
				// Setting VISIBLE again lets a tag hidden in an earlier pass come back once the
				// row has room.
				child.setVisibility(VISIBLE);
			}
		}
		for (; i < n; i++) {
			final View child = getChildAt(i);
			if (child == null) {
				return;
			}
			child.setVisibility(GONE);
		}
		// LinearLayout skips GONE children, so the final size and layout only use the tags that
		// fit.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
