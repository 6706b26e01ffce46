package jp.lanmezo.android.prcm.util;

import android.content.Context;

import io.realm.RealmQuery;
import io.realm.d_2;
import io.realm.e_2;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;
import io.realm.f0_2;
import io.realm.g0_2;
import io.realm.internal.OsObjectStore;
import io.realm.internal.TableQuery;
import io.realm.internal.objectstore.OsKeyPathMapping;
import io.realm.l_2;
import io.realm.n0_2;
import io.realm.t_2;
import io.realm.u_2;
import io.realm.w_2;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.model.SearchPredictionWord;

import l3.r_2;

import tc.v_2;

public class RealmUtils {
    // Deletes cached search predictions older than the configured cache lifetime.
    public static void deleteSuggestCache() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The cutoff is now minus the configured lifetime; e.g. 3600 seconds removes entries
        // created more than an hour ago.
        calendar.add(Calendar.SECOND, -FirebaseUtils.getSuggestCacheSeconds());

        try {
            u_2 realm = getRealm(PrcmApplication.getInstance(), "search_prediction_word_with_count");

            realm.p(new t_2() {
                @Override
                public void execute(u_2 realm) {
                    realm.c();
                    RealmQuery query = new RealmQuery<>(realm, SearchPredictionWord.class);

                    Date calendarTime = calendar.getTime();

                    realm.c();
                    OsKeyPathMapping keyPathMapping = realm.j.e;
                    w_2 arg = new w_2(calendarTime == null ? new l_2() : new e_2(calendarTime));
                    TableQuery tableQuery = query.b;
                    // Spaces in the field name are escaped for the query syntax, and the date is
                    // bound as $0 rather than inlined.
                    String predicate = "createdAt".replace(" ", "\\ ") + " < $0";
                    w_2[] args = { arg };
                    r_2.a(tableQuery, keyPathMapping, predicate, args);

                    tableQuery.d = false;
                    n0_2 result = query.b();
                    result.a.c();

                    if (result.p() > 0) {
                        result.b.a();
                    }
                }
            });
        } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
            // These failures, including a missing native library, are logged and reported but not
            // rethrown, so a cache cleanup does not crash the caller.
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    // Opens the named Realm; if opening fails, the Realm file is deleted and opened again.
    public static u_2 getRealm(Context context, String name) {
        if (context == null || name == null) {
            throw null;
        } else {
            synchronized (u_2.class) {
                u_2.r(context);
            }
            f0_2 configBuilder = new f0_2(d_2.g);

            // An empty name is rejected before any file is touched.
            if (name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            } else {
                configBuilder.b = name;
                configBuilder.c = true;
                configBuilder.j = true;
                g0_2 config = configBuilder.a();

                u_2 realm;
                try {
                    // If opening throws IllegalArgumentException, the file is deleted and opened
                    // once more, so its stored data is lost. A second failure propagates.
                    realm = u_2.q(config);
                } catch (IllegalArgumentException e) {
                    AtomicBoolean didDelete = new AtomicBoolean(true);
                    // Deletion is refused while an instance of this Realm is still open.
                    if (!OsObjectStore.a(config, new v_2(config, didDelete))) {
                        throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + config.c);
                    }

                    didDelete.get();
                    realm = u_2.q(config);
                }

                return realm;
            }
        }
    }
}
