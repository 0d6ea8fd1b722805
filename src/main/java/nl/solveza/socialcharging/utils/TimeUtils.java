/*
 * Logs to the TIME tag the milliseconds since the previous time call, using one shared static
 * timestamp. After reset, the next call logs 0.
 */
package nl.solveza.socialcharging.utils;

import android.util.Log;

public class TimeUtils {
    private static final String TIME_TAG = "TIME";
    private static long previousTimeInMillis;

    public static void reset() {
        previousTimeInMillis = 0;
    }

    public static void time(String event) {
        long now = DateUtils.timestampInMillis();
        if (previousTimeInMillis == 0) {
            previousTimeInMillis = now;
        }
        Log.d(TIME_TAG, event + ": " + (now - previousTimeInMillis));
        previousTimeInMillis = now;
    }
}
