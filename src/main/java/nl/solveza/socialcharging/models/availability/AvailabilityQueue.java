/*
 * Holds one queue entry for a charging region: the queued user, the time window, and a label, type
 * and status. Only the three ids have setters, so every other field is filled only by Gson
 * deserialization or by Realm.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityQueue extends RealmObject implements Serializable
{
    @SerializedName("id")
    private long queueId;

    /**
     * Nothing here ties userId to availabilityUser's own id; both are read separately from JSON.
     */
    @SerializedName("user_id")
    private long userId;

    @SerializedName("charging_region_id")
    private long chargingRegionId;

    /**
     * Read from created_at_timestamp, this marks when the entry was created.
     */
    @SerializedName("created_at_timestamp")
    private long since;

    /**
     * Read from until_timestamp. Nothing checks that it falls after since.
     */
    @SerializedName("until_timestamp")
    private long until;

    @SerializedName("user")
    private AvailabilityUser availabilityUser;

    private String label;
    private String type;
    private String status;

    /**
     * Getters & Setters
     */

    public long getQueueId()
    {
        return queueId;
    }

    public void setQueueId(long queueId)
    {
        this.queueId = queueId;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getChargingRegionId()
    {
        return chargingRegionId;
    }

    public void setChargingRegionId(long chargingRegionId)
    {
        this.chargingRegionId = chargingRegionId;
    }

    public long getSince()
    {
        return since;
    }

    public long getUntil()
    {
        return until;
    }

    public AvailabilityUser getAvailabilityUser()
    {
        return availabilityUser;
    }

    public String getLabel()
    {
        return label;
    }

    public String getType()
    {
        return type;
    }

    public String getStatus()
    {
        return status;
    }
}
