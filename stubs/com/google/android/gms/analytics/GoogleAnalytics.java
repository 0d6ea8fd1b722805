// Stand-in for Google Analytics (Play services): hands out Trackers that log their hits locally
// instead of sending them to Google's servers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context)
    {
        mContext = context;
    }

    // One instance per application (a new one for each Robolectric test's application).
    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application)
        {
            sInstance = new GoogleAnalytics(application);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
