// Stand-in for Google Play services' GeofencingApi. Registered geofences are checked against each
// location that Android's LocationManager reports while any are registered (and against the last
// known location when added with INITIAL_TRIGGER_ENTER). An enter or exit sends the geofence's
// PendingIntent with the transition and request ids in the fill-in Intent (see GeofencingEvent).
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GeofencingApi
{
    private static final class Registration
    {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final boolean initialEnter;
        Boolean inside; // null until the first location is known

        Registration(Geofence geofence, PendingIntent pendingIntent, boolean initialEnter)
        {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialEnter = initialEnter;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<>();
    private final List<LocationListener> mListeners = new ArrayList<>();
    private Context mContext;

    GeofencingApi()
    {
    }

    public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent)
    {
        checkConnected(client);
        if (client.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Like the real service: without fine location permission the request fails, and
            // nothing is watched.
            return;
        }
        if (mContext != client.getContext())
        {
            // A new application (as in each Robolectric test) starts with no geofences.
            stopUpdates();
            mRegistrations.clear();
            mContext = client.getContext();
        }
        boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.getGeofences())
        {
            // A geofence with the same request id replaces the earlier one.
            remove(registration -> registration.geofence.getRequestId().equals(geofence.getRequestId()));
            mRegistrations.add(new Registration(geofence, pendingIntent, initialEnter));
        }
        startUpdates();
        Location location = FusedLocationProviderApi.lastLocation(mContext);
        if (location != null)
        {
            onLocation(location);
        }
    }

    public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent)
    {
        checkConnected(client);
        remove(registration -> registration.pendingIntent.equals(pendingIntent));
        if (mRegistrations.isEmpty())
        {
            stopUpdates();
        }
    }

    private void onLocation(Location location)
    {
        // Transitions are grouped per pending intent and transition, as one event each.
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        remove(registration -> registration.geofence.hasExpired());
        for (Registration registration : mRegistrations)
        {
            boolean inside = registration.geofence.contains(location);
            boolean changed = registration.inside == null ? inside && registration.initialEnter : registration.inside != inside;
            registration.inside = inside;
            if (changed && registration.geofence.reports(inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT))
            {
                (inside ? entered : exited).computeIfAbsent(registration.pendingIntent, key -> new ArrayList<>()).add(registration.geofence.getRequestId());
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private void send(Map<PendingIntent, ArrayList<String>> events, int transition)
    {
        for (Map.Entry<PendingIntent, ArrayList<String>> event : events.entrySet())
        {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, event.getValue());
            try
            {
                event.getKey().send(mContext, 0, fillIn);
            }
            catch (PendingIntent.CanceledException e)
            {
                // A cancelled intent can't be told again: its geofences go.
                remove(registration -> registration.pendingIntent.equals(event.getKey()));
            }
        }
    }

    private void startUpdates()
    {
        if (!mListeners.isEmpty())
        {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            // One listener per provider: Android keeps one provider per listener.
            LocationListener listener = this::onLocation;
            try
            {
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                mListeners.add(listener);
            }
            catch (IllegalArgumentException unknownProvider)
            {
                // The device has no such provider.
            }
        }
    }

    private void stopUpdates()
    {
        if (mContext != null)
        {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener listener : mListeners)
            {
                locationManager.removeUpdates(listener);
            }
        }
        mListeners.clear();
    }

    private void remove(Predicate<Registration> filter)
    {
        mRegistrations.removeIf(filter);
    }

    private static void checkConnected(GoogleApiClient client)
    {
        if (!client.isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
