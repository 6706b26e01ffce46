/*
 * Title bar icon for talk details, built on TitlebarIconView. It gives the view a fixed id, and it
 * configures the image button created by the parent with its own id and the ic_talk_detail icon.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class TalkDetailTitlebarIconView extends TitlebarIconView {

    public TalkDetailTitlebarIconView(Context context) {
        super(context);
    }

    public TalkDetailTitlebarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        setId(R.id.titlebar_talk_detail_btn);
    }

    @Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
        PrcmStateImageButton imageBtn = super.initializeIconStateImagebutton();
        imageBtn.setId(R.id.titlebar_talk_detail_btn_image);
        imageBtn.setNotDoneImageResource(R.drawable.ic_talk_detail);
        // Both states use one drawable, so the icon does not change when the button's state does.
        imageBtn.setDoneImageResource(R.drawable.ic_talk_detail);
        return imageBtn;
    }

}
