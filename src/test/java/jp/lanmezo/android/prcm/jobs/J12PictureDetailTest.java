/*
 * Drives the picture detail screen on the Robolectric host against the stub backend, with no real
 * network. The main test seeds an owner, a friend, a picture, a comment and a logged-in account,
 * then opens the detail by deep link. It then works in order through the zoom screen, posting a
 * comment, replying, reporting and deleting, and the profile link, checking the stub server's
 * records where they change. The private helpers image and scale find the zoom screen's
 * TouchImageView and read its horizontal matrix scale, so a zoom can be compared with the fitted
 * size. Two shorter tests check that the loading cover is gone after load and that a pressed
 * report item takes its touch colour.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageExpandActivity;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.activity.ProfileActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.TouchImageView;
import jp.lanmezo.android.prcm.view.buttons.ReportButtonTitlebarIconView;
import stubserver.StubServer;

/** J12: a picture's detail (deep link) lists its comments and zooms its image; a posted comment shows on the next load, where comments are replied to, reported and deleted; the poster's name opens the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J12PictureDetailTest {
    @Test
    public void zoomAndComments() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("ひまわり主");
        int friend = s.addUser("ともだち");
        long gazo = s.addPicture(owner, "j12ひまわり", "夏の花", "j12花");
        s.addComment(gazo, friend, "きれいだね");
        s.addAccount("j12@example.com", "password", "j12さん");
        // The keys as the app stores them after its login (the login itself is J2).
        ApiAccessKey key = ApiAuth.authAccount("j12@example.com", "password");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);

        Host host = new Host();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic?picture_id=" + gazo));
        host.launch(link);
        // Waiting for the seeded comment rather than for the activity class means the comment list
        // has arrived, not only the picture's title.
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("きれいだね"), 15000);
        assertEquals(PicDetailActivity.class, detail.getClass());
        assertTrue(Host.describe(detail).contains("j12ひまわり"));

        // The zoom button shows the original image full screen; a double tap zooms it, the close button ends it.
        TalkJobs.click(detail, "拡大");
        Activity zoom = host.runUntil(() -> host.current() instanceof ImageExpandActivity
                && image(host.current()).getDrawable() instanceof BitmapDrawable, 15000);
        // The image's grandparent is the screen root; its last child is the loading view and the
        // one before it the close button, as the later checks rely on.
        ViewGroup root = (ViewGroup) image(zoom).getParent().getParent();
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility()); // the loading view
        host.settle(300);
        // The baseline is read after settling so the image has been fitted first. A double tap
        // should give zoom 2.5 and a matrix scale of 2.5 times this value: a fitted 0.4 becomes
        // 1.0.
        float fitted = scale(image(zoom));
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // All four events share down time t and are spaced 60 ms apart (0, 60, 120, 180) at the
        // root's centre. This keeps the two taps inside the double-tap window.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < taps.length; i++) {
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, taps[i], root.getWidth() / 2f, root.getHeight() / 2f, 0));
        }
        assertEquals(2.5f, image(zoom).getCurrentZoom(), 0.01f);
        assertEquals(2.5f * fitted, scale(image(zoom)), 0.01f);
        root.getChildAt(root.getChildCount() - 2).performClick(); // the close button
        assertTrue(zoom.isFinishing());

        // An empty comment is refused with a message.
        detail.findViewById(R.id.comment_post_btn).performClick();
        // The refusal shows as a dialog; dismissing it keeps later checks on the latest dialog
        // from seeing this one.
        host.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) detail.findViewById(R.id.comment_text)).setText("j12いいね");
        detail.findViewById(R.id.comment_post_btn).performClick();
        // The input is cleared once the post is done, so an empty field is the signal that the
        // comment was sent.
        host.runUntil(() -> ((EditText) detail.findViewById(R.id.comment_text)).getText().length() == 0, 15000);

        // A second launch of the same link loads fresh data, which is where the new comment
        // appears.
        host.launch(link);
        Activity again = host.runUntil(() -> Host.describe(host.current()).contains("j12いいね"), 15000);
        // The pause lets the list's next-page request return before the reply is posted, so it
        // does not affect what is then shown.
        host.settle(1000); // the list's next-page check has come back (a reply posted meanwhile is not fetched)

        // Reply to the friend's comment from its row.
        TalkJobs.inRow(again, "きれいだね", R.id.reply_btn).performClick();
        ((EditText) TalkJobs.inRow(again, "きれいだね", R.id.comment_text)).setText("j12ありがとう");
        TalkJobs.inRow(again, "きれいだね", R.id.comment_post_btn).performClick();
        host.runUntil(() -> TalkJobs.text(again.getWindow().getDecorView(), "j12ありがとう") != null, 15000);

        // Report the friend's comment.
        TalkJobs.inRow(again, "きれいだね", R.id.comment_action_warn_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("コメントを通報しますか"));
        TalkJobs.ok();
        host.runUntil(() -> TalkJobs.dialog().contains("通報しました"), 15000);
        // The stub records each report as a kind plus the comment text. This account has made
        // exactly this one report.
        assertEquals(List.of("comment きれいだね"), s.reports(key.viewUserId));
        TalkJobs.ok();

        // Delete one's own comment.
        TalkJobs.inRow(again, "j12いいね", R.id.comment_action_delete_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("コメントを削除しますか"));
        TalkJobs.ok();
        // The reloaded list leaves it out and shows the reply under the comment it answers.
        host.runUntil(() -> TalkJobs.text(again.getWindow().getDecorView(), "j12いいね") == null
                && TalkJobs.text(again.getWindow().getDecorView(), "j12ありがとう") != null, 15000);
        // The reply row's nickname field shows the friend's name, not the replying account's
        // "j12さん".
        assertEquals("ともだち", ((TextView) TalkJobs.inRow(again, "j12ありがとう", R.id.reply_nickname)).getText().toString());

        // The poster's name opens the poster's profile.
        again.findViewById(R.id.nickname).performClick();
        Activity profile = host.runUntil(() -> host.current() instanceof ProfileActivity, 15000);
        // The default of 0 makes a missing extra fail, because the owner's id comes from the stub.
        assertEquals(owner, profile.getIntent().getIntExtra("view_user_id", 0));
    }

    @Test
    public void aPictureLinkUncoversTheLoadedPicture() {
        StubServer s = Host.server();
        long gazo = s.addPicture(s.addUser("j12あさがお主"), "j12あさがお", "朝の花", "j12花");
        Host host = new Host();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic?picture_id=" + gazo)));
        // The cast is safe because the wait only returns once the current screen is a
        // PicDetailActivity.
        PicDetailActivity detail = (PicDetailActivity) host.runUntil(() -> host.current() instanceof PicDetailActivity
                && Host.describe(host.current()).contains("j12あさがお"), 15000);
        host.settle(500);
        // Half a second after the title shows, the overlapping loading view must already be
        // hidden.
        assertFalse(detail.isShownOverlapContentLoadingView());
    }

    private static TouchImageView image(Activity zoom) {
        // This takes the first TouchImageView found in the window; views fills the list it is
        // given and returns it.
        return TalkJobs.views(zoom.getWindow().getDecorView(), TouchImageView.class, new ArrayList<>()).get(0);
    }

    private static float scale(ImageView image) {
        // getValues fills a 3×3 matrix row by row; MSCALE_X picks the horizontal scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A pressed item of the detail's report menu shows its touch colour over its white background. */
    @Test
    public void aPressedReportItemShowsTheTouchColour() {
        StubServer s = Host.server();
        long gazo = s.addPicture(s.addUser("j12すみれ主"), "j12すみれ", "春の花", "j12花");
        Host host = new Host();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic?picture_id=" + gazo)));
        // The wait also needs the report icon in the title bar, since the screen can exist before
        // its icon is added.
        Activity detail = host.runUntil(() -> host.current() instanceof PicDetailActivity
                && !TalkJobs.views(host.current().getWindow().getDecorView(), ReportButtonTitlebarIconView.class, new ArrayList<>()).isEmpty(), 15000);
        TalkJobs.views(detail.getWindow().getDecorView(), ReportButtonTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        host.settle(300);
        View item = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.img_report);
        // setPressed switches the background to its pressed state; getCurrent returns that state's
        // ColorDrawable, whose colour is compared with the resource.
        item.setPressed(true);
        assertEquals(detail.getColor(R.color.v2_renewal_too_light_gray), ((ColorDrawable) item.getBackground().getCurrent()).getColor());
    }
}
