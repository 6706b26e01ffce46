/*
 * Opens named Realm databases and prunes the cached search predictions. getRealm initializes Realm
 * and builds a config that drops the file when a schema migration would be needed. It retries once
 * after deleting the file on IllegalArgumentException. deleteSuggestCache opens its store through
 * getRealm and removes SearchPredictionWord rows whose createdAt is before a cutoff.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.util.Calendar;
import java.util.Date;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.model.SearchPredictionWord;

public class RealmUtils {
    // Deletes cached search predictions older than the configured cache lifetime.
    public static void deleteSuggestCache() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The cutoff is now minus the configured seconds. For example, 3600 deletes entries
        // created more than an hour ago.
        calendar.add(Calendar.SECOND, -FirebaseUtils.getSuggestCacheSeconds());

        try {
            Realm realm = getRealm(PrcmApplication.getInstance(), "search_prediction_word_with_count");
            // Closes the Realm even if the transaction throws, pairing each getInstance with a
            // close.
            try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery query = realm.where(SearchPredictionWord.class);

                    Date calendarTime = calendar.getTime();

                    query.lessThan("createdAt", calendarTime);
                    RealmResults result = query.findAll();

                    if (result.size() > 0) {
                        result.deleteAllFromRealm();
                    }
                }
            });
            } finally {
                realm.close();
            }
        } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    // Opens the named Realm; if opening fails, the Realm file is deleted and opened again.
    public static Realm getRealm(Context context, String name) {
        if (context == null || name == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        } else {
            // Serializes Realm.init so concurrent callers do not initialize at the same time.
            synchronized (Realm.class) {
                Realm.init(context);
            }
            RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();

            if (name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            } else {
                configBuilder.name(name);
                configBuilder.deleteRealmIfMigrationNeeded();
                // Lets transactions run on the UI thread without Realm rejecting them.
                configBuilder.allowWritesOnUiThread(true);
                RealmConfiguration config = configBuilder.build();

                Realm realm;
                try {
                    realm = Realm.getInstance(config);
                } catch (IllegalArgumentException e) {
                    Realm.deleteRealm(config);
                    realm = Realm.getInstance(config);
                }

                return realm;
            }
        }
    }
}
