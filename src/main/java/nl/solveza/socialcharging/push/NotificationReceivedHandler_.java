/*
 * Creates the process's single push handler with the application context and the shared
 * unread-count manager, and wraps both handler methods so the base class's work runs on the main
 * thread: the push library's calls only hand a task to the main thread, and the base
 * handleReceived or handleOpened then runs there with the same data.
 */
package nl.solveza.socialcharging.push;

import android.content.Context;

import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

/**
 * Process-wide singleton; the first call creates it and later calls return that same instance.
 */
public final class NotificationReceivedHandler_
    extends NotificationReceivedHandler
{

    private static NotificationReceivedHandler_ instance_;
    private Context context_;

    private NotificationReceivedHandler_(Context context) {
        context_ = context;
    }

    public static NotificationReceivedHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the singleton never holds an Activity.
            instance_ = new NotificationReceivedHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The unread manager is the shared singleton, so loads started by pushes update the same
        // counts the screens read.
        unreadNotificationsManager = UnreadNotificationsManager_.getInstance_(context_);
        mContext = context_;
    }

    @Override
    public void handleReceived(final JSONObject data) {
        // The JSON object is captured by the task and read later on the main thread, where the
        // posted events then reach their subscribers.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotificationReceivedHandler_.super.handleReceived(data);
            }
        }, 0L);
    }

    @Override
    public void handleOpened(final JSONObject data) {
        // Setting the static regionId and starting the map activity both happen on the main
        // thread, the thread the map reads regionId on.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotificationReceivedHandler_.super.handleOpened(data);
            }
        }, 0L);
    }

}
