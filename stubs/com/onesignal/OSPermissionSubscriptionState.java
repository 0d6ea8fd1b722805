// Stand-in for OneSignal 3.x's OSPermissionSubscriptionState.
package com.onesignal;

public class OSPermissionSubscriptionState
{
    private final OSSubscriptionState mSubscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus)
    {
        mSubscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus()
    {
        return mSubscriptionStatus;
    }
}
