/*
 * Caches the logged-in user's unread counts. load asks the server for them and, when the answer
 * carries counts, replaces the cached object and posts an event; the getters only read the cache,
 * so they return the last loaded numbers. With no user, load does nothing and the old counts stay
 * cached.
 */
package nl.solveza.socialcharging.managers.user;

import android.content.Context;

import de.greenrobot.event.EventBus;

import nl.solveza.socialcharging.events.UnreadNotificationsChangedEvent;
import nl.solveza.socialcharging.models.user.UnreadNotifications;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.UnreadNotificationsData;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's unread counts from the server. Both counts are 0 until the first load.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UnreadNotificationsManager {

    @RootContext
    protected Context mContext;
    @Bean
    protected UserManager userManager;

    private UnreadNotifications mUnreadNotifications = new UnreadNotifications();

    /**
     * Posts an {@link UnreadNotificationsChangedEvent} once the counts are loaded.
     */
    public void load() {
        // Without a logged-in user there is no id to ask for, so nothing is requested and no event
        // is posted.
        if (userManager.getUser() == null) {
            return;
        }

        RestClient.chargingPointService().getUnreadNotifications(userManager.getUser().userId,
                new Callback<UnreadNotificationsData>() {
                    @Override
                    public void success(UnreadNotificationsData data, Response response) {
                        // An empty or incomplete answer leaves the old counts in place and posts
                        // no event; request failures are ignored the same way.
                        if (data != null && data.unreadNotifications != null) {
                            mUnreadNotifications = data.unreadNotifications;
                            EventBus.getDefault().post(new UnreadNotificationsChangedEvent());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    public int getUnreadChats() {
        return mUnreadNotifications.unreadChats;
    }

    public int getUnreadTotal() {
        // The total adds actions and chats: 2 unread actions and 3 unread chats give 5.
        return mUnreadNotifications.unreadActions + mUnreadNotifications.unreadChats;
    }
}
