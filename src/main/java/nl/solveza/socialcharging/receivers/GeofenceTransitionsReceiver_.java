/*
 * Sets the geofencing manager singleton on the receiver at each broadcast, then hands the intent
 * to the base onReceive.
 */
package nl.solveza.socialcharging.receivers;

import android.content.Context;
import android.content.Intent;

import nl.solveza.socialcharging.managers.GeofencingManager_;

public final class GeofenceTransitionsReceiver_
    extends GeofenceTransitionsReceiver
{


    private void init_(Context context) {
        this.geofencingManager = GeofencingManager_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field must be set before super.onReceive, which passes the built event to it.
        init_(context);
        super.onReceive(context, intent);
    }

}
