/*
 * Carries a geofence transition code together with the geofences it applies to, both fixed at
 * construction. The constructor stores the list reference it is given rather than a copy.
 */
package nl.solveza.socialcharging.events;

import com.google.android.gms.location.Geofence;

import java.util.List;

public class GeofenceEvent {
    private List<Geofence> mGeofenceList;
    private int mGeofenceTransition;

    public GeofenceEvent(int geofenceTransition, List<Geofence> geofenceList) {
        mGeofenceTransition = geofenceTransition;
        mGeofenceList = geofenceList;
    }

    public int getGeofenceTransition() {
        return mGeofenceTransition;
    }

    public List<Geofence> getGeofenceList() {
        return mGeofenceList;
    }
}
