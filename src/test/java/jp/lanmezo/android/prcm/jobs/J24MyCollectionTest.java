/*
 * Manages the signed-in user's picture lists end to end against the stub server. The first test
 * adds a picture through a new list, renames that list and deletes it. The second copies, moves
 * and deletes pictures on the arrangement screen, checking the server's lists after each step. The
 * helpers find the arrangement grid by walking the view tree and tap rows in the newest popup
 * window.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
        s.click(R.id.mycolle_btn);
        Activity menu = s.host.current();
        assertEquals("MyColleMenuActivity", menu.getClass().getSimpleName());
        s.click(R.id.mycolle_create_btn);
        Activity save = s.host.current();
        s.click(R.id.apply_btn);
        // Saving with an empty title brings up this prompt, which is dismissed before a title is
        // typed.
        s.dialog("タイトルを入力してください").dismiss();
        ((EditText) save.findViewById(R.id.mycolle_list_name_edit_text)).setText("favorites");
        s.click(R.id.apply_btn);
        // A valid title closes the save screen at once.
        assertTrue(save.isFinishing());
        s.until("favorites");
        ListView list = menu.findViewById(R.id.listView);
        // The new list is the menu's last row; choosing it adds the picture, and the menu then
        // closes.
        list.performItemClick(list.getChildAt(list.getCount() - 1), list.getCount() - 1, 0);
        s.host.settle(1500);
        assertTrue(menu.isFinishing());
        s.mypage();
        // Two lists: the account's default one plus the new one.
        s.until("全 2リスト");
        // Scrolls the list adapter to position 1 so the new list's row is laid out.
        s.scroll("MyPageMyColleListAdapter", 1);
        s.until("favorites");
        s.click("favorites");
        Activity detail = s.host.current();
        assertEquals("MyCollectionDetailActivity", detail.getClass().getSimpleName());
        s.until("SimpleDraweeView: (picture)"); // the added picture in the list's grid

        // rename the list from its settings menu
        s.click(R.id.mycolle_setting_icon_view);
        popupRow(s, R.id.mycolle_setting);
        Activity edit = s.host.current();
        ((EditText) edit.findViewById(R.id.mycolle_list_name_edit_text)).setText("best of");
        s.click(R.id.apply_btn);
        s.until("best of");

        // delete the list
        s.click(R.id.mycolle_setting_icon_view);
        popupRow(s, R.id.delete_mycolle);
        Dialog confirm = s.dialog("この" + "リストを削除しますか？");
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.host.settle(1500);
        // Deleting closes the detail screen, and My page then counts one list again.
        assertTrue(detail.isFinishing());
        s.until("全 1リスト");
    }

    @Test
    public void arrangementCopiesMovesAndDeletesPictures() throws Exception {
        SocialHost s = new SocialHost().signedIn("rin");
        int other = s.server.addUser("kai");
        long sea = s.server.addPicture(other, "sea", "blue sea");
        long sky = s.server.addPicture(other, "sky", "blue sky");
        // "trip" holds both pictures and "keep" none; the server also lists the default list マイコレ.
        s.server.addCollection(s.me, "trip", sea, sky);
        s.server.addCollection(s.me, "keep");
        s.mypage();
        s.until("trip");
        s.click("trip");
        Activity detail = s.host.current();
        TextView count = detail.findViewById(R.id.mycolle_photo_count);
        // Waits until the detail's count reads 2, so both pictures have loaded before arranging.
        s.host.runUntil(() -> count.getText().toString().equals("2"), 10000);
        s.click(R.id.mycolle_setting_icon_view);
        popupRow(s, R.id.mycolle_arrangement);
        Activity arrange = s.host.current();
        assertEquals("MyCollectionArrangementActivity", arrange.getClass().getSimpleName());

        // copy/move target: "keep", chosen on the select screen
        s.click(R.id.selected_mycolle_title);
        s.until("keep");
        ListView lists = s.host.current().findViewById(R.id.listView);
        // Row 1 of the select screen is "keep".
        lists.performItemClick(lists.getChildAt(1), 1, 0);
        s.host.runUntil(() -> s.host.current() == arrange, 10000);
        assertEquals("keep", ((TextView) arrange.findViewById(R.id.selected_mycolle_title)).getText().toString());

        // Position 0 of the grid is sky, the first picture in trip's list on the server.
        pick(s, 0);
        s.click("コピー");
        s.dialog("「keep」にコピーしました").dismiss();
        // A copy leaves sky in trip and adds it to keep.
        assertEquals("[trip [sky, sea], keep [sky], マイコレ []]", s.server.collections(s.me).toString());
        pick(s, 0);
        s.click("移動");
        s.dialog("「keep」に移動しました").dismiss();
        // A move takes sky out of trip; keep still holds one sky.
        assertEquals("[trip [sea], keep [sky], マイコレ []]", s.server.collections(s.me).toString());
        pick(s, 0);
        s.click("削除");
        Dialog confirm = s.dialog("このリストから選択した画像を削除しますか？");
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.host.settle(1500);
        // Deleting the selected sea leaves trip empty and the other lists as they were.
        assertEquals("[trip [], keep [sky], マイコレ []]", s.server.collections(s.me).toString());

        // back: Android's back press ends in the activity's finish() (Robolectric's back only marks it finished)
        arrange.finish();
        s.host.runUntil(() -> count.getText().toString().equals("0"), 10000); // the detail reloads the edited list
    }

    /** Taps the picture at the position of the arrangement grid, which selects or unselects it. */
    private static void pick(SocialHost s, int position) {
        androidx.recyclerview.widget.RecyclerView grid = grid(s.host.current().getWindow().getDecorView());
        // Waits for the cell at that position to be laid out before tapping it.
        s.host.runUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 10000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_picture_img).performClick();
        s.host.settle(300);
    }

    private static androidx.recyclerview.widget.RecyclerView grid(android.view.View v) {
        // Depth-first search of the view tree; the first RecyclerView met is returned, and null if
        // there is none.
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = grid(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void popupRow(SocialHost s, int id) {
        // Taps a row in the newest popup window the app showed, then settles 1000 ms for the
        // screen it opens.
        org.robolectric.Shadows.shadowOf(jp.lanmezo.android.prcm.host.Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        s.host.settle(1000);
    }
}
