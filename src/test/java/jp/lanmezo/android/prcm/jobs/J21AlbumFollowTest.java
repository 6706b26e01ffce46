/*
 * Covers following another user's album. The first test opens a picture from the album's grid in
 * the viewer, skipping its first-visit tour. It then follows the album and finds it in the album
 * updates list from settings. The second test rebuilds an album screen from state saved before the
 * album arrived. The third counts analytics log lines to check that only a real follow is logged.
 * The helper firstPicture returns null until the grid is laid out, which lets runUntil poll it.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.AlbumDetailActivity;
import jp.lanmezo.android.prcm.activity.AlbumPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J21AlbumFollowTest {
    @Test
    public void followAnAlbumListsItInAlbumUpdates() throws Exception {
        SocialHost s = new SocialHost().signedIn("miu");
        int other = s.server.addUser("taiga");
        int album = s.server.addAlbum(other, "cat photos");
        s.server.addPicture(other, album, null, "tama");
        s.open("prepics://prepics.com/album-detail?sys_id=" + album);
        s.until("cat photos");
        // the album's grid shows its picture, and a tap opens it in the viewer
        s.host.runUntil(() -> firstPicture(s) != null, 10000);
        firstPicture(s).performClick();
        s.host.settle(1000);
        // Taps through the tour at most six times and stops as soon as the current screen is no
        // longer the tour.
        for (int i = 0; i < 6 && s.host.current() instanceof TutorialFlickActivity; i++) {
            s.click(R.id.layout); // the viewer's first-visit tour
        }
        s.until("tama");
        assertEquals(AlbumPicsFlickActivity.class, s.host.current().getClass());
        // Finishing the viewer goes back to the album detail, where the follow button lives.
        s.host.current().finish();
        s.host.settle(500);
        s.click(R.id.imageViewFollowAlbum);
        s.mypage();
        s.click(SettingsTitlebarIconView.class);
        s.click("アルバム更新一覧");
        s.until("cat photos");
    }

    @Test
    public void anAlbumRecreatedBeforeItArrivedStillShows() throws Exception {
        StubServer server = Host.server();
        server.addAccount("j21@example.com", "pass1234", "miu");
        int album = server.addAlbum(server.addUser("taiga"), "cat photos");
        J15UploadPicturesTest.logIn("j21@example.com", "pass1234");
        Intent intent = new Intent().putExtra(AlbumDetailActivity.INTENT_EXTRA_SYS_ID, album);
        // The user leaves the screen before the album has arrived; Android saves its state and later recreates it.
        Bundle saved = new Bundle();
        // The first instance is only created, and its state is saved into the bundle straight
        // away.
        Robolectric.buildActivity(AlbumDetailActivity.class, intent).create().saveInstanceState(saved);
        // A second instance, built from the same intent, goes through full setup from that saved
        // bundle.
        Activity again = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup(saved).get();
        // Passes once the rebuilt screen is still open and its view text includes the album title.
        new Host().runUntil(() -> !again.isFinishing() && Host.describe(again).contains("cat photos"), 10000);
    }

    @Test
    public void showingAFollowedAlbumLogsNoFollow() throws Exception {
        SocialHost s = new SocialHost().signedIn("miu");
        int other = s.server.addUser("taiga");
        int followed = s.server.addAlbum(other, "dog photos");
        // This album is already followed on the server before it is shown.
        s.server.followAlbum(s.me, followed);
        int album = s.server.addAlbum(other, "cat photos");
        s.open("prepics://prepics.com/album-detail?sys_id=" + followed);
        s.until("dog photos");
        s.host.settle(1000);
        // Showing an album that is already followed must log no follow event.
        assertEquals(0, followEvents());
        // following an album logs it once
        s.open("prepics://prepics.com/album-detail?sys_id=" + album);
        s.until("cat photos");
        s.click(R.id.imageViewFollowAlbum);
        s.host.settle(1000);
        // The count covers every matching log line so far, so 1 means the tap logged exactly one
        // event and the earlier screen none.
        assertEquals(1, followEvents());
    }

    private static long followEvents() {
        // Counts lines under the FirebaseAnalytics tag whose message equals the event text
        // exactly.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.equals("event mypage_follow_album")).count();
    }

    /** The first picture cell of the album's grid (after its count header), once it is laid out. */
    private static View firstPicture(SocialHost s) {
        RecyclerView grid = s.host.current().findViewById(R.id.pics_grid_fragment_recycler_view);
        // Position 1 skips the count header at position 0. Both a missing grid and a cell not yet
        // laid out give null.
        RecyclerView.ViewHolder cell = grid == null ? null : grid.findViewHolderForAdapterPosition(1);
        return cell == null ? null : cell.itemView.findViewById(R.id.grid_picture_img);
    }
}
