/*
 * Reads and writes app state in one private SharedPreferences file: a launch counter, a User
 * object stored as JSON, two load timestamps and two one-way hint flags. Every accessor opens the
 * file through sharedPreferences, so all values share one store and key space. Simple values are
 * written with apply, while the user object goes through Gson and commit. Getters return 0, false
 * or null when nothing was stored.
 */
package nl.solveza.socialcharging.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.models.user.UserDetail;
import nl.solveza.socialcharging.rest.deserializers.UserDetailsDeserializerJson;

public class UserPreferencesHelper {

    /**
     * The file name and keys are persisted, so renaming any of them makes values stored earlier
     * unreachable.
     */
    private final static String USER_PREFERENCES_NAME = "userPreferences";
    private final static String APP_LAUNCH_COUNT_KEY = "appLaunchCount";
    private final static String USER_KEY = "user";
    private final static String CHARGING_POINTS_LOAD_TIMESTAMP_KEY = "chargingPointsLoadTimestamp";
    private final static String CORPORATE_POINTS_LOAD_TIMESTAMP_KEY = "corporatePointsLoadTimestamp";
    private final static String FAVORITE_LOCATION_FEATURE_HINT_SHOWED = "favoriteLocationFeatureHintShowed";
    private final static String FAVORITE_LOCATION_ADD_HINT_SHOWED = "favoriteLocationAddHintShowed";

    /**
     * Reads the current value (0 if absent) and writes it back plus one, e.g. 4 becomes 5.
     */
    public static void incrementAppLaunchCount(Context context) {
        int appLaunchCount = sharedPreferences(context).getInt(APP_LAUNCH_COUNT_KEY, 0);

        // Increment by one and store
        appLaunchCount++;

        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        settings.putInt(APP_LAUNCH_COUNT_KEY, appLaunchCount);
        settings.apply();
    }

    public static int getAppLaunchCount(Context context) {
        return sharedPreferences(context).getInt(APP_LAUNCH_COUNT_KEY, 0);
    }

    public static void setUser(Context context, User user) {
        // Passing null removes the stored user, so getUser then returns null.
        putCustomObject(context, USER_KEY, user);
    }

    public static User getUser(Context context) {
        // Returns null when no user is stored; otherwise a new User parsed from the JSON on each
        // call.
        return (User)getCustomObject(context, USER_KEY, User.class);
    }

    public static void setChargingPointsLoadTimestamp(Context context, long chargingPointsLoadTimestamp) {
        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        settings.putLong(CHARGING_POINTS_LOAD_TIMESTAMP_KEY, chargingPointsLoadTimestamp);
        settings.apply();
    }

    public static long getChargingPointsLoadTimestamp(Context context) {
        // 0 when the timestamp was never set.
        return sharedPreferences(context).getLong(CHARGING_POINTS_LOAD_TIMESTAMP_KEY, 0);
    }

    public static void setCorporatePointsLoadTimestamp(Context context, long corporatePointsLoadTimestamp) {
        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        settings.putLong(CORPORATE_POINTS_LOAD_TIMESTAMP_KEY, corporatePointsLoadTimestamp);
        settings.apply();
    }

    public static long getCorporatePointsLoadTimestamp(Context context) {
        return sharedPreferences(context).getLong(CORPORATE_POINTS_LOAD_TIMESTAMP_KEY, 0);
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public static void setFavoriteLocationFeatureHintShowed(Context context) {
        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        settings.putBoolean(FAVORITE_LOCATION_FEATURE_HINT_SHOWED, true);
        settings.apply();
    }

    public static boolean getFavoriteLocationFeatureHintShowed(Context context) {
        return sharedPreferences(context).getBoolean(FAVORITE_LOCATION_FEATURE_HINT_SHOWED, false);
    }

    public static void setFavoriteLocationAddHintShowed(Context context) {
        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        settings.putBoolean(FAVORITE_LOCATION_ADD_HINT_SHOWED, true);
        settings.apply();
    }

    public static boolean getFavoriteLocationAddHintShowed(Context context) {
        return sharedPreferences(context).getBoolean(FAVORITE_LOCATION_ADD_HINT_SHOWED, false);
    }

    private static void putCustomObject(Context context, String key, Object object) {
        Gson gson = new Gson();
        // Serialised with a plain Gson, while reading registers a custom UserDetail deserializer,
        // so both must agree on the JSON shape.
        String gsonObject = gson.toJson(object);

        SharedPreferences.Editor settings = sharedPreferences(context).edit();
        if (object != null) {
            settings.putString(key, gsonObject);
        } else {
            settings.remove(key);
        }

        // commit writes synchronously and returns only after the write, unlike the apply used by
        // the other setters.
        settings.commit();
    }

    private static Object getCustomObject(Context context, String key, Class clazz) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Makes UserDetail fields inside the stored object parse through
        // UserDetailsDeserializerJson.
        gsonBuilder.registerTypeAdapter(UserDetail.class, new UserDetailsDeserializerJson());
        Gson gson = gsonBuilder.create();

        String gsonObject = sharedPreferences(context).getString(key, null);

        // A missing or empty string gives null without calling Gson.
        return gsonObject != null && !gsonObject.isEmpty() ? gson.fromJson(gsonObject, clazz) : null;
    }

    private static SharedPreferences sharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
