package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.ProfileSettingActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.TutorialGridTooltipActivity;
import jp.lanmezo.android.prcm.activity.TutorialTimelineModalActivity;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.TutorialProfileTooltipActivity;
import jp.lanmezo.android.prcm.activity.basic.TutorialRegistGuidanceActivity;
import jp.lanmezo.android.prcm.activity.basic.TutorialSearchTooltipActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J43: a logged-out user's footer Timeline opens the login-prompt modal, whose mail button opens the
 * login form; closing it shows the search coach mark once; a first search with results shows the grid
 * tooltip; a push link to a members' page shows the register guidance. My page with an empty description shows
 * the profile coach mark, whose edit area opens the profile settings; a description saved there shows on My page.
 */
@RunWith(RobolectricTestRunner.class)
public class J43TutorialTest {

    @Test
    public void loggedOutTimelineShowsLoginModalThenSearchCoachMark() throws Exception {
        StubServer server = Host.server();
        int sora = server.addUser("そらの人");
        server.addPicture(sora, "夕焼け", "", "j43そら");
        Host host = new Host();
        host.launchMain();
        Activity home = host.runUntil(() -> host.current() instanceof TabHomeActivity
                && host.current().findViewById(R.id.footer_navigation_timeline_btn_image) != null, 30000);

        home.findViewById(R.id.footer_navigation_timeline_btn_image).performClick();
        Activity modal = host.runUntil(() -> host.current() instanceof TutorialTimelineModalActivity, 10000);
        modal.findViewById(R.id.email_login_btn).performClick();
        Intent login = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(LoginCheckAndLoginActivityV2.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("show_login_form", false));
        assertTrue(modal.isFinishing());

        // The login form shows with no coach mark over it; closing it brings the home screen back, which gets the
        // modal's result then and shows the search coach mark once.
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2, 10000);
        host.settle(500);
        assertEquals(Host.describe(host.current()), form, host.current());
        form.onBackPressed();
        host.runUntil(() -> host.current() instanceof TutorialSearchTooltipActivity, 10000);
        host.current().findViewById(R.id.layout).performClick();
        host.runUntil(() -> host.current() instanceof TabHomeActivity, 10000);

        // A first search with results shows the grid tooltip; its two taps mark it shown.
        List<AutoCompleteTextView> boxes = new ArrayList<>();
        J9SearchTest.find(home.getWindow().getDecorView(), AutoCompleteTextView.class, boxes);
        boxes.get(0).setText("j43そら");
        boxes.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        boxes.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Activity tooltip = host.runUntil(() -> host.current() instanceof TutorialGridTooltipActivity, 30000);
        ((View) tooltip.findViewById(R.id.searchTypeArea).getParent()).performClick();
        ((View) tooltip.findViewById(R.id.spotlight).getParent()).performClick();
        host.runUntil(tooltip::isFinishing, 5000);
        assertTrue(Preferences.isTutorialGridTooltipShown(tooltip));

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/upload"))
                .putExtra(UrlIntentActivity.INTENT_EXTRA_FROM_PUSH_PARAM, true));
        Activity guidance = host.runUntil(() -> host.current() instanceof TutorialRegistGuidanceActivity, 10000);
        assertTrue(Host.describe(guidance), Host.describe(guidance).contains("画像投稿はここから！"));
    }

    @Test
    public void profileCoachMarkEditAreaOpensProfileSettings() throws Exception {
        SocialHost s = new SocialHost().signedIn("j43みお"); // the description is empty
        s.click(R.id.footer_navigation_mypage_btn_image);
        Activity coach = s.host.runUntil(() -> s.host.current() instanceof TutorialProfileTooltipActivity, 10000);
        coach.findViewById(R.id.profEditArea).performClick();
        Activity edit = s.host.runUntil(() -> s.host.current() instanceof ProfileSettingActivity, 10000);
        s.until("j43みお");
        ((EditText) edit.findViewById(R.id.profile_caption_edt)).setText("ねこが好き");
        s.click(R.id.apply_btn);
        // The saved description shows on the My page that comes back.
        s.host.runUntil(() -> s.host.current() instanceof MypageActivity && s.screen().contains("ねこが好き"), 10000);
    }
}
