package nl.solveza.socialcharging.utils;

import android.content.res.Resources;

public class DimensionUtils {

    /**
     * Uses the screen density of the system, so no Context is needed.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
