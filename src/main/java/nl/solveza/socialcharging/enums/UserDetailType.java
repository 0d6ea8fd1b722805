/*
 * Names the kinds of user detail in API data. Gson reads each constant from its serialized name,
 * and each constant is paired with the array class of its entries.
 */
package nl.solveza.socialcharging.enums;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.models.user.UserEVProvider;

public enum UserDetailType {
    @SerializedName("cars")
    CARS(UserCarDetails[].class),
    @SerializedName("ev_providers")
    EV_PROVIDERS(UserEVProvider[].class);

    private Type type;

    private UserDetailType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
