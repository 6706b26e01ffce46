package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;

@RunWith(RobolectricTestRunner.class)
public class J23EditProfileTest {
    @Test
    public void editNameAndDescription() throws Exception {
        SocialHost s = new SocialHost().signedIn("nana");
        Activity mypage = s.mypage();
        s.until("nana");
        s.click("編集");
        Activity edit = s.host.current();
        assertEquals("ProfileSettingActivity", edit.getClass().getSimpleName());
        s.until("nana");
        ((EditText) edit.findViewById(R.id.nickname_edt)).setText("nana chan");
        ((EditText) edit.findViewById(R.id.profile_caption_edt)).setText("I like cats");
        s.click(R.id.apply_btn);
        System.out.println(s.screen());
        s.returnResult(mypage, edit);
        s.until("nana chan");
        s.until("I like cats");
    }
}
