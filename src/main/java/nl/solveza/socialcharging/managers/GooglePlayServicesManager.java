/*
 * Checks whether Google Play services can be used and reports the result through one of three
 * callback methods. It keeps one GoogleApiClient for the location API and hands it to a caller's
 * callback once it is connected. It also creates a PlacesClient on first use. The client is built
 * once and reused by every getClient call. mCallback holds the single pending requester: each
 * getClient call replaces it, and connecting, suspending or failing clears it. On suspension or
 * failure the requester is dropped without being told.
 */
package nl.solveza.socialcharging.managers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import nl.solveza.socialcharging.interfaces.GooglePlayServicesAvailabilityCallback;
import nl.solveza.socialcharging.interfaces.GooglePlayServicesConnectionCallback;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class GooglePlayServicesManager
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Strings
    private final static String TAG = "PLAY";

    // Instances
    @RootContext
    protected Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private PlacesClient mPlacesClient;
    private GooglePlayServicesConnectionCallback mCallback;

    public void checkAvailability(GooglePlayServicesAvailabilityCallback callback) {
        if (callback == null) {
            throw new NullPointerException("GooglePlayServicesAvailabilityCallback can't be null.");
        }
        // Any result other than SUCCESS is split into errors the user can resolve, such as an
        // outdated Play services install, and errors that can't be resolved. The raw code is
        // passed on for the first kind.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                callback.onGooglePlayServicesUserResolvableError(resultCode);
            } else {
                callback.onGooglePlayServicesNotAvailable();
            }
        } else {
            callback.onGooglePlayServicesAvailable();
        }
    }

    public void getClient(GooglePlayServicesConnectionCallback callback) {
        // If two calls arrive before the connection completes, the second callback replaces the
        // first, so only the last one is notified.
        mCallback = callback;

        // The client is built on the first call only, with this object registered for both
        // connection events.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            // When the client is already connected, the callback runs at once on the calling
            // thread. mCallback is not cleared in this branch.
            mCallback.onConnected(mGoogleApiClient);
        }
    }

    /**
     * The context is used only on the first call. Later calls return the stored client whatever
     * context they pass.
     */
    public PlacesClient getPlacesClient(Context context) {
        if (mPlacesClient == null) {
            mPlacesClient = Places.createClient(context); // Create a new PlacesClient instance
        }
        return mPlacesClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "GooglePlayServicesManager.onConnected");

        if (mCallback != null) {
            mCallback.onConnected(mGoogleApiClient);
            // Cleared after one delivery so that a later reconnection does not call the same
            // requester again.
            mCallback = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "GooglePlayServicesManager.onConnectionSuspended");

        // The pending requester is discarded and gets no notice, so a caller waiting on
        // onConnected hears nothing after a suspension.
        if (mCallback != null) {
            mCallback = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "GooglePlayServicesManager.onConnectionFailed");

        // As with suspension, the requester is dropped and the ConnectionResult is only logged.
        // Callers are not told why the connection failed.
        if (mCallback != null) {
            mCallback = null;
        }
    }
}
