/*
 * Keeps Play Services geofences around the charging regions nearest the user and reports entry and
 * exit states to the server. Starting gets a connected client, reads the last known location and
 * loads nearby regions from the server, or from the local Realm store when that request fails. It
 * then registers one 50 m fence per region plus one bounds fence that covers them all.
 * handleGeofenceEvent records each region's status in mGeofenceStatusIndex and posts the whole
 * map; leaving the bounds fence reloads regions around the new position. As a singleton, its
 * started flag, fence list, status map and cached pending intent are shared by every caller.
 */
package nl.solveza.socialcharging.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.solveza.socialcharging.events.GeofenceEvent;
import nl.solveza.socialcharging.interfaces.GooglePlayServicesConnectionCallback;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.monitoring.GeofenceStatus;
import nl.solveza.socialcharging.models.monitoring.MonitorRegions;
import nl.solveza.socialcharging.models.monitoring.Region;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.receivers.GeofenceTransitionsReceiver_;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.services.geofencing.GeofenceTransitionsIntentService_;
import nl.solveza.socialcharging.utils.LatLngUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean(scope = EBean.Scope.Singleton)
public class GeofencingManager
{
    // Geofence watch points
    private List<Geofence> mGeofenceList = new ArrayList<>();
    /**
     * Maps each region fence's request id (its region id as text) to a GeofenceStatus ordinal. The
     * bounds fence is never stored here, and the whole map is sent after each event.
     */
    private HashMap<String, Integer> mGeofenceStatusIndex = new HashMap<>();
    /**
     * Built once and reused, so removeGeofences passes the same intent that addGeofences
     * registered.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Set only once fences are registered and cleared in stop; start does nothing while it is
     * true.
     */
    private boolean mStarted;

    @RootContext
    Context mContext;

    @Bean
    UserManager userManager;

    @Bean
    GooglePlayServicesManager googlePlayServicesManager;

    // Start or stop geofencing depending on whether location services are enabled.
    public void startStop()
    {
        // The setting is read on every call, so calling again after the user changes it starts or
        // stops monitoring to match.
        if (userManager.getLocationServicesEnabled())
        {
            start();
        }
        else if (!userManager.getLocationServicesEnabled() || userManager.getUser() == null)
        {
            stop();
        }
    }

    /**
     * Request id of the outer fence; handleGeofenceEvent compares ids with it, ignoring case, to
     * tell it apart from the region fences.
     */
    private static final String GEOFENCE_REGIONS_BOUNDS_REQUEST_ID = "REGIONS_BOUNDS_REQUEST_ID";

    // Start (/restart) geofencing with regions from server
    private void start()
    {
        if (userManager.getLocationServicesEnabled() && !mStarted)
        {
            Log.d("GEO", "GeofencingManager.start");
            // Starting is asynchronous: mStarted turns true only when registerGeofences runs after
            // the regions load, so a second call before then begins another load.
            connectGoogleApiClient();
        }
    }

    // Stop geofencing
    private void stop()
    {
        if (mStarted)
        {
            Log.d("GEO", "GeofencingManager.stop");
            // Cleared before removal, so a start right after this call is not blocked.
            mStarted = false;
            removeGeofences();
        }
    }

    // Connect Google Api Client
    private void connectGoogleApiClient()
    {
        googlePlayServicesManager.getClient(new GooglePlayServicesConnectionCallback()
        {
            @Override
            public void onConnected(GoogleApiClient googleAPI)
            {
                loadUserLocation(googleAPI);
            }
        });
    }

    // Load the last user location
    private void loadUserLocation(GoogleApiClient client)
    {
        // Without a last known location or a user (logged out while connecting) nothing is
        // registered and mStarted stays false.
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        if (location != null && userManager.getUser() != null)
        {
            loadRegions(location);
        }
    }

    // Load regions
    private void loadRegions(final Location location)
    {
        final LatLng userLocation = LatLngUtils.fromLocation(location);
        User user = userManager.getUser();
        // The server picks the regions from the user's id and position, and on success its list is
        // registered directly.
        RestClient.chargingPointService().getMonitorRegions(user.userId, userLocation.latitude, userLocation.longitude, new Callback<MonitorRegions>()
        {
            @Override
            public void success(MonitorRegions data, Response response)
            {
                Log.d("GEO", "Geofencing regions loaded: success #" + data.regionList.size());
                registerGeofences(userLocation, data.regionList);
            }

            @Override
            public void failure(RetrofitError error)
            {
                Log.d("GEO", "Geofencing regions load failure: " + error.toString());
                // On any failure the local Realm copy is used instead, searched around the same
                // location.
                loadRegionsFromDb(location);
            }
        });
    }

    // Load (a limited nr. of) regions from database
    private void loadRegionsFromDb(Location location)
    {
        LatLng userLocation = LatLngUtils.fromLocation(location);
        // A box around the user narrows the Realm query before exact distances are computed.
        LatLngBounds bounds = LatLngUtils.latLngBoundsForLatLngWithRadius(userLocation, 2000);
        final Realm realm = Realm.getDefaultInstance();
        RealmResults<ChargingRegion> results = realm.where(ChargingRegion.class).between("latitude", bounds.southwest.latitude, bounds.northeast.latitude).between("longitude", bounds.southwest.longitude, bounds.northeast.longitude).findAll();

        // Build sorted list
        Map<Float, ChargingRegion> sortedMap = new TreeMap<>();
        // Keying by distance makes the TreeMap iterate nearest first, so the loop below keeps the
        // nearest regions.
        for (ChargingRegion region : results)
        {
            float distance = LatLngUtils.distanceBetween(userLocation, LatLngUtils.fromChargingRegion(region));
            sortedMap.put(distance, region);
        }

        // Limit regions
        int limit = 20;
        int count = 0;
        int size = sortedMap.size();
        // With 35 regions in the box, size becomes 20 and the loop stops after the 20th nearest;
        // with 8 regions it stops after all 8.
        if (size > limit)
        {
            size = limit;
        }

        // When the box holds no regions, the loop body never runs and an empty list is registered,
        // which leaves only the bounds fence.
        List<Region> regions = new ArrayList<>();
        for (Map.Entry<Float, ChargingRegion> entry : sortedMap.entrySet())
        {
            float distance = entry.getKey();

            ChargingRegion region = entry.getValue();
            Region newRegion = new Region();
            newRegion.regionId = region.getRegionId();
            newRegion.name = region.getName();
            newRegion.latitude = region.getLatitude();
            newRegion.longitude = region.getLongitude();
            newRegion.distance = distance / 1000; // m to km, as the server gives it.
            regions.add(newRegion);

            count++;
            if (count >= size)
            {
                break;
            }
        }

        // Closed only after every field has been copied into plain Region objects, since Realm's
        // managed results cannot be read once their instance is closed.
        realm.close();

        // Register Geofences over limited nr of regions
        registerGeofences(userLocation, regions);
    }

    // Register Geofences over given regions
    private void registerGeofences(LatLng userLocation, List<Region> regions)
    {
        // Both load paths end here, so server and database regions get the same fences.
        Log.d("GEO", "Register geofences");

        // Remove previous Geofences
        removeGeofences();

        // Build Geofences
        mGeofenceList.add(getBoundsGeofence(userLocation, regions));
        // Each region fence starts as UNKOWN in the status map until an event reports it.
        for (Region region : regions)
        {
            Geofence geofence = getRegionGeofence(region);
            mGeofenceList.add(geofence);
            mGeofenceStatusIndex.put(geofence.getRequestId(), GeofenceStatus.UNKOWN.ordinal());
        }

        // Add Geofences
        googlePlayServicesManager.getClient(new GooglePlayServicesConnectionCallback()
        {
            @Override
            public void onConnected(GoogleApiClient googleAPI)
            {
                // getGeofencingRequest reads mGeofenceList when the client has connected, not when
                // registerGeofences was called.
                LocationServices.GeofencingApi.addGeofences(googleAPI, getGeofencingRequest(), getGeofencePendingIntent());
            }
        });

        // Geofencing is started
        mStarted = true;
    }

    // Remove Geofences
    private void removeGeofences()
    {
        googlePlayServicesManager.getClient(new GooglePlayServicesConnectionCallback()
        {
            @Override
            public void onConnected(GoogleApiClient googleAPI)
            {
                // Removing by pending intent drops every fence registered with it, the bounds
                // fence included; the local list and status map are reset only once the client
                // connects.
                LocationServices.GeofencingApi.removeGeofences(googleAPI, getGeofencePendingIntent());
                mGeofenceList = new ArrayList<>();
                mGeofenceStatusIndex = new HashMap<>();
            }
        });
    }

    // Track geofence states
    private void trackGeofenceStates(GoogleApiClient googleApiClient)
    {
        // The map serialises as {"<regionId>": <status ordinal>, ...}.
        JSONObject statusJson = new JSONObject(mGeofenceStatusIndex);

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // Nothing is sent without a last known location or a logged-in user.
        if (location != null && userManager.getUser() != null)
        {
            RestClient.chargingPointService().trackGeofenceStates(userManager.getUser().userId, location.getLatitude(), location.getLongitude(), statusJson.toString(), new Callback<ResponseData>()
            {
                @Override
                public void success(ResponseData serviceResponse, Response response)
                {
                    Log.d("GEO", "Track geofence status success.");
                }

                @Override
                public void failure(RetrofitError error)
                {
                    Log.d("GEO", "Track update: " + error.toString());
                }
            });
        }
    }

    /**
     * Geofence event received. Mark status and send status to the server.
     *
     * @param geofenceEvent Geofence event object
     */
    public void handleGeofenceEvent(final GeofenceEvent geofenceEvent)
    {
        googlePlayServicesManager.getClient(new GooglePlayServicesConnectionCallback()
        {
            @Override
            public void onConnected(GoogleApiClient googleAPI)
            {
                // A transition other than enter or exit leaves an empty label and an UNKOWN
                // status, and that status is then written for the region fences in the event.
                String transitionLabel = "";
                GeofenceStatus status = GeofenceStatus.UNKOWN;
                int transition = geofenceEvent.getGeofenceTransition();
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
                {
                    transitionLabel = "ENTER";
                    status = GeofenceStatus.ENTER;
                }
                else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT)
                {
                    transitionLabel = "EXIT";
                    status = GeofenceStatus.EXIT;
                }

                // A null map is replaced with an empty one, so the loop below can still record
                // statuses.
                if (mGeofenceStatusIndex != null)
                {
                    Log.d("GEO", "Geofence status index before: " + mGeofenceStatusIndex.toString());
                }
                else
                {
                    Log.d("GEO", "Geofence status index before == " + String.valueOf(mGeofenceStatusIndex));
                    mGeofenceStatusIndex = new HashMap<>();
                }

                for (int index = 0; index < geofenceEvent.getGeofenceList().size(); index++)
                {
                    Geofence geofence = geofenceEvent.getGeofenceList().get(index);
                    String requestId = geofence.getRequestId();
                    if (requestId.equalsIgnoreCase(GEOFENCE_REGIONS_BOUNDS_REQUEST_ID))
                    {
                        Log.d("GEO", "Transition: " + transitionLabel + ": Boundry");
                        // Leaving the bounds fence reloads the location and regions, and that load
                        // registers all fences again. Entering it is only logged.
                        if (transition == Geofence.GEOFENCE_TRANSITION_EXIT)
                        {
                            connectGoogleApiClient();
                        }
                    }
                    else
                    {
                        Log.d("GEO", "Transition: " + transitionLabel + " ID: " + requestId);
                        mGeofenceStatusIndex.put(geofence.getRequestId(), status.ordinal());
                    }
                }

                Log.d("GEO", "Geofence status index after: " + mGeofenceStatusIndex.toString());

                // The full status map is sent on every event, not just the entries that changed.
                trackGeofenceStates(googleAPI);
            }
        });
    }

    // Build GeofencingRequest
    private GeofencingRequest getGeofencingRequest()
    {
        // The GeofenceRequest object.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // We want to trigger the geofence when user is inside (so if inside at installation, we must trigger 'inside' event.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    // Get the pending intent for the Geofence service
    private PendingIntent getGeofencePendingIntent()
    {
        // Created lazily, on first use, not in a field initializer, because mContext is injected
        // after construction.
        if (mGeofencePendingIntent == null)
        {
            Intent receiverIntent = new Intent(mContext, GeofenceTransitionsReceiver_.class);
            // The broadcast intent for the transitions receiver is stored in the service intent's
            // extras under the key "receiver".
            PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(mContext, 0, receiverIntent, PendingIntent.FLAG_MUTABLE);

            Bundle extras = new Bundle();
            extras.putParcelable("receiver", receiverPendingIntent);

            Intent serviceIntent = new Intent(mContext, GeofenceTransitionsIntentService_.class);
            serviceIntent.putExtras(extras);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
            // exists. Both pending intents are mutable, as each receives a fill-in intent.
            mGeofencePendingIntent = PendingIntent.getService(mContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return mGeofencePendingIntent;
    }

    // Build Geofence object of bounds
    private Geofence getBoundsGeofence(LatLng center, List<Region> regions)
    {
        // Radius
        double distance = 0;
        // The bounds radius is the farthest region's distance plus 50 m: a farthest region at 1.2
        // km gives 1250 m, and an empty list gives 50 m.
        for (Region region : regions)
        {
            distance = Math.max(region.distance, distance);
        }
        distance = (distance * 1000) + 50; // km to m, give extra 0.05km to be sure.

        // Request id
        String requestId = GEOFENCE_REGIONS_BOUNDS_REQUEST_ID;

        // Latitude
        double latitude = center.latitude;

        // Longitude
        double longitude = center.longitude;

        // Build geofence
        return getGeofence(requestId, latitude, longitude, (float) distance);
    }

    // Build Geofence object for region
    private Geofence getRegionGeofence(Region region)
    {
        // Radius
        float radiusM = 50; // 50m.

        // Request id
        String requestId = String.valueOf(region.regionId);

        // Latitude
        double latitude = region.latitude;

        // Longitude
        double longitude = region.longitude;

        // Build geofence
        return getGeofence(requestId, latitude, longitude, radiusM);
    }

    // Build Geofence object for Geofencing
    private Geofence getGeofence(String requestId, double latitude, double longitude, float radiusM)
    {
        // Fences never expire and fire on both entry and exit, so they stay registered until
        // removeGeofences drops them.
        return new Geofence.Builder().setRequestId(requestId).setCircularRegion(latitude, longitude, radiusM).setExpirationDuration(Geofence.NEVER_EXPIRE) // never expire.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
    }
}
