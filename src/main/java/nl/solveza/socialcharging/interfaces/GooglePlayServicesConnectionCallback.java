/*
 * Callback that receives a connected GoogleApiClient; GeofencingManager runs each of its Play
 * Services calls through one.
 */
package nl.solveza.socialcharging.interfaces;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GooglePlayServicesConnectionCallback
{
    void onConnected(GoogleApiClient googleAPI);
}
