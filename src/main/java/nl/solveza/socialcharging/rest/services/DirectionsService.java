/*
 * Retrofit interface for one driving directions request; mode=driving is fixed in the path, and
 * the key, origin and destination are appended as query parameters.
 */
package nl.solveza.socialcharging.rest.services;

import nl.solveza.socialcharging.models.directions.Directions;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DirectionsService {
    @GET("/directions/json?mode=driving")
    void getDirections(@Query("key") String apiKey, @Query("origin") String originCoord, @Query("destination") String destinationCoord, Callback<Directions> callback);
}
