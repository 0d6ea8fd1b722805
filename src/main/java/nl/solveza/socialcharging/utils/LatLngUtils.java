/*
 * Converts between Android Location, Maps LatLng and charging-region coordinates, and does
 * spherical geometry. It finds a destination point from a start, a bearing and a distance, and
 * builds a bounding box around a point from four such points. Distances are in metres.
 */
package nl.solveza.socialcharging.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import nl.solveza.socialcharging.models.charging.ChargingRegion;

public class LatLngUtils {

    public static LatLng fromLocation(Location location) {
        if (location == null) return null;
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng fromChargingRegion(ChargingRegion chargingRegion) {
        return new LatLng(chargingRegion.getLatitude(), chargingRegion.getLongitude());
    }

    public static Location fromLatLng(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static float distanceBetween(LatLng latLng1, LatLng latLng2) {
        // A missing point gives a distance of 0 instead of an exception.
        if (latLng1 == null || latLng2 == null) return 0;
        return fromLatLng(latLng1).distanceTo(fromLatLng(latLng2));
    }

    // Destination point from a start point, bearing (degrees) and distance (metres)
    public static LatLng alterLatLng(LatLng latLng, double brng, double dist) {
        // Dividing by the sphere radius in metres turns the distance into an angle in radians,
        // which the great-circle formulas below expect.
        dist = dist / 6378100;
        brng = Math.toRadians(brng);

        double lat1 = Math.toRadians(latLng.latitude);
        double lon1 = Math.toRadians(latLng.longitude);

        // Destination-point formula on a sphere. Latitude comes from the angular distance and
        // bearing first, because the longitude step uses lat2.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist) +
                Math.cos(lat1) * Math.sin(dist) * Math.cos(brng));

        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dist) *
                        Math.cos(lat1),
                Math.cos(dist) - Math.sin(lat1) *
                        Math.sin(lat2));

        lat2 = Math.toDegrees(lat2);
        lon2 = Math.toDegrees(lon2);

        return new LatLng(lat2, lon2);
    }

    public static LatLngBounds latLngBoundsForLatLngWithRadius(LatLng latLng, float radius) {
        LatLng north = alterLatLng(latLng, 0, radius);
        LatLng south = alterLatLng(latLng, 180, radius);
        LatLng east = alterLatLng(latLng, 90, radius);
        LatLng west = alterLatLng(latLng, 270, radius);

        // The south-west corner takes the southern latitude and western longitude, and the
        // north-east corner the northern and eastern ones. A 1000 m radius gives a box about 2 km
        // across.
        return new LatLngBounds(
                new LatLng(south.latitude, west.longitude),
                new LatLng(north.latitude, east.longitude)
        );
    }

    public static String toString(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }
}
