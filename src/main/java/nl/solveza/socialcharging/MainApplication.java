package nl.solveza.socialcharging;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.onesignal.OneSignal;

import io.realm.Realm;

import nl.solveza.socialcharging.push.NotificationReceivedHandler_;

/**
 * Sets up the services the app uses: the Realm store, Places, analytics and push.
 */
public class MainApplication extends Application {

    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Places.initialize(this, getString(R.string.google_places_api_key));
        sTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytics_tracking_id));
        NotificationReceivedHandler_ notificationHandler = NotificationReceivedHandler_.getInstance_(this);
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(notificationHandler)
                .setNotificationOpenedHandler(notificationHandler)
                .init();
    }

    /**
     * The analytics tracker; null before the application has been created.
     */
    public static Tracker getDefaultTracker() {
        return sTracker;
    }
}
