// Stand-in for Google Maps' Polyline: a line kept in the GoogleMap stand-in's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
    private final List<Polyline> mMapPolylines;
    private final List<LatLng> mPoints;

    // Made by GoogleMap.addPolyline, which adds it to mapPolylines.
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options)
    {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<>(options.getPoints());
    }

    public void remove()
    {
        mMapPolylines.remove(this);
    }

    public List<LatLng> getPoints()
    {
        return mPoints;
    }
}
