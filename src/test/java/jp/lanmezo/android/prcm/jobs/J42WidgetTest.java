/*
 * Each test drives a home-screen widget through Robolectric's shadow AppWidgetManager. It creates
 * the widget, opens its configuration activity with the widget id, picks a type and an optional
 * word, presses the button and requires RESULT_OK. The scheduled alarm is then sent by hand so the
 * provider updates the widget, and the test polls the view rendered for that id until a picture or
 * the not-found text appears. The stub server and the logged-in account come from Host and
 * ContentJobs. Each test gets its own Host and shadow through the fields.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.widget.ImagesWidgetConfigurationActivity;
import jp.lanmezo.android.prcm.widget.ImagesWidgetProvider;
import stubserver.StubServer;

/**
 * J42: the home-screen widget. The launcher places it and opens its configuration screen; the saved
 * type's alarm broadcast reaches the provider, whose RemoteViews show a stand-in picture.
 */
@RunWith(RobolectricTestRunner.class)
public class J42WidgetTest {
    private final Host host = new Host();
    /**
     * The shadow wraps the application's AppWidgetManager, so ids it creates are the ones the
     * provider and the configuration activity receive, and getViewFor renders that widget's
     * current views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));

    /** Places a widget, configures it with the radio button and word given, fires its alarm and returns its id. */
    private int placeAndConfigure(int radioId, String word) {
        // The returned id is the only link between this widget, its configuration intent and the
        // view later read back.
        int id = widgets.createWidget(ImagesWidgetProvider.class, R.layout.widget);
        // The configure intent carries the id as EXTRA_APPWIDGET_ID, as a launcher would send it
        // when placing the widget.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(Host.app(), ImagesWidgetConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity config = host.launch(configure);
        ((RadioButton) config.findViewById(radioId)).setChecked(true);
        // A null word leaves the search field untouched, which the feed and local-file types use.
        if (word != null) {
            ((EditText) config.findViewById(R.id.widget_search_word)).setText(word);
        }
        config.findViewById(R.id.widget_button).performClick();
        // Pressing the button only requests the finish, so the helper waits up to 10 seconds
        // before reading the result code.
        host.runUntil(config::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // Saving the configuration must leave an alarm scheduled, and a null here fails the test
        // before any send.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is fired directly instead of advancing the clock, so the provider's update
        // runs now.
        try {
            alarm.operation.send();
        } catch (Exception e) {
            // send throws a checked cancellation exception, and wrapping it as an AssertionError
            // fails the test without a throws clause on the helper.
            throw new AssertionError(e);
        }
        return id;
    }

    /**
     * The drawable stays null until the provider sets an image, so tests poll on a non-null
     * result.
     */
    private android.graphics.drawable.Drawable picture(int id) {
        return ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_image)).getDrawable();
    }

    @Test
    public void searchAndFeedWidgetsShowStandInPictures() throws Exception {
        StubServer server = Host.server();
        int me = ContentJobs.loggedIn("widget");
        int poster = server.addUser("poster");
        // The nanoTime suffix makes the word unique on the shared stub server, so only this
        // picture can match the search.
        String word = "widgetword" + System.nanoTime();
        int album = server.addAlbum(poster, "a");
        server.addPicture(poster, "w", "c", word);
        server.follow(me, poster);
        // The album follow goes through the real API with the account's access key, giving the
        // feed widget content to show.
        AlbumFollowApi.follow(Preferences.getApiAccessKeyForAccount(Host.app()), album);

        int search = placeAndConfigure(R.id.widget_search, word);
        host.runUntil(() -> picture(search) != null, 15000);
        // The not-found label is GONE once a picture was found for the word.
        assertEquals(View.GONE, widgets.getViewFor(search).findViewById(R.id.image_not_found).getVisibility());

        int feed = placeAndConfigure(R.id.widget_feed, null);
        host.runUntil(() -> picture(feed) != null, 15000);
    }

    @Test
    public void searchWithNoPicturesAndEmptyLocalFolderSayNotFound() throws Exception {
        ContentJobs.loggedIn("widget2");
        String notFound = Host.app().getString(R.string.picture_not_found);
        // A unique word no picture carries makes the search empty, and the poll waits until the
        // label shows the picture_not_found string.
        int search = placeAndConfigure(R.id.widget_search, "nothing" + System.nanoTime());
        host.runUntil(() -> notFound.contentEquals(
                ((TextView) widgets.getViewFor(search).findViewById(R.id.image_not_found)).getText()), 15000);

        int localId = placeAndConfigure(R.id.widget_local_file, null);
        // The local-file widget is given a fixed half second instead of a poll, after which its
        // view must already hold the not-found state.
        host.settle(500);
        View local = widgets.getViewFor(localId);
        assertEquals(notFound, ((TextView) local.findViewById(R.id.image_not_found)).getText().toString());
        assertEquals(View.VISIBLE, local.findViewById(R.id.image_not_found).getVisibility());
        // The image view still has a drawable even when the not-found text is visible.
        assertTrue(((ImageView) local.findViewById(R.id.widget_image)).getDrawable() != null);
    }

    @Test
    public void configurationListsHistoryWordsInOrder() throws Exception {
        ContentJobs.loggedIn("widget3");
        for (String word : new String[] {"j42いぬ", "j42ねこ", "j42とり"}) {
            jp.lanmezo.android.prcm.util.SearchHistoryUtil.saveSearchWord(Host.app(), word);
        }
        // The order of this list, not the order of saving, decides which button shows which word.
        java.util.List<String> words = jp.lanmezo.android.prcm.util.SearchHistoryUtil.getHistoryWords(Host.app());
        int id = widgets.createWidget(ImagesWidgetProvider.class, R.layout.widget);
        Activity config = host.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(Host.app(), ImagesWidgetConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The ten buttons are checked by index against the history list, so a list longer than ten
        // would leave words unchecked.
        int[] buttons = {R.id.widget_search0, R.id.widget_search1, R.id.widget_search2, R.id.widget_search3,
                R.id.widget_search4, R.id.widget_search5, R.id.widget_search6, R.id.widget_search7,
                R.id.widget_search8, R.id.widget_search9};
        // The newest word on the first button, the next below it, the rest of the buttons hidden.
        for (int i = 0; i < buttons.length; i++) {
            RadioButton button = config.findViewById(buttons[i]);
            if (i < words.size()) {
                assertEquals(words.get(i), button.getText().toString());
            } else {
                assertEquals(View.GONE, button.getVisibility());
            }
        }
        // Of the three words saved, the last one saved comes first, so the history is newest
        // first.
        assertEquals("j42とり", words.get(0));
    }
}
