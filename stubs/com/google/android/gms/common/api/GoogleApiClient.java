// Stand-in for Google Play services' GoogleApiClient. There is no Play services app to bind to:
// connect() succeeds on the main thread and tells every ConnectionCallbacks through onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context)
        {
            mContext = context;
        }

        /**
         * The API is ignored in this stub, unlike Play services, where a client can only use the
         * APIs added to it here.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            mCallbacks.add(callbacks);
            return this;
        }

        // Connecting never fails here, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Builder builder)
    {
        mContext = builder.mContext.getApplicationContext() != null ? builder.mContext.getApplicationContext() : builder.mContext;
        mCallbacks = new ArrayList<>(builder.mCallbacks);
    }

    public Context getContext()
    {
        return mContext;
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public void connect()
    {
        if (mConnected || mConnecting)
        {
            return;
        }
        mConnecting = true;
        // Connecting always succeeds here and answers on the main thread, whereas Play services
        // may fail and call the connection failed listener.
        new Handler(Looper.getMainLooper()).post(() -> {
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
            {
                callbacks.onConnected(null);
            }
        });
    }
}
