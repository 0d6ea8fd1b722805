/*
 * Date helpers for Unix timestamps in seconds, converted through Calendar in the device's default
 * time zone. Day checks and day differences truncate both sides to local midnight before
 * comparing. A timestamp of exactly 0 is read as the current time.
 */
package nl.solveza.socialcharging.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static boolean isToday(long timeStampInSec) {
        Calendar calendar = getCalendar(timeStampInSec, true);
        // Both calendars are at midnight, so equality means the same local calendar day.
        return calendar.compareTo(getCalendar(0, true)) == 0;
    }

    public static boolean isYesterday(long timeStampInSec) {
        Calendar calendar = getCalendar(timeStampInSec, true);
        Calendar yesterdayCalendar = getCalendar(0, true);
        yesterdayCalendar.add(Calendar.DATE, -1);
        return calendar.compareTo(yesterdayCalendar) == 0;
    }

    public static int dateDiffInDays(long thenInSec) {
        // Today's midnight is passed as seconds and truncated again, so the count is in whole
        // calendar days. For example, now at 15:00 on the 10th and then at 23:00 on the 8th give
        // 2.
        return dateDiffInDays(getCalendar(0, true).getTimeInMillis() / 1000, thenInSec);
    }

    public static int dateDiffInDays(long nowInSec, long thenInSec) {
        Calendar calendar1 = getCalendar(nowInSec, true);
        Calendar calendar2 = getCalendar(thenInSec, true);

        long diffMillis = calendar1.getTimeInMillis() - calendar2.getTimeInMillis();
        // Rounded, because across a DST change a day can span 23 or 25 hours. The result is
        // negative when then is later than now.
        return (int) Math.round(diffMillis / (double) (1000 * 60 * 60 * 24));
    }

    public static String timeFormat24Hours(long timeStampInSec) {
        Calendar calendar = getCalendar(timeStampInSec, false);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(calendar.getTime());
    }

    public static long timestampInSec() {
        return timestampInMillis() / 1000;
    }

    public static long timestampInMillis() {
        return new Date().getTime();
    }

    // Helpers
    private DateUtils() {

    }

    private static Calendar getCalendar(long timeStampInSec, boolean useDateField) {
        // If timeStampSec == 0 then use current date/time
        Calendar calendar = Calendar.getInstance();
        if (timeStampInSec != 0) {
            calendar.setTimeInMillis(timeStampInSec * 1000);
        }
        if (useDateField) {
            // Keeps the year, month and day and zeroes the hours, minutes and seconds.
            // Milliseconds are cleared on the next line because this set call leaves them
            // unchanged.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar;
    }
}
