package nl.solveza.socialcharging.helpers;

public class ImageResizeHelper {

    /**
     * Uses the same size for both sides and the fit, so 100 requests a 100x100 image.
     */
    public static String getAvatarResizedUrl(long userId, int size) {
        return "https://api.app.example/1.0/image/resize/" + userId
                + "/user_" + userId + "_" + size + "x" + size + "?fit=" + size + "," + size;
    }

}
