/*
 * Sends analytics events to Treasure Data through one lazily created instance. The first
 * getInstance(Context) call configures the SDK. It sets logging for the SDK and for Keen according
 * to development mode, creates the shared TreasureData client and sets its default database from a
 * string resource. Each upload method fills a fixed set of fields, writing "-" for empty values.
 * The record is added to the "activity" or "app_impressions" table and an upload is requested
 * right away. getInstance() without arguments returns null until the Context overload has run
 * once.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.text.TextUtils;

import com.treasuredata.android.TDClient;
import com.treasuredata.android.TDLogging;
import com.treasuredata.android.TreasureData;

import io.keen.client.java.KeenLogging;

import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.preferences.Preferences;

/**
 * Singleton that builds one record map per event and hands it to TreasureData.sharedInstance() under the table name
 * "activity" or "app_impressions".
 */
public class TreasureDataUtils {

    private static final String TAG = "TreasureDataUtils";
    private static TreasureDataUtils sInstance;
    /**
     * Stays null when the constructor received a null context; every upload method reads it.
     */
    PrcmContextWrapper contextWrapper;

    /**
     * A null context returns before any setup, yet getInstance still caches the instance, so later
     * calls get this unconfigured object.
     */
    private TreasureDataUtils(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();

        android.util.Log.d(TAG, "Initializing TreasureDataUtils");
        contextWrapper = new PrcmContextWrapper(appContext);

        // SDK logging: verbose in development mode, off otherwise
        if (PrcmApplication.isDevelopmentMode()) {
            // Holding the class lock keeps initializeIfNot and enabling together, as against other
            // code that synchronizes on TDLogging.class.
            synchronized (TDLogging.class) {
                TDLogging.initializeIfNot();
                TDLogging.enabled = true;
                Logger logger = KeenLogging.LOGGER;
                logger.setLevel(Level.FINER);
                // java.util.logging filters by level in both the logger and each handler, so the
                // level is set on all of them.
                for (Handler handler : logger.getHandlers()) {
                    handler.setLevel(Level.FINER);
                }
            }
        } else {
            TDLogging.enabled = false;
            Logger logger = KeenLogging.LOGGER;
            logger.setLevel(Level.OFF);
            for (Handler handler : logger.getHandlers()) {
                handler.setLevel(Level.OFF);
            }
        }

        TDClient.defaultApiKey = "YOUR_TREASURE_DATA_API_KEY";// API key
        // Replaces the shared client, so the two calls that follow configure this new instance.
        TreasureData.sharedInstance = new TreasureData(appContext);
        TreasureData.sharedInstance().setDefaultDatabase(appContext.getString(R.string.td_default_db));
        TreasureData.sharedInstance().enableAutoAppendUniqId();
    }

    /**
     * Lazily creates the instance; a context passed after the first call is ignored.
     */
    public static TreasureDataUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TreasureDataUtils(context);
        }
        return sInstance;
    }

    public static TreasureDataUtils getInstance() {
        return sInstance;
    }

    /**
     * Maps null and "" to "-" and returns any other string unchanged.
     */
    private String isEmptyToHyphen(String str) {
        return TextUtils.isEmpty(str) ? "-" : str;
    }

    public void uploadImpEvent(String element) {
        // An empty element drops the event here, while the three-argument overload records it as
        // "-".
        if (TextUtils.isEmpty(element)) {
            return;
        }
        uploadEventsToImpression(isEmptyToHyphen(element), "-", "-", "-", "-", "-");
    }

    public void uploadImpEvent(String element, String screen, String options) {
        uploadEventsToImpression(isEmptyToHyphen(element), "-", "-", "-",
                isEmptyToHyphen(screen), isEmptyToHyphen(options));
    }

    public void uploadAdImpEvent(String ad, String frame, String adid, String screen, String options) {
        // The null element is recorded as "-", and ad, frame, adid, screen and options are mapped
        // the same way inside uploadEventsToImpression.
        uploadEventsToImpression(null, ad, frame, adid, screen, options);
    }

    public void uploadCarouselImpEvent(int num, String screen, boolean auto) {
        // For example, num 3 gives the element "carousel_3".
        uploadEventsToImpression(String.format("carousel_%d", num), "-", "-", "-", screen,
                auto ? "manual" : "auto");
    }

    public void uploadEventsToActivity(String action) {
        // Passing null options makes the options field just the version name.
        uploadEventsToActivity(action, null);
    }

    public void uploadEventsToActivity(String action, String options) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        HashMap<String, Object> records = new HashMap<String, Object>();

        // uid holds the view user id only when an auth API key is stored, otherwise "-". vuid is
        // read from the access key in either case.
        if (Preferences.hasAuthApiKey(contextWrapper)) {
            records.put("uid", contextWrapper.getApiAccessKey().viewUserId);
        } else {
            records.put("uid", "-");
        }
        records.put("os", "Android");
        records.put("clusters", "");
        records.put("action", action);
        records.put("browser", "-");
        records.put("device", "s");
        records.put("carrier", "-");
        records.put("pid", "-");
        // If getVersionName() returns V, options "x" gives "V x", and null or empty options gives
        // just "V".
        String opt = PrcmApplication.getVersionName()
                + (TextUtils.isEmpty(options) ? "" : (" " + options));
        records.put("options", opt);
        records.put("country", "-");
        records.put("vuid", contextWrapper.getApiAccessKey().viewUserId);

        // Every call adds one event and then requests an upload immediately, so events are not
        // batched here.
        TreasureData.sharedInstance().addEvent("activity", records);
        TreasureData.sharedInstance().uploadEvents();

        android.util.Log.d(TAG, "[activity] vuid:" + contextWrapper.getApiAccessKey().viewUserId
                + ", action:" + action + ", options:" + opt);
    }

    /**
     * Unlike the activity record, options are stored without the version prefix, version has its
     * own field, and uid is stored as a String.
     */
    public void uploadEventsToImpression(String element, String ad, String frame, String adid,
                                         String screen, String options) {

        HashMap<String, Object> records = new HashMap<String, Object>();
        String uid = "-";

        if (Preferences.hasAuthApiKey(contextWrapper)) {
            uid = String.valueOf(contextWrapper.getApiAccessKey().viewUserId);
        }
        records.put("uid", uid);
        records.put("os", "Android");
        records.put("element", isEmptyToHyphen(element));
        records.put("ad", isEmptyToHyphen(ad));
        records.put("frame", isEmptyToHyphen(frame));
        records.put("adid", isEmptyToHyphen(adid));
        records.put("screen", isEmptyToHyphen(screen));
        records.put("options", isEmptyToHyphen(options));
        records.put("version", PrcmApplication.getVersionName());
        records.put("vuid", contextWrapper.getApiAccessKey().viewUserId);

        TreasureData.sharedInstance().addEvent("app_impressions", records);
        TreasureData.sharedInstance().uploadEvents();

        android.util.Log.d(TAG, "[app_impressions] uid:" + uid + ", element:" + isEmptyToHyphen(element)
                + ", ad:" + isEmptyToHyphen(ad)
                + ", frame:" + isEmptyToHyphen(frame)
                + ", adid:" + isEmptyToHyphen(adid)
                + ", screen:" + isEmptyToHyphen(screen)
                + ", options:" + isEmptyToHyphen(options)
                + ", version:" + PrcmApplication.getVersionName()
                + ", vuid:" + contextWrapper.getApiAccessKey().viewUserId);

    }
}
