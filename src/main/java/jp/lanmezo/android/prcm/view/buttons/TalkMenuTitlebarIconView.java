/*
 * Builds the clickable talk menu icon for the title bar; it uses the same drawable for both button
 * states, so its look never changes, and it sets fixed view ids for the icon and its image.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class TalkMenuTitlebarIconView extends TitlebarIconView {

	public TalkMenuTitlebarIconView(Context context) {
		super(context);
		this.setClickable(true);
	}

	public TalkMenuTitlebarIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}
	@Override
	public PrcmStateImageButton initializeIconStateImagebutton() {
		PrcmStateImageButton img = super.initializeIconStateImagebutton();
		// The resource id lets other code find the inner image.
		img.setId(R.id.titlebar_talk_menu_btn_image);
		// Both states use the same image, so changing the state leaves the icon unchanged.
		img.setNotDoneImageResource(R.drawable.ic_talk_menu);
		img.setDoneImageResource(R.drawable.ic_talk_menu);
		return img;
	}
	@Override
	public void initializeView() {
		super.initializeView();
		setId(R.id.titlebar_talk_menu_btn);
	}
}
