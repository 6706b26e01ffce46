/*
 * Formats the moment a given number of seconds from now as an English-language UTC string.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PFXCalendarUtil {

    /**
     * 現在の時刻からsecondsLater秒後の時刻をString型で返す
     *
     * @param secondsLater 現在の時刻から何秒後か
     * @return String型で返す
     */
    public static String toStringTimeIntervalSinceNow(int secondsLater) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Locale.ENGLISH keeps day and month names in English on any device locale. The hour
        // pattern H has no leading zero below ten, and z prints the UTC zone name.
        DateFormat df = new SimpleDateFormat("EE, dd MMM yyyy H:mm:ss z", Locale.ENGLISH);
        // A negative secondsLater gives a time in the past.
        cal.add(Calendar.SECOND, secondsLater);
        df.setTimeZone(cal.getTimeZone());

        return df.format(cal.getTime());
    }
}
