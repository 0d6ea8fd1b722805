/*
 * Supplies the single GooglePlayServicesManager instance. The first call builds it on the
 * application context and sets mContext from it, and every later call returns that same object
 * without looking at its argument.
 */
package nl.solveza.socialcharging.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GooglePlayServicesManager_
    extends GooglePlayServicesManager
{

    private static GooglePlayServicesManager_ instance_;
    private Context context_;

    private GooglePlayServicesManager_(Context context) {
        context_ = context;
    }

    public static GooglePlayServicesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GooglePlayServicesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
