package nl.solveza.socialcharging.push;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import de.greenrobot.event.EventBus;

import nl.solveza.socialcharging.events.AutoCheckinEvent;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

/**
 * Handles push notifications. Every push reloads the unread counts; a smart-charging push asks the
 * map for the smart-charging form. Opening a push about a region shows that region on a new map,
 * and one about colleagues waiting shows how many wait.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler, OneSignal.NotificationOpenedHandler {

    // Keys of a push's additional data.
    private static final String KEY_REGION_ID = "region_id";
    private static final String KEY_COLLEAGUES_WAITING = "colleagues_waiting";
    private static final String KEY_SMART = "smart";

    /**
     * The region that the map shows once it is loaded; 0 when none. The map resets it.
     */
    public static long regionId;

    @RootContext
    protected Context mContext;
    @Bean
    protected UnreadNotificationsManager unreadNotificationsManager;

    @Override
    public void notificationReceived(OSNotification notification) {
        handleReceived(additionalData(notification));
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        handleOpened(additionalData(result.notification));
    }

    private JSONObject additionalData(OSNotification notification) {
        JSONObject data = notification != null && notification.payload != null ? notification.payload.additionalData : null;
        return data != null ? data : new JSONObject();
    }

    /**
     * Push handlers are called off the main thread, while the subscribers run on the posting
     * thread.
     */
    @UiThread
    protected void handleReceived(JSONObject data) {
        unreadNotificationsManager.load();
        if (data.optBoolean(KEY_SMART)) {
            EventBus.getDefault().post(new AutoCheckinEvent());
        }
    }

    @UiThread
    protected void handleOpened(JSONObject data) {
        long region = data.optLong(KEY_REGION_ID);
        int colleaguesWaiting = data.optInt(KEY_COLLEAGUES_WAITING, -1);
        if (region == 0 && colleaguesWaiting < 1) {
            return;
        }

        regionId = region;
        MainActivity_.intent(mContext)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .colleaguesWaiting(colleaguesWaiting)
                .start();
    }
}
