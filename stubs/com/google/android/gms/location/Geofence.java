// Stand-in for Google Play services' Geofence: a circle with a request id, the transitions it
// reports and an expiry. The GeofencingApi stand-in checks it against location updates.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

public final class Geofence
{
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpiresAt;
    private final int mTransitionTypes;

    Geofence(String requestId, double latitude, double longitude, float radius, long expiresAt, int transitionTypes)
    {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpiresAt = expiresAt;
        mTransitionTypes = transitionTypes;
    }

    public String getRequestId()
    {
        return mRequestId;
    }

    boolean contains(Location location)
    {
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= mRadius;
    }

    boolean hasExpired()
    {
        return mExpiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() > mExpiresAt;
    }

    boolean reports(int transition)
    {
        return (mTransitionTypes & transition) != 0;
    }

    public static final class Builder
    {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId)
        {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius)
        {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis)
        {
            mDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes)
        {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Play services throws IllegalArgumentException from build when the request id, region,
         * transition types or expiration is unset. This stub builds anyway and treats an unset
         * duration as never expiring.
         */
        public Geofence build()
        {
            long expiresAt = mDuration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + mDuration;
            return new Geofence(mRequestId, mLatitude, mLongitude, mRadius, expiresAt, mTransitionTypes);
        }
    }
}
