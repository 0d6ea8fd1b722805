/*
 * Checks that latLngBoundsForLatLngWithRadius builds a box whose edges lie the given radius from
 * the centre along each axis, as measured by distanceBetween. It also checks that distanceBetween
 * returns 0 when a point is null.
 */
package nl.solveza.socialcharging.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The box and distances that the geofence fallback and the favourite radius are computed with.
 */
@RunWith(RobolectricTestRunner.class)
public class LatLngUtilsTest {

    @Test
    public void boundsReachTheRadiusInEachDirection() {
        LatLng utrecht = new LatLng(52.09, 5.12);
        LatLngBounds bounds = LatLngUtils.latLngBoundsForLatLngWithRadius(utrecht, 2000);

        // Each edge is measured along one axis from the centre, with 10 m of tolerance on 2000 m.
        // The east and west edges are measured at the centre's latitude.
        assertEquals(2000, LatLngUtils.distanceBetween(utrecht, new LatLng(bounds.northeast.latitude, utrecht.longitude)), 10);
        assertEquals(2000, LatLngUtils.distanceBetween(utrecht, new LatLng(bounds.southwest.latitude, utrecht.longitude)), 10);
        assertEquals(2000, LatLngUtils.distanceBetween(utrecht, new LatLng(utrecht.latitude, bounds.northeast.longitude)), 10);
        assertEquals(2000, LatLngUtils.distanceBetween(utrecht, new LatLng(utrecht.latitude, bounds.southwest.longitude)), 10);
        assertEquals(0, LatLngUtils.distanceBetween(utrecht, null), 0);
    }
}
