// Stand-in for the Google Maps Android utility library's ClusterItem (0.4-era: position only).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem
{
    LatLng getPosition();
}
