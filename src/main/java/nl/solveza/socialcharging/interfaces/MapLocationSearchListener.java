/*
 * Listener for location search results, given as a coordinate or as a region id, and for a
 * cancelled search.
 */
package nl.solveza.socialcharging.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface MapLocationSearchListener
{
    void showLocationSearched(LatLng latLng);

    void showLocationSearched(long regionId);

    void showLocationCancelled();
}
