/*
 * A single test seeds preferences before the home screen starts, then checks the three prompts
 * that launch raises. It checks the notification permission request, then the crash-feedback
 * AlertDialog, whose yes button opens the crash inquiry form in a web page. Last it checks the
 * review DialogFragment, whose low rating leads to the inquiry activity.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SimpleWebBrowseActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.WebInquiryActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/**
 * J44: after ten image searches the home screen asks for a review (a low rating leads to the inquiry
 * page); after a recorded crash it asks for feedback (yes opens the crash inquiry form); on Android 13+
 * it asks for the notification permission.
 */
@RunWith(RobolectricTestRunner.class)
public class J44PromptsTest {

    @Test
    public void homeShowsReviewCrashFeedbackAndPermissionPrompts() throws Exception {
        ContentJobs.webViewHost();
        ContentJobs.loggedIn("prompts");
        // Starting the review counter at 10 stands in for the ten searches, so the review dialog
        // comes up on this launch.
        Preferences.addInt(Host.app(), "review_dialog_count_404_start", 10);
        // The crash flag set before launch is what makes home show the feedback dialog.
        Preferences.addBool(Host.app(), "pref_crash_frag", true);
        Host host = new Host();
        host.launchMain();
        Activity home = host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
        // A short settle lets the posted dialogs and the permission request appear before they are
        // read.
        host.settle(300);

        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Comparing Arrays.toString requires exactly one permission in the request,
        // POST_NOTIFICATIONS.
        assertEquals("[" + Manifest.permission.POST_NOTIFICATIONS + "]", Arrays.toString(asked));

        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ご協力おねがいします！\nプリ画像アプリで不具合をみつけたら教えてください。",
                shadowOf(feedback).getMessage().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity form = host.runUntil(() -> host.current() instanceof SimpleWebBrowseActivity, 10000);
        // The crash form's URL is built from the web host with about=9 and app-crash=1.
        assertEquals("http://" + PrcmApplication.getWebHost() + "/inquiry/form?mode=app&about=9&app-crash=1",
                ContentJobs.loadedUrl(form));

        // The review prompt is a support DialogFragment, found by its tag rather than through
        // ShadowAlertDialog.
        DialogFragment review = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("ReviewDialogFragment");
        assertNotNull(review);
        Dialog dialog = review.getDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        dialog.findViewById(R.id.review).performClick();
        // The review button is pressed twice after the rating, and only then does the test wait
        // for WebInquiryActivity.
        dialog.findViewById(R.id.review).performClick();
        host.runUntil(() -> host.current() instanceof WebInquiryActivity, 10000);
    }
}
