/*
 * Builds a wrapping set of clickable category chips, each a horizontal LinearLayout holding a
 * fixed icon and a text label, added to the parent HorizonalWrapLayout with density-scaled size
 * and margins. The one-argument addCategory attaches a CategoryClickListener that opens a search
 * grid for that category text and logs the click to Firebase and the analytics tracker. The
 * two-argument form lets callers supply any listener instead. Each chip gets a state-list
 * background that switches to the "on" border while focused, selected or pressed.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;

public class TalkDetailCategoriesLayout extends HorizonalWrapLayout {
	public static class LayoutParams extends HorizonalWrapLayout.LayoutParams {

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}

	public TalkDetailCategoriesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalkDetailCategoriesLayout(Context context) {
		super(context);
	}

	public void addCategory(CharSequence category){
		// The category is turned into a String here, so a null category throws before any chip is
		// built or added.
		addCategory(category, new CategoryClickListener(category.toString()));
	}

	public void addCategory(CharSequence category, OnClickListener onClickListener){
		float density = PrcmDisplay.getRelativeDensity(getContext());
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		StateListDrawable drawable = new StateListDrawable();
		Drawable border = getResources().getDrawable(R.drawable.tag_border);
		Drawable border_on = getResources().getDrawable(R.drawable.tag_border_on);
		// The default border applies only when the chip is neither focused, selected nor pressed;
		// any one of those three states matches a later entry and shows border_on.
		drawable.addState(new int[] {-android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, border);
		drawable.addState(new int[] {android.R.attr.state_focused}, border_on);
		drawable.addState(new int[] {android.R.attr.state_selected}, border_on);
		drawable.addState(new int[] {android.R.attr.state_pressed}, border_on);
		layout.setBackgroundDrawable(drawable);

		layout.setId(PrcmActivityV2.generateViewId());

		ImageView icon = new ImageView(getContext());
		icon.setAdjustViewBounds(true);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setImageResource(R.drawable.ic_talk_cate);
		// The icon is 13 by 11 scaled by density and truncated to whole pixels, e.g. density 2
		// gives 26 by 22 px and density 1.5 gives 19 by 16 px.
		LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(
				(int)(13 * density), (int)(11 * density)
		);
		// itemSpacing serves as the icon's left and bottom margin and the label's right margin, so
		// the chip has the same inner gap at both ends.
		int itemSpacing = (int)(8 * density);
		iconlp.leftMargin = itemSpacing;
		iconlp.topMargin = (int)(9 * density);
		iconlp.rightMargin = (int)(5 * density);
		iconlp.bottomMargin = itemSpacing;
		iconlp.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(icon, iconlp);

		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(getResources().getColor(R.color.v2_tag_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setText(category);
		// The label fills the chip's height, so its CENTER_VERTICAL gravity centres the text
		// against the icon, which is centred on its own.
		LinearLayout.LayoutParams labellp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		labellp.rightMargin = itemSpacing;
		layout.addView(textView, labellp);

		layout.setClickable(true);
		layout.setOnClickListener(onClickListener);

		// Chips always use the default params below rather than anything the caller could pass.
		addView(layout, generateDefaultLayoutParams());
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		float density = PrcmDisplay.getRelativeDensity(getContext());
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				(int)(31 * density)
		);
		lp.rightMargin = (int)(12 * density);
		lp.bottomMargin = (int)(8 * density);
		return lp;
	}

	/**
	 * Inner class, so it launches with the enclosing layout's context, while the analytics call
	 * takes the clicked view's context.
	 */
	public class CategoryClickListener implements OnClickListener{
		private final String keyword;
		public CategoryClickListener(String keyword) {
			this.keyword = keyword;
		}
		@Override
		public void onClick(View v) {
			
			// A new launcher is built on every click; the keyword passes unchanged to both the
			// search intent and the analytics label.
			PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
			getContext().startActivity(activityLauncher.showSearchGridActivityIntent(keyword));
			FirebaseUtils.logEvent(getContext(), "talk_click_category");
			AnalyticsUtils.getInstance(getContext()).trackEvent(v.getContext(), null, "talk", "click_category", keyword, null);
		}
		
	}
}
