/*
 * User settings whose location-services and smart-charging flags are read as ints from snake_case
 * JSON keys.
 */
package nl.solveza.socialcharging.models.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the user-settings.
 */
public class UserSettings implements Serializable {

    @SerializedName("location_services_enabled")
    public int locationServicesEnabled;

    @SerializedName("smart_charging_enabled")
    public int smartChargingEnabled;

}
