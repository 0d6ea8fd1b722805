// Stand-in for Google Play services' FusedLocationProviderClient: the last location as a Task,
// read from Android's LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient
{
    private final Context mContext;

    FusedLocationProviderClient(Context context)
    {
        mContext = context;
    }

    public Task<Location> getLastLocation()
    {
        try
        {
            return Tasks.forResult(FusedLocationProviderApi.lastLocation(mContext));
        }
        catch (SecurityException e)
        {
            return Tasks.forException(e);
        }
    }
}
