// Stand-in for the Places SDK's RectangularBounds: the area that results are biased towards.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds
{
    private final LatLng mSouthwest;
    private final LatLng mNortheast;

    private RectangularBounds(LatLng southwest, LatLng northeast)
    {
        mSouthwest = southwest;
        mNortheast = northeast;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds)
    {
        return new RectangularBounds(bounds.southwest, bounds.northeast);
    }

    public LatLng getSouthwest()
    {
        return mSouthwest;
    }

    public LatLng getNortheast()
    {
        return mNortheast;
    }
}
