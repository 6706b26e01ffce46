/*
 * Sets up a follow button for talk screens with the follow and followed images. Both state buttons
 * get the same size from ViewUtil.setWH, scaled by the display density. The button starts in the
 * not-followed state. A runtime host must implement PrcmActivityInterfaceV2.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;

public class TalkUserFollowStateImageButton extends UserFollowStateImageButton {

	public TalkUserFollowStateImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}


	public TalkUserFollowStateImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public TalkUserFollowStateImageButton(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize(){
		// The layout editor is exempt from the context check.
		if(!isInEditMode()&& !(getContext() instanceof PrcmActivityInterfaceV2)){
			throw new IllegalStateException();
		}
		
		this.setNotDoneImageResource(R.drawable.btn_follow);
		this.setDoneImageResource(R.drawable.btn_follow_on);
		// The same density value goes with 100 and 50 to both state buttons, so the two states
		// share one size.
		float densityScaled = PrcmDisplay.getScaledDensity(getContext());
		ViewUtil.setWH(getDoneButton(), 100, 50, densityScaled);
		ViewUtil.setWH(getNotDoneButton(), 100, 50, densityScaled);

		// Every new button starts in the not-done state until other code changes it.
		this.setStateNotDone();
	}
}
