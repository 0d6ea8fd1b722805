/*
 * Keeps the current user that the other managers read. afterInject loads it from the preferences
 * and subscribes to the event bus; setUser writes memory and preferences together; refresh,
 * check-in, check-out and the push token all use the user's id in server calls. Detail lookups
 * scan the user's typed detail list, while the device location and the avatar URLs seen are held
 * in memory only.
 */
package nl.solveza.socialcharging.managers.user;

import android.content.Context;
import android.location.Location;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.enums.UserChargingState;
import nl.solveza.socialcharging.enums.UserDetailType;
import nl.solveza.socialcharging.events.GCMTokenEvent;
import nl.solveza.socialcharging.events.UserEvent;
import nl.solveza.socialcharging.helpers.UserPreferencesHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.models.user.UserDetail;
import nl.solveza.socialcharging.models.user.UserEVProvider;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.UserData;
import nl.solveza.socialcharging.utils.DateUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the logged-in user: in memory, stored in the user preferences, and refreshed from the
 * server. Every change posts a {@link UserEvent}.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserManager {

    @RootContext
    protected Context mContext;

    /**
     * Null means logged out; only afterInject and setUser assign it.
     */
    private User mUser;
    private Location mLocation;
    /**
     * Avatar image URLs handed out so far, so their Picasso cache entries can be dropped together;
     * emptied on logout and after invalidation.
     */
    private final Set<String> mAvatarUrls = new HashSet<>();

    @AfterInject
    void afterInject() {
        mUser = UserPreferencesHelper.getUser(mContext);
        // Registering is what makes onEvent receive posted GCMTokenEvent objects.
        EventBus.getDefault().register(this);
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Null logs the user out: the stored user is removed.
     */
    public void setUser(User user) {
        mUser = user;
        // Memory and preferences are written before the event, so subscribers that call getUser
        // see the new value.
        UserPreferencesHelper.setUser(mContext, user);
        EventBus.getDefault().post(new UserEvent());
    }

    public void refreshUserFromServer() {
        if (mUser == null) {
            return;
        }

        RestClient.userService().getUser(mUser.userId, new Callback<UserData>() {
            @Override
            public void success(UserData userData, Response response) {
                // A logout while loading wins over the answer.
                if (mUser != null && userData != null && userData.userList != null && !userData.userList.isEmpty()) {
                    // Only the first user of the list is taken; it replaces the whole user and
                    // posts a UserEvent through setUser.
                    setUser(userData.userList.get(0));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void logout() {
        // Ends the Facebook login session as well.
        LoginManager.getInstance().logOut();
        mAvatarUrls.clear();
        // The company points are the user's own: the next user's load again.
        UserPreferencesHelper.setCorporatePointsLoadTimestamp(mContext, 0);
        // setUser(null) runs last, so subscribers of its UserEvent see the avatar set and the load
        // timestamp already cleared.
        setUser(null);
    }

    public boolean userHasCarDetails() {
        return getUserCarDetails() != null;
    }

    public UserCarDetails getUserCarDetails() {
        // The details of a CARS entry are read as an array of UserCarDetails, and only the first
        // car counts.
        UserCarDetails[] cars = (UserCarDetails[]) getDetails(UserDetailType.CARS);
        return cars != null && cars.length > 0 ? cars[0] : null;
    }

    public UserEVProvider getUserEVProvider() {
        UserEVProvider[] providers = (UserEVProvider[]) getDetails(UserDetailType.EV_PROVIDERS);
        return providers != null && providers.length > 0 ? providers[0] : null;
    }

    private Object getDetails(UserDetailType type) {
        // The first detail whose type matches wins; no user, no detail list or no match gives
        // null.
        if (mUser != null && mUser.detailList != null) {
            for (UserDetail detail : mUser.detailList) {
                // Unknown detail types are read as null.
                if (detail != null && detail.type == type) {
                    return detail.details;
                }
            }
        }
        return null;
    }

    public boolean getLocationServicesEnabled() {
        // The server sends this setting as a number, and only 1 counts as enabled.
        return mUser != null && mUser.settings != null && mUser.settings.locationServicesEnabled == 1;
    }

    public boolean userIsCharging() {
        return mUser != null && UserChargingState.fromApi(mUser.chargingState) == UserChargingState.CHARGING;
    }

    /**
     * The user's chargingPointId holds the region that the user checked in at.
     */
    public boolean userIsChargingHere(long regionId) {
        // The region is compared only while the user is charging, so a chargingPointId left from
        // an earlier session does not count.
        return userIsCharging() && mUser.chargingPointId == regionId;
    }

    /**
     * Checks in for the given number of seconds; 0 leaves the end open. The user is refreshed
     * before the callback hears of success.
     */
    public void checkin(long regionId, int seconds, LoadCallback<ResponseData> callback) {
        // The seconds are added to the current Unix time in seconds and cut to int: 3600 seconds
        // at time 1000000 give an end of 1003600.
        int endTimestamp = seconds == 0 ? 0 : (int) (DateUtils.timestampInSec() + seconds);
        sendInteraction(UserServiceHelper.getCheckinInteractionObject(mUser, regionId, endTimestamp), callback);
    }

    public void checkout(long regionId, LoadCallback<ResponseData> callback) {
        sendInteraction(UserServiceHelper.getCheckoutInteractionObject(mUser, regionId), callback);
    }

    private void sendInteraction(JsonObject interaction, final LoadCallback<ResponseData> callback) {
        RestClient.userService().addInteraction(interaction, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                // refreshUserFromServer only starts a request, so callback.onSuccess runs before
                // the fresh user is stored; the later UserEvent tells when it arrives.
                refreshUserFromServer();
                callback.onSuccess(responseData);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure skips the refresh and passes the Retrofit error on unchanged.
                callback.onFailure(error);
            }
        });
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void addAvatarUrl(String url) {
        mAvatarUrls.add(url);
    }

    public void invalidateAvatarCache() {
        // Each URL seen is dropped from Picasso's cache so its next load fetches it again; the set
        // is then emptied.
        for (String url : mAvatarUrls) {
            Picasso.with(mContext).invalidate(url);
        }
        mAvatarUrls.clear();
    }

    /**
     * The push id of this device is sent to the server for the logged-in user.
     */
    public void onEvent(GCMTokenEvent event) {
        // With no user or no token there is nothing to send; the answer to the update is ignored
        // either way.
        if (mUser == null || StringUtils.isEmpty(event.getToken())) {
            return;
        }

        RestClient.userService().updateUser(mUser.userId, UserServiceHelper.getUpdateUserObject(event.getToken()),
                new Callback<ResponseData>() {
                    @Override
                    public void success(ResponseData responseData, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
