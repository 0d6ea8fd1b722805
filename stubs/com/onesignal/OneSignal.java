// Stand-in for OneSignal 3.x (a push service, not rebuilt here). init() gives this install a push
// id (kept in the app's preferences) and keeps the handlers; deliverNotification hands a push
// given to it to them, as received and then opened. Nothing reaches the device from outside.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal
{
    public interface NotificationReceivedHandler
    {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder
    {
        private final Context mContext;
        private NotificationReceivedHandler mReceivedHandler;
        private NotificationOpenedHandler mOpenedHandler;

        private Builder(Context context)
        {
            mContext = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
        {
            mReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            mOpenedHandler = handler;
            return this;
        }

        public void init()
        {
            SharedPreferences preferences = mContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            String userId = preferences.getString("user_id", null);
            if (userId == null)
            {
                userId = UUID.randomUUID().toString();
                preferences.edit().putString("user_id", userId).apply();
            }
            synchronized (OneSignal.class)
            {
                sUserId = userId;
                sReceivedHandler = mReceivedHandler;
                sOpenedHandler = mOpenedHandler;
            }
        }
    }

    private static String sUserId;
    private static NotificationReceivedHandler sReceivedHandler;
    private static NotificationOpenedHandler sOpenedHandler;

    public static Builder startInit(Context context)
    {
        return new Builder(context);
    }

    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState()
    {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(sUserId));
    }

    // Test and run hook: delivers a push to the handlers on the calling thread, received then opened.
    public static void deliverNotification(OSNotification notification)
    {
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;
        synchronized (OneSignal.class)
        {
            receivedHandler = sReceivedHandler;
            openedHandler = sOpenedHandler;
        }
        if (receivedHandler != null)
        {
            receivedHandler.notificationReceived(notification);
        }
        if (openedHandler != null)
        {
            openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }
}
