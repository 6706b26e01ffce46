/*
 * Converts between stored timestamp strings, epoch seconds and Date objects, and renders dates for
 * display as a relative age or as a plain date. The toScreen overloads all lead into
 * toScreen(Date, Context). That method asks the threshold variant for a relative label and falls
 * back to the yyyy/MM/dd formatter when that variant throws because the date is too old. Both
 * formatters are shared static instances, so every use is wrapped in a lock on the class.
 */
package jp.lanmezo.android.prcm.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.lanmezo.android.prcm.R;

public final class DateUtil {

    /**
     * Millisecond lengths used to bucket differences; 24*60*60*1000 = 86,400,000 still fits in an
     * int.
     */
    public static final int DAY = 24 * 60 * 60 * 1000;

    public static final int HOUR = 60 * 60 * 1000;

    public static final int MINUTE = 60 * 1000;

    private static final String DATE_FORMAT_DB = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE_FORMAT = "yyyy/MM/dd";

    private static final SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATE_FORMAT_DB, Locale.getDefault());

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

    private DateUtil() {
    }

    public static Date currentDate() {
        return new Date(System.currentTimeMillis());
    }

    public static int differenceDay(Date from, Date to) {
        // Integer division truncates toward zero, so a 47-hour gap gives 1 and a gap of minus 30
        // hours gives -1.
        final long diff = differenceTime(from, to);
        return (int) (diff / DAY);
    }

    public static long differenceTime(Date from, Date to) {
        // Positive when from is later than to.
        return from.getTime() - to.getTime();
    }

    public static Date toDate(String strDate) throws ParseException {
        // SimpleDateFormat keeps internal state and is not thread-safe, so parsing and formatting
        // on the shared instances are serialized on the class.
        synchronized (DateUtil.class) {
            return dbDateFormat.parse(strDate);
        }
    }

    public static String toScreen(String strDate, Context context) {
        try {
            return toScreen(toDate(strDate), context);
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }
        // Unparseable input yields an empty string after the exception is logged.
        return "";
    }

    public static String toScreen(Date date, Context context) {
        try {
            // Dates three or more days old make the threshold call throw, and those are shown as
            // yyyy/MM/dd instead.
            return toScreen(date, DAY * 3, context);
        } catch (IllegalArgumentException e) {
            synchronized (DateUtil.class) {
                return dateFormat.format(date);
            }
        }
    }

    public static String toScreen(int time, Context context) {
        return toScreen(toDate(time), context);
    }

    public static Date toDate(int time) {
        // Multiplying by a long keeps large second counts from overflowing int arithmetic.
        return new Date(time * 1000L);
    }

    public static String toScreen(Date date, long threshold, Context context) throws IllegalArgumentException {
        final long diff = DateUtil.differenceTime(new Date(System.currentTimeMillis()), date);

        // Example with a three-day threshold: a gap of 2 days 5 hours passes this check, then the
        // day branch yields "2" plus the days-ago text.
        if ((diff / threshold) > 0) {
            throw new IllegalArgumentException();
        }
        if (diff / DAY > 0) {
            return String.valueOf((int) diff / DAY) + context.getString(R.string.days_ago);
        }
        if (diff / HOUR > 0) {
            return String.valueOf((int) diff / HOUR) + context.getString(R.string.hours_ago);
        }
        if (diff / MINUTE > 0) {
            return String.valueOf((int) diff / MINUTE) + context.getString(R.string.minutes_ago);
        }
        // Gaps under a minute, and future dates whose difference is negative, are all shown as one
        // minute ago.
        return "1" + context.getString(R.string.minutes_ago);
    }

    /**
     * Stringに変換します.
     *
     * @param date 日付
     * @return 文字列
     */
    public static String toString(Date date) {
        synchronized (DateUtil.class) {
            return dbDateFormat.format(date);
        }
    }

}
