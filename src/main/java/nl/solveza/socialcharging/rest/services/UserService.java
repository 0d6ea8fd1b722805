/*
 * Retrofit interface for user accounts, login and interactions; every call is asynchronous and
 * reports through its Callback. Registration, login and email lookup return AuthSessionData, whose
 * content holds a user list. Updates, interaction writes and deletes return the untyped
 * ResponseData.
 */
package nl.solveza.socialcharging.rest.services;

import com.google.gson.JsonObject;

import nl.solveza.socialcharging.models.favorites.FavoriteChargingPoints;
import nl.solveza.socialcharging.rest.dto.AuthSessionData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.UserData;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserService {
    @POST("/users.json")
    void registerUser(@Body JsonObject body, Callback<AuthSessionData> callback);

    /**
     * Uses the same PUT URL as updateUser; the two differ only in how the response is parsed.
     */
    @PUT("/users/{userId}.json")
    void registerFacebookService(@Path("userId") long userId, @Body JsonObject body, Callback<AuthSessionData> callback);

    @PUT("/users/{userId}.json")
    void updateUser(@Path("userId") long userId, @Body JsonObject body, Callback<ResponseData> callback);

    @GET("/users/{userId}.json")
    void getUser(@Path("userId") long userId, Callback<UserData> callback);

    /**
     * Looks users up by the emailaddress query parameter on the URL that registerUser posts to.
     */
    @GET("/users.json")
    void existingUser(@Query("emailaddress") String emailAddress, Callback<AuthSessionData> callback);

    @POST("/auth_session.json")
    void loginUser(@Body JsonObject body, Callback<AuthSessionData> callback);

    @POST("/interactions.json")
    void addInteraction(@Body JsonObject body, Callback<ResponseData> callback);

    /**
     * Filters interactions by user, object type and interaction kind, and parses the result as
     * favorite charging points.
     */
    @GET("/interactions.json")
    void getInteraction(@Query("user_id") long fromUserId, @Query("object_type") String objectType, @Query("interaction") String interaction, Callback<FavoriteChargingPoints> callback);

    /**
     * The user id is sent as a query parameter next to the interaction id path segment.
     */
    @DELETE("/interactions/{interaction_id}.json")
    void deleteInteraction(@Path("interaction_id") long interactionId, @Query("user_id") long userId,  Callback<ResponseData> callback);
}
