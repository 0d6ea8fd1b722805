/*
 * Formats time labels from string resources: how long a status has held, how long until a queue
 * entry ends, and a drive time in minutes. The first two compare a timestamp with the current time
 * through DateUtils.
 */
package nl.solveza.socialcharging.helpers;

import android.content.Context;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.utils.DateUtils;

public class DateHelper {

    /**
     * Today and yesterday show the clock time in 24-hour format; older timestamps show the day
     * difference instead, and today is checked first.
     */
    public static String getStatusSince(Context context, long timestamp) {
        boolean today = DateUtils.isToday(timestamp);
        boolean yesterday = DateUtils.isYesterday(timestamp);

        return today
                ? context.getString(R.string.status_since_today, DateUtils.timeFormat24Hours(timestamp))
                : yesterday
                ? context.getString(R.string.status_since_yesterday, DateUtils.timeFormat24Hours(timestamp))
                : context.getString(R.string.status_since_other, DateUtils.dateDiffInDays(timestamp));
    }

    /**
     * timestamp must be in seconds, like timestampInSec; units below an hour truncate while hours
     * round, e.g. 5400 s gives 2 hours but 119 s gives 1 minute.
     */
    public static String getAvailabilityQueueUntil(Context context, long timestamp) {
        long timestampNow = DateUtils.timestampInSec();
        long difference = timestamp - timestampNow;

        // Pick the largest unit that fits the difference in seconds;
        // the order of the checks matters
        if (difference < 60) {
            // A timestamp already in the past gives zero or a negative count here.
            int seconds = (int) difference;
            return seconds == 1
                    ? seconds + " " + context.getString(R.string.time_seconds_one)
                    : seconds + " " + context.getString(R.string.time_seconds_other);
        } else if (difference < (60 * 60)) {
            int minutes = (int) difference / 60;
            return minutes == 1
                    ? minutes + " " + context.getString(R.string.time_minutes_one)
                    : minutes + " " + context.getString(R.string.time_minutes_other);
        } else if (difference < (24 * 60 * 60)) {
            int hours = (int) Math.round((double) difference / (60 * 60));
            return hours == 1
                    ? hours + " " + context.getString(R.string.time_hours_one)
                    : hours + " " + context.getString(R.string.time_hours_other);
        } else {
            // Whole days, truncated: 172799 s gives 1 day.
            int days = (int) difference / (24 * 60 * 60);
            return days == 1
                    ? days + " " + context.getString(R.string.time_days_one)
                    : days + " " + context.getString(R.string.time_days_other);
        }
    }

    /**
     * driveTime is printed as given, followed by the short minutes label.
     */
    public static String getDriveTime(Context context, int driveTime) {
        return driveTime + " " + context.getString(R.string.time_minutes_short);
    }

}
