/*
 * Builds a square avatar resize URL, e.g. user 42 at size 100 gives API_ROOT +
 * "/image/resize/42/user_42_100x100?fit=100,100".
 */
package nl.solveza.socialcharging.helpers;

import nl.solveza.socialcharging.AppConstants;

public class ImageResizeHelper {

    public static String getAvatarResizedUrl(long userId, int size) {
        return AppConstants.API_ROOT + "/image/resize/" + userId
                + "/user_" + userId + "_" + size + "x" + size + "?fit=" + size + "," + size;
    }

}
