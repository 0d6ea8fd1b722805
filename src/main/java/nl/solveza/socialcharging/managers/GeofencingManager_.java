/*
 * Holds one process-wide GeofencingManager instance, created on the first request with the
 * application context and then wired to the GooglePlayServicesManager_ and UserManager_ singletons
 * before it is returned. Later calls return that same instance and ignore the context they pass.
 */
package nl.solveza.socialcharging.managers;

import android.content.Context;

import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeofencingManager_
    extends GeofencingManager
{

    private static GeofencingManager_ instance_;
    private Context context_;

    private GeofencingManager_(Context context) {
        context_ = context;
    }

    public static GeofencingManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped for null while the bean is built and put back
            // afterwards, so the construction runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GeofencingManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        googlePlayServicesManager = GooglePlayServicesManager_.getInstance_(context_);
        userManager = UserManager_.getInstance_(context_);
        mContext = context_;
    }

}
