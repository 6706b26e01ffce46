/*
 * Drives one talk room end to end through the app's screens against the stub server. Setup seeds
 * an owner, a talk with one comment, a signed-in guest and that guest's album; the test then goes
 * through joining, an empty post, a report, a reply, a plain post, a delete, a reload and an image
 * post. Each step acts on a view and then waits with host.runUntil or host.settle before it
 * asserts, so an assertion moved ahead of its wait would read a screen that has not updated yet.
 * The room captured after the first visit is reused until the reload replaces it with a second
 * one.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity;
import jp.lanmezo.android.prcm.activity.TalkPostedPicSingleFlickActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.CarouselPictureView;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import stubserver.StubServer;

/** J29: a talk room from its deep link: read, join, an empty comment refused, post, reply, report, delete, post an image. */
@RunWith(RobolectricTestRunner.class)
public class J29TalkRoomTest {
    @Test
    public void talkRoom() throws Exception {
        // Everything the app will fetch is seeded on the shared stub server before the app starts.
        // The ids returned here tie the later deep links and picture checks to these records.
        StubServer s = Host.server();
        int owner = s.addUser("owner29");
        long talk = s.addTalk(owner, "部屋29", "話そう");
        s.addTalkComment(talk, owner, "はじめまして29");
        // signIn returns the guest's user id. The album is added under that id so the upload later
        // has an album to land in, and the final picture assertion expects its name.
        int me = TalkJobs.signIn("guest29");
        s.addAlbum(me, "アルバム29");
        Host host = new Host();
        // The main screen is launched and given time to settle before the deep link, so the talk
        // opens on top of an app that has already started.
        host.launchMain();
        host.settle(1500);
        host.launch(TalkJobs.link("talk_content?talk_id=" + talk));
        // A first visit shows the talk's summary first.
        TalkJobs.click(host.runUntil(() -> Host.describe(host.current()).contains("トークを見る"), 10000), "トークを見る");
        // The room counts as open once the seeded comment appears in the current screen's
        // description. This activity stays the reference for every later wait until the reload.
        Activity room = host.runUntil(() -> Host.describe(host.current()).contains("はじめまして29"), 10000);

        // Not a member yet: the input opens the join dialog, whose button joins.
        room.findViewById(R.id.talk_comment_post_layout).performClick();
        // settle returns the activity in front after the click, which here is the join dialog
        // opened from the input area. Its first TalkJoinImageButton is then pressed.
        Activity join = host.settle(500);
        TalkJobs.views(join.getWindow().getDecorView(), TalkJoinImageButton.class, new ArrayList<>()).get(0).performClick();
        // Joining closes the dialog. Waiting for the room to be current again confirms this before
        // the empty post is tried.
        host.runUntil(() -> host.current() == room, 5000);
        host.settle(500);

        // An empty comment is refused with the app's message.
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        // The input field was never filled, so pressing send must raise the app's dialog instead
        // of posting. TalkJobs.ok closes that dialog before the next step.
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("コメントが入力されていません"));
        TalkJobs.ok();

        // Report the owner's comment.
        TalkJobs.inRow(room, "はじめまして29", R.id.comment_menu_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("このコメントを通報しますか"));
        TalkJobs.ok();
        // Time is given after confirming so the report can finish before the reply button in the
        // same row is pressed.
        host.settle(1000);

        // A reply to it, then a plain comment.
        TalkJobs.inRow(room, "はじめまして29", R.id.comment_reply_btn).performClick();
        host.settle(300);
        ((EditText) room.findViewById(R.id.talk_comment_text)).setText("お返事29");
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        // The view class prefix limits the match to a displayed text view line, so the same words
        // typed into the input field cannot end the wait early.
        host.runUntil(() -> Host.describe(room).contains("MaterialTextView: お返事29"), 5000);
        ((EditText) room.findViewById(R.id.talk_comment_text)).setText("よろしく29");
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.runUntil(() -> Host.describe(room).contains("MaterialTextView: よろしく29"), 5000);

        // Delete one's own comment.
        TalkJobs.inRow(room, "よろしく29", R.id.comment_menu_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("このコメントを削除しますか"));
        TalkJobs.ok();
        // The wait ends only once no text view still shows the deleted comment.
        host.runUntil(() -> !Host.describe(room).contains("MaterialTextView: よろしく29"), 5000);

        // After a reload (a new visit), the room shows what was posted.
        host.launch(TalkJobs.link("talk_content?talk_id=" + talk));
        Activity again = host.runUntil(() -> Host.describe(host.current()).contains("お返事29"), 10000);
        // The reply must come back and the deleted comment must not.
        assertFalse(Host.describe(again).contains("よろしく29"));

        // Post an image: the room's image button opens the gallery for the talk, one picture is picked and
        // posted (reservation, then the upload service); the room's new-comment button shows it, and it opens.
        J15UploadPicturesTest.saveToMediaStore("j29", J15UploadPicturesTest.png(0x33aa66));
        // Both read permissions are granted so the gallery can read the media store whichever one
        // the app checks.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        again.findViewById(R.id.talk_comment_gazo_post_btn).performClick();
        // The child-count guard makes sure adapter position 2 is laid out before the next line
        // looks it up. Without it, findViewHolderForAdapterPosition could return null.
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 2, 10000);
        ((RecyclerView) gallery.findViewById(R.id.image_gallery_list)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image).performClick();
        // select_btn_layout confirms the pick and moves on to the multi-image upload screen, whose
        // apply button is awaited until it is enabled.
        gallery.findViewById(R.id.select_btn_layout).performClick();
        Activity upload = host.runUntil(() -> host.current() instanceof ImageUploadMultiActivity
                && host.current().findViewById(R.id.apply_btn).isEnabled(), 10000);
        ((EditText) upload.findViewById(R.id.et_title)).setText("写真29");
        upload.findViewById(R.id.apply_btn).performClick();
        // Applying returns to the room and starts the upload service. Robolectric only records a
        // started service, so the wait looks for one queued and runServices then runs it.
        host.runUntil(() -> host.current() == again && shadowOf(Host.app()).peekNextStartedService() != null, 10000);
        host.runServices();
        // The server must hold exactly one picture for the guest. Its string form pins both the
        // title typed above and the album seeded at setup.
        host.runUntil(() -> s.pictures(me).size() == 1, 10000);
        assertEquals("[写真29 [] in アルバム29]", s.pictures(me).toString());
        // The new-comment button appears once the room learns of the image comment, and pressing
        // it brings that comment into the list.
        host.runUntil(() -> again.findViewById(R.id.btn_new_comment).getVisibility() == View.VISIBLE, 10000).findViewById(R.id.btn_new_comment).performClick();
        // A carousel picture counts as ready only once it has a click listener; a click made
        // earlier would do nothing.
        host.runUntil(() -> TalkJobs.views(again.getWindow().getDecorView(), CarouselPictureView.class, new ArrayList<>()).stream().anyMatch(View::hasOnClickListeners), 10000);
        TalkJobs.views(again.getWindow().getDecorView(), CarouselPictureView.class, new ArrayList<>()).get(0).performClick();
        // The tap may land on a coach-mark screen before the picture viewer.
        host.runUntil(() -> host.current() instanceof TutorialFlickActivity || host.current() instanceof TalkPostedPicSingleFlickActivity, 10000);
        // At most six taps are made, so the loop cannot run forever. It stops as soon as the
        // viewer is in front and runs zero times if the viewer opened directly.
        for (int i = 0; i < 6 && host.current() instanceof TutorialFlickActivity; i++) {
            host.current().findViewById(R.id.layout).performClick(); // the first visit's coach mark
            host.settle(200);
        }
        // The viewer must show the title given at upload, and it is then finished.
        host.runUntil(() -> host.current() instanceof TalkPostedPicSingleFlickActivity && Host.describe(host.current()).contains("写真29"), 10000).finish();
    }
}
