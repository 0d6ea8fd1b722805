// Stand-in for Google Maps' Marker: a marker kept in the GoogleMap stand-in's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final List<Marker> mMapMarkers;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;

    // Made by GoogleMap.addMarker, which adds it to mapMarkers.
    public Marker(List<Marker> mapMarkers, MarkerOptions options)
    {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public void remove()
    {
        mMapMarkers.remove(this);
    }

    public LatLng getPosition()
    {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon()
    {
        return mIcon;
    }
}
