// Stand-in for Google Play services' GeofencingRequest: the geofences to add and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest
{
    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger)
    {
        mGeofences = geofences;
        mInitialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences()
    {
        return mGeofences;
    }

    public int getInitialTrigger()
    {
        return mInitialTrigger;
    }

    public static final class Builder
    {
        private final List<Geofence> mGeofences = new ArrayList<>();
        /**
         * Left unset, the initial trigger is 0 in this stub, unlike Play services, whose builder
         * defaults to enter plus dwell.
         */
        private int mInitialTrigger;

        public Builder setInitialTrigger(int initialTrigger)
        {
            mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences)
        {
            mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build()
        {
            if (mGeofences.isEmpty())
            {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(new ArrayList<>(mGeofences), mInitialTrigger);
        }
    }
}
