/*
 * A title-bar icon that shows a trash image in both states. This class sets only the image; it
 * adds no click handling.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class DeleteAllSearchHistoryTitlebarButton extends TitlebarIconView {
	
	public DeleteAllSearchHistoryTitlebarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	} 

	public DeleteAllSearchHistoryTitlebarButton(Context context) {
		super(context);
	}

	/**
	 * The same image is set for done and not-done, so state changes do not change the icon.
	 */
	@Override
	public PrcmStateImageButton initializeIconStateImagebutton() {
		PrcmStateImageButton stateImageButton = super.initializeIconStateImagebutton();
		
    	stateImageButton.setNotDoneImageResource(R.drawable.ic_head_trash);
    	stateImageButton.setDoneImageResource(R.drawable.ic_head_trash);
    	
		return stateImageButton;
    }
	
}
