/*
 * Sends analytics hits to one Google Analytics tracker held by a lazily built singleton. Event
 * overloads all funnel into an EventTrackInterface. Both events and screen views are built and
 * sent on a background task, each adding custom dimensions for login state, membership and days
 * since first start, read from the event data or from Preferences. Before a send, each tracker
 * gets the user id from the static context wrapper when that id is non-zero. A context-taking
 * getInstance must run before the no-argument getInstance, which throws while no instance exists.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.Map;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.MyAsyncTask;

public class AnalyticsUtils {

    /**
     * Custom dimension index carrying "Logged in" or "Not logged in" on every event and screen
     * view.
     */
    public static final int DIMENSION_LOGGED_IN = 1;
    /**
     * Custom dimension index carrying the day difference between now and the first app start; it
     * is set only when that start time is known.
     */
    public static final int DIMENSION_FIRST_START_PASSING_DAY = 6;
    /**
     * Set to "member" when the account member preference equals 1, otherwise "nonmember".
     */
    public static final int DIMENSION_MEMBER = 5; // Google analyticsのDimension
    /**
     * Passed to Tracker.setSampleRate, which reads it as a percentage of hits to keep, and only in
     * production mode.
     */
    public static final double SAMPLE_RATE = 1.0d;

    private static final String TAG = "AnalyticsUtils";

    /**
     * Shared instance, replaced whenever getInstance is called with force set.
     */
    private static AnalyticsUtils sInstance = null;
    /**
     * Static, so every instance reads the wrapper set by the latest constructor that got a
     * non-null context; both send tasks read the viewed user id from it.
     */
    private static PrcmContextWrapper contextWrapper;
    /**
     * Holds one tracker; the send loops iterate the array, so each hit goes to every tracker in
     * it.
     */
    private Tracker[] mTrackers;

    /**
    * @param context アプリケーションのコンテキストを渡してください。
    * @param force sInstanceが生成されていても再生成したい場合にtrueを指定してください。
    */
    public static AnalyticsUtils getInstance(Context context, boolean force) {
        // With force a new instance and tracker replace an existing one; without it the first
        // context passed wins and later ones are ignored.
        if (force || sInstance == null) sInstance = new AnalyticsUtils(context);
        return sInstance;
    }

    public static AnalyticsUtils getInstance(Context context) {
        return getInstance(context, false);
    }

    public static AnalyticsUtils getInstance() {
        // Throws until a context-taking overload has created the instance.
        if (sInstance == null) throw new NullPointerException();
        return sInstance;
    }

    private AnalyticsUtils(Context context) {
        // Allocated before the null check so the array exists even with no context, though its
        // slot then stays null and the wrapper is not set.
        mTrackers = new Tracker[1];
        if (context == null) return;
        // Uses the application context so the tracker and wrapper do not hold on to an activity.
        Context ctx = context.getApplicationContext();
        Log.d(TAG, "Initializing Analytics");
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        Tracker tracker = analytics.newTracker("UA-7207502-14");
        // Outside production mode the tracker keeps the library's default sample rate.
        if (PrcmApplication.isProductionMode()) {
            tracker.setSampleRate(SAMPLE_RATE);
        }
        mTrackers[0] = tracker;
        contextWrapper = new PrcmContextWrapper(ctx);
    }

    /**
     * Returns at once; the hit is built and sent on a MyAsyncTask, where exceptions are caught and
     * logged rather than thrown to the caller.
     */
    public void trackEvent(@NonNull final EventTrackInterface eti) {
        new MyAsyncTaskTrackEventSend(eti).execute();
    }

    public interface Interface {
        Context getContext();
        String getAnalyticsScreenName();
    }

    /**
     * Boxes the primitive, so this overload always sends a value, while the Long overload can
     * leave it out by passing null.
     */
    public void trackEvent(final Interface screenNameInterface,
            @NonNull String category, @NonNull String action,
            @NonNull String label, long value) {
        trackEvent(screenNameInterface.getContext(),
                   screenNameInterface.getAnalyticsScreenName(),
                   category, action, label, Long.valueOf(value));
    }

    public void trackEvent(final Interface screenNameInterface,
                           @NonNull String category, @NonNull String action,
                           @NonNull String label, @Nullable Long value) {
        trackEvent(screenNameInterface.getContext(),
                   screenNameInterface.getAnalyticsScreenName(),
                   category,
                   action,
                   label,
                   value);
    }

    /**
     * The EventTrackData constructor reads login, membership and first-start time from Preferences
     * on the calling thread, so the hit reflects state at call time, not send time.
     */
    public void trackEvent(final Context context,
                           @NonNull String screenName,
                           @NonNull String category,
                           @NonNull String action,
                           @Nullable String label,
                           @Nullable Long value) {
        trackEvent(new EventTrackData(context, screenName, category, action, label, value));
    }

    /**
     * A null screen name skips the view entirely instead of sending a hit without one.
     */
    public void trackPageView(@NonNull final Interface screenNameInterface) {
        String screenName = screenNameInterface.getAnalyticsScreenName();
        if (screenName == null) return;
        trackPageView(screenNameInterface.getContext(), screenName);
    }

    /**
     * Login, membership and first-start time are read from Preferences when the background task
     * runs, unlike trackEvent, which reads them at call time.
     */
    public void trackPageView(Context context, @NonNull String screenName) {
        new MyAsyncTaskTrackPageViewSend(context, screenName).execute();
    }

    /**
     * Runs on the calling thread. It sets the uid on each tracker, where it persists for later
     * hits, then sends a "UX" / "User Sign In" event. A uid of 0 is still set and sent; only the
     * log line is skipped.
     */
    public void trackUserId(int uid) {
        for (Tracker tracker : mTrackers) {
            tracker.set("&uid", "" + uid);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("User Sign In").build());
        }
        if (uid != 0) {
            Log.d(TAG, "Analytics trackUserId: " + uid);
        }
    }

    /**
     * The send task reads every getter; a null first-start date leaves the day dimension out, and
     * a null label or value leaves that field off the hit.
     */
    public interface EventTrackInterface {
        @NonNull String getAction();
        @NonNull String getCategory();
        @Nullable Date getFirstAppStartedDate();
        @Nullable String getLabel();
        @NonNull String getScreenName();
        @Nullable Long getValue();
        boolean isLoggedIn();
        boolean isMember();
    }

    /**
     * Mutable, parcelable snapshot of one event. The first start time is kept as epoch
     * milliseconds, and 0 reads back as a null date.
     */
    public static class EventTrackData implements EventTrackInterface, Parcelable {

        @NonNull private String screenName;
        @NonNull private String category;
        @NonNull private String action;
        @Nullable private String label;
        @Nullable private Long value;
        private boolean isLoggedIn;
        private boolean isMember;
        private long firstAppStartedTimestamp;

        /**
         * Leaves the strings null despite their annotations; setters must fill screen name,
         * category and action before the object is sent.
         */
        public EventTrackData() {
        }

        /**
         * Fills only the user state from Preferences; an account member value of exactly 1 counts
         * as member.
         */
        public EventTrackData(Context context) {
            isLoggedIn = Preferences.hasAuthApiKey(context);
            isMember = Preferences.getAccountMember(context) == 1;
            firstAppStartedTimestamp = Preferences.getFirstAppStartedTimestamp(context);
        }
        /**
         * Copies another event; a null first-start date is stored as 0 so it reads back as null.
         */
        public EventTrackData(@NonNull EventTrackInterface eti) {
            screenName = eti.getScreenName();
            category = eti.getCategory();
            action = eti.getAction();
            label = eti.getLabel();
            value = eti.getValue();
            isLoggedIn = eti.isLoggedIn();
            isMember = eti.isMember();
            Date firstAppStartedDate = eti.getFirstAppStartedDate();
            if (firstAppStartedDate == null) {
                firstAppStartedTimestamp = 0;
            } else {
                firstAppStartedTimestamp = firstAppStartedDate.getTime();
            }
        }

        public EventTrackData(@NonNull String screenName,
                              @NonNull String category,
                              @NonNull String action,
                              @Nullable String label,
                              @Nullable Long value,
                              boolean isLoggedIn,
                              boolean isMember,
                              long firstAppStartedTimestamp) {
            this.screenName = screenName;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.isLoggedIn = isLoggedIn;
            this.isMember = isMember;
            this.firstAppStartedTimestamp = firstAppStartedTimestamp;
        }

        public EventTrackData(Context context,
                              @NonNull String screenName,
                              @NonNull String category,
                              @NonNull String action,
                              @Nullable String label,
                              @Nullable Long value) {
            this.screenName = screenName;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            isLoggedIn = Preferences.hasAuthApiKey(context);
            isMember = Preferences.getAccountMember(context) == 1;
            firstAppStartedTimestamp = Preferences.getFirstAppStartedTimestamp(context);
        }

        /**
         * For callers without a context. User state defaults to logged out, non-member and no
         * first start, so the hit carries "Not logged in" and "nonmember" and no day dimension.
         */
        public EventTrackData(@NonNull final String screenName,
                              @NonNull final String category,
                              @NonNull final String action,
                              @Nullable String label,
                              @Nullable Long value) {
            this.screenName = screenName;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.isLoggedIn = false;
            this.isMember = false;
            firstAppStartedTimestamp = 0;
        }

        public EventTrackData(@NonNull final Interface screenNameInterface,
                              @NonNull String category,
                              @NonNull String action,
                              @Nullable String label,
                              @Nullable Long value) {
            this(screenNameInterface.getContext(),
                screenNameInterface.getAnalyticsScreenName(),
                category,
                action,
                label,
                value);
        }

        /**
         * Takes user state from the context and only the screen name from the interface; category
         * and action stay null until set.
         */
        public EventTrackData(@NonNull final Interface screenNameInterface) {
            this(screenNameInterface.getContext());
            this.screenName = screenNameInterface.getAnalyticsScreenName();
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them; the int before value is
         * a presence flag, with 0 meaning null.
         */
        public EventTrackData(Parcel in) {
            screenName = in.readString();
            category = in.readString();
            action = in.readString();
            label = in.readString();
            if (in.readInt() == 0) {
                value = null;
            } else {
                value = in.readLong();
            }
            // Booleans travel as ints, with 1 for true.
            isLoggedIn = in.readInt() == 1;
            isMember = in.readInt() == 1;
            firstAppStartedTimestamp = in.readLong();
        }

        public static final Creator<EventTrackData> CREATOR = new Creator<EventTrackData>() {
            @Override
            public EventTrackData createFromParcel(Parcel in) {
                return new EventTrackData(in);
            }

            @Override
            public EventTrackData[] newArray(int size) {
                return new EventTrackData[size];
            }
        };

        @Override
        public @NonNull
        String getAction() {
            return action;
        }

        @Override
        public @NonNull
        String getCategory() {
            return category;
        }

        @Override
        public @Nullable
        Date getFirstAppStartedDate() {
            // Builds a new Date on each call; a stored 0 maps to null.
            return firstAppStartedTimestamp == 0 ? null : new Date(firstAppStartedTimestamp);
        }

        @Override
        public @Nullable
        String getLabel() {
            return label;
        }

        @Override
        public @NonNull
        String getScreenName() {
            return screenName;
        }

        @Override
        public @Nullable
        Long getValue() {
            return value;
        }

        @Override
        public boolean isLoggedIn() {
            return isLoggedIn;
        }

        @Override
        public boolean isMember() {
            return isMember;
        }

        public void setAction(@NonNull String action) {
            this.action = action;
        }

        public void setCategory(@NonNull String category) {
            this.category = category;
        }

        public void setFirstAppStartedTimestamp(long firstAppStartedTimestamp) {
            this.firstAppStartedTimestamp = firstAppStartedTimestamp;
        }

        public void setLabel(@Nullable String label) {
            this.label = label;
        }

        public void setLoggedIn(boolean isLoggedIn) {
            this.isLoggedIn = isLoggedIn;
        }

        public void setMember(boolean member) {
            isMember = member;
        }

        public void setScreenName(@NonNull String screenName) {
            this.screenName = screenName;
        }

        public void setValue(@Nullable Long value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(screenName);
            dest.writeString(category);
            dest.writeString(action);
            dest.writeString(label);
            // Parcel has no nullable long, so a 0/1 flag goes first; value 5 is written as 1 then
            // 5, and null is written as a single 0.
            if (value == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                dest.writeLong(value);
            }
            dest.writeInt(isLoggedIn ? 1 : 0);
            dest.writeInt(isMember ? 1 : 0);
            dest.writeLong(firstAppStartedTimestamp);
        }
    }

    /**
     * Inner, non-static class so it can reach mTrackers of the instance that created it.
     */
    public class MyAsyncTaskTrackEventSend extends MyAsyncTask<Void> {

        private final EventTrackInterface trackData;

        public MyAsyncTaskTrackEventSend(EventTrackInterface trackData) {
            this.trackData = trackData;
        }

        /**
         * Builds one event map with the custom dimensions and sends that same map to each tracker.
         * Any exception is caught and logged, so the task always returns null.
         */
        @Override
        public Void __doInBackground() {
            String screenName = trackData.getScreenName();
            String category = trackData.getCategory();
            String action = trackData.getAction();
            String label = trackData.getLabel();
            Long value = trackData.getValue();
            boolean isLoggedIn = trackData.isLoggedIn();
            boolean isMember = trackData.isMember();
            Date firstAppStartedDate = trackData.getFirstAppStartedDate();
            try {
                // Category and action go into the builder's constructor; label and value are added
                // only when non-null.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
                if (isLoggedIn) {
                    builder.setCustomDimension(DIMENSION_LOGGED_IN, "Logged in");
                } else {
                    builder.setCustomDimension(DIMENSION_LOGGED_IN, "Not logged in");
                }
                if (isMember) {
                    builder.setCustomDimension(DIMENSION_MEMBER, "member");
                } else {
                    builder.setCustomDimension(DIMENSION_MEMBER, "nonmember");
                }

                if (firstAppStartedDate != null) {
                    // The day count DateUtil.differenceDay returns for now against the first start
                    // is sent as its decimal string.
                    int firstStartUserPassingDat = DateUtil.differenceDay(DateUtil.currentDate(), firstAppStartedDate);
                    builder.setCustomDimension(DIMENSION_FIRST_START_PASSING_DAY, String.valueOf(firstStartUserPassingDat));
                }

                if (label != null) builder.setLabel(label);

                if (value != null) builder.setValue(value.longValue());
                Map<String, String> map = builder.build();
                for (Tracker tracker : mTrackers) {
                    // The uid is set only when the wrapper's viewed user id is non-zero; otherwise
                    // any uid the tracker already holds, such as one from trackUserId, stays in
                    // place.
                    if (contextWrapper.getApiAccessKey().viewUserId != 0) {
                        tracker.set("&uid",
                                String.valueOf(contextWrapper.getApiAccessKey().viewUserId));
                    }

                    // The screen name is set on the tracker itself, so it stays for later hits
                    // too.
                    tracker.setScreenName(screenName);
                    tracker.send(map);
                }
                Log.d(TAG, "Analytics trackEvent: "
                        + category + " / "
                        + action + " / "
                        + label + " / "
                        + value);
                if (contextWrapper.getApiAccessKey().viewUserId != 0) {
                    Log.d(TAG, "Analytics trackUserId: "
                            + contextWrapper.getApiAccessKey().viewUserId);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            return null;
        }

        @Override
        public void __onPostExecute(Void result) {

        }
    }

    /**
     * Works like the event task, but reads user state from Preferences when it runs; a null
     * context yields "Not logged in", "nonmember" and no day dimension.
     */
    public class MyAsyncTaskTrackPageViewSend extends MyAsyncTask<Void> {

        private final Context context;
        private final String screenName;

        public MyAsyncTaskTrackPageViewSend(Context context, String screenName) {
            this.context = context;
            this.screenName = screenName;
        }

        @Override
        public Void __doInBackground() {
            try {
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                if (context!= null && Preferences.hasAuthApiKey(context)) {
                    builder.setCustomDimension(DIMENSION_LOGGED_IN, "Logged in");
                } else {
                    builder.setCustomDimension(DIMENSION_LOGGED_IN, "Not logged in");
                }
                if (context!= null && Preferences.getAccountMember(context) == 1) {
                    builder.setCustomDimension(DIMENSION_MEMBER, "member");
                } else {
                    builder.setCustomDimension(DIMENSION_MEMBER, "nonmember");
                }

                // A stored first-start timestamp of 0 leaves the day dimension out.
                if (context!= null && Preferences.getFirstAppStartedTimestamp(context) != 0) {
                    int firstStartUserPassingDat = DateUtil.differenceDay(DateUtil.currentDate(),
                            new Date(Preferences.getFirstAppStartedTimestamp(context)));
                    builder.setCustomDimension(DIMENSION_FIRST_START_PASSING_DAY, String.valueOf(firstStartUserPassingDat));
                }

                for (Tracker tracker : mTrackers) {
                    if (contextWrapper.getApiAccessKey().viewUserId != 0) {
                        tracker.set("&uid",
                                String.valueOf(contextWrapper.getApiAccessKey().viewUserId));
                    }

                    tracker.setScreenName(screenName);
                    // build is called once per tracker, so each tracker gets its own map from the
                    // same builder.
                    tracker.send(builder.build());
                }
                Log.d(TAG, "Analytics trackPageView: "
                        + screenName);
                Log.d(TAG,"Analytics AbAd trackPageView view_user_id:"
                        + contextWrapper.getApiAccessKey().viewUserId );

                if (contextWrapper.getApiAccessKey().viewUserId != 0)
                    Log.d(TAG, "Analytics trackUserId: "
                            + contextWrapper.getApiAccessKey().viewUserId);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            return null;
        }

        @Override
        public void __onPostExecute(Void result) {

        }
    }
}
