/*
 * Keeps one shared UserManager per process, sets its context and then runs its afterInject setup.
 */
package nl.solveza.socialcharging.managers.user;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserManager_
    extends UserManager
{

    private static UserManager_ instance_;
    private Context context_;

    private UserManager_(Context context) {
        context_ = context;
    }

    public static UserManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        // Runs only once per process, because init_ is only reached when the instance is first
        // created. It comes after mContext is set, so afterInject may rely on the context.
        afterInject();
    }

}
