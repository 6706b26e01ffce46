/*
 * Wrap layout of fixed-style tag chips. addTag builds a LinearLayout chip with white text and the
 * on border, then adds it with the default params, which make it 31 dp tall. The nested
 * LayoutParams only passes its arguments to the HorizonalWrapLayout params constructors.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class TalkCreateTagsLayout extends HorizonalWrapLayout {

	public TalkCreateTagsLayout(Context context) {
		super(context);
	}

	public TalkCreateTagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		// Each size is scaled by the relative density, and the int cast truncates: at 1.5, 31 ×
		// 1.5 = 46.5 becomes 46 px and the 10.5 px margin becomes 10.
		final float dp = PrcmDisplay.getRelativeDensity(this.getContext());
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (31 * dp));
		p.bottomMargin = p.rightMargin = (int) (dp * 7);
		return p;
	}

	public void addTag(CharSequence tagString) {
		final float dp = PrcmDisplay.getRelativeDensity(this.getContext());
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setId(PrcmActivityV2.generateViewId());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.talk_create_tag_border_on);
		TextView textView = new TextView(this.getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		textView.setText(tagString);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// 10 dp of horizontal margin on each side of the text inside the chip.
		p.rightMargin = p.leftMargin = (int) (dp * 10);
		layout.addView(textView, p);
		// Not clickable, unlike the chips in TalkCreateEditCategoriesLayout, which get click
		// listeners.
		layout.setClickable(false);
		this.addView(layout, generateDefaultLayoutParams());
	}

	/**
	 * generateDefaultLayoutParams returns this type; each constructor passes its arguments
	 * straight to the parent class.
	 */
	public static class LayoutParams extends HorizonalWrapLayout.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}
}
