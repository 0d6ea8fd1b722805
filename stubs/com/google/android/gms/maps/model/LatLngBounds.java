// Stand-in for Google Maps' LatLngBounds: a box from southwest to northeast; it may cross the
// 180th meridian (southwest longitude greater than northeast longitude).
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        if (northeast.latitude < southwest.latitude)
        {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point)
    {
        boolean latitudeInside = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        boolean longitudeInside = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return latitudeInside && longitudeInside;
    }

    public LatLng getCenter()
    {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360.0 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
    }

    @Override
    public String toString()
    {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
