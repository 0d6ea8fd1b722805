// Stand-in for OneSignal 3.x's OSNotificationOpenResult: the push that the user opened.
package com.onesignal;

public class OSNotificationOpenResult
{
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification)
    {
        this.notification = notification;
    }
}
