package im.yixin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. Times are milliseconds since the epoch, in the default time zone. The
 * shared formats are for the main thread: SimpleDateFormat is not thread-safe.
 */
public class DateFormatter {

    /**
     * A date with its year, for example 2016年5月1日.
     */
    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());

    /**
     * A date without its year, for example 5月1日.
     */
    public static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("M月d日", Locale.getDefault());

    /**
     * A date and time, for example 2016-05-01 09:30.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public enum FormatType {
        /**
         * The time of day for today, the month and day within this year, the full date otherwise.
         */
        SHORT
    }

    /**
     * @return the date with its year, as {@link #FULL_DATE_FORMAT}
     */
    public static String format(long time) {
        return formatWith(time, FULL_DATE_FORMAT);
    }

    /**
     * @see FormatType
     */
    public static String format(long time, FormatType type) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (isSameDay(now, cal)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
        }
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return formatWith(time, MONTH_DAY_FORMAT);
        }
        return formatWith(time, FULL_DATE_FORMAT);
    }

    /**
     * The date as yyyy-MM-dd, for example 2016-05-01. Such texts sort in date order.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Formats the time with the given format, for example {@link #TIME_FORMAT}.
     */
    public static String formatWith(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /**
     * @return whether both times fall on the same calendar day
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        return isSameDay(cal1, cal2);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses a time text with the given SimpleDateFormat pattern.
     *
     * @return the time in milliseconds, or 0 if the text does not match the pattern
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A duration in seconds as mm:ss, or h:mm:ss from one hour on; 65 gives 01:05.
     */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
