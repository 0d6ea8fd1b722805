package nl.solveza.socialcharging.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Intents that open other apps: a browser, a maps app, a photo gallery.
 */
public class ExternalIntentUtils {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A geo: intent at the position with the label, which maps and navigation apps open.
     */
    public static Intent geoIntent(LatLng latLng, String label) {
        String position = latLng.latitude + "," + latLng.longitude;
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(label) + ")"));
    }

    /**
     * A chooser of the apps that pick an image; the result's data is the image's Uri.
     */
    public static Intent photoGalleryIntent(String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return Intent.createChooser(intent, title);
    }
}
