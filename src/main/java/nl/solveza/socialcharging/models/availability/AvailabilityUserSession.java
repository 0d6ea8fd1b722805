/*
 * Links an outlet to the user charging at it, with a session id and a battery status read from
 * battery_status. AvailabilityMarker reaches the user through getAvailabilityUser.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityUserSession extends RealmObject implements Serializable
{
    @SerializedName("id")
    private String sessionId;

    /**
     * The battery status is an int with no range check here.
     */
    @SerializedName("battery_status")
    private int batteryStatus;

    /**
     * This is null when the JSON has no user key, and AvailabilityMarker skips such a session
     * without counting it.
     */
    @SerializedName("user")
    private AvailabilityUser availabilityUser;

    /**
     * Getters & Setters
     */

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public int getBatteryStatus()
    {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus)
    {
        this.batteryStatus = batteryStatus;
    }

    public AvailabilityUser getAvailabilityUser()
    {
        return availabilityUser;
    }

    public void setAvailabilityUser(AvailabilityUser availabilityUser)
    {
        this.availabilityUser = availabilityUser;
    }
}
