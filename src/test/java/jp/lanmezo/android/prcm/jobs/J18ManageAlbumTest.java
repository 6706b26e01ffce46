/*
 * Seeds an album with one picture, a comment by another user and that user's follow. It opens the
 * owner's album detail by deep link, checks two tabs, renames the album and then deletes it. A
 * second test saves the detail screen's state before the album arrives and checks that a screen
 * recreated from it still shows the album. The settings icon is found with J17's view search, and
 * confirm presses the positive button of the latest dialog.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.MyAlbumDetailActivity;
import jp.lanmezo.android.prcm.activity.MyAlbumEditActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import stubserver.StubServer;

/** J18: the owner opens an album (pictures, comments, followers), renames it, then deletes it. */
@RunWith(RobolectricTestRunner.class)
public class J18ManageAlbumTest {

    /**
     * Settles briefly so that the dialog is shown, then presses its positive button; callers call
     * it once per confirmation.
     */
    static void confirm(Host host) {
        host.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerViewsRenamesAndDeletesAlbum() throws Exception {
        StubServer server = Host.server();
        int me = server.addAccount("j18@example.com", "pass1234", "アルバム主");
        int fan = server.addUser("ファン");
        int album = server.addAlbum(me, "旅の記録");
        // This overload takes the album id and PNG bytes, so the picture goes into the seeded
        // album.
        long gazoId = server.addPicture(me, album, J15UploadPicturesTest.png(0x228844), "海辺");
        server.addComment(gazoId, fan, "きれいな海！");
        server.followAlbum(fan, album);
        J15UploadPicturesTest.logIn("j18@example.com", "pass1234");
        Host host = new Host();

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/album-detail?sys_id=" + album)));
        Activity detail = host.runUntil(() -> host.current() instanceof MyAlbumDetailActivity
                && Host.describe(host.current()).contains("旅の記録"), 10000);
        // page_name_2 and page_name_0 switch tabs, and the waits check that the comment and then
        // the follower's name appear.
        detail.findViewById(R.id.page_name_2).performClick();
        host.runUntil(() -> Host.describe(detail).contains("きれいな海！"), 10000);
        detail.findViewById(R.id.page_name_0).performClick();
        host.runUntil(() -> Host.describe(detail).contains("ファン"), 10000);

        // Rename.
        J17EditDeletePictureTest.find(detail.getWindow().getDecorView(), SettingsTitlebarIconView.class).performClick();
        Activity edit = host.runUntil(() -> host.current() instanceof MyAlbumEditActivity, 5000);
        EditText title = edit.findViewById(R.id.editTextTitle);
        title.requestFocus(); // the user taps the field (Robolectric reports focus only when told)
        org.robolectric.Shadows.shadowOf(edit).setCurrentFocus(title);
        title.setText("夏の旅の記録");
        edit.findViewById(R.id.apply_btn).performClick();
        host.runUntil(edit::isFinishing, 5000);
        // After the form closes, whichever screen is current must show the new name, so the delete
        // flow below starts from host.current() rather than from detail.
        host.runUntil(() -> Host.describe(host.current()).contains("夏の旅の記録"), 10000);
        assertEquals("[海辺 [] in 夏の旅の記録]", server.pictures(me).toString());

        // Delete, confirmed twice: the album and its picture are gone.
        Activity shown = host.current();
        J17EditDeletePictureTest.find(shown.getWindow().getDecorView(), SettingsTitlebarIconView.class).performClick();
        Activity edit2 = host.runUntil(() -> host.current() instanceof MyAlbumEditActivity && host.current() != edit, 5000);
        for (View v : edit2.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "アルバムを削除".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        // Deleting asks for confirmation twice, so the positive button is pressed on two dialogs
        // in turn.
        confirm(host);
        confirm(host);
        host.runUntil(edit2::isFinishing, 5000);
        host.settle(300);
        // The screen that started the delete finishes as well, and the server holds no pictures.
        assertTrue(shown.isFinishing());
        assertEquals("[]", server.pictures(me).toString());
    }

    @Test
    public void leavingTheAlbumWhileItLoadsSavesItsState() throws Exception {
        StubServer server = Host.server();
        int me = server.addAccount("j18b@example.com", "pass1234", "アルバム主");
        int album = server.addAlbum(me, "旅の記録");
        J15UploadPicturesTest.logIn("j18b@example.com", "pass1234");
        // The detail screen reads the album id from this extra, so no deep link is needed.
        Intent intent = new Intent().putExtra(MyAlbumDetailActivity.INTENT_EXTRA_SYS_ID, album);
        // The user leaves the screen before the album has arrived; Android saves its state and later recreates it.
        Bundle saved = new Bundle();
        // This activity is only created, not started, so its state is saved into the bundle before
        // the album can arrive.
        Robolectric.buildActivity(MyAlbumDetailActivity.class, intent).create().saveInstanceState(saved);
        // setup(saved) creates, starts, restores and resumes the activity from the bundle, as
        // Android does when it recreates a screen.
        Activity again = Robolectric.buildActivity(MyAlbumDetailActivity.class, intent).setup(saved).get();
        // A new Host is made only to wait. The recreated screen must still load and show the
        // album's name.
        new Host().runUntil(() -> Host.describe(again).contains("旅の記録"), 10000);
    }
}
