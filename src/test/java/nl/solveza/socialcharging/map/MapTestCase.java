/*
 * Shared setup for map tests. openMap logs a seeded user in, builds the main activity, waits for
 * the map screen and takes its GoogleMap from the nested map fragment. The helpers then find views
 * in the current screen and markers at exact positions. The activity and map fields are set only
 * by openMap, so screen, mapView, zoomTo, waitForIcon and markerAt need it to run first.
 */
package nl.solveza.socialcharging.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.fragments.MapFragment_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the main screen for a seeded user and reaches the map stand-in inside the map screen.
 */
public abstract class MapTestCase extends AppTestCase {

    /**
     * Positions of seeded regions, compared for exact equality with marker positions by markerAt.
     */
    protected static final LatLng JAARBEURS = new LatLng(52.0893, 5.1100);
    protected static final LatLng PIET_HEINKADE = new LatLng(52.3766, 4.9175);

    protected MainActivity_ activity;
    protected GoogleMap map;

    protected void openMap(String emailaddress) {
        login(emailaddress, "laden123");
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The map fragment lives in the map screen's child fragment manager, so that screen and
        // its view must exist before the lookup below.
        waitFor(() -> screen() instanceof MapFragment_ && screen().getView() != null);
        SupportMapFragment mapFragment = (SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.map_container);
        // The map arrives through a callback, and the wait below also needs the first markers to
        // be loaded.
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        waitFor(() -> map != null && !map.getMarkers().isEmpty());
    }

    /** Grants the location permission and gives the device a last known location. */
    protected static void locateDeviceAt(LatLng position) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        // The time is set to now so the location counts as recent.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T mapView(int id) {
        // Looks in whichever screen is current, not only the map.
        return screen().getView().findViewById(id);
    }

    /** Centres the camera on the position at the zoom and waits for that region's own marker. */
    protected Marker zoomTo(LatLng position, float zoom) {
        // The camera move is immediate, but markers for the new view load afterwards, hence the
        // wait.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        // A cluster badge has no resource; a region's marker starts with a status icon.
        waitFor(() -> markerAt(position) != null && markerAt(position).getIcon().getResourceId() != 0);
        return markerAt(position);
    }

    protected void waitForIcon(LatLng position, int drawable) {
        // Polls until the marker at that spot shows the given drawable resource.
        waitFor(() -> markerAt(position) != null && markerAt(position).getIcon().getResourceId() == drawable);
    }

    protected Marker markerAt(LatLng position) {
        // A linear scan that returns the first marker at exactly this position, or null when none
        // matches.
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        return null;
    }
}
