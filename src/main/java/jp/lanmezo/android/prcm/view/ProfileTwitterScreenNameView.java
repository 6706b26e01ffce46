/*
 * Small row that inflates its own layout and shows a Twitter screen name, which starts empty until
 * setScreenName sets it.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;

public class ProfileTwitterScreenNameView extends LinearLayout {
	private TextView mScreenName = null;
	
	public ProfileTwitterScreenNameView(Context context) {
		super(context);

		this.init();
	}
	
	public ProfileTwitterScreenNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.init();
	}
	
	public void init() {

		// In edit mode mScreenName stays null, so the setters are meant for runtime use only.
		if (this.isInEditMode()) {
			return;
		}
		
		// レイアウトの反映
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.profile_twitter_screen_name_layout, this);

		mScreenName = (TextView) this.findViewById(R.id.screen_name);
		mScreenName.setText("");
	}
	
	public void setScreenName(String name) {
		mScreenName.setText(name);
	}
	
	/**
	 * unit is a TypedValue COMPLEX_UNIT_* constant, passed straight to TextView.setTextSize.
	 */
	public void setTextSize(int unit, float size) {
		this.mScreenName.setTextSize(unit, size);
	}
}
