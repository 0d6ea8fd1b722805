/*
 * Hands out three lazily built Retrofit services, two against the app API root and one against the
 * directions root. Each getter is synchronized, so concurrent first calls build a service only
 * once, and every adapter gets the same Gson setup with a custom reader for user details.
 */
package nl.solveza.socialcharging.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import nl.solveza.socialcharging.AppConstants;
import nl.solveza.socialcharging.models.user.UserDetail;
import nl.solveza.socialcharging.rest.deserializers.UserDetailsDeserializerJson;
import nl.solveza.socialcharging.rest.services.ChargingPointService;
import nl.solveza.socialcharging.rest.services.DirectionsService;
import nl.solveza.socialcharging.rest.services.UserService;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Retrofit services, each created once: the app's API at {@link AppConstants#API_ROOT} and the
 * Directions API at {@link AppConstants#DIRECTIONS_ROOT}. Callbacks run on the main thread.
 */
public class RestClient {

    /**
     * Each is null until its getter's first call; after that the same instance is returned for the
     * life of the process.
     */
    private static ChargingPointService sChargingPointService;
    private static UserService sUserService;
    private static DirectionsService sDirectionsService;

    public static synchronized ChargingPointService chargingPointService() {
        if (sChargingPointService == null) {
            sChargingPointService = restAdapter(AppConstants.API_ROOT).create(ChargingPointService.class);
        }
        return sChargingPointService;
    }

    public static synchronized UserService userService() {
        if (sUserService == null) {
            // Gets its own adapter, separate from the charging point service's, though both use
            // API_ROOT.
            sUserService = restAdapter(AppConstants.API_ROOT).create(UserService.class);
        }
        return sUserService;
    }

    public static synchronized DirectionsService directionsService() {
        if (sDirectionsService == null) {
            sDirectionsService = restAdapter(AppConstants.DIRECTIONS_ROOT).create(DirectionsService.class);
        }
        return sDirectionsService;
    }

    /**
     * A new Gson and adapter are built per call, so this runs once per service, on its first use.
     */
    private static RestAdapter restAdapter(String endpoint) {
        // User details are typed by their "type", as UserPreferencesHelper reads a stored user.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(UserDetail.class, new UserDetailsDeserializerJson())
                .create();
        // Only the endpoint and the converter are set; everything else keeps Retrofit's defaults.
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(gson))
                .build();
    }
}
