/*
 * Lets the user set up one home-screen images widget: what it shows and how often it changes. The
 * widget id comes from the launching intent, and a cancelled result is set right away. The user
 * picks one source: a recent search word, a typed word, local files or, when logged in, the feed.
 * Pressing the button writes the widget type (and any search word) to Preferences under keys built
 * from the widget id. saveSetting then stores the interval, reports success and starts a repeating
 * alarm that broadcasts updates to ImagesWidgetProvider. The feed option is saved only after a
 * background fetch of followed albums returns a non-empty list.
 */
package jp.lanmezo.android.prcm.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailPagedList;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;

/**
 * The configuration screen for the images widget.
 */
public final class ImagesWidgetConfigurationActivity extends PrcmActivityV2 {

    @Override
    public final String getAnalyticsScreenName() {
        return "Widget Configuration";
    }

    /**
     * Spinner positions follow this order; getChangeInterval maps them to 3, 10 and 30 seconds.
     */
    private static final int[] intervals = new int[]{
        R.string.fast, R.string.normal, R.string.slow
    };

    public static final String TAG = "ImagesWidgetConfigurationActivity";

    public static final String PREFS_NAME = "ImagesWidgetPrefs";

    /**
     * Ten radio buttons, so at most ten history words are offered.
     */
    private final int[] searchWordButtonIds = new int[]{
        R.id.widget_search0, R.id.widget_search1,
        R.id.widget_search2, R.id.widget_search3,
        R.id.widget_search4, R.id.widget_search5,
        R.id.widget_search6, R.id.widget_search7,
        R.id.widget_search8, R.id.widget_search9
    };

    /**
     * Stays invalid when the intent has no id; saveSetting then stores the interval but sets no
     * result and no alarm.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private final View.OnClickListener widgetButtonListener = new WidgetButtonOnClickListener();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // appWidgetIdを取得
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                        AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.v("precam", "appWidgetId --- " + appWidgetId);

            // A cancelled result that carries the id is set first, so if the user leaves without
            // saving, the host treats the widget as not configured.
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, result);
        } else {
            finish();
        }

        setContentView(R.layout.widget_configuration);

        Spinner spinner = (Spinner) _findViewById(R.id.change_interval);

        // The anonymous subclass fills the labels in intervals order, so a spinner position is
        // also an index into intervals.
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {{
                for (int interval : ImagesWidgetConfigurationActivity.intervals) {
                    add(ImagesWidgetConfigurationActivity.this.getString(interval));
                }
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }};
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new ChangeIntervalOnItemSelectedListener());

        addSearchWords();
        try {
            findViewById(R.id.widget_button).setOnClickListener(widgetButtonListener);
        } catch (Exception e) {jp.lanmezo.android.prcm.util.Log.printStackTrace(e);}

        // 登録してない時は非表示
        if (this.getContext().isLoggedIn()) {
            // The feed option is made visible only for logged-in users; otherwise it keeps the
            // visibility set in the layout.
            findViewById(R.id.widget_feed).setVisibility(View.VISIBLE);
        }
    }

    /** 検索履歴のワードを列挙 */
    private void addSearchWords() {

        // For example, with three history words, buttons 0 to 2 get the words and buttons 3 to 9
        // are hidden.
        ArrayList<String> words = SearchHistoryUtil.getHistoryWords(this);
        // The buttons are taken in searchWordButtonIds order. Word i goes to the i-th button in
        // that order, and buttons past the word count are hidden.
        HashMap<Integer, RadioButton> buttonMap = searchWordButtons();
        ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
        for (int id : searchWordButtonIds) {
            buttons.add(buttonMap.get(id));
        }

        for (int i = 0; i < buttons.size(); i++) {
            if (i < words.size()) {
                buttons.get(i).setText(words.get(i));
            } else {
                buttons.get(i).setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, RadioButton> searchWordButtons() {
        // A new map is built by view lookups on each call; both addSearchWords and onClick use it.
        return new HashMap<Integer, RadioButton>() {{
            for (int id : ImagesWidgetConfigurationActivity.this.searchWordButtonIds) {
                put(id, (RadioButton) ImagesWidgetConfigurationActivity.this.findViewById(id));
            }
        }};
    }

    /**
     * Holds the spinner position; it starts at 0, which maps to the fast interval until the user
     * picks another.
     */
    private int intevalIndex = 0;

    private class ChangeIntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(
            AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
            intevalIndex = arg0.getSelectedItemPosition();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    private class WidgetButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            RadioGroup rg = (RadioGroup) _findViewById(R.id.search_word_list);

            // The checked button decides the widget type: typed word, local files, feed, or one of
            // the history buttons.
            int id = rg.getCheckedRadioButtonId();

            if (id == R.id.widget_search) {
                EditText searchWord = (EditText) _findViewById(R.id.widget_search_word);

                searchWord(searchWord.getText());
                saveSetting();
                finish();
            } else if (id == R.id.widget_local_file) {

                loalFile();
                saveSetting();
                finish();
            } else if (id == R.id.widget_feed) {
                // Unlike the other options, nothing is saved and the screen stays open here;
                // saving and finishing happen in the task's __onPostExecute.
                new ApiAsyncTaskAlbumDetailPagedList().execute();

            } else {

                // Any other checked id is taken as a history button, and its label is used as the
                // search word.
                searchWord(searchWordButtons().get(id).getText());
                saveSetting();
                finish();
            }
        }

        private void feed() {

            // Keys are derived from appWidgetId, so each widget instance keeps its own settings.
            Preferences.addString(ImagesWidgetConfigurationActivity.this,
                                  PreferenceKey.getWidgetTypeKey(appWidgetId),
                                  "widget_type_feed");
        }

        private void searchWord(CharSequence search) {

            String searchWord = search.toString();

            // Leading and trailing spaces are removed before saving, so "  cat " is stored as
            // "cat".
            searchWord = searchWord.trim();

            Preferences.addString(ImagesWidgetConfigurationActivity.this,
                                  PreferenceKey.getWidgetTypeKey(appWidgetId),
                                  "widget_type_search");
            Preferences.addString(ImagesWidgetConfigurationActivity.this,
                                  PreferenceKey.getSearchWordKey(appWidgetId),
                                  searchWord);
        }

        private void loalFile() {

            Preferences.addString(ImagesWidgetConfigurationActivity.this,
                                  PreferenceKey.getWidgetTypeKey(appWidgetId),
                                  "widget_type_local");
        }

        private class ApiAsyncTaskAlbumDetailPagedList extends ApiAsyncTask<AlbumDetailPagedList> {
            @Override
            public AlbumDetailPagedList __doInBackground() throws Throwable {

                AlbumDetailPagedList result = AlbumFollowApi.followsList(getApiAccessKey(), -1);

                // An empty follow list is thrown as a PrcmException with the followee_empty
                // message instead of being returned.
                if (result.size() == 0) {
                    throw new PrcmException(getString(R.string.followee_empty));
                }

                return result;
            }

            @Override
            public void __onPostExecute(AlbumDetailPagedList result) {
                // The widget type is written first, then saveSetting stores the interval and
                // schedules updates, and then the screen closes.
                feed();
                saveSetting();
                finish();
            }

            @Override
            public void __onAuthorizationRequired(AuthorizationRequiredException e) {
                // A request that needs authorization is reported like any other error.
                __onException(e);
            }

            @Override
            public void __onException(Exception e) {

                // Errors show a dialog and leave the screen open, so the user can pick another
                // option.
                showErrorAlertDialog(e);
            }
        }
    }

    private final int getChangeInterval() {

        // 指定しない時は3s
        int intervalReturn = 3;

        // An index outside intervals is logged and keeps the 3-second default.
        if (intevalIndex >= 0 && intevalIndex < intervals.length) {
            // The switch runs on the label resource; fast falls into the default and gives 3.
            switch (intervals[intevalIndex]) {
            case R.string.normal:
                intervalReturn = 10;
                break;
            case R.string.slow:
                intervalReturn = 30;
                break;
            default:
                intervalReturn = 3;
            }
        } else {
            Log.e("", "bug ? " + intevalIndex);
        }

        return intervalReturn;
    }

    private final void saveSetting() {

        // The interval is saved even when the widget id is invalid.
        int seconds = getChangeInterval();

        Preferences.addInt(this,
                PreferenceKey.getUpdateRateSecondsKey(appWidgetId),
                seconds);

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Replaces the cancelled result set in onCreate, telling the host that configuration
            // succeeded.
            setResult(RESULT_OK, resultValue);


            Intent intent = new Intent(getApplicationContext(), ImagesWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});

            // The data URI is unique per widget id, so the pending intents of different widgets
            // don't match; with FLAG_UPDATE_CURRENT, saving again for the same id updates the
            // existing one.
            intent.setData(Uri.withAppendedPath(Uri.parse("images_widget://widget/id/"), String.valueOf(appWidgetId)));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
            // The first broadcast is due at once and then repeats every seconds × 1000 ms, so slow
            // gives 30000 ms; ELAPSED_REALTIME alarms don't wake a sleeping device.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                                 SystemClock.elapsedRealtime(),
                                 seconds * 1000,
                                 pendingIntent);
        }
    }
}
