/*
 * Renames a seeded picture from its detail screen and then deletes it, checking the server's
 * picture list after each step. Both steps reach the owner's edit form through the settings icon,
 * which is found by walking the view tree with find; J18 reuses find.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.activity.PicInfoEditActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;
import stubserver.StubServer;

/** J17: the owner edits a picture's title from its detail screen, then deletes it. */
@RunWith(RobolectricTestRunner.class)
public class J17EditDeletePictureTest {

    /**
     * This is a depth-first search that checks a view before its children, in child order, and
     * returns the first VISIBLE view of the given type. A matching view that is not visible is
     * skipped, but its children are still searched; null means nothing matched.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownerRenamesThenDeletesPicture() throws Exception {
        StubServer server = Host.server();
        int me = server.addAccount("j17@example.com", "pass1234", "エディター");
        // addPicture returns the picture's id, which builds the deep link to its detail screen.
        long gazoId = server.addPicture(me, "仮のタイトル", "説明", "花");
        J15UploadPicturesTest.logIn("j17@example.com", "pass1234");
        Host host = new Host();

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic-detail?gazo_id=" + gazoId)));
        Activity detail = host.runUntil(() -> host.current() instanceof PicDetailActivity
                && Host.describe(host.current()).contains("仮のタイトル"), 10000);

        // Edit: a new title is saved and the detail screen reloads it.
        find(detail.getWindow().getDecorView(), SettingsTitlebarIconView.class).performClick();
        // The settings icon opens the edit form, which starts filled with the current title.
        Activity edit = host.runUntil(() -> host.current() instanceof PicInfoEditActivity, 5000);
        assertEquals("仮のタイトル", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("桜の並木道");
        edit.findViewById(R.id.apply_btn).performClick();
        // The form finishing means the save went through. The detail screen then reloads and must
        // show the new title.
        host.runUntil(edit::isFinishing, 5000);
        host.runUntil(() -> Host.describe(detail).contains("桜の並木道"), 10000);
        // The server entry keeps the seeded tag and changes only the title.
        assertEquals("[桜の並木道 [花] in " + "エディターのアルバム]", server.pictures(me).toString());

        // Delete: confirmed, the picture is gone and the detail screen closes.
        find(detail.getWindow().getDecorView(), SettingsTitlebarIconView.class).performClick();
        // The check host.current() != edit stops the wait from matching the first edit form, which
        // is finishing.
        Activity edit2 = host.runUntil(() -> host.current() instanceof PicInfoEditActivity && host.current() != edit, 5000);
        // The delete button is found among the touchables by its label, and contentEquals compares
        // it with the CharSequence the button returns.
        for (View v : edit2.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "画像を削除".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        // A short settle lets the confirmation dialog appear before its positive button is
        // pressed.
        host.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(edit2::isFinishing, 5000);
        host.settle(300);
        // Confirming the delete closes the detail screen as well as the form, and the server has
        // no pictures left.
        assertTrue(detail.isFinishing());
        assertEquals("[]", server.pictures(me).toString());
    }
}
