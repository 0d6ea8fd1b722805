/*
 * Builds the Gson JsonObject request bodies the app sends for login, registration, profile, car
 * and provider updates, and for charging-point interactions. Every method is static, creates new
 * objects and keeps no state; the only shared values are the three group-name constants used as
 * top-level keys. Most bodies nest one level: a group key ("user", "service", "interaction" or
 * "detail") maps to an object that holds the fields. Detail blocks carry a "type" and a
 * one-element "details" array. Interaction bodies hold their extra details as a JSON string, not
 * as a nested object.
 */
package nl.solveza.socialcharging.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Locale;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.models.user.User;

public class UserServiceHelper
{
    /**
     * Top-level keys of the request bodies; the "detail" key is written as a literal where it is
     * used.
     */
    private static final String SERVICE_GROUP     = "service";
    private static final String USER_GROUP        = "user";
    private static final String INTERACTION_GROUP = "interaction";

    /**
     * Flat body with no group wrapper, unlike the other builders: {"emailaddress": ...,
     * "password": ...}.
     */
    public static JsonObject getLoginJsonObject(String emailaddress, String password)
    {
        JsonObject loginData = new JsonObject();
        loginData.addProperty("emailaddress", emailaddress);
        loginData.addProperty("password", password);
        return loginData;
    }

    /**
     * Sends only a token, wrapped as {"service": {"name": ..., "token": ...}}; the "service" key
     * here is a literal with the same text as SERVICE_GROUP.
     */
    public static JsonObject getLoginBusinessJsonObject(String token)
    {
        JsonObject serviceData = new JsonObject();
        serviceData.addProperty("name", "facebook_business");
        serviceData.addProperty("token", token);

        JsonObject object = new JsonObject();
        object.add("service", serviceData);
        return object;
    }

    /**
     * Plain registration puts all three credentials under the "user" group and sends no service
     * block.
     */
    public static JsonObject getDefaultRegisterObject(String username, String emailaddress, String password)
    {
        JsonObject userObject = new JsonObject();
        userObject.addProperty("username", username);
        userObject.addProperty("emailaddress", emailaddress);
        userObject.addProperty("password", password);

        JsonObject registerObject = new JsonObject();
        registerObject.add(USER_GROUP, userObject);
        return registerObject;
    }

    /**
     * Sends both groups together: the profile fields under "user" and the fixed service name with
     * its token under "service".
     */
    public static JsonObject getFacebookBusinessRegisterObject(String token, String username, String emailaddress, String avatar)
    {
        JsonObject userObject = new JsonObject();
        userObject.addProperty("username", username);
        userObject.addProperty("emailaddress", emailaddress);
        userObject.addProperty("avatar", avatar);

        JsonObject serviceObject = new JsonObject();
        serviceObject.addProperty("name", "facebook_business");
        serviceObject.addProperty("token", token);

        JsonObject registerObject = new JsonObject();
        registerObject.add(USER_GROUP, userObject);
        registerObject.add(SERVICE_GROUP, serviceObject);
        return registerObject;
    }

    /**
     * Same service block as the registration above, but with no profile fields.
     */
    public static JsonObject getFacebookBusinessServiceRegisterObject(String token)
    {
        JsonObject serviceObject = new JsonObject();
        serviceObject.addProperty("name", "facebook_business");
        serviceObject.addProperty("token", token);

        JsonObject registerObject = new JsonObject();
        registerObject.add(SERVICE_GROUP, serviceObject);
        return registerObject;
    }

    /**
     * Token overload: it sends no user fields, only a service block that pairs a fixed service
     * name with the given token.
     */
    public static JsonObject getUpdateUserObject(String token)
    {
        JsonObject serviceObject = new JsonObject();
        serviceObject.addProperty("name", "one_signal_android");
        serviceObject.addProperty("token", token);

        JsonObject object = new JsonObject();
        object.add(SERVICE_GROUP, serviceObject);
        return object;
    }

    public static JsonObject getUpdateUserEVProviderObject(String ev, String card_code)
    {
        JsonObject chargingObject = new JsonObject();

        // Both keys are always written; a value that StringUtils.isEmpty reports as empty is sent
        // as "", so the server receives a blank field rather than a missing one.
        if (!StringUtils.isEmpty(ev))
        {
            chargingObject.addProperty("ev", ev);
        }
        else
        {
            chargingObject.addProperty("ev", "");
        }

        if (!StringUtils.isEmpty(card_code))
        {
            chargingObject.addProperty("card_code", card_code);
        }
        else
        {
            chargingObject.addProperty("card_code", "");
        }

        // The single provider entry goes into a one-element array, wrapped as {"detail": {"type":
        // "ev_providers", "details": [...]}}.
        JsonArray detailArray = new JsonArray();
        detailArray.add(chargingObject);

        JsonObject detailObject = new JsonObject();
        detailObject.addProperty("type", "ev_providers");
        detailObject.add("details", detailArray);

        JsonObject object = new JsonObject();
        object.add("detail", detailObject);
        return object;
    }

    /**
     * Car-only overload; the body holds just a "cars" detail block, the same block the full
     * overload below sends next to the user group.
     */
    public static JsonObject getUpdateUserObject(String registration, String make, String model, String capacity)
    {
        JsonObject carObject = new JsonObject();

        // Only null leaves the registration key out; an empty string is still sent.
        if (registration != null)
        {
            carObject.addProperty("registration", registration);
        }
        carObject.addProperty("make", ((StringUtils.isEmpty(make)) ? "" : make));
        carObject.addProperty("model", ((StringUtils.isEmpty(model)) ? "" : model));

        double capacityValue = 0;
        if (!StringUtils.isEmpty(capacity))
        {
            // Accepts a decimal comma: "75,5" becomes "75.5" and parses to 75.5. Text that still
            // fails, such as "abc", falls back to 0, and an empty capacity also sends 0, so
            // "capacity" is always a number.
            String capacityText = capacity.replace(",", ".");
            try
            {
                capacityValue = Double.parseDouble(capacityText);
            }
            catch (NumberFormatException e)
            {
                capacityValue = 0;
            }
        }
        carObject.addProperty("capacity", capacityValue);

        JsonArray detailArray = new JsonArray();
        detailArray.add(carObject);

        JsonObject detailObject = new JsonObject();
        detailObject.addProperty("type", "cars");
        detailObject.add("details", detailArray);

        JsonObject object = new JsonObject();
        object.add("detail", detailObject);
        return object;
    }

    public static JsonObject getUpdateUserAvatarObject(String avatar)
    {
        JsonObject userObject = new JsonObject();
        if (avatar != null)
        {
            userObject.addProperty("avatar", avatar);
        }

        JsonObject object = new JsonObject();
        object.add(USER_GROUP, userObject);
        return object;
    }

    /**
     * Full profile update: user fields and settings go under "user" and the car under "detail",
     * built the same way as in the car-only overload. The two int flags are sent as given, with no
     * range check.
     */
    public static JsonObject getUpdateUserObject(String username, String emailaddress, String avatar, String registration, String make, String model, String capacity, int locationServicesEnabled, int smartChargingEnabled)
    {
        JsonObject userObject = new JsonObject();
        JsonObject carObject = new JsonObject();

        userObject.addProperty("username", username);
        userObject.addProperty("emailaddress", emailaddress);
        if (avatar != null)
        {
            userObject.addProperty("avatar", avatar);
        }

        if (registration != null)
        {
            carObject.addProperty("registration", registration);
        }
        carObject.addProperty("make", ((StringUtils.isEmpty(make)) ? "" : make));
        carObject.addProperty("model", ((StringUtils.isEmpty(model)) ? "" : model));

        double capacityValue = 0;
        if (!StringUtils.isEmpty(capacity))
        {
            String capacityText = capacity.replace(",", ".");
            try
            {
                capacityValue = Double.parseDouble(capacityText);
            }
            catch (NumberFormatException e)
            {
                capacityValue = 0;
            }
        }
        carObject.addProperty("capacity", capacityValue);

        JsonArray detailArray = new JsonArray();
        detailArray.add(carObject);

        JsonObject detailObject = new JsonObject();
        detailObject.addProperty("type", "cars");
        detailObject.add("details", detailArray);


        JsonObject settingsObject = new JsonObject();
        // The settings are nested inside the user group, not placed at the top level.
        settingsObject.addProperty("location_services_enabled", locationServicesEnabled);
        settingsObject.addProperty("smart_charging_enabled", smartChargingEnabled);
        userObject.add("settings", settingsObject);


        JsonObject object = new JsonObject();
        object.add(USER_GROUP, userObject);
        object.add("detail", detailObject);
        return object;
    }

    public static JsonObject getUpdateUserLocaleObject()
    {
        JsonObject userObject = new JsonObject();
        // Locale.toString joins language and country with an underscore, for example "nl_NL".
        userObject.addProperty("locale", Locale.getDefault().toString());

        JsonObject object = new JsonObject();
        object.add(USER_GROUP, userObject);
        return object;
    }

    /**
     * The user must be non-null, because its userId is read directly.
     */
    public static JsonObject getCheckinInteractionObject(User user, long objectId, int endTimestamp)
    {
        JsonObject detailsObject = new JsonObject();
        // The start is the current time in whole seconds, because Date.getTime is in milliseconds:
        // 1,234,567 ms becomes "1234". Both times are sent as strings.
        detailsObject.addProperty("start", String.valueOf((new Date().getTime() / 1000)));
        // An endTimestamp of 0 means no end, so the "end" key is left out.
        if (endTimestamp != 0)
        {
            detailsObject.addProperty("end", String.valueOf(endTimestamp));
        }

        JsonObject interactionObject = new JsonObject();
        interactionObject.addProperty("user_id", user.userId);
        interactionObject.addProperty("object_type", "charging_point");
        interactionObject.addProperty("object_id", objectId);
        interactionObject.addProperty("interaction", "checkin");
        // toString turns the details into a JSON-encoded string value, so the server gets text,
        // not a nested object.
        interactionObject.addProperty("interaction_details", detailsObject.toString());

        JsonObject baseObject = new JsonObject();
        baseObject.add(INTERACTION_GROUP, interactionObject);
        return baseObject;
    }

    /**
     * Check-out carries no details and no timestamp, only the user and the charging point id.
     */
    public static JsonObject getCheckoutInteractionObject(User user, long objectId)
    {
        JsonObject interactionObject = new JsonObject();
        interactionObject.addProperty("user_id", user.userId);
        interactionObject.addProperty("object_type", "charging_point");
        interactionObject.addProperty("object_id", objectId);
        interactionObject.addProperty("interaction", "checkout");

        JsonObject baseObject = new JsonObject();
        baseObject.add(INTERACTION_GROUP, interactionObject);
        return baseObject;
    }

    /**
     * object_id repeats the user's id, the position sits at the interaction level, and title and
     * radius travel in the details string.
     */
    public static JsonObject getFavoriteLocationInteractionObject(User user, String title, LatLng latLng, float radius)
    {
        JsonObject detailsObject = new JsonObject();
        detailsObject.addProperty("title", title);
        detailsObject.addProperty("radius", radius);

        JsonObject interactionObject = new JsonObject();
        interactionObject.addProperty("user_id", user.userId);
        interactionObject.addProperty("lat", latLng.latitude);
        interactionObject.addProperty("lng", latLng.longitude);
        interactionObject.addProperty("object_type", "charging_point_location");
        interactionObject.addProperty("object_id", user.userId);
        interactionObject.addProperty("interaction", "favorite");
        interactionObject.addProperty("interaction_details", detailsObject.toString());

        JsonObject baseObject = new JsonObject();
        baseObject.add(INTERACTION_GROUP, interactionObject);
        return baseObject;
    }
}
