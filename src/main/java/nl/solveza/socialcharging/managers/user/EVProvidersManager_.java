/*
 * Keeps one shared EVProvidersManager per process and gives it its context, so every caller of
 * getInstance_ reads and writes providers through the same object.
 */
package nl.solveza.socialcharging.managers.user;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EVProvidersManager_
    extends EVProvidersManager
{

    private static EVProvidersManager_ instance_;
    private Context context_;

    private EVProvidersManager_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call creates the instance, and later calls ignore their context. The
     * application context is stored instead of the caller's, so an Activity passed in is not held
     * by the singleton.
     */
    public static EVProvidersManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // afterwards, so nothing registered during init_ lands on a screen that is being
            // created at that moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EVProvidersManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
