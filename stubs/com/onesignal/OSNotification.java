// Stand-in for OneSignal 3.x's OSNotification: a received push and its payload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification
{
    public OSNotificationPayload payload = new OSNotificationPayload();

    public OSNotification()
    {
    }

    public OSNotification(String title, String body, JSONObject additionalData)
    {
        payload.title = title;
        payload.body = body;
        payload.additionalData = additionalData;
    }
}
