package jp.lanmezo.android.prcm.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;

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
        System.out.println(s.screen());
        s.click(R.id.imageViewFollowAlbum);
        s.mypage();
        s.click(SettingsTitlebarIconView.class);
        s.click("アルバム更新一覧");
        s.until("cat photos");
        System.out.println(s.screen());
    }
}
