/*
 * Title bar icon for settings, built on TitlebarIconView. It gives the view a fixed id, and it
 * configures the image button created by the parent with its own id and the ico_setting icon.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class SettingsTitlebarIconView extends TitlebarIconView {

    public SettingsTitlebarIconView(Context context) {
        super(context);
    }

    public SettingsTitlebarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        setId(R.id.titlebar_setting_btn);
    }

    @Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
        PrcmStateImageButton imageBtn = super.initializeIconStateImagebutton();
        imageBtn.setId(R.id.titlebar_setting_btn_image);
        imageBtn.setNotDoneImageResource(R.drawable.ico_setting);
        // Both states share one drawable, so a state change never alters the icon's appearance.
        imageBtn.setDoneImageResource(R.drawable.ico_setting);
        return imageBtn;
    }

}
