/*
 * A title bar icon that opens the information menu activity when clicked. It uses one fixed icon
 * sized 20 by 20, scaled by the display's relative density. Both constructors make the view
 * clickable and create the launcher that performClick uses.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class InformationMenuTitlebarIconView extends TitlebarIconView {

    private PrcmActivityLauncher launcher;

    public InformationMenuTitlebarIconView(Context context) {
        super(context);
        setClickable(true);
        launcher = new PrcmActivityLauncher(getContext());
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // Gives the container a fixed id after the base setup.
        setId(R.id.titlebar_information_menu_btn);
    }

    @Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
        final PrcmStateImageButton imageButton = super.initializeIconStateImagebutton();
        imageButton.setId(R.id.titlebar_information_menu_btn_image);
        // The same drawable is set for the done and not-done states, so the icon never changes
        // with state.
        imageButton.setNotDoneImageResource(R.drawable.ico_guest_info);
        imageButton.setDoneImageResource(R.drawable.ico_guest_info);

        final float density = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(imageButton.getDoneButton(), 20.0F, 20.0F, density);
        ViewUtil.setWH(imageButton.getNotDoneButton(), 20.0F, 20.0F, density);
        return imageButton;
    }

    @Override
    public boolean performClick() {
        // Returns true without calling super.performClick, so an OnClickListener set on this view
        // never runs.
        getContext().startActivity(launcher.showInformationMenuActivityIntent());
        return true;
    }

    public InformationMenuTitlebarIconView(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
        launcher = new PrcmActivityLauncher(getContext());
    }
}
