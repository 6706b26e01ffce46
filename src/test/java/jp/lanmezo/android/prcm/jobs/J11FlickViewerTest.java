package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.MyColleMenuActivity;
import jp.lanmezo.android.prcm.activity.ProfileActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.PrcmImageFlickViewV2;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment;
import stubserver.StubServer;

/** J11: a grid picture opens the swipe-through viewer, whose actions follow, open the poster's profile, share, report, collect and like (the like shows on the picture's next load). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J11FlickViewerTest {
    @Test
    public void viewerActions() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("ことり主");
        long gazo = s.addPicture(owner, "j11ことり", "", "j11ことり");
        s.addAccount("j11@example.com", "password", "j11さん");
        // The keys as the app stores them after its login (the login itself is J2).
        ApiAccessKey key = ApiAuth.authAccount("j11@example.com", "password");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);

        // A returning user: the grid's first-search tooltip (J43) was seen before.
        Preferences.setTutorialGridTooltipShown(Host.app(), true);
        Host host = new Host();
        Activity flick = openViewer(host, "j11ことり");

        // Follow the poster.
        UserFollowStateImageButton follow = flick.findViewById(R.id.flick_follow_btn);
        host.runUntil(() -> follow.getTargetProfile() != null, 10000);
        follow.performClick();
        host.runUntil(follow::isStateDone, 10000);
        assertEquals(List.of(owner), s.follows(key.viewUserId));

        // The poster's icon and name open the poster's profile.
        flick.findViewById(R.id.user_profile_layout).performClick();
        Activity profile = host.runUntil(() -> host.current() instanceof ProfileActivity, 10000);
        assertEquals(owner, profile.getIntent().getIntExtra("view_user_id", 0));
        profile.finish();
        host.settle(500);

        // Share from the other-actions menu: the title and web URL go to another app.
        other(host, flick, R.id.share_button);
        Intent share = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("j11ことり"));

        // Report the picture, then its tag.
        other(host, flick, R.id.img_report);
        TalkJobs.ok();
        host.runUntil(() -> TalkJobs.dialog().contains("通報しました"), 10000);
        TalkJobs.ok();
        other(host, flick, R.id.tag_report);
        Dialog tags = ShadowDialog.getLatestDialog();
        ((View) TalkJobs.text(tags.getWindow().getDecorView(), "j11ことり").getParent()).performClick();
        tags.findViewById(R.id.btn_report_confirm).performClick();
        host.runUntil(() -> TalkJobs.dialog().contains("通報完了しました"), 10000);
        assertEquals(List.of("picture " + gazo, "tag " + gazo + " j11ことり"), s.reports(key.viewUserId));
        TalkJobs.ok();

        // Add to My Collection: the menu's default list takes it and the button turns on.
        flick.findViewById(R.id.mycolle_btn).performClick();
        Activity menu = host.runUntil(() -> host.current() instanceof MyColleMenuActivity
                && ((ListView) host.current().findViewById(R.id.listView)).getCount() > 0, 10000);
        ListView lists = menu.findViewById(R.id.listView);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        host.runUntil(menu::isDestroyed, 10000);
        ImageButton colle = flick.findViewById(R.id.mycolle_btn);
        // Coming back redraws the picture's stored state; the picture the menu fetched again then turns it on.
        host.runUntil(() -> shadowOf(colle.getDrawable()).getCreatedFromResId() == R.drawable.ic_mycl_on, 10000);

        flick.findViewById(R.id.like_btn).findViewById(R.id.layout_good).performClick();
        // The like is sent after 5 s without another tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle(1000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic?picture_id=" + gazo)));
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("j11ことり"), 15000);
        assertEquals("1", ((TextView) detail.findViewById(R.id.like_count)).getText().toString());
    }

    /** Opens the viewer's other-actions menu and taps the item. */
    private static void other(Host host, Activity flick, int item) {
        TalkJobs.click(flick, "その他");
        host.settle(300);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        host.settle(500);
    }

    /** Opens the word's image grid (deep link list?k=) and its first picture in the viewer. */
    static Activity openViewer(Host host, String word) {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/list?k=" + word)));
        host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity && !cells(host.current()).isEmpty(), 15000);
        cells(host.current()).get(0).getImageView().performClick();
        host.runUntil(() -> host.current() instanceof TutorialFlickActivity || host.current() instanceof SearchPicsFlickActivity, 10000);
        // The first visit's two-page coach mark: each tap turns a page, then it closes.
        for (int i = 0; i < 6 && host.current() instanceof TutorialFlickActivity; i++) {
            host.current().findViewById(R.id.layout).performClick();
            host.settle(200);
        }
        return host.runUntil(() -> host.current() instanceof SearchPicsFlickActivity
                && Host.describe(host.current()).contains(word), 10000);
    }

    private static List<GridPictureView> cells(Activity activity) {
        List<GridPictureView> cells = new ArrayList<>();
        // Only the image tab's grid (the user tab shows album pictures too).
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchPicsGridFragment && f.getView() != null) {
                J9SearchTest.find(f.getView(), GridPictureView.class, cells);
            }
        }
        // A cell still being bound (no picture or no tap handler yet) is not one a user can open.
        cells.removeIf(cell -> !cell.isShown() || cell.getImageView().getDrawable() == null
                || !cell.getImageView().hasOnClickListeners());
        return cells;
    }

    /** A jump more than 100 pages back places the target page inside the laid-out window. */
    @Test
    public void farJumpBackKeepsThePageInTheWindow() {
        PrcmImageFlickViewV2 flick = new PrcmImageFlickViewV2(Host.app());
        flick.setAdapter(new ArrayAdapter<>(Host.app(), android.R.layout.simple_list_item_1, Collections.nCopies(300, "p")));
        flick.scrollToPage(250);
        flick.scrollToPage(100);
        int left = ((ViewGroup.MarginLayoutParams) flick.findViewByPageNo(100).getLayoutParams()).leftMargin;
        assertTrue("left margin " + left, 0 <= left && left < flick.getHorizontalFrameLayout().getLayoutParams().width);
    }
}
