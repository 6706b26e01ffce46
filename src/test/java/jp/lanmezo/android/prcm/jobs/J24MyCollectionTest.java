package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;

@RunWith(RobolectricTestRunner.class)
public class J24MyCollectionTest {
    @Test
    public void createListAndAddPicture() throws Exception {
        SocialHost s = new SocialHost().signedIn("yui");
        int other = s.server.addUser("sora");
        long gazo = s.server.addPicture(other, "flower", "a red flower");
        s.open("prepics://prepics.com/pic-detail?gazo_id=" + gazo);
        System.out.println(s.screen());
        s.click(R.id.mycolle_btn);
        Activity menu = s.host.current();
        assertEquals("MyColleMenuActivity", menu.getClass().getSimpleName());
        s.click(R.id.mycolle_create_btn);
        Activity save = s.host.current();
        s.click(R.id.apply_btn);
        s.dialog("タイトルを入力してください").dismiss();
        ((EditText) save.findViewById(R.id.mycolle_list_name_edit_text)).setText("favorites");
        s.click(R.id.apply_btn);
        assertTrue(save.isFinishing());
        s.returnResult(menu, save);
        s.until("favorites");
        ListView list = menu.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(list.getCount() - 1), list.getCount() - 1, 0);
        s.host.settle(1500);
        assertTrue(menu.isFinishing());
        System.out.println(s.screen());
        s.mypage();
        s.until("全 2リスト");
        s.scroll("MyPageMyColleListAdapter", 1);
        s.until("favorites");
        System.out.println(s.screen());
    }
}
