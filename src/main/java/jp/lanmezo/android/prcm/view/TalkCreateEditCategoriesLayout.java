/*
 * Category chips that toggle on tap. Each chip is a LinearLayout holding one TextView, and its
 * on/off state is kept in categoryFlags, keyed by the layout's generated ID. A tap posts an add or
 * remove event on the default EventBus, carrying the chip's views and text, and then flips the
 * flag. The chip's background and text colour are set only when it is added; a click changes the
 * flag but leaves the look as it is.
 */
package jp.lanmezo.android.prcm.view;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class TalkCreateEditCategoriesLayout extends TalkCreateTagsLayout {

	/**
	 * Maps a chip layout's ID to whether the chip is on; addTag adds entries and nothing in this
	 * class removes them.
	 */
	private HashMap<Integer, Boolean> categoryFlags = new HashMap<>();

	public TalkCreateEditCategoriesLayout(Context context) {
		super(context);
	}

	public TalkCreateEditCategoriesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called with the clicked view's ID, which is the chip layout's ID because the listener is set
	 * on that layout.
	 */
	private boolean isColorOn(int layoutViewId) {
		return categoryFlags.get(layoutViewId);
	}

	/**
	 * Creates the chip in the requested state; the inherited single-argument addTag adds a
	 * non-clickable chip and records no flag.
	 */
	public void addTag(CharSequence tagString, boolean isOn) {
		final float dp = PrcmDisplay.getRelativeDensity(this.getContext());
		final LinearLayout layout = new LinearLayout(this.getContext());
		// Generated IDs give each chip its own key in categoryFlags.
		layout.setId(PrcmActivityV2.generateViewId());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView textView = new TextView(this.getContext());
		textView.setId(PrcmActivityV2.generateViewId());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.v2_renewal_font_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		textView.setText(tagString);

		if (isOn) {
			layout.setBackgroundResource(R.drawable.talk_create_tag_border_on);
			textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
			categoryFlags.put(layout.getId(), true);
		} else {
			layout.setBackgroundResource(R.drawable.talk_create_tag_border_off);
			textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.v2_renewal_font_color));
			categoryFlags.put(layout.getId(), false);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 10 dp of horizontal margin on each side of the text inside the chip; at a density of 2.0
		// that is 20 px.
		layoutParams.rightMargin = layoutParams.leftMargin = (int) (dp * 10);
		layout.addView(textView, layoutParams);

		layout.setClickable(true);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chip that is on posts a remove event and one that is off posts an add event;
				// the flag then flips, so the next tap sends the opposite event.
				if (isColorOn(v.getId())) {
					// 色が付いている状態
					EventBus.getDefault().post(new RemoveTalkCategoryClickedEvent(layout, textView, tagString.toString()));
					categoryFlags.put(layout.getId(), false);
				} else {
					// 色を付ける
					EventBus.getDefault().post(new AddTalkCategoryClickedEvent(layout, textView, tagString.toString()));
					categoryFlags.put(layout.getId(), true);
				}
			}
		});

		// Uses this layout's default params: 31 dp high, with 7 dp right and bottom margins.
		this.addView(layout, generateDefaultLayoutParams());
	}

	/**
	 * Event payloads carry the tapped chip's layout and text view along with its category text.
	 */
	public static class AddTalkCategoryClickedEvent {
		LinearLayout layout;
		TextView textView;
		private String category;

		public AddTalkCategoryClickedEvent(LinearLayout layout, TextView textView, String category) {
			this.layout = layout;
			this.textView = textView;
			this.category = category;
		}

		public String getCategory() {
			return category;
		}

		public LinearLayout getLayout() {
			return layout;
		}

		public TextView getTextView() {
			return textView;
		}
	}

	public static class RemoveTalkCategoryClickedEvent {
		LinearLayout layout;
		TextView textView;
		private String category;

		public RemoveTalkCategoryClickedEvent(LinearLayout layout, TextView textView, String category) {
			this.layout = layout;
			this.textView = textView;
			this.category = category;
		}

		public String getCategory() {
			return category;
		}

		public LinearLayout getLayout() {
			return layout;
		}

		public TextView getTextView() {
			return textView;
		}
	}
}
