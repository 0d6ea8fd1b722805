/*
 * Receives geofencing events from Google Play services and forwards each one through the
 * PendingIntent in the start intent's "receiver" extra. The forwarded fill-in intent carries the
 * transition type and the request ids of every geofence that fired. As an IntentService, it
 * handles start intents one at a time on a worker thread. An event that reports an error is logged
 * and dropped, so the receiver is not called for it.
 */
package nl.solveza.socialcharging.services.geofencing;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.EIntentService;

/**
 * Started by Play services on a geofence transition. It hands the transition and the request ids
 * of the triggering geofences on to the "receiver" pending intent.
 */
@EIntentService
public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "GEO";

    // Extras of the intent sent to the receiver.
    public static final String EXTRA_TRANSITION = "transition";
    public static final String EXTRA_REQUEST_IDS = "request_ids";

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event has no usable transition or geofences, so the method returns before
        // building the fill-in.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofencing error: " + geofencingEvent.getErrorCode());
            return;
        }

        ArrayList<String> requestIds = new ArrayList<>();
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            requestIds.add(geofence.getRequestId());
        }

        // When the pending intent is sent, the fill-in's extras are merged into its intent, so the
        // receiver reads them under EXTRA_TRANSITION and EXTRA_REQUEST_IDS.
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, geofencingEvent.getGeofenceTransition());
        fillIn.putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds);

        PendingIntent receiver = intent.getParcelableExtra("receiver");
        try {
            receiver.send(this, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "Geofence receiver cancelled", e);
        }
    }
}
