package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment;
import stubserver.StubServer;

/** J11: a grid picture opens the swipe-through viewer; a like there shows on the picture's next load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J11FlickViewerTest {
    @Test
    public void likeInTheViewerShowsOnTheNextLoad() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("ことり主");
        long gazo = s.addPicture(owner, "j11ことり", "", "j11ことり");
        s.addAccount("j11@example.com", "password", "j11さん");
        // The keys as the app stores them after its login (the login itself is J2).
        ApiAccessKey key = ApiAuth.authAccount("j11@example.com", "password");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);

        Host host = new Host();
        Activity flick = openViewer(host, "j11ことり");

        flick.findViewById(R.id.like_btn).findViewById(R.id.layout_good).performClick();
        // The like is sent after 5 s without another tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle(1000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic?picture_id=" + gazo)));
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("j11ことり"), 15000);
        assertEquals("1", ((TextView) detail.findViewById(R.id.like_count)).getText().toString());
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
        cells.removeIf(cell -> !cell.isShown() || cell.getImageView().getDrawable() == null);
        return cells;
    }
}
