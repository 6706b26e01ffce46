/*
 * Follows another user from their profile and then unfollows them, with the stub server acting as
 * the backend. Between the two, the test checks three things: the server's follow list, the
 * followed user's post on the timeline, and the follower list reached from the profile. The single
 * button found on the profile is kept across screens. Its done and not-done states mark when each
 * server round trip has finished.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

@RunWith(RobolectricTestRunner.class)
public class J19UserProfileFollowTest {
    @Test
    public void followFromProfileShowsInFollowerListThenUnfollow() throws Exception {
        SocialHost s = new SocialHost().signedIn("mika");
        int other = s.server.addUser("haruto");
        s.server.addPicture(other, "sky", "blue sky");
        s.open("prepics://prepics.com/profile?view_user_id=" + other);
        s.until("haruto");
        UserFollowStateImageButton button = s.host.current().findViewById(R.id.profile_action_btn);
        s.click(R.id.profile_action_btn);
        // The server records the follow at once, before the button has finished changing state.
        assertEquals(List.of(other), s.server.follows(s.me));
        // Waits up to 10000 ms for the button's done state before leaving the profile for the
        // timeline.
        s.host.runUntil(button::isStateDone, 10000);
        s.click(R.id.footer_navigation_timeline_btn_image);
        s.until("haruto さんが「sky」を投稿しました。");
        // Finishing the timeline screen returns to the profile, where the follower count area is
        // tapped next.
        s.host.current().finish();
        s.host.settle(500);
        s.click(R.id.follower_count_area);
        s.until("mika");
        assertEquals("UserFollowerActivity", s.host.current().getClass().getSimpleName());

        // back on the profile, unfollowing asks first
        s.host.current().finish();
        s.host.settle(500);
        s.click(R.id.profile_action_btn);
        ((AlertDialog) s.dialog("本当にフォローを解除しますか？")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The not-done state shows that the unfollow round trip has ended before the server's list
        // is read.
        s.host.runUntil(button::isStateNotDone, 10000);
        assertEquals(List.of(), s.server.follows(s.me));
    }
}
