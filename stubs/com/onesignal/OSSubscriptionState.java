// Stand-in for OneSignal 3.x's OSSubscriptionState: this device's push id (null before init).
package com.onesignal;

public class OSSubscriptionState
{
    private final String mUserId;

    OSSubscriptionState(String userId)
    {
        mUserId = userId;
    }

    public String getUserId()
    {
        return mUserId;
    }
}
