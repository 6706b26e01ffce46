/*
 * Blocks a user from their profile through a menu and a confirmation dialog. It then finds that
 * user in the blocked-user list reached from My page settings, unblocks them there, and reopens
 * the list to check the name is gone.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.BlockedUserListActivity;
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
        // Picks the item at index 1 of the menu the block button opens, then waits for the next
        // dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        s.host.settle(500);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.host.settle(1500);
        s.mypage();
        s.click(SettingsTitlebarIconView.class);
        s.click("ブロックユーザーの一覧");
        s.until("kenta");
        s.click(BlockedUserListActivity.UnBlockButton.class);
        ((AlertDialog) s.dialog("kentaさんをブロック解除しますか？")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing the list returns to the settings menu. Tapping the same entry again builds the
        // list afresh, so it reflects the unblock.
        s.host.current().finish();
        s.click("ブロックユーザーの一覧");
        s.host.settle(1500);
        // The screen text is the failure message, so a failure shows what was listed.
        assertFalse(s.screen(), s.screen().contains("kenta"));
    }
}
