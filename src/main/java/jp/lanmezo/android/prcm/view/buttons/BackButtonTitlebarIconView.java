/*
 * A title-bar back button. Outside the layout editor it requires a PrcmActivityV2 context, gives
 * itself and its inner image fixed ids, shows a left arrow in every state, and clicking it hands
 * off to the activity's back handling.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class BackButtonTitlebarIconView extends TitlebarIconView {

	/**
	 * Stays null in the layout editor, because the context check and assignment are skipped there.
	 */
	PrcmActivityV2 activity;
	
	public BackButtonTitlebarIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			if (!(getContext() instanceof PrcmActivityV2)) {
				throw new IllegalStateException();
			}
			activity = (PrcmActivityV2)getContext();
		}
	} 

	public BackButtonTitlebarIconView(Context context) {
		super(context);
		if (!isInEditMode()) {
			if (!(getContext() instanceof PrcmActivityV2)) {
				throw new IllegalStateException();
			}
			activity = (PrcmActivityV2)getContext();
		}
	}

    /**
     * The same image is used for done and not-done, so state changes never change how the icon
     * looks.
     */
    @Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
		PrcmStateImageButton stateImageButton = super.initializeIconStateImagebutton();
		
		stateImageButton.setId(R.id.titlebar_back_btn_image);
    	stateImageButton.setNotDoneImageResource(R.drawable.ico_leftarrow);
    	stateImageButton.setDoneImageResource(R.drawable.ico_leftarrow);
    	
		return stateImageButton;
    }

	@Override
	public void initializeView() {
		super.initializeView();
		setId(R.id.titlebar_back_btn);
	}

	/**
	 * Returns true without calling super, so click listeners set on this view are not invoked.
	 */
	@Override
	public boolean performClick() {
		activity.onBackPressed();
		return true;
	}
}
