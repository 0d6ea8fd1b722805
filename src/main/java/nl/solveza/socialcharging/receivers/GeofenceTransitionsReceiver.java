package nl.solveza.socialcharging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import nl.solveza.socialcharging.events.GeofenceEvent;
import nl.solveza.socialcharging.managers.GeofencingManager;
import nl.solveza.socialcharging.services.geofencing.GeofenceTransitionsIntentService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

/**
 * Receives a transition from GeofenceTransitionsIntentService and hands it to the
 * GeofencingManager. Only the request ids of the geofences are passed on.
 */
@EReceiver
public class GeofenceTransitionsReceiver extends BroadcastReceiver {

    @Bean
    GeofencingManager geofencingManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        int transition = intent.getIntExtra(GeofenceTransitionsIntentService.EXTRA_TRANSITION, -1);
        List<Geofence> geofenceList = new ArrayList<>();
        for (String requestId : intent.getStringArrayListExtra(GeofenceTransitionsIntentService.EXTRA_REQUEST_IDS)) {
            // Only the request id is read downstream; the circle is a placeholder.
            geofenceList.add(new Geofence.Builder().setRequestId(requestId).setCircularRegion(0, 0, 1)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build());
        }
        geofencingManager.handleGeofenceEvent(new GeofenceEvent(transition, geofenceList));
    }
}
