// Stand-in for Google Play services' fused location API. The location comes from Android's
// LocationManager: the newest last known location of the fused, GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi
{
    static final String[] PROVIDERS = {LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi()
    {
    }

    public Location getLastLocation(GoogleApiClient client)
    {
        if (!client.isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return lastLocation(client.getContext());
    }

    static Location lastLocation(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : PROVIDERS)
        {
            try
            {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                {
                    newest = location;
                }
            }
            catch (IllegalArgumentException unknownProvider)
            {
                // The device has no such provider.
            }
        }
        return newest;
    }
}
