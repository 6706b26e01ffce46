/*
 * A list header with two type buttons and a count, whose views are bound with ButterKnife after
 * inflating. The first button starts styled as active and the second as inactive. setViewActive
 * only restyles a button, so switching between them and handling clicks are up to the caller,
 * which reaches the views through the getters.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;

/**
 * リスト上部で種類の切り替えを行えて、件数も出せるビュー
 */
public class ListHeaderWithTypeSwitchAndCountView extends LinearLayout {

	@BindView(R.id.listTypeButtonLayout)
	LinearLayout listTypeButtonLayout;

	@BindView(R.id.typeButton1)
	TextView typeButton1;

	@BindView(R.id.typeButton2)
	TextView typeButton2;

	@BindView(R.id.countLabel)
	TextView countLabel;

	@BindView(R.id.countText)
	TextView countText;


	public ListHeaderWithTypeSwitchAndCountView(Context context) {
		super(context);

		inflate(context);
		init();
	}

	public void inflate(Context context) {
		View.inflate(context, R.layout.v2_list_header_with_type_switch_and_count, this);

		// Binding must follow inflation, because the bound views exist only after it.
		ButterKnife.bind(this, this);
	}

	public void init(){
		setViewActive(typeButton1, true);
		setViewActive(typeButton2, false);
	}

	public LinearLayout getListTypeButtonLayout() {
		return listTypeButtonLayout;
	}

	public TextView getTypeButton1() {
		return typeButton1;
	}

	public TextView getTypeButton2() {
		return typeButton2;
	}

	public TextView getCountLabel() {
		return countLabel;
	}

	public TextView getCountText() {
		return countText;
	}

	public void setCountText(int count) {
		// Uses the default locale's grouping; for example, 12345 becomes "12,345" in an English
		// locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		setCountText(nf.format(count));
	}
	public void setCountText(String countText) {
		this.countText.setText(countText);
	}

	/**
	 * An active button gets white text and a background drawable; an inactive one gets the normal
	 * font color, and resource 0 removes its background.
	 */
	public void setViewActive(TextView view, boolean active) {
		if (active) {
			view.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.v2_talk_search_header_button_bg);
		} else {
			view.setTextColor(getResources().getColor(R.color.v2_font_color));
			view.setBackgroundResource(0);
		}
	}
}
