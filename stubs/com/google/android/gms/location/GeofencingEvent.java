// Stand-in for Google Play services' GeofencingEvent: reads back the transition and the triggering
// geofence request ids that the GeofencingApi stand-in puts into the fill-in Intent's extras
// (keys below; EXTRA_ERROR_CODE is only set by whoever crafts an error event).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent
{
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent)
    {
        mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null)
        {
            for (String requestId : requestIds)
            {
                mGeofences.add(new Geofence(requestId, 0, 0, 0, Geofence.NEVER_EXPIRE, mTransition));
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent)
    {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError()
    {
        return mErrorCode != -1;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public int getGeofenceTransition()
    {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences()
    {
        return mGeofences;
    }
}
