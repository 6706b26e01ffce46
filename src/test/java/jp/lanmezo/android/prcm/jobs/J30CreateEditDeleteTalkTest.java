/*
 * Walks a talk through creation, an edit and deletion using only the app's screens, and checks
 * each step against the category listing that a deep link opens. Text fields are filled through
 * edit, which opens a separate editor activity for each field and waits for it to be destroyed
 * before the next field. assertCategoryShows reopens the listing and needs both the current title
 * and the description to appear. A second test rebuilds the category picker from a saved-state
 * bundle that holds no categories and expects the picker to load them itself.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.activity.TalkCreateActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.TalkInfoCategoryEditActivity;
import jp.lanmezo.android.prcm.activity.TalkInfoEditActivity;
import jp.lanmezo.android.prcm.activity.TalkMenuActivity;
import jp.lanmezo.android.prcm.activity.TalkUpdateActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.TalkDetailTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.TalkMenuTitlebarIconView;
import stubserver.StubServer;

/**
 * J30: create a talk from the talk top (title, description, tags, a category), find it in its
 * category, edit its title from the talk menu, then delete it: it is gone from the category.
 */
@RunWith(RobolectricTestRunner.class)
public class J30CreateEditDeleteTalkTest {
    @Test
    public void createEditDeleteTalk() throws Exception {
        StubServer s = Host.server();
        // Category 30 is the one every listing deep link below opens. One of its two subcategories
        // is picked for the talk, and the other later serves as the sign that the listing has
        // loaded.
        s.addTalkCategory("30", "料理30", "3001:おやつ30", "3002:ごはん30");
        TalkJobs.signIn("maker30");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        host.launch(TalkJobs.link("talk_top"));
        TalkJobs.click(host.runUntil(() -> Host.describe(host.current()).contains("新しいトークを作成する"), 10000), "新しいトークを作成する");
        Activity create = host.runUntil(() -> host.current() instanceof TalkCreateActivity, 5000);
        host.settle(300);
        edit(host, create, R.id.textViewTitle, "手作りおやつ30");
        edit(host, create, R.id.textViewExplain, "お菓子作りの話");
        edit(host, create, R.id.textViewTag, "クッキー30\n");
        // The category opens its own picker screen, whose entries load after it opens, so a
        // subcategory name is awaited before the click.
        create.findViewById(R.id.textViewCategory).performClick();
        Activity categories = host.runUntil(() -> host.current() instanceof TalkInfoCategoryEditActivity, 5000);
        host.runUntil(() -> Host.describe(categories).contains("おやつ30"), 5000);
        TalkJobs.click(categories, "おやつ30");
        TalkJobs.click(categories, "選択完了");
        // The picker must be gone, having handed its choice back to the form, before apply is
        // pressed.
        host.runUntil(categories::isDestroyed, 5000);
        create.findViewById(R.id.apply_btn_layout).performClick();
        // The new talk opens, with a prompt to comment on top.
        TalkJobs.click(host.runUntil(() -> host.current() != create && Host.describe(host.current()).contains("閉じる"), 5000), "閉じる");
        Activity room = host.runUntil(() -> host.current() instanceof TalkContentActivity, 5000);
        assertCategoryShows(host, "手作りおやつ30");

        // Edit: talk detail, its menu, "トーク編集".
        host.runUntil(() -> !TalkJobs.views(room.getWindow().getDecorView(), TalkDetailTitlebarIconView.class, new ArrayList<>()).isEmpty(), 5000);
        TalkJobs.views(room.getWindow().getDecorView(), TalkDetailTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        Activity detail = host.runUntil(() -> host.current() instanceof TalkDetailActivity
                && !TalkJobs.views(host.current().getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).isEmpty(), 5000);
        TalkJobs.views(detail.getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        Activity menu = host.runUntil(() -> host.current() instanceof TalkMenuActivity, 5000);
        TalkJobs.click(menu, "トーク編集");
        Activity update = host.runUntil(() -> host.current() instanceof TalkUpdateActivity, 5000);
        host.settle(300);
        edit(host, update, R.id.textViewTitle, "手作りおやつ30改");
        update.findViewById(R.id.apply_btn_layout).performClick();
        // Waiting for the update screen to finish confirms the edit was applied before the listing
        // is checked for the new title.
        host.runUntil(() -> update.isFinishing(), 5000);
        assertCategoryShows(host, "手作りおやつ30改");

        // Delete, after the app's confirmation.
        TalkJobs.click(menu, "トーク編集");
        Activity again = host.runUntil(() -> host.current() instanceof TalkUpdateActivity && host.current() != update, 5000);
        host.settle(300);
        again.findViewById(R.id.talk_delete_btn_layout).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("このトークを削除しますか"));
        TalkJobs.ok();
        host.settle(1500);
        host.launch(TalkJobs.link("home_talk_category?category_id=30"));
        // The listing is known to be loaded once the other subcategory appears. A wait for the
        // deleted title could not tell a listing still loading from a talk that is gone.
        Activity list = host.runUntil(() -> Host.describe(host.current()).contains("ごはん30"), 10000);
        host.settle(1500);
        // The original title is a prefix of the edited one, so this single contains check rules
        // out both names.
        assertFalse(Host.describe(list).contains("手作りおやつ30"));
    }

    /** The category picker recreated (a rotation) before the categories came saved none: it asks again and lists them. */
    @Test
    public void categoryPickerRecreatedWhileLoading() throws Exception {
        Host.server().addTalkCategory("301", "手芸301", "30101:あみもの301");
        TalkJobs.signIn("maker301");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        // The bundle mimics an instance state saved before the categories arrived: an empty
        // selection and a null result list.
        Bundle saved = new Bundle();
        saved.putStringArrayList(TalkInfoCategoryEditActivity.INTENT_EXTRA_SELECTED_CATEGORIES_PARAM, new ArrayList<>());
        saved.putParcelableArrayList(TalkInfoCategoryEditActivity.INTENT_EXTRA_TALK_CATEGORY_RESULT_LIST_PARAM, null);
        // setup(saved) creates the activity with this bundle as its saved state, as after
        // recreation. The categories can then appear only if the picker fetches them itself.
        Activity categories = Robolectric.buildActivity(TalkInfoCategoryEditActivity.class,
                new Intent(Host.app(), TalkInfoCategoryEditActivity.class)).setup(saved).get();
        host.runUntil(() -> Host.describe(categories).contains("あみもの301"), 10000);
    }

    /**
     * Opens the category 30 listing by deep link and waits for the title. It then requires the
     * description on the same screen and reports the whole screen text if the description is
     * missing.
     */
    private static void assertCategoryShows(Host host, String title) {
        host.launch(TalkJobs.link("home_talk_category?category_id=30"));
        String shown = Host.describe(host.runUntil(() -> Host.describe(host.current()).contains(title), 10000));
        assertTrue(shown, shown.contains("お菓子作りの話"));
    }

    /** Opens a field's editor, types and applies; the text goes back to the screen that opened it. */
    private static void edit(Host host, Activity form, int field, String text) {
        form.findViewById(field).performClick();
        Activity editor = host.runUntil(() -> host.current() instanceof TalkInfoEditActivity, 5000);
        host.settle(300);
        ((EditText) editor.findViewById(R.id.editText)).setText(text);
        editor.findViewById(R.id.apply_btn).performClick();
        // The next edit call waits for any TalkInfoEditActivity to be current. Without this wait
        // for destruction, it could pick up this old editor.
        host.runUntil(editor::isDestroyed, 5000);
    }
}
