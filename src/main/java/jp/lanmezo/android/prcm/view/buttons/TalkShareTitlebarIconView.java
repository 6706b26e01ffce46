/*
 * Builds the title bar icon that opens the share screen for the talk currently shown. Construction
 * needs a host that implements PrcmTalkActivityInterface; the host is kept and used on each click.
 * It asks the host for the current talk and starts the share activity from the launcher's intent.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class TalkShareTitlebarIconView extends TitlebarIconView {
	/**
	 * Remains null in the layout editor, where the context check is skipped.
	 */
	private PrcmTalkActivityInterface activity;
	private PrcmActivityLauncher launcher;
	public TalkShareTitlebarIconView(Context context) {
		super(context);
		initialize(context);
	}

	public TalkShareTitlebarIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context){
		// At runtime a host that does not implement PrcmTalkActivityInterface fails construction.
		if(!isInEditMode() && !(context instanceof PrcmTalkActivityInterface)){
			throw new IllegalStateException();
		}
		if(!isInEditMode())this.activity = (PrcmTalkActivityInterface)context;

		launcher = new PrcmActivityLauncher(getContext());
		this.setClickable(true);
	}
	@Override
	public PrcmStateImageButton initializeIconStateImagebutton() {
		PrcmStateImageButton img = super.initializeIconStateImagebutton();
		img.setId(R.id.titlebar_talk_share_btn_image);
		img.setNotDoneImageResource(R.drawable.ic_talk_share);
		img.setDoneImageResource(R.drawable.ic_talk_share);
		return img;
	}
	@Override
	public void initializeView() {
		super.initializeView();
		setId(R.id.titlebar_talk_share_btn);
	}

	@Override
	public boolean performClick() {
		try{
			activity.startActivity(launcher.showTalkShareActivityIntent(activity.getCurrentTalk()));
		}catch(ApiResultReducedException e){
			Log.printStackTrace(e);
		}
		return super.performClick();
	}
	
}
