// Stand-in for Google Analytics' Tracker: each hit is logged with android.util.Log and kept in a
// list (getHits) instead of being sent to Google's servers.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private static final String TAG = "Analytics";

    private final String mTrackingId;
    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName)
    {
        mScreenName = screenName;
    }

    // A hit carries the tracking id and the current screen name besides its own parameters.
    public synchronized void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null)
        {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
        Log.i(TAG, "Hit: " + hit);
    }

    public synchronized List<Map<String, String>> getHits()
    {
        return new ArrayList<>(mHits);
    }
}
