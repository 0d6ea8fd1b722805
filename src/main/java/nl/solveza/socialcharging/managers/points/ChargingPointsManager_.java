/*
 * Builds and hands out the one ChargingPointsManager of the process: getInstance_ creates it on
 * the first call with the application context, sets the context and the user manager singleton,
 * then runs afterInject. sendEvent is overridden so the base class's sendEvent is handed to the
 * main thread instead of running on the calling thread.
 */
package nl.solveza.socialcharging.managers.points;

import android.content.Context;

import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton; the first call creates it and starts the region sync.
 */
public final class ChargingPointsManager_
    extends ChargingPointsManager
{

    private static ChargingPointsManager_ instance_;
    private Context context_;

    private ChargingPointsManager_(Context context) {
        context_ = context;
    }

    public static ChargingPointsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the bean is built, so the new bean does not
            // register with a notifier the caller is using; the previous one is put back right
            // after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the singleton never holds an Activity.
            instance_ = new ChargingPointsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        userManager = UserManager_.getInstance_(context_);
        // afterInject is called last, once mContext and userManager hold their values.
        afterInject();
    }

    @Override
    protected void sendEvent() {
        // The base sendEvent is handed to the main thread's executor with no delay, so its work
        // runs on the main thread whichever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChargingPointsManager_.super.sendEvent();
            }
        }, 0L);
    }

}
