package nl.solveza.socialcharging;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collection;

/**
 * App-wide constants and settings. The server roots are settings: they default to the backend on
 * this machine and are set with the system properties socialcharging.api.root and
 * socialcharging.directions.root.
 */
public class AppConstants {
    public static final String API_ROOT =
            System.getProperty("socialcharging.api.root", "http://127.0.0.1:8080/1.0");
    public static final String DIRECTIONS_ROOT =
            System.getProperty("socialcharging.directions.root", "http://127.0.0.1:8080/maps/api");

    /**
     * The Graph request in CreateAccountActivity reads the e-mail address, so "email" is needed.
     */
    public static final Collection<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email");

    /**
     * The first camera position of the map: the Netherlands.
     */
    public static final LatLng MAP_START_LAT_LNG = new LatLng(52.13, 5.29);
}
