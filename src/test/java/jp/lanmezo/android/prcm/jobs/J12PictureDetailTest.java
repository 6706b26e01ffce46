package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** J12: a picture's detail (deep link) lists its comments; a posted comment shows on the next load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J12PictureDetailTest {
    @Test
    public void commentPostedShowsOnTheNextLoad() throws Exception {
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
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("きれいだね"), 15000);
        assertEquals(PicDetailActivity.class, detail.getClass());
        assertTrue(Host.describe(detail).contains("j12ひまわり"));

        // An empty comment is refused with a message.
        detail.findViewById(R.id.comment_post_btn).performClick();
        host.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) detail.findViewById(R.id.comment_text)).setText("j12いいね");
        detail.findViewById(R.id.comment_post_btn).performClick();
        host.runUntil(() -> ((EditText) detail.findViewById(R.id.comment_text)).getText().length() == 0, 15000);

        host.launch(link);
        host.runUntil(() -> Host.describe(host.current()).contains("j12いいね"), 15000);
    }
}
