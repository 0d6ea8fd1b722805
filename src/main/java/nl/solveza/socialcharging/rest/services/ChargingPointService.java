/*
 * Retrofit interface for the charging backend, where each method describes one HTTP request.
 * Retrofit builds the URL from the template, fills each {placeholder} from the matching @Path
 * argument and appends @Query arguments. Methods return nothing: the response body, parsed into
 * the Callback's type, or the failure is handed to the callback. The calls cover favorites, queue
 * membership, availability, car data, regions, smart user info, notifications, location tracking
 * and avatar uploads, and many are scoped by a user id path segment.
 */
package nl.solveza.socialcharging.rest.services;

import com.google.gson.JsonObject;

import nl.solveza.socialcharging.models.monitoring.MonitorRegions;
import nl.solveza.socialcharging.rest.dto.AvailabilityData;
import nl.solveza.socialcharging.rest.dto.AvailabilityQueueData;
import nl.solveza.socialcharging.rest.dto.CarData;
import nl.solveza.socialcharging.rest.dto.CarsData;
import nl.solveza.socialcharging.rest.dto.ChargingRegionsData;
import nl.solveza.socialcharging.rest.dto.FavoriteChargingRegionsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.SmartUserInfoData;
import nl.solveza.socialcharging.rest.dto.UnreadNotificationsData;
import nl.solveza.socialcharging.rest.dto.UploadData;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ChargingPointService {
    /**
     * The JSON body is sent as the PUT payload.
     */
    @PUT("/users/user/{userId}/favorite_charging_region/{regionId}")
    void addFavoriteChargingRegion(@Path("userId") long userId, @Path("regionId") long regionId, @Body JsonObject body, Callback<ResponseData> callback);

    /**
     * Shares its URL with corporateQueueAddUser; here the form body carries the duration field.
     */
    @POST("/users/user/{userId}/charging_region/{regionId}/queue")
    @FormUrlEncoded
    void availabilityQueueAddUser(@Path("userId") long userId, @Path("regionId") long regionId, @Field("duration") long duration, Callback<ResponseData> callback);

    /**
     * Removes the user from the region's queue with a DELETE on the same URL the add calls post
     * to.
     */
    @DELETE("/users/user/{userId}/charging_region/{regionId}/queue")
    void availabilityQueueRemoveUser(@Path("userId") long userId, @Path("regionId") long regionId, Callback<ResponseData> callback);

    /**
     * Posts to the same queue URL as availabilityQueueAddUser, but the form field is named empty
     * instead of duration, so the server receives a different body.
     */
    @POST("/users/user/{userId}/charging_region/{regionId}/queue")
    @FormUrlEncoded
    void corporateQueueAddUser(@Path("userId") long userId, @Path("regionId") long regionId, @Field("empty") long empty, Callback<ResponseData> callback);

    @DELETE("/enervalis/userinfo/{smartId}")
    void deleteSmartUserInfo(@Path("smartId") long smartId, Callback<ResponseData> callback);

    /**
     * Several region ids must be passed as one pre-joined string, because they fill a single path
     * segment.
     */
    @GET("/charging_regions/{ids}/availability")
    void getAvailability(@Path("ids") String ids, Callback<AvailabilityData> callback);

    /**
     * The region id is typed String here, unlike the long ids elsewhere, and goes straight into
     * the path.
     */
    @GET("/charging_region/{id}/queue")
    void getAvailabilityQueue(@Path("id") String regionId, Callback<AvailabilityQueueData> callback);

    /**
     * The licence plate fills the last path segment as given.
     */
    @GET("/cardata/licence/{licencePlate}")
    void getCar(@Path("licencePlate") String licencePlate, Callback<CarData> callback);

    @GET("/cardata/list")
    void getCars(@Query("client") String client, Callback<CarsData> callback);

    @GET("/chargingpoints/groups/{userId}")
    void getCorporateRegions(@Path("userId") long userId, Callback<ChargingRegionsData> callback);

    @GET("/users/user/{userId}/favorite_charging_region/combined")
    void getFavoriteChargingRegions(@Path("userId") long userId, Callback<FavoriteChargingRegionsData> callback);

    /**
     * The region segment is fixed in the template, so the callback is the only argument.
     */
    @GET("/chargingpoints/regions/0")
    void getGlobalRegions(Callback<ChargingRegionsData> callback);

    @GET("/enervalis/userinfo/latest/{userId}")
    void getLatestSmartUserInfo(@Path("userId") long userId, Callback<SmartUserInfoData> callback);

    /**
     * The position is sent as latitude and longitude query parameters, next to the user id path
     * segment.
     */
    @GET("/chargingpoints/regions/distance/{userId}")
    void getMonitorRegions(@Path("userId") long userId, @Query("latitude") double latitude, @Query("longitude") double longitude, Callback<MonitorRegions> callback);

    /**
     * Takes the same single ids string as getAvailability and returns full region data.
     */
    @GET("/chargingpoints/regions/show/{ids}")
    void getRegionDetails(@Path("ids") String ids, Callback<ChargingRegionsData> callback);

    @GET("/updates/userupdates/{userId}")
    void getUnreadNotifications(@Path("userId") long userId, Callback<UnreadNotificationsData> callback);

    /**
     * The response body is untyped, so the favorite status has to be read from
     * ResponseData.content.
     */
    @GET("/users/user/{userId}/favorite_charging_region/{regionId}")
    void isFavoriteChargingRegions(@Path("userId") long userId, @Path("regionId") long regionId, Callback<ResponseData> callback);

    @DELETE("/users/user/{userId}/favorite_charging_region/{regionId}")
    void removeFavoriteChargingRegion(@Path("userId") long userId, @Path("regionId") long regionId, Callback<ResponseData> callback);

    /**
     * Form-encoded; states goes as one pre-built string field along with the current coordinates
     * and user id.
     */
    @POST("/track/update")
    @FormUrlEncoded
    void trackGeofenceStates(@Field("user_id") long userId, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("states") String states, Callback<ResponseData> callback);

    /**
     * The JSON body is the PUT payload, and the updated record comes back as SmartUserInfoData.
     */
    @PUT("/enervalis/userinfo/{smartId}")
    void updateSmartUserInfo(@Path("smartId") long smartId, @Body JsonObject body, Callback<SmartUserInfoData> callback);

    /**
     * Multipart request: the file is the part named image, while the user id travels as a query
     * parameter rather than as a part.
     */
    @POST("/image")
    @Multipart
    void uploadAvatar(@Query("user_id") long userId, @Part("image") TypedFile image, Callback<UploadData> callback);
 }
