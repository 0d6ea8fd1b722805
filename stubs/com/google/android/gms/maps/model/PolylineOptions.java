// Stand-in for Google Maps' PolylineOptions: the points of a line to add (nothing is drawn, so
// width and colour are not kept).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
    private final List<LatLng> mPoints = new ArrayList<>();

    public PolylineOptions width(float width)
    {
        return this;
    }

    public PolylineOptions color(int color)
    {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points)
    {
        for (LatLng point : points)
        {
            mPoints.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints()
    {
        return mPoints;
    }
}
