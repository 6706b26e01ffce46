package jp.lanmezo.android.prcm.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.BlockButtonTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;

@RunWith(RobolectricTestRunner.class)
public class J20BlockUserTest {
    @Test
    public void blockFromProfileListsTheUser() throws Exception {
        SocialHost s = new SocialHost().signedIn("aoi");
        int other = s.server.addUser("kenta");
        s.open("prepics://prepics.com/profile?view_user_id=" + other);
        s.until("kenta");
        s.click(BlockButtonTitlebarIconView.class);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        s.host.settle(500);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.host.settle(1500);
        System.out.println(s.screen());
        s.mypage();
        System.out.println(s.screen());
        s.click(SettingsTitlebarIconView.class);
        System.out.println(s.screen());
        s.click("ブロックユーザーの一覧");
        s.until("kenta");
        System.out.println(s.screen());
    }
}
